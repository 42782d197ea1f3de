package com.eldato.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the world boss protocols of BossMapScreen, answered in the
 * form its BossRequestCallback parses. Each request's payload is the session key (writeUTF).
 *
 * 2351/2501 join: {"boss": [level, maxHp, hpLeft, atk, def, spd]}; 2353 revive for WORLD_REVIVE_GOLD, ending the
 * revive countdown that a fight starts (Role.data "boss.fought"): {"cost": gold taken}; 2354/2504 the
 * damage ranking: {"rank": [[role id, name, damage], ...], "mydamage": n, "hp": hpLeft}; 2355/2505
 * leave: {}. The boss (server.data "boss.hpLeft") and each player's damage (server.data
 * "boss.damage", role to damage, highest first in the reply) last for the wave (see waves). The fight (2352/
 * 2502) is answered in BattleHandlers; its damage (hurt) is told to the roles on the boss's map (server.data
 * "boss.map": joined, 2351/2501, and not left) by the pushes 601 "damage,hits" and 602 the fighter's ranking
 * row [role id, name, damage], as WorldBossSocketListener reads them; a join is told to the others on the map
 * by 605 [role id, name]; the fight that takes the boss's last hp ends the wave (see killed).
 *
 * Copies (CopyMap, ElitePanel, CopyMapPanel), each after the session key: 801 int city, int type
 * (1 general, 2 elite): [[copyId, stars, passedToday]…, lastOpenId], the copies of the game's own
 * table (src/main/assets/data/copy.txt) that are open to the role: the first of the city and type,
 * and each one after a passed one (one with stars); 802 int copy id: enter an open copy (its entry
 * for today is used up, and COPY_ENERGY of the role's stamina, "boss.energy"); 804 leave the copy; 806 int city: reset the city's copies passed
 * today, at most twice a day, for RESET_GOLD gold. The copy entered last is kept in "boss.copy" (its waves, 803, are
 * answered in BattleHandlers).
 * Field bosses (FieldBossView, read by BossHttpResponseHandler), each after the session key the
 * activity id of the game's own table (src/main/assets/data/fieldboss.txt): 2801 join; 2804 the
 * boss's state {"boss": [0, hp left, level, players ranked, 0, 0, max hp, attack, level, defence],
 * "role": [], "rank": [[place, name, damage]…], "self": [place, last fight's time, revives], "dama":
 * the role's damage}; 2802 a fight (see fieldFight); 2803 revive at once (10 gold, 5 more for each
 * revive before, as the client counts them, at most REVIVE_GOLD_MAX); 2805 leave; 2810 the damage ranking [[name, damage]…].
 * What is left of each boss is server.data "boss.field.hp" and each player's damage
 * "boss.field.damage" (activity id to name to damage), for the boss's round (see waves). The roles on each boss (joined and not left)
 * are "boss.field.on" (activity id to roles): a join is told to the others on it by 755 [role id,
 * name, activity id], a fight's damage by 751 "damage,1,activity id" (the fighter's client takes its
 * own off) and its ranking row by 752 [role id, name, damage, activity id] to all on it; the fight
 * that kills the boss pays its ranking (see fieldKilled).
 * A role's stars live in Role.data "boss.stars" (copy id to stars),
 * what it passed today in "boss.today", its resets in "boss.resets" (city to count).
 */
final class BossHandlers {

	static final int LEVEL = 50;
	static final long MAX_HP = 1000000L;

	private BossHandlers() {
	}

	private static Map<Role, Long> damage(GameServer server) {
		return world(server, "boss.damage", new LinkedHashMap<Role, Long>());
	}

	/** The world boss: level, max hp, hp left, attack, defence, speed. */
	static long[] boss(GameServer server) {
		return new long[] { LEVEL, MAX_HP, hpLeft(server), 800, 500, 300 };
	}

	/** The roles on the world boss's map (see the top). */
	private static java.util.Set<Role> onMap(GameServer server) {
		return world(server, "boss.map", new java.util.LinkedHashSet<Role>());
	}

