package com.eldato.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the herb garden's protocols, answered in the form the herb
 * garden's HerbCallback parses, and its push 251 as PlantPushHandler reads it.
 *
 * 1810 the own garden and which friends' gardens have a ripe crop, 1808 a friend's garden, 1801
 * new seed qualities, 1802 plant, 1803 an action on a plot (1 weeds, 2 water, 3 pests, 4 infuse,
 * 5 take from a ripe crop), 1804 harvest, 1805 ripen at once for gold, 1806 dig up a growing crop,
 * 1807 open a plot for gold, 1809 dig up a harvested plot. Every request starts with the session
 * key. A role's garden lives in Role.data "minigames.farm"; the crop and plot tables below follow
 * the client's /data/farm.txt.
 *
 * The race, as RaceScene and its NetResultHandler and HaloNetResultHandler parse it: 1404 the
 * session's races (result ids and race numbers), each level's six players and stake counts, and
 * the role's stake records; 1402 a stake, 1403 an award claimed (its copper, by the lane's place, paid
 * into Role.data "login.money"), 1401 a race to show, 1405 the
 * stake counts of a race, 1406 its places. The sessions follow the client's /data/rac.txt: four a
 * day (GMT+8), each six hours long, staking from one minute after its start to 15 minutes before
 * its race, which starts five minutes before the session ends. A race's players and places follow
 * from its result id; stakes live in Role.data "minigames.race.stakes" and the counts in
 * server.data "minigames.race.counts". The race runs on the server's clock (GameServer.now()).
 * The mine battle: see registerMine.
 */
final class MinigamesHandlers {

	private MinigamesHandlers() {
	}

	/** Per crop id (1 to 4): minutes to grow, fruit type, price (as /data/farm.txt). */
	static final int[] CROP_MINUTES = { 0, 10, 20, 30, 60 };
	static final int[] CROP_TYPES = { 0, 1, 2, 3, 4 };
	static final int[] CROP_PRICES = { 0, 200, 500, 30, 10 };
	/** Per plot id (1 to 12): the gold it costs to open (0 when it opens without gold). */
	static final int[] PLOT_GOLD = { 0, 0, 0, 0, 0, 0, 0, 20, 40, 60, 0, 0, 0 };
	/** Per plot id: the garden level it needs (0 for none). */
	static final int[] PLOT_LEVEL = { 0, 0, 0, 0, 2, 3, 4, 0, 0, 0, 0, 0, 0 };
	static final int PLOT_COUNT = 12;
	static final int QUALITY_COUNT = 5;
	static final long INFUSE_COOLDOWN = 30L * 60L * 1000L;
	static final int INFUSE_LIMIT = 10;
	static final int TAKE_LIMIT = 20;
	static final int GOLD_HARVEST_LIMIT = 20;
	static final int REFRESH_GOLD = 50;

	private static final Random random = new Random();

	/** One plot of a garden. */
	static final class Plot {
		final int id;
		boolean open;
		int cropId;
		int quality;
		long plantedAt;
		long growMillis;
		boolean harvested;
		/** The care the growing crop needs: 0 none, 1 weeds, 2 water, 3 pests. */
		int care;
		/** Role ids that took from the ripe crop, and that infused it. */
		final Set<Long> takenBy = new HashSet<Long>();
		final Set<Long> infusedBy = new HashSet<Long>();
		final Set<Long> caredBy = new HashSet<Long>();

		Plot(int id) {
			this.id = id;
			open = PLOT_GOLD[id] == 0 && PLOT_LEVEL[id] == 0 && id <= 3;
		}

		/** 0 growing, 1 ripe, 2 harvested. */
		int stage(long now) {
			if (harvested)
				return 2;
			return now < plantedAt + growMillis ? 0 : 1;
		}

		void clear() {
			cropId = 0;
			quality = 0;
			harvested = false;
			care = 0;
			takenBy.clear();
			infusedBy.clear();
			caredBy.clear();
		}

		/** As FarmPlot.loadFromJson reads it, seen by the role viewer. */
		JSONArray toJson(long now, long viewer) throws JSONException {
			JSONArray a = new JSONArray();
			a.put(id);
			a.put(cropId > 0 ? 2 : open ? 1 : 0);
			a.put(cropId);
			a.put(quality);
			a.put(cropId > 0 ? stage(now) : 0);
			a.put(cropId > 0 && stage(now) == 0 ? care : 0);
			a.put(cropId > 0 && stage(now) == 0 ? (plantedAt + growMillis - now + 999) / 1000 : 0);
			a.put(takenBy.isEmpty() ? 0 : 1);
			a.put(caredBy.contains(viewer) && care == 0 ? 1 : 0);
			a.put(0);
			a.put(0);
			a.put(infusedBy.contains(viewer) ? 1 : 0);
			a.put(takenBy.contains(viewer) ? 1 : 0);
			return a;
		}
	}

	/** A role's garden. */
	static final class Garden {
		int level = 1;
		int exp;
		final Plot[] plots = new Plot[PLOT_COUNT + 1];
		/** Infusions done today, the end of the infusion cooldown. */
		int infused;
		long infuseCoolEnd;
		/** Takes from friends today, gold harvests today. */
		int taken;
		int goldHarvests;
		final int[] qualities = { 1, 1, 1, 1 };

		Garden() {
			for (int i = 1; i <= PLOT_COUNT; i++)
				plots[i] = new Plot(i);
		}

		Plot plot(int id) {
			return id >= 1 && id <= PLOT_COUNT ? plots[id] : null;
		}

		boolean hasRipe(long now) {
			for (int i = 1; i <= PLOT_COUNT; i++)
				if (plots[i].cropId > 0 && plots[i].stage(now) == 1)
					return true;
			return false;
		}

		/** A plot may be used once opened, or when its conditions need no gold and are met. */
		boolean usable(Plot p) {
			if (p.open)
				return true;
			if (PLOT_GOLD[p.id] > 0 || p.id > 9)
				return false;
			return level >= PLOT_LEVEL[p.id];
		}

		int expNeeded() {
			return level / 2 * 3 + 15;
		}

		JSONObject toJson(long now, long viewer) throws JSONException {
			JSONObject o = new JSONObject();
			JSONArray plotsJson = new JSONArray();
			for (int i = 1; i <= PLOT_COUNT; i++)
				plotsJson.put(plots[i].toJson(now, viewer));
			o.put("farmlv", level);
			o.put("farmexp", exp);
			o.put("farmarr", plotsJson);
			return o;
		}
	}

	static Garden garden(Role r) {
		return r.data("minigames.farm", new Garden());
	}

	private static Role roleById(GameServer server, long id) {
		for (Account a : server.accounts.values()) {
			Role r = a.role(id);
			if (r != null)
				return r;
		}
		return null;
	}

	/** A session of the role, one with its push socket connected first. */
	private static Session sessionOf(GameServer server, Role r) {
		Session found = null;
		for (Session s : server.sessions.values())
			if (s.role == r && (found == null || s.isPushConnected()))
				found = s;
		return found;
	}

	/** The day counts of the viewer's own garden, as HerbCallback's applyCounts reads them. */
	private static void putCounts(JSONObject o, Garden own) throws JSONException {
		o.put("cqnum", own.taken);
		o.put("jdnum", own.goldHarvests);
		o.put("animaed", own.infused);
		o.put("animacooltime", own.infuseCoolEnd);
	}

	private static JSONObject plotReply(Plot p, long now, long viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("plot", p.toJson(now, viewer));
		return o;
	}

	/** Race sessions (as /data/rac.txt): seconds after midnight GMT+8. */
	static final int SESSION_SECONDS = 21600;
	static final int RACE_OFFSET = 21300;
	static final int STAKE_OPEN = 60;
	static final int STAKE_CLOSE = 20700;
	/** The gold a stake costs per level (the conf block's pyuanbao, myuanbao, hyuanbao). */
	static final int[] STAKE_GOLD = { 10, 20, 50 };
	static final int SESSIONS = 4;
	/** The copper a stake pays per level and place of its lane (as /data/rac.txt's raceaward). */
	static final int[][] RACE_AWARDS = { { 20000, 12000, 8000, 4000, 2000, 2000 },
			{ 50000, 30000, 20000, 10000, 5000, 5000 }, { 100000, 60000, 40000, 20000, 10000, 10000 } };
	static final int RACE_PLAYERS = 8;

	/** One stake of a role. */
	static final class Stake {
		final int id;
		final int level;
		final int lane;
		final int resultId;
		final long raceTime;
		boolean claimed;

		Stake(int id, int level, int lane, int resultId, long raceTime) {
			this.id = id;
			this.level = level;
			this.lane = lane;
			this.resultId = resultId;
			this.raceTime = raceTime;
		}
	}

	/** Midnight GMT+8 of the day of t. */
	static long midnight(long t) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** GMT+8 is eight hours ahead of UTC. */
	static final long GMT8 = 8L * 3600000L;

	/** A race's result id: the GMT+8 day (its number, modulo 100000), the session and the level. */
	static int resultId(long now, int level) {
		long day = (now + GMT8) / 86400000L;
		int session = (int) ((now - midnight(now)) / 1000L / SESSION_SECONDS);
		return (int) (day % 100000L) * 100 + session * 3 + level + 1;
	}

	/** When a race of a result id starts (its day taken as the latest one not after now's). */
	static long raceTimeOf(int resultId, long now) {
		long today = (now + GMT8) / 86400000L;
		long day = today - ((today - resultId / 100) % 100000L + 100000L) % 100000L;
		int session = (resultId % 100 - 1) / 3;
		return day * 86400000L - GMT8 + (session * SESSION_SECONDS + RACE_OFFSET) * 1000L;
	}