	/** Takes a fight's damage off the world boss, adds it to r's and tells the roles on its map (see the top). */
	static void hurt(GameServer server, Role r, long damage) {
		server.data.put("boss.hpLeft", hpLeft(server) - damage);
		long total = damage(server).merge(r, damage, Long::sum);
		for (Session s : server.sessions.values())
			if (s.role != null && onMap(server).contains(s.role)) {
				server.push(s, 601, damage + ",1");
				server.push(s, 602, new JSONArray().put(r.id).put(r.name).put(String.valueOf(total)).toString());
			}
		if (hpLeft(server) <= 0)
			killed(server, r);
	}

	/**
	 * The world boss's last hp taken by r: the wave is over (its fights refused, BattleHandlers).
	 * The roles on its map are told the last hit by 604 [role id, name, 0] (nothing is paid for
	 * it: the client keeps no last-hit reward rows); each role of the damage ranking that a row of
	 * worldboss.txt's award section covers (the lowest place the row pays, prestige, insight,
	 * copper; the first such row) is paid, into "login.reputation", "login.see" and
	 * "login.money", and told by 603 "place,prestige,insight,copper".
	 */
	private static void killed(GameServer server, Role r) {
		for (Session s : server.sessions.values())
			if (s.role != null && onMap(server).contains(s.role))
				server.push(s, 604, new JSONArray().put(r.id).put(r.name).put(0).toString());
		List<Map.Entry<Role, Long>> rows = ranking(server);
		for (int i = 0; i < rows.size(); i++)
			for (String[] award : BattleHandlers.table("worldboss.txt", "award")) {
				if (i + 1 > Integer.parseInt(award[0]))
					continue;
				Role p = rows.get(i).getKey();
				p.put("login.reputation", p.getInt("login.reputation", 0) + Integer.parseInt(award[1]));
				p.put("login.see", p.getLong("login.see", 0) + Integer.parseInt(award[2]));
				p.put("login.money", p.getLong("login.money", 0) + Integer.parseInt(award[3]));
				for (Session s : SocialHandlers.sessionsOf(server, p))
					server.push(s, 603, (i + 1) + "," + award[1] + "," + award[2] + "," + award[3]);
				break;
			}
	}