	/** The six players (1-based rows of the race's player table) of a race. */
	static int[] players(int resultId) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 1; i <= RACE_PLAYERS; i++)
			all.add(i);
		java.util.Collections.shuffle(all, new Random(resultId * 7919L));
		int[] p = new int[6];
		for (int i = 0; i < 6; i++)
			p[i] = all.get(i);
		return p;
	}

	/** The 1-based place of each lane of a race. */
	static int[] places(int resultId) {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 1; i <= 6; i++)
			order.add(i);
		java.util.Collections.shuffle(order, new Random(resultId * 104729L + 17));
		int[] p = new int[6];
		for (int i = 0; i < 6; i++)
			p[i] = order.get(i);
		return p;
	}

	static List<Stake> stakes(Role r) {
		return r.data("minigames.race.stakes", new ArrayList<Stake>());
	}

	@SuppressWarnings("unchecked")
	static int[] counts(GameServer server, int resultId) {
		Map<Integer, int[]> all = (Map<Integer, int[]>) server.data.computeIfAbsent("minigames.race.counts", k -> new HashMap<Integer, int[]>());
		return all.computeIfAbsent(resultId, k -> new int[6]);
	}

	static void registerRace(GameServer s) {
		s.onRole(1404, (req, r) -> {
			long now = req.server.now();
			JSONArray session = new JSONArray();
			JSONArray players = new JSONArray();
			for (int level = 0; level < 3; level++) {
				int id = resultId(now, level);
				session.put(id);
				session.put(id % 100);
				int[] p = players(id);
				int[] c = counts(req.server, id);
				for (int lane = 0; lane < 6; lane++) {
					players.put(p[lane]);
					// Four quality texts, the stake count and one unused value.
					players.put("速度" + "DCBAS".charAt((p[lane] + lane) % 5));
					players.put("爆发" + "DCBAS".charAt((p[lane] * 3 + lane) % 5));
					players.put("状态" + "DCBAS".charAt((p[lane] * 7) % 5));
					players.put("第" + p[lane] + "号选手");
					players.put(c[lane]);
					players.put(0);
				}
			}
			JSONArray records = new JSONArray();
			for (Stake st : stakes(r)) {
				if (st.claimed)
					continue;
				JSONObject o = new JSONObject();
				o.put("diff", st.level);
				o.put("waynum", st.lane);
				o.put("ractime", st.raceTime);
				o.put("resultid", st.resultId);
				o.put("id", st.id);
				// Once raced: one triple per lane, the player, the stakes on it and its place.
				if (st.raceTime <= now) {
					JSONArray spr = new JSONArray();
					int[] p = players(st.resultId);
					int[] places = places(st.resultId);
					int[] c = counts(req.server, st.resultId);
					for (int lane = 0; lane < 6; lane++) {
						spr.put(p[lane]);
						spr.put(c[lane]);
						spr.put(places[lane]);
					}
					o.put("sprdata", spr);
				}
				records.put(o);
			}
			JSONArray reply = new JSONArray();
			reply.put(session);
			reply.put(players);
			reply.put(records);
			return GameServer.Reply.ok(reply.toString());
		});
		s.onRole(1402, (req, r) -> {
			int resultId = req.in.readInt();
			int lane = req.in.readByte();
			long now = req.server.now();
			int level = resultId % 100 - 1;
			level = level % 3;
			if (resultId != resultId(now, level))
				return GameServer.Reply.fail("该场次已结束");
			long sessionStart = midnight(now) + (resultId % 100 - 1) / 3 * SESSION_SECONDS * 1000L;
			if (now < sessionStart + STAKE_OPEN * 1000L || now > sessionStart + STAKE_CLOSE * 1000L)
				return GameServer.Reply.fail("当前不在押宝时间");
			if (lane < 1 || lane > 6)
				return GameServer.Reply.fail("没有这条赛道");
			for (Stake st : stakes(r))
				if (st.resultId == resultId)
					return GameServer.Reply.fail("本场已经押宝");
			if (!EconomyHandlers.spend(r, STAKE_GOLD[level]))
				return GameServer.Reply.fail("金锭不足，无法押宝!");
			stakes(r).add(new Stake((int) req.server.nextId(), level, lane, resultId, raceTimeOf(resultId, now)));
			counts(req.server, resultId)[lane - 1]++;
			return GameServer.Reply.ok("1");
		});
		s.onRole(1403, (req, r) -> {
			int id = req.in.readInt();
			for (Stake st : stakes(r)) {
				if (st.id != id)
					continue;
				if (st.claimed)
					return GameServer.Reply.fail("奖励已领取");
				if (st.raceTime > req.server.now())
					return GameServer.Reply.fail("比赛尚未开始");
				st.claimed = true;
				int award = RACE_AWARDS[st.level][places(st.resultId)[st.lane - 1] - 1];
				r.put("login.money", r.getLong("login.money", 0) + award);
				return GameServer.Reply.ok("1");
			}
			return GameServer.Reply.fail("没有这次押宝");
		});
		s.onRole(1401, (req, r) -> {
			int resultId = req.in.readInt();
			// No preset random sequence: the client runs the race with its own draws, and the
			// places come from 1406.
			JSONObject o = new JSONObject();
			o.put("info", "race " + resultId + " players " + java.util.Arrays.toString(players(resultId)));
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1405, (req, r) -> {
			int[] c = counts(req.server, req.in.readInt());
			JSONObject o = new JSONObject();
			for (int lane = 0; lane < 6; lane++)
				o.put("" + (lane + 1), c[lane]);
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1406, (req, r) -> {
			int resultId = req.in.readInt();
			if (raceTimeOf(resultId, req.server.now()) > req.server.now())
				return GameServer.Reply.fail("比赛尚未开始");
			JSONArray a = new JSONArray();
			for (int place : places(resultId))
				a.put(place);
			// The client reads one value less than it gets: the last is the result id.
			a.put(resultId);
			return GameServer.Reply.ok(a.toString());
		});
	}

	/** The mine battle's daily window (GMT+8, seconds after midnight) and its mines per area. */
	static final int MINE_START = 19 * 3600;
	static final int MINE_END = 21 * 3600;
	/** Mine slots of areas 1 to 5 (as the client's /data/mine.txt; area 1 has none). */
	static final int[] MINE_SLOTS = { 0, 0, 8, 4, 5, 3 };
	/** A role's action value when it enters the mine battle, and its most. */
	static final int MINE_POWER = 150;

	/** A held mine: its id (area * 100 + slot), its holder and since when. */
	static final class Mine {
		final int id;
		final Role holder;
		final long since;
		/** Till when the mine is in a peace period (no fights). */
		long peaceEnd;
		/** The holder's life (percent): each fight withstood costs FIGHT_LIFE, 3060 restores it. */
		int life = 100;

		Mine(int id, Role holder, long since) {
			this.id = id;
			this.holder = holder;
			this.since = since;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<Integer, Mine> mines(GameServer server) {
		return (Map<Integer, Mine>) server.data.computeIfAbsent("minigames.mine", k -> new HashMap<Integer, Mine>());
	}

	/** When today's mine battle ends, or 0 while it isn't running. */
	static long mineEnd(long now) {
		long start = midnight(now) + MINE_START * 1000L;
		long end = midnight(now) + MINE_END * 1000L;
		return now >= start && now < end ? end : 0L;
	}

	/** The gold of a peace period and of a life restore by the uses before (as the client asks). */
	static final int[] PEACE_GOLD = { 30, 60, 100, 150 };
	static final int[] RESTORE_GOLD = { 15, 30, 50, 100 };
	static final long PEACE_MILLIS = 30L * 60L * 1000L;

	/** The action value a fight for a held mine costs (as the client takes it). */
	static final int FIGHT_POWER = 30;
	/** The life a holder loses with each fight for its mine that it withstands. */
	static final int FIGHT_LIFE = 25;

	/** The reports of fights for a role's mines, as 3056 sends them. */
	static JSONArray reports(Role r) {
		return r.data("minigames.mine.reports", new JSONArray());
	}

	/** The prestige of the battle's faction ranks 1, 2, 3 and below, paid at its end (1010). */
	static final int[] MINE_PRESTIGE = { 300, 200, 100, 50 };

	/** Pushes act to the roles in today's battle (they opened it: 3056), the one acting (if not null) left out. */
	static void pushBattle(GameServer server, Role actor, int act, JSONArray data) {
		long end = mineEnd(server.now());
		for (Session ss : server.sessions.values())
			if (ss.role != null && ss.role != actor && end != 0L && ss.role.getLong("minigames.mine.battle", 0) == end)
				ss.push(act, data.toString());
	}

	/** The mines each faction holds, by faction id. */
	static Map<Integer, Integer> held(GameServer server) {
		Map<Integer, Integer> held = new HashMap<Integer, Integer>();
		for (Mine m : mines(server).values()) {
			FactionHandlers.Fac f = FactionHandlers.factionOf(server, m.holder);
			if (f != null)
				held.put(f.id, held.containsKey(f.id) ? held.get(f.id) + 1 : 1);
		}
		return held;
	}

	/**
	 * A faction's place in the ranking as the client keeps it (each place taken by one row, a row
	 * put in at a place moving the rows from there down by one): after the factions holding more
	 * mines and those holding as many with a lower id.
	 */
	static int place(Map<Integer, Integer> held, int id) {
		int place = 1;
		for (Map.Entry<Integer, Integer> e : held.entrySet())
			place += e.getValue() > held.get(id) || e.getValue().equals(held.get(id)) && e.getKey() < id ? 1 : 0;
		return place;
	}

	/** A mine taken by its holder: 1003 to the others in the battle, and 1002 its faction's row (with its place) to all in it, the holder too, when it is the faction's first. */
	static void taken(GameServer server, Mine m) {
		FactionHandlers.Fac f = FactionHandlers.factionOf(server, m.holder);
		pushBattle(server, m.holder, 1003, new JSONArray().put(m.id).put(m.id / 100).put(m.holder.id).put(m.holder.name)
				.put(m.holder.getInt("login.level", 1)).put(1).put(m.peaceEnd).put(f != null ? f.name : ""));
		Map<Integer, Integer> held = held(server);
		if (f != null && held.get(f.id) == 1)
			pushBattle(server, null, 1002, new JSONArray().put(f.id).put(f.name).put(f.level).put(place(held, f.id)));
	}

	/** A mine left or lost: 1004 to the others in the battle. */
	static void freed(GameServer server, Role actor, Mine m) {
		pushBattle(server, actor, 1004, new JSONArray().put(m.holder.id).put(m.id / 100).put(m.id));
	}

	/** A member removed from its faction (1908) while in the battle: its mine is freed and it is told (463). */
	static void removedFromFaction(GameServer server, Role r) {
		Mine m = mineOf(server, r);
		if (m != null) {
			mines(server).remove(m.id);
			freed(server, r, m);
		}
		Session ss = sessionOf(server, r);
		if (ss != null && mineEnd(server.now()) != 0L && r.getLong("minigames.mine.battle", 0) == mineEnd(server.now()))
			ss.push(463, "");
	}

	/**
	 * The battle's end, settled on the server's clock (GameServer.onClock) once it has passed: each role that was in the
	 * battle and whose faction holds a mine paid its faction's place's (as the list shows it) MINE_PRESTIGE (1010
	 * [prestige, rank], into login.reputation) and, holding a mine, that area's crystal income of
	 * /data/mine.txt as contribution (1011 [contribution], into faction.merit); the mines are freed.
	 */
	static void settle(GameServer server) {
		long now = server.now();
		Map<Integer, Mine> all = mines(server);
		long start = midnight(now) + MINE_START * 1000L;
		boolean over = false;
		for (Mine m : all.values())
			over |= mineEnd(now) == 0L || m.since < start;
		if (!over)
			return;
		Map<Integer, Integer> held = held(server);
		for (Account a : server.accounts.values()) {
			for (Role r : a.roles) {
				FactionHandlers.Fac f = FactionHandlers.factionOf(server, r);
				if (f == null || !held.containsKey(f.id) || r.data.remove("minigames.mine.battle") == null)
					continue;
				int rank = place(held, f.id);
				int prestige = MINE_PRESTIGE[Math.min(rank, MINE_PRESTIGE.length) - 1];
				Mine m = mineOf(server, r);
				int contribution = 0;
				for (String[] row : BattleHandlers.table("mine.txt", "mine", "end"))
					contribution = m != null && Integer.parseInt(row[0]) == m.id / 100 ? Integer.parseInt(row[3]) : contribution;
				r.put("login.reputation", r.getLong("login.reputation", 0) + prestige);
				r.put("faction.merit", r.getInt("faction.merit", 0) + contribution);
				Session ss = sessionOf(server, r);
				if (ss != null) {
					ss.push(1010, new JSONArray().put(prestige).put(rank).toString());
					ss.push(1011, new JSONArray().put(contribution).toString());
				}
			}
		}
		all.clear();
	}

	static Mine mineOf(GameServer server, Role r) {
		for (Mine m : mines(server).values())
			if (m.holder == r)
				return m;
		return null;
	}

	/**
	 * The mine battle, as MineBattleScreen and its LandResultHandler parse it. 3051 the role's
	 * action value; 3056 the role's reports, the factions ranked by the mines they hold
	 * ([id, name, level, place]), each area's held mines ({"area": count}) and when the battle
	 * ends; 3055 an area's mines ([id, slot] free, [id, slot, [holder id, name, 1, life, since,
	 * level, peace end, faction]] held); 3052 enter the outer field; 3053 occupy a free mine; 3057 leave
	 * the mine held; 3059 the area where a role holds a mine (1 when it holds none); 3054 a fight
	 * for a held mine (key, int mine, byte type, byte which; type 0 pays FIGHT_POWER of the action
	 * value): the line-up of the role against the holder (BattleHandlers.initData), settled by
	 * BattleHandlers.fight; won, the mine is the role's. The holder gets a report (kept in Role.data
	 * "minigames.mine.reports", sent first in 3056 as [log, mine, attacker, area, mine lost, time],
	 * and pushed as 1001: [count, area, mine, attacker, mine lost, log], with the holder's life and
	 * fighters when it kept the mine); the fight is kept under its
	 * log (BattleHandlers.keep), and 3062 (key, int log) answers it again for the report's replay. A
	 * holder that keeps its mine loses FIGHT_LIFE of its life; 3060 restores it for gold. The battle
	 * runs daily from MINE_START to MINE_END (GMT+8) on the server's clock; outside it each
	 * request is told "洞天福地未开始或已结束", which closes the client's screen. Only a role of a
	 * faction takes part. Mines live in server.data "minigames.mine".
	 */
	static void registerMine(GameServer s) {
		s.onClock(MinigamesHandlers::settle);
		s.onRole(3051, (req, r) -> {
			if (mineEnd(req.server.now()) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			return GameServer.Reply.ok(String.valueOf(r.getInt("minigames.mine.power", MINE_POWER)));
		});
		s.onRole(3056, (req, r) -> {
			long end = mineEnd(req.server.now());
			if (end == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			r.put("minigames.mine.battle", end);
			JSONObject counts = new JSONObject();
			for (Mine m : mines(req.server).values())
				counts.put("" + m.id / 100, counts.optInt("" + m.id / 100) + 1);
			Map<Integer, Integer> held = held(req.server);
			JSONArray ranking = new JSONArray();
			for (Map.Entry<Integer, Integer> e : held.entrySet()) {
				FactionHandlers.Fac f = FactionHandlers.find(req.server, e.getKey());
				ranking.put(new JSONArray().put(f.id).put(f.name).put(f.level).put(place(held, f.id)));
			}
			return GameServer.Reply.ok(new JSONArray().put(reports(r)).put(ranking).put(counts).put(end).toString());
		});
		s.onRole(3055, (req, r) -> {
			int area = req.in.readInt();
			if (mineEnd(req.server.now()) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			if (area < 2 || area >= MINE_SLOTS.length)
				return GameServer.Reply.fail("没有这个矿区");
			JSONArray list = new JSONArray();
			for (int slot = 0; slot < MINE_SLOTS[area]; slot++) {
				int id = area * 100 + slot;
				JSONArray entry = new JSONArray().put(id).put(slot);
				Mine m = mines(req.server).get(id);
				if (m != null) {
					FactionHandlers.Fac f = FactionHandlers.factionOf(req.server, m.holder);
					entry.put(new JSONArray().put(m.holder.id).put(m.holder.name).put(1).put(m.life).put(m.since)
							.put(m.holder.getInt("login.level", 1)).put(m.peaceEnd).put(f != null ? f.name : ""));
				}
				list.put(entry);
			}
			return GameServer.Reply.ok(list.toString());
		});
		s.onRole(3052, (req, r) -> {
			return mineEnd(req.server.now()) == 0L ? GameServer.Reply.fail("洞天福地未开始或已结束") : GameServer.Reply.ok("");
		});
		s.onRole(3053, (req, r) -> {
			int id = req.in.readInt();
			long now = req.server.now();
			if (mineEnd(now) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			if (FactionHandlers.factionOf(req.server, r) == null)
				return GameServer.Reply.fail("未加入帮派");
			int area = id / 100;
			if (area < 2 || area >= MINE_SLOTS.length || id % 100 >= MINE_SLOTS[area])
				return GameServer.Reply.fail("没有这个矿");
			if (mines(req.server).containsKey(id))
				return GameServer.Reply.fail("该矿已被占领");
			if (mineOf(req.server, r) != null)
				return GameServer.Reply.fail("您已占领了一个矿");
			mines(req.server).put(id, new Mine(id, r, now));
			taken(req.server, mines(req.server).get(id));
			return GameServer.Reply.ok("");
		});
		s.onRole(3054, (req, r) -> {
			int id = req.in.readInt();
			int type = req.in.readByte();
			long now = req.server.now();
			if (mineEnd(now) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			if (FactionHandlers.factionOf(req.server, r) == null)
				return GameServer.Reply.fail("未加入帮派");
			Mine m = mines(req.server).get(id);
			if (m == null)
				return GameServer.Reply.fail("该矿无人占领");
			if (m.holder == r)
				return GameServer.Reply.fail("这是您自己的矿");
			if (m.peaceEnd > now)
				return GameServer.Reply.fail("对方处于免战中");
			int power = r.getInt("minigames.mine.power", MINE_POWER);
			if (type == 0 && power < FIGHT_POWER)
				return GameServer.Reply.fail("行动力不足");
			if (type == 0)
				r.put("minigames.mine.power", power - FIGHT_POWER);
			JSONArray enemy = new JSONArray().put(BattleHandlers.unit(1, m.holder.name, 1, m.holder.getInt("login.level", 1)));
			JSONObject init = BattleHandlers.initData(r, enemy);
			int result = BattleHandlers.fight(init);
			// The mine screen counts the enemy's places like the role's (it adds 9 itself).
			init.put("enemypos", new JSONArray().put(1));
			if (result == 1) {
				Mine old = mineOf(req.server, r);
				if (old != null)
					mines(req.server).remove(old.id);
				if (old != null)
					freed(req.server, r, old);
				freed(req.server, r, m);
				mines(req.server).put(id, new Mine(id, r, now));
				taken(req.server, mines(req.server).get(id));
			} else {
				m.life = Math.max(1, m.life - FIGHT_LIFE);
				pushBattle(req.server, r, 1006, new JSONArray().put(id).put(m.life).put(id / 100));
			}
			JSONObject o = new JSONObject().put("result", result).put("random", BattleHandlers.rolls(random))
					.put("initdata", init).put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1);
			long logId = req.server.nextId();
			BattleHandlers.keep(req.server, logId, o);
			// The holder's report: [fight's log, mine, attacker, area, mine lost, time].
			int lost = result == 1 ? 1 : 0;
			reports(m.holder).put(new JSONArray().put(logId).put(id).put(r.name).put(id / 100).put(lost).put(now));
			Session hs = sessionOf(req.server, m.holder);
			JSONArray push = new JSONArray().put(reports(m.holder).length()).put(id / 100).put(id).put(r.name).put(lost).put(logId);
			// a holder that kept its mine hears of its life left and its fighters (its line-up's count)
			if (lost == 0)
				push.put(m.life).put(1 + RolesHandlers.PARTNERS.length);
			if (hs != null)
				hs.push(1001, push.toString());
			return GameServer.Reply.ok(o.toString());
		});
		// 3061 a peace period (30 minutes without fights for the mine held), 3060 the fighter's life
		// restored; each for gold, dearer with each use in the battle (as the client counts them).
		s.onRole(3061, (req, r) -> {
			long now = req.server.now();
			if (mineEnd(now) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			Mine m = mineOf(req.server, r);
			if (m == null)
				return GameServer.Reply.fail("尚未占领任何福地");
			if (m.peaceEnd > now)
				return GameServer.Reply.fail("当前正在免战期间");
			int used = r.getInt("minigames.mine.peaces", 0);
			if (!EconomyHandlers.spend(r, PEACE_GOLD[Math.min(used, PEACE_GOLD.length - 1)]))
				return GameServer.Reply.fail("金锭不足，无法免战");
			r.put("minigames.mine.peaces", used + 1);
			m.peaceEnd = now + PEACE_MILLIS;
			pushBattle(req.server, r, 1009, new JSONArray().put(r.id));
			return GameServer.Reply.ok("");
		});
		s.onRole(3060, (req, r) -> {
			if (mineEnd(req.server.now()) == 0L)
				return GameServer.Reply.fail("洞天福地未开始或已结束");
			Mine m = mineOf(req.server, r);
			if (m == null)
				return GameServer.Reply.fail("尚未占领任何福地，无需领取");
			if (m.life >= 100)
				return GameServer.Reply.fail("当前生命已满，无需恢复生命");
			int used = r.getInt("minigames.mine.restores", 0);
			if (!EconomyHandlers.spend(r, RESTORE_GOLD[Math.min(used, RESTORE_GOLD.length - 1)]))
				return GameServer.Reply.fail("金锭不足");
			r.put("minigames.mine.restores", used + 1);
			m.life = 100;
			pushBattle(req.server, r, 1012, new JSONArray().put(m.id).put(m.id / 100));
			return GameServer.Reply.ok("");
		});
		s.onRole(3062, (req, r) -> {
			long logId = req.in.readInt();
			JSONObject fight = BattleHandlers.kept(req.server).get(logId);
			return fight == null ? GameServer.Reply.fail("战报不存在") : GameServer.Reply.ok(fight.toString());
		});
		s.onRole(3057, (req, r) -> {
			Mine m = mineOf(req.server, r);
			if (m == null)
				return GameServer.Reply.fail("您没有占领矿");
			mines(req.server).remove(m.id);
			freed(req.server, r, m);
			return GameServer.Reply.ok("");
		});
		s.onRole(3059, (req, r) -> {
			long target = req.in.readInt();
			Role t = roleById(req.server, target);
			Mine m = t == null ? null : mineOf(req.server, t);
			return GameServer.Reply.ok(String.valueOf(m == null ? 1 : m.id / 100));
		});
	}

	/** A crop's reward kept on the role: copper (2) in its money, exp pool (1) in "roles.exppool", prestige (3) in "login.reputation". */
	static void reward(Role r, int type, long amount) {
		if (type == 2)
			r.put("login.money", r.getLong("login.money", 0) + amount);
		else if (type == 1)
			r.put("roles.exppool", r.getLong("roles.exppool", 0) + amount);
		else if (type == 3)
			r.put("login.reputation", r.getLong("login.reputation", 0) + amount);
	}

	static void register(GameServer s) {
		registerRace(s);
		registerMine(s);
		s.onRole(1810, (req, r) -> {
			long now = System.currentTimeMillis();
			Garden g = garden(r);
			JSONObject o = g.toJson(now, r.id);
			putCounts(o, g);
			JSONArray friends = new JSONArray();
			for (Account a : req.server.accounts.values())
				for (Role other : a.roles)
					if (other != r && other.data.get("minigames.farm") != null && garden(other).hasRipe(now))
						friends.put(other.id);
			o.put("friends", friends);
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1808, (req, r) -> {
			Role friend = roleById(req.server, req.in.readInt());
			if (friend == null)
				return GameServer.Reply.fail("好友不存在");
			return GameServer.Reply.ok(garden(friend).toJson(System.currentTimeMillis(), r.id).toString());
		});
		s.onRole(1801, (req, r) -> {
			req.in.readByte();
			int type = req.in.readByte();
			Garden g = garden(r);
			if (type == 2 && !EconomyHandlers.spend(r, REFRESH_GOLD))
				return GameServer.Reply.fail("金锭不足");
			// A gold refresh (type 2) gives every seed at least the third quality.
			int floor = type == 2 ? 3 : 1;
			JSONArray qua = new JSONArray();
			for (int i = 0; i < g.qualities.length; i++) {
				g.qualities[i] = floor + random.nextInt(QUALITY_COUNT - floor + 1);
				qua.put(g.qualities[i]);
			}
			JSONObject o = new JSONObject();
			o.put("qua", qua);
			o.put("cost", type == 2 ? REFRESH_GOLD : 0);
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1802, (req, r) -> {
			int field = req.in.readByte();
			int cropId = req.in.readByte();
			Garden g = garden(r);
			Plot p = g.plot(field);
			if (p == null || !g.usable(p))
				return GameServer.Reply.fail("土地尚未开启");
			if (p.cropId > 0)
				return GameServer.Reply.fail("土地上已有作物");
			if (cropId < 1 || cropId >= CROP_MINUTES.length)
				return GameServer.Reply.fail("没有这种作物");
			long now = System.currentTimeMillis();
			p.open = true;
			p.clear();
			p.cropId = cropId;
			p.quality = g.qualities[cropId - 1];
			p.plantedAt = now;
			p.growMillis = CROP_MINUTES[cropId] * 60000L;
			// Every growing crop wants one kind of care, picked by its plot.
			p.care = 1 + p.id % 3;
			return GameServer.Reply.ok(plotReply(p, now, r.id).toString());
		});
		s.onRole(1803, (req, r) -> {
			long ownerId = req.in.readInt();
			int field = req.in.readByte();
			int action = req.in.readByte();
			Role owner = ownerId == r.id ? r : roleById(req.server, ownerId);
			if (owner == null)
				return GameServer.Reply.fail("好友不存在");
			Garden mine = garden(r);
			Plot p = garden(owner).plot(field);
			long now = System.currentTimeMillis();
			if (p == null || p.cropId == 0)
				return GameServer.Reply.fail("土地上没有作物");
			int src;
			if (action >= 1 && action <= 3) {
				if (p.stage(now) != 0 || p.care != action)
					return GameServer.Reply.fail("作物不需要这样照料");
				p.care = 0;
				p.caredBy.add(r.id);
				src = owner == r ? 0 : 1;
			} else if (action == 4) {
				if (owner == r)
					return GameServer.Reply.fail("不能为自己注灵");
				if (mine.infused >= INFUSE_LIMIT)
					return GameServer.Reply.fail("今日注灵次数已满");
				if (mine.infuseCoolEnd > now)
					return GameServer.Reply.fail("注灵冷却中");
				if (p.infusedBy.contains(r.id))
					return GameServer.Reply.fail("已为该作物注灵");
				p.infusedBy.add(r.id);
				mine.infused++;
				mine.infuseCoolEnd = now + INFUSE_COOLDOWN;
				src = 1;
			} else if (action == 5) {
				if (owner == r)
					return GameServer.Reply.fail("不能蹭取自己的作物");
				if (p.stage(now) != 1)
					return GameServer.Reply.fail("作物尚未成熟");
				if (mine.taken >= TAKE_LIMIT)
					return GameServer.Reply.fail("今日蹭取次数已满");
				if (p.takenBy.contains(r.id))
					return GameServer.Reply.fail("已蹭取过该作物");
				p.takenBy.add(r.id);
				mine.taken++;
				src = 2;
				// a tenth of the crop's reward, as the client credits it
				reward(r, CROP_TYPES[p.cropId], (long) CROP_PRICES[p.cropId] * Math.max(1, p.quality) / 10);
			} else {
				return GameServer.Reply.fail("未知操作");
			}
			// care of a friend's crop pays the carer copper, as the client credits it
			if (src == 1)
				reward(r, 2, r.getInt("login.level", 1) * 10 + 300 + mine.level * 30);
			if (owner != r) {
				// The owner hears of it: [-, actor, crop id, action, result].
				Session os = sessionOf(req.server, owner);
				if (os != null) {
					JSONArray push = new JSONArray();
					push.put(0);
					push.put(r.name);
					push.put(p.cropId);
					push.put(action);
					push.put("1");
					os.push(251, push.toString());
				}
			}
			JSONObject o = plotReply(p, now, r.id);
			o.put("src", src);
			putCounts(o, mine);
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1804, (req, r) -> {
			Garden g = garden(r);
			Plot p = g.plot(req.in.readByte());
			long now = System.currentTimeMillis();
			if (p == null || p.cropId == 0 || p.stage(now) != 1)
				return GameServer.Reply.fail("作物尚未成熟");
			// The first quality pays the price, each better one as much again; every take by a
			// friend costs a tenth.
			long amount = (long) CROP_PRICES[p.cropId] * Math.max(1, p.quality);
			amount -= amount / 10 * Math.min(p.takenBy.size(), 9);
			int exp = CROP_MINUTES[p.cropId] / 10 + 1;
			p.harvested = true;
			g.exp += exp;
			if (g.exp >= g.expNeeded()) {
				g.exp -= g.expNeeded();
				g.level++;
			}
			reward(r, CROP_TYPES[p.cropId], amount);
			JSONObject o = plotReply(p, now, r.id);
			o.put("type", CROP_TYPES[p.cropId]);
			o.put("num", amount);
			o.put("exp", exp);
			return GameServer.Reply.ok(o.toString());
		});
		s.onRole(1805, (req, r) -> {
			Garden g = garden(r);
			Plot p = g.plot(req.in.readByte());
			long now = System.currentTimeMillis();
			if (p == null || p.cropId == 0 || p.stage(now) != 0)
				return GameServer.Reply.fail("作物不在生长中");
			if (g.goldHarvests >= GOLD_HARVEST_LIMIT)
				return GameServer.Reply.fail("今日金锭收获次数已用完");
			// One gold a started ten minutes still to grow, as the client shows it.
			long left = p.plantedAt + p.growMillis - now;
			int cost = (int) Math.max(1, (left + 599999L) / 600000L);
			if (!EconomyHandlers.spend(r, cost))
				return GameServer.Reply.fail("金锭不足");
			p.growMillis = now - p.plantedAt;
			p.care = 0;
			g.goldHarvests++;
			JSONObject o = plotReply(p, now, r.id);
			o.put("cost", cost);
			o.put("jdnum", g.goldHarvests);
			return GameServer.Reply.ok(o.toString());
		});
		GameServer.RoleHandler dig = (req, r) -> {
			Garden g = garden(r);
			Plot p = g.plot(req.in.readByte());
			long now = System.currentTimeMillis();
			if (p == null || p.cropId == 0)
				return GameServer.Reply.fail("土地上没有作物");
			if (req.protocol == 1809 && p.stage(now) != 2)
				return GameServer.Reply.fail("作物尚未收获");
			boolean harvested = p.stage(now) == 2;
			p.clear();
			if (harvested)
				reward(r, 2, 100 * g.level);
			JSONObject o = plotReply(p, now, r.id);
			// Digging a harvested plot turns up copper (type 8); a growing crop leaves nothing (7).
			o.put("type", harvested ? 8 : 7);
			o.put("num", harvested ? 100 * g.level : 0);
			return GameServer.Reply.ok(o.toString());
		};
		s.onRole(1806, dig);
		s.onRole(1809, dig);
		s.onRole(1807, (req, r) -> {
			Garden g = garden(r);
			Plot p = g.plot(req.in.readByte());
			if (p == null)
				return GameServer.Reply.fail("土地不存在");
			if (g.usable(p))
				return GameServer.Reply.fail("土地已开启");
			if (PLOT_GOLD[p.id] == 0)
				return GameServer.Reply.fail("该土地不能用金锭开启");
			Plot before = g.plot(p.id - 1);
			if (before != null && !g.usable(before))
				return GameServer.Reply.fail("需先开启前面的土地");
			p.open = true;
			JSONObject o = plotReply(p, System.currentTimeMillis(), r.id);
			o.put("cost", PLOT_GOLD[p.id]);
			return GameServer.Reply.ok(o.toString());
		});
	}
}