	/** The world boss's damage ranking, highest first. */
	private static List<Map.Entry<Role, Long>> ranking(GameServer server) {
		List<Map.Entry<Role, Long>> rows = new ArrayList<Map.Entry<Role, Long>>(damage(server).entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		return rows;
	}

	/**
	 * The bosses' times, on the server's clock (GameServer.onClock): from WAVE_LEAD before a wave of worldboss.txt's
	 * starttime (hh:mm, GMT+8), the world boss has its full hp again and no damage
	 * ranking (server.data "boss.wave", the wave's start less its lead); once a round of a field boss has begun
	 * (fieldboss.txt's acti row: mode 2 rounds every step minutes from its start to its end, each
	 * lasting its length; other modes one round a day from its start), that boss has its full hp
	 * and no ranking ("boss.field.round", activity id to the round's start).
	 */
	static void waves(GameServer server) {
		long day = PvpHandlers.dayStart(server.now());
		long wave = latest(server, day, WAVE_STARTS);
		if (!Long.valueOf(wave).equals(server.data.put("boss.wave", wave))) {
			server.data.remove("boss.hpLeft");
			damage(server).clear();
		}
		Map<Integer, Long> rounds = world(server, "boss.field.round", new LinkedHashMap<Integer, Long>());
		for (Map.Entry<Integer, List<Long>> e : ROUND_STARTS.entrySet()) {
			long round = latest(server, day, e.getValue());
			if (!Long.valueOf(round).equals(rounds.put(e.getKey(), round))) {
				world(server, "boss.field.hp", new LinkedHashMap<Integer, Long>()).remove(e.getKey());
				world(server, "boss.field.damage", new LinkedHashMap<Integer, Map<String, Long>>()).remove(e.getKey());
			}
		}
	}

	/** How long before its wave the client opens the boss map and asks the boss and its ranking (BossMapScreen's lead). */
	static final long WAVE_LEAD = 180000L;
	/** The world boss's wave starts less their lead (ms after the game's midnight), worldboss.txt's starttime, read once: waves runs before each request. */
	private static final List<Long> WAVE_STARTS = new ArrayList<Long>();
	/** Each field boss's round starts (ms after the game's midnight) by activity id, from fieldboss.txt's acti rows (see waves), read once. */
	private static final Map<Integer, List<Long>> ROUND_STARTS = new LinkedHashMap<Integer, List<Long>>();
	static {
		for (String t : value("worldboss.txt", "starttime").split(","))
			WAVE_STARTS.add(PvpHandlers.clock(t) * 1000 - WAVE_LEAD);
		for (String[] a : fieldTable("acti")) {
			String[] rule = a[6].split(",");
			List<Long> starts = new ArrayList<Long>();
			if (!a[4].equals("2"))
				starts.add(PvpHandlers.clock(rule[0]) * 1000);
			else
				for (long t = PvpHandlers.clock(rule[0]); Long.parseLong(rule[2]) > 0 && t + Long.parseLong(rule[3]) * 60 <= PvpHandlers.clock(rule[1]); t += Long.parseLong(rule[2]) * 60)
					starts.add(t * 1000);
			ROUND_STARTS.put(Integer.parseInt(a[0]), starts);
		}
	}

	/** The latest of the times of day (ms after the game's midnight) that the server's clock has passed, today's or yesterday's. */
	private static long latest(GameServer server, long day, List<Long> times) {
		long latest = 0;
		for (long t : times)
			latest = Math.max(latest, day + t <= server.now() ? day + t : day - PvpHandlers.DAY + t);
		return latest;
	}

	/** The value of a "key:" line of one of the game's own tables (src/main/assets/data/file); "" when there is none. */
	private static String value(String file, String key) {
		try {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\n" + key + ":(.*)")
					.matcher(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/data/" + file)), "UTF-8"));
			return m.find() ? m.group(1).trim() : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private static long hpLeft(GameServer server) {
		Object hp = server.data.get("boss.hpLeft");
		return hp instanceof Long ? (Long) hp : MAX_HP;
	}

	/** The role's stamina (login data "energy"): a new role has MAX_ENERGY; entering a copy takes COPY_ENERGY. */
	static final int MAX_ENERGY = 100;
	static final int COPY_ENERGY = 5;
	/** The gold (Role.data "economy.gold") a reset of a city's copies costs. */
	static final int RESET_GOLD = 20;
	/** The gold a world boss revive (2353) costs. */
	static final int WORLD_REVIVE_GOLD = 10;
	/** A world boss fight's revive countdown, as the boss map counts it (a minute, shown at most 52 s). */
	static final long WORLD_REVIVE_MS = 52000L;
	/** The most gold a field boss revive costs (10, then 5 more for each revive before). */
	static final int REVIVE_GOLD_MAX = 50;

	static int energy(Role r) {
		return r.getInt("boss.energy", MAX_ENERGY);
	}

	/** The game's copy table: {id, city, type} a row, in table order. */
	private static List<int[]> copyTable() {
		List<int[]> rows = new ArrayList<int[]>();
		for (String[] cols : BattleHandlers.table("copy.txt", "data"))
			if (cols.length > 2)
				rows.add(new int[] { Integer.parseInt(cols[0]), Integer.parseInt(cols[1]), Integer.parseInt(cols[2]) });
		return rows;
	}

	/** The copies of city and type open to r, in table order. */
	private static List<Integer> openCopies(Role r, int city, int type) {
		Map<Integer, Integer> stars = r.data("boss.stars", new LinkedHashMap<Integer, Integer>());
		List<Integer> open = new ArrayList<Integer>();
		boolean next = true;
		for (int[] row : copyTable()) {
			if (row[1] != city || row[2] != type)
				continue;
			if (next)
				open.add(row[0]);
			next = stars.containsKey(row[0]);
		}
		return open;
	}

	/**
	 * A field boss of the game's own activity table (src/main/assets/data/fieldboss.txt): its
	 * activity id's boss row (section char, as the monster table): {level, max hp, attack,
	 * defence}; null when the table has no such activity.
	 */
	static long[] fieldBoss(int activityId) {
		String type = null;
		for (String[] a : fieldTable("acti"))
			if (a.length > 2 && a[0].equals(String.valueOf(activityId)))
				type = a[2];
		for (String[] c : fieldTable("char"))
			if (type != null && c.length > 9 && c[0].equals(type))
				return new long[] { Long.parseLong(c[5]), Long.parseLong(c[7]), Long.parseLong(c[8]), Long.parseLong(c[9]) };
		return null;
	}

	/** The rows of a section ("name:" to "end") of fieldboss.txt, tab split. */
	private static List<String[]> fieldTable(String section) {
		return BattleHandlers.table("fieldboss.txt", section, "end");
	}

	@SuppressWarnings("unchecked")
	private static <T> T world(GameServer server, String key, T empty) {
		return (T) server.data.computeIfAbsent(key, k -> empty);
	}

	/** What is left of field boss id (server.data "boss.field.hp"). */
	static long fieldHp(GameServer server, int id, long[] boss) {
		Map<Integer, Long> hp = world(server, "boss.field.hp", new LinkedHashMap<Integer, Long>());
		Long left = hp.get(id);
		return left == null ? boss[1] : left;
	}

	/** Each player's damage on field boss id, highest first (server.data "boss.field.damage"). */
	static List<Map.Entry<String, Long>> fieldRanking(GameServer server, int id) {
		Map<Integer, Map<String, Long>> all = world(server, "boss.field.damage", new LinkedHashMap<Integer, Map<String, Long>>());
		Map<String, Long> d = all.get(id);
		List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>(d == null ? new LinkedHashMap<String, Long>().entrySet() : d.entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		return rows;
	}

	/**
	 * A fight of r on field boss id: the role's line-up against the boss, the damage being ten
	 * times the line-up's power (Battle.calcPower), at most what is left; result 1 when it kills
	 * the boss, else 2 (the boss stands). The damage is added to r's.
	 */
	static JSONObject fieldFight(GameServer server, Role r, int id, long[] boss) throws Exception {
		long left = fieldHp(server, id, boss);
		JSONArray enemy = new JSONArray().put(BattleHandlers.boss(new long[] { boss[0], boss[1], left, boss[2], boss[3], 100 }));
		JSONObject init = BattleHandlers.initData(r, enemy);
		long damage = Math.min(left, 10L * init.getInt("selfpower"));
		Map<Integer, Long> hp = world(server, "boss.field.hp", new LinkedHashMap<Integer, Long>());
		hp.put(id, left - damage);
		Map<Integer, Map<String, Long>> all = world(server, "boss.field.damage", new LinkedHashMap<Integer, Map<String, Long>>());
		Map<String, Long> d = all.computeIfAbsent(id, k -> new LinkedHashMap<String, Long>());
		d.put(r.name, (d.containsKey(r.name) ? d.get(r.name) : 0L) + damage);
		r.put("boss.field.fought", server.now());
		return new JSONObject().put("initdata", init).put("random", BattleHandlers.rolls(new java.util.Random())).put("battledata", "")
				.put("result", left - damage <= 0 ? 1 : 2).put("damage", damage);
	}

	/** The roles on field boss id (server.data "boss.field.on"). */
	private static java.util.Set<Role> onField(GameServer server, int id) {
		Map<Integer, java.util.Set<Role>> on = world(server, "boss.field.on", new LinkedHashMap<Integer, java.util.Set<Role>>());
		return on.computeIfAbsent(id, k -> new java.util.LinkedHashSet<Role>());
	}

	/** The role of that name, or null. */
	private static Role roleNamed(GameServer server, String name) {
		for (Account a : server.accounts.values())
			for (Role r : a.roles)
				if (r.name.equals(name))
					return r;
		return null;
	}

	/** Pushes act text to each session whose role is on field boss id, but skip. */
	private static void toField(GameServer server, int id, Role skip, int act, String text) {
		for (Session s : server.sessions.values())
			if (s.role != null && s.role != skip && onField(server, id).contains(s.role))
				server.push(s, act, text);
	}

	/**
	 * Field boss id killed by r: the roles on it are told the last hit by 754 [role id, name, the
	 * boss's type, name]; each role of its damage ranking that a row of fieldboss.txt's reward
	 * section covers (activity id, the lowest place the row pays, prestige, insight, copper; the
	 * first such row) is paid, into "login.reputation", "login.see" and "login.money", and told by
	 * 753 [1, place, prestige, insight, copper, the activity's title less its "BOSS", the role's level].
	 */
	private static void fieldKilled(GameServer server, Role r, int id) {
		String[] acti = null;
		for (String[] a : fieldTable("acti"))
			if (a[0].equals(String.valueOf(id)))
				acti = a;
		toField(server, id, null, 754, new JSONArray().put(r.id).put(r.name).put(Integer.parseInt(acti[2])).put(r.name).toString());
		List<Map.Entry<String, Long>> rank = fieldRanking(server, id);
		for (int i = 0; i < rank.size(); i++)
			for (String[] award : fieldTable("reward")) {
				if (!award[0].equals(String.valueOf(id)) || i + 1 > Integer.parseInt(award[1]))
					continue;
				Role p = roleNamed(server, rank.get(i).getKey());
				if (p == null)
					break;
				p.put("login.reputation", p.getInt("login.reputation", 0) + Integer.parseInt(award[2]));
				p.put("login.see", p.getLong("login.see", 0) + Integer.parseInt(award[3]));
				p.put("login.money", p.getLong("login.money", 0) + Integer.parseInt(award[4]));
				for (Session s : SocialHandlers.sessionsOf(server, p))
					server.push(s, 753, new JSONArray().put(1).put(i + 1).put(Integer.parseInt(award[2])).put(Integer.parseInt(award[3]))
							.put(Integer.parseInt(award[4])).put(acti[1].replace("BOSS", "")).put(p.getInt("login.level", 1)).toString());
				break;
			}
	}

	static void registerFieldBoss(GameServer s) {
		// 2801 join, 2802 fight, 2803 revive, 2804 the boss's state, 2805 leave, 2810 the damage
		// ranking: key, the activity id (see the top).
		for (int act : new int[] { 2801, 2802, 2803, 2804, 2805, 2810 }) {
			s.onRole(act, (req, r) -> {
				int id = req.in.readInt();
				long[] boss = fieldBoss(id);
				if (boss == null)
					return GameServer.Reply.fail("活动不存在");
				long left = fieldHp(req.server, id, boss);
				List<Map.Entry<String, Long>> rank = fieldRanking(req.server, id);
				if (act == 2801 && onField(req.server, id).add(r)) {
					toField(req.server, id, r, 755, new JSONArray().put(r.id).put(r.name).put(id).toString());
				} else if (act == 2805) {
					onField(req.server, id).remove(r);
				} else if (act == 2802) {
					if (left <= 0)
						return GameServer.Reply.fail("BOSS已被击杀");
					JSONObject fight = fieldFight(req.server, r, id, boss);
					toField(req.server, id, r, 751, fight.getLong("damage") + ",1," + id);
					for (Map.Entry<String, Long> e : fieldRanking(req.server, id))
						if (e.getKey().equals(r.name))
							toField(req.server, id, null, 752, new JSONArray().put(r.id).put(r.name).put(String.valueOf(e.getValue())).put(id).toString());
					if (fight.getInt("result") == 1)
						fieldKilled(req.server, r, id);
					return GameServer.Reply.ok(fight.toString());
				} else if (act == 2803) {
					int cost = Math.min(REVIVE_GOLD_MAX, r.getInt("boss.field.attacks", 0) * 5 + 10);
					if (!EconomyHandlers.spend(r, cost))
						return GameServer.Reply.fail("金锭不足！");
					r.put("boss.field.attacks", r.getInt("boss.field.attacks", 0) + 1);
					r.data.remove("boss.field.fought");
				} else if (act == 2804) {
					int mine = 0;
					long myDamage = 0;
					JSONArray ranks = new JSONArray();
					for (int i = 0; i < rank.size(); i++) {
						ranks.put(new JSONArray().put(i + 1).put(rank.get(i).getKey()).put(rank.get(i).getValue()));
						if (rank.get(i).getKey().equals(r.name)) {
							mine = i + 1;
							myDamage = rank.get(i).getValue();
						}
					}
					JSONArray bossRow = new JSONArray().put(0).put(left).put(boss[0]).put(rank.size()).put(0).put(0).put(boss[1])
							.put(boss[2]).put(boss[0]).put(boss[3]);
					return GameServer.Reply.ok(new JSONObject().put("boss", bossRow).put("role", new JSONArray()).put("rank", ranks)
							.put("self", new JSONArray().put(mine).put(r.getLong("boss.field.fought", 0)).put(r.getInt("boss.field.attacks", 0)))
							.put("dama", myDamage).toString());
				} else if (act == 2810) {
					JSONArray rows = new JSONArray();
					for (Map.Entry<String, Long> e : rank)
						rows.put(new JSONArray().put(e.getKey()).put(String.valueOf(e.getValue())));
					return GameServer.Reply.ok(rows.toString());
				}
				return GameServer.Reply.ok("");
			});
		}
	}

	static void register(GameServer s) {
		registerFieldBoss(s);
		s.onClock(BossHandlers::waves);
		s.onRole(801, (req, r) -> {
			int city = req.in.readInt();
			int type = req.in.readInt();
			Map<Integer, Integer> stars = r.data("boss.stars", new LinkedHashMap<Integer, Integer>());
			List<Integer> today = r.data("boss.today", new ArrayList<Integer>());
			JSONArray list = new JSONArray();
			int last = 0;
			for (int id : openCopies(r, city, type)) {
				Integer n = stars.get(id);
				list.put(new JSONArray().put(id).put(n == null ? 0 : n).put(today.contains(id) ? 1 : 0));
				last = id;
			}
			// only the elite list (type 2) ends with the last copy's id; the ordinary list is pairs alone
			return GameServer.Reply.ok((type == 2 ? list.put(last) : list).toString());
		});
		s.onRole(802, (req, r) -> {
			int id = req.in.readInt();
			boolean open = false;
			for (int[] row : copyTable())
				open |= row[0] == id && openCopies(r, row[1], row[2]).contains(id);
			if (!open)
				return GameServer.Reply.fail("副本未开启");
			if (energy(r) < COPY_ENERGY)
				return GameServer.Reply.fail("体力不足");
			r.put("boss.energy", energy(r) - COPY_ENERGY);
			List<Integer> today = r.data("boss.today", new ArrayList<Integer>());
			if (!today.contains(id))
				today.add(id);
			r.put("boss.copy", id);
			r.put("battle.wave", 0);
			return GameServer.Reply.ok("[]");
		});
		s.onRole(804, (req, r) -> GameServer.Reply.ok("[]"));
		s.onRole(806, (req, r) -> {
			int city = req.in.readInt();
			Map<Integer, Integer> resets = r.data("boss.resets", new LinkedHashMap<Integer, Integer>());
			int used = resets.containsKey(city) ? resets.get(city) : 0;
			if (used >= 2)
				return GameServer.Reply.fail("今日重置次数已用完");
			if (!EconomyHandlers.spend(r, RESET_GOLD))
				return GameServer.Reply.fail("金锭不足，无法重置！");
			resets.put(city, used + 1);
			List<Integer> today = r.data("boss.today", new ArrayList<Integer>());
			for (int[] row : copyTable())
				if (row[1] == city)
					today.remove(Integer.valueOf(row[0]));
			return GameServer.Reply.ok("[]");
		});
		for (int act : new int[] { 2351, 2501 }) {
			s.onRole(act, (req, r) -> {
				if (onMap(req.server).add(r))
					for (Session o : req.server.sessions.values())
						if (o.role != null && o.role != r && onMap(req.server).contains(o.role))
							req.server.push(o, 605, new JSONArray().put(r.id).put(r.name).toString());
				JSONArray boss = new JSONArray();
				for (long v : boss(req.server))
					boss.put(v);
				return GameServer.Reply.ok(new JSONObject().put("boss", boss).toString());
			});
		}
		s.onRole(2353, (req, r) -> {
			if (!EconomyHandlers.spend(r, WORLD_REVIVE_GOLD))
				return GameServer.Reply.fail("金锭不足！");
			r.data.remove("boss.fought");
			return GameServer.Reply.ok(new JSONObject().put("cost", WORLD_REVIVE_GOLD).toString());
		});
		for (int act : new int[] { 2354, 2504 }) {
			s.onRole(act, (req, r) -> {
				JSONArray rank = new JSONArray();
				for (Map.Entry<Role, Long> e : ranking(req.server))
					rank.put(new JSONArray().put(e.getKey().id).put(e.getKey().name).put(String.valueOf(e.getValue())));
				Long mine = damage(req.server).get(r);
				return GameServer.Reply.ok(new JSONObject().put("rank", rank).put("mydamage", mine == null ? 0L : mine)
						.put("hp", hpLeft(req.server)).toString());
			});
		}
		for (int act : new int[] { 2355, 2505 }) {
			s.onRole(act, (req, r) -> {
				onMap(req.server).remove(r);
				return GameServer.Reply.ok("{}");
			});
		}
	}
}
