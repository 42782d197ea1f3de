package com.eldato.server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the battle area's protocols, answered in the form the client's
 * listeners parse.
 *
 * 805 sweep (WipeView, read by NetworkResponseListener2): payload session key (writeUTF), int copy
 * map id, byte count (1 or more). Reply [results, bagDrops]: results holds one entry per sweep,
 * [exp, materials [[id, count]...], rewards [[1, copper], [2, ingots]...], 0, insight], and
 * bagDrops the items added to the bag (the stuffs item.txt places in the copy, one each a sweep,
 * kept in the role's "items.goods"; each as the bag now holds it, {id, type, num, amount, add 0}). The
 * rewards grow with the copy map id and are kept, as a passed copy's are (the role's "login.exp",
 * "login.money", "login.see"); each role's sweeps per map are counted in its data
 * ("battle.wipes", map id to sweeps so far). Each sweep costs SWEEP_ENERGY stamina; without enough
 * the reply fails ("体力不足").
 *
 * 803 a copy's next wave (CityScene.sendCopyMapBattle, read by NumberUtil): payload session key.
 * The copy is the one the role entered last (802 keeps it in Role.data "boss.copy"); each 803 asks
 * for the wave after the ones won ("battle.wave": waves won, back to 0 at each entry), up to the
 * copy's last. Reply {"times": wave (from 1), "initdata": the line-up (initData), "random": the
 * server's dice (rolls), "battledata": "", "result": 1 won, 2 lost}. The server settles the result
 * (fight) before the client plays the battle from its own line-up with these rolls; the client
 * counts the wave as won from this result (a lost wave is fought again). Winning the last wave
 * passes the copy (3 stars in "boss.stars", see BossHandlers) and pays it: the reply's "award" is
 * a sweep's result entry ([exp, [], [[1, copper]], 0, insight], sweepRewards), kept in the role's
 * "login.exp", "login.money" and "login.see".
 *
 * 908 a replay (ArenaScreen.requestBattleReplay): payload session key, int log id. Reply the fight
 * kept under that log (keep; PvpHandlers keeps each arena challenge's) as it was fought: {"random",
 * "initdata", "pfnum", "pflv", "bfnum", "bflv", "battledata"}; a log not kept fails ("战报不存在").
 *
 * rolls: the numbers a battle's random draws take in turn (Battle.random, which ignores its
 * bounds when they are given): each from 1 to 100, as many as a battle of 40 rounds can draw.
 *
 * 2352/2502 a world boss fight (BossMapScreen.sendBattleStart, read by BossRequestCallback):
 * payload session key. Reply {"initdata": the role against the boss (its stats as 2351 gives
 * them, its hp what is left of it), "random": rolls, "battledata": "", "damage"}: the damage is
 * ten times the line-up's power, at most what is left, as a field boss fight's
 * (BossHandlers.fieldFight), taken off the boss and added to the role's (BossHandlers.hurt). A
 * fight starts the role's revive countdown ("boss.fought", BossHandlers.WORLD_REVIVE_MS), during
 * which a fight is refused until a revive (2353).
 *
 * initdata (as Battle.saveJson reads it): selfpower, selfbox (the role and its god generals, one
 * 26-element CharacterData array each), selfpos, enemypower, enemybox (the wave's monster, its row
 * of the game's own /data/battle.txt), enemypos (enemy positions count from 10).
 */
final class BattleHandlers {

	static final int ROLLS = 4000;
	/** Stamina ("boss.energy", see BossHandlers) a sweep costs, as the client counts it. */
	static final int SWEEP_ENERGY = 5;
	private static final Random DICE = new Random();

	private BattleHandlers() {
	}

	/** The rewards of one sweep of a copy map: exp, copper and insight, growing with the map id. */
	static int[] sweepRewards(int copyId) {
		int step = Math.max(0, copyId % 1000);
		return new int[] { 20 + step * 5, 100 + step * 20, 5 + step };
	}

	/** The rows of a section ("name:" to "nameEnd") of one of the game's data tables, tab split. */
	static List<String[]> table(String file, String section) {
		return table(file, section, section + "End");
	}

	/** The rows of a section ("name:" to the line that starts with end) of a data table, tab split. */
	static List<String[]> table(String file, String section, String end) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			String text = new String(Files.readAllBytes(Paths.get("src/main/assets/data/" + file)), "UTF-8");
			int from = text.indexOf("\n" + section + ":");
			int to = text.indexOf("\n" + end, from + 1);
			if (from < 0 || to < 0)
				return rows;
			for (String line : text.substring(text.indexOf('\n', from + 1) + 1, to).split("\n"))
				if (line.trim().length() > 0)
					rows.add(line.trim().split("\t"));
		} catch (Exception e) {
			// no table: no rows
		}
		return rows;
	}

	/**
	 * Puts the role's formations into its login data ("formation": [[id, level, selected,
	 * [member a place, 0 the role itself]]], as GameData reads it): each of /data/formation.txt's, as
	 * the role keeps it (RolesHandlers.formation), the one in use selected.
	 */
	static void withFormation(Role role, JSONObject root) throws Exception {
		int used = role.getInt("roles.formationused", 1);
		JSONArray formations = new JSONArray();
		for (String[] row : table("formation.txt", "formation", "end")) {
			int id = Integer.parseInt(row[0]);
			JSONArray members = new JSONArray(RolesHandlers.formation(role, id));
			formations.put(new JSONArray().put(id).put(role.getInt("roles.formationlevel." + id, 1)).put(id == used ? 1 : 0).put(members));
		}
		root.put("formation", formations);
	}

	/** A unit as CharacterData.toJsonArray writes it, stats growing with its level. */
	static JSONArray unit(int number, String name, int prof, int level) {
		JSONArray a = new JSONArray().put("").put(number).put(name).put(prof).put(level);
		long hp = 300 + 60L * level;
		a.put(hp).put(hp);
		// force, skill, magic, speed, mom, crit, tough, hit, dodge, destroy, blocking, kill, skillNum
		int[] stats = { 10 + level, 10 + level, 10 + level, 10 + level, 0, 10, 10, 90, 10, 10, 10, 10, 1 };
		for (int v : stats)
			a.put(v);
		// commonAtk, commonDef, skillAtk, skillDef, magicAtk, magicDef
		for (int i = 0; i < 6; i++)
			a.put(i % 2 == 0 ? 40 + 8 * level : 20 + 4 * level);
		return a;
	}

	/** A monster of /data/battle.txt's sprite section as CharacterData.toJsonArray writes it. */
	static JSONArray monster(int id) {
		for (String[] row : table("battle.txt", "sprite")) {
			if (row.length > 26 && row[0].equals(String.valueOf(id))) {
				JSONArray a = new JSONArray().put("").put(id).put(row[1]).put(Integer.parseInt(row[2])).put(Integer.parseInt(row[5]));
				a.put(Long.parseLong(row[7])).put(Long.parseLong(row[7]));
				// force, skill, magic, speed, mom (8-12), crit, tough, hit, dodge, destroy, blocking, kill (19-25), skillNum (26)
				for (int c : new int[] { 8, 9, 10, 11, 12, 19, 20, 21, 22, 23, 24, 25, 26, 13, 14, 15, 16, 17, 18 })
					a.put(Integer.parseInt(row[c]));
				return a;
			}
		}
		return unit(id, String.valueOf(id), 1, 1);
	}

	/** Draws a battle's rolls (see the top). */
	static JSONArray rolls(Random dice) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < ROLLS; i++)
			a.put(1 + dice.nextInt(100));
		return a;
	}

	/** Battle.calcPower of a box. */
	static int power(JSONArray box) {
		int power = 0;
		for (int i = 0; i < box.length(); i++) {
			JSONArray u = box.optJSONArray(i);
			power += (int) (u.optLong(6) / 4 + u.optInt(20) + u.optInt(24) + u.optInt(22) / 3
					+ (u.optInt(21) + u.optInt(25) + u.optInt(23) / 3) * 70 / 100);
		}
		return power;
	}

	/** The line-up of a battle of the role against the given enemy box (positions from 10). */
	static JSONObject initData(Role role, JSONArray enemyBox) throws Exception {
		int level = role.getInt("login.level", 1);
		JSONArray selfBox = new JSONArray().put(unit(1, role.name, 1, level));
		JSONArray selfPos = new JSONArray().put(1);
		for (int i = 0; i < RolesHandlers.PARTNERS.length; i++) {
			selfBox.put(unit(RolesHandlers.PARTNERS[i], String.valueOf(RolesHandlers.PARTNERS[i]), 1, level));
			selfPos.put(i + 2);
		}
		JSONArray enemyPos = new JSONArray();
		for (int i = 0; i < enemyBox.length(); i++)
			enemyPos.put(10 + i);
		return new JSONObject().put("selfpower", power(selfBox)).put("selfbox", selfBox).put("selfpos", selfPos)
				.put("enemypower", power(enemyBox)).put("enemybox", enemyBox).put("enemypos", enemyPos);
	}

	/**
	 * The server's judgement of a line-up's fight (1 won, 2 lost): round by round, up to the 40
	 * rounds a battle lasts, each living unit in order of speed strikes the other side's first
	 * living unit for its common attack less the defence, at least its level's floor (level * 10 *
	 * (level + 50) / 100, as Battle.calcDamage); won when the enemy side falls first.
	 */
	static int fight(JSONObject init) {
		List<long[]> units = new ArrayList<long[]>();
		for (int side = 0; side < 2; side++) {
			JSONArray box = init.optJSONArray(side == 0 ? "selfbox" : "enemybox");
			for (int i = 0; box != null && i < box.length(); i++) {
				JSONArray u = box.optJSONArray(i);
				// side, hp, speed, attack, defence, level
				units.add(new long[] { side, u.optLong(5), u.optLong(10), u.optLong(20), u.optLong(21), u.optLong(4) });
			}
		}
		units.sort((a, b) -> Long.compare(b[2], a[2]));
		for (int round = 0; round < 40; round++) {
			for (long[] unit : units) {
				if (unit[1] <= 0)
					continue;
				long[] target = null;
				for (long[] other : units)
					if (other[0] != unit[0] && other[1] > 0 && target == null)
						target = other;
				if (target == null)
					return unit[0] == 0 ? 1 : 2;
				target[1] -= Math.max(unit[3] - target[4], unit[5] * 10 * (unit[5] + 50) / 100);
			}
			boolean[] standing = new boolean[2];
			for (long[] unit : units)
				standing[(int) unit[0]] |= unit[1] > 0;
			if (!standing[1])
				return 1;
			if (!standing[0])
				return 2;
		}
		return 2;
	}

	/** The monster ids of a copy's waves, in order (copy.txt's waves column). */
	static List<Integer> waves(int copyId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String[] row : table("copy.txt", "data"))
			if (row.length > 17 && row[0].equals(String.valueOf(copyId)))
				for (String wave : row[17].split("\\|"))
					ids.add(Integer.parseInt(wave.split(",")[0].trim()));
		return ids;
	}

	/** The world boss as a unit: level, max hp, hp left, attack, defence, speed (2351's "boss"). */
	static JSONArray boss(long[] b) {
		JSONArray a = new JSONArray().put("").put(0).put("BOSS").put(1).put(b[0]).put(b[2]).put(b[1]);
		// force, skill, magic, speed, mom, crit, tough, hit, dodge, destroy, blocking, kill, skillNum
		long[] stats = { b[3], b[3], b[3], b[5], 0, 10, 10, 90, 10, 10, 10, 10, 1 };
		for (long v : stats)
			a.put(v);
		// commonAtk, commonDef, skillAtk, skillDef, magicAtk, magicDef
		for (int i = 0; i < 6; i++)
			a.put(i % 2 == 0 ? b[3] : b[4]);
		return a;
	}

	/** The fights kept for their replays (server.data "battle.logs": a log's id to its fight). */
	@SuppressWarnings("unchecked")
	static Map<Long, JSONObject> kept(GameServer server) {
		return (Map<Long, JSONObject>) server.data.computeIfAbsent("battle.logs", k -> new HashMap<Long, JSONObject>());
	}

	/** Keeps a fight (random, initdata, formations, battledata) under its log's id for 908. */
	static void keep(GameServer server, long logId, JSONObject battle) {
		synchronized (server) {
			kept(server).put(logId, battle);
		}
	}

	/** Gold that announcing a spar to all costs (TipPanel's menuLocked). */
	static final int ANNOUNCE_GOLD = 10;

	/** The signed-in session whose role has that name or id (name null), or null. */
	static Session online(GameServer server, String name, long id) {
		synchronized (server) {
			for (Session ss : server.sessions.values())
				if (ss.role != null && (name == null ? ss.role.id == id : ss.role.name.equals(name)))
					return ss;
		}
		return null;
	}

	static void register(GameServer s) {
		// The spar (切磋) from the chat. 355 (BattleScreen3): UTF the role's name, int the other's id,
		// both signed in: the fight of the role's line-up against the other's, settled by fight(),
		// kept under a log id (keep, with its "winner" and "loser" ids); the reply as the fight screen
		// reads it ({"result", "random", "initdata", "pfnum", "pflv", "bfnum", "bflv", "battledata",
		// "logid"}, the other's places counted like the role's: the screen adds 9). 356: key, int log
		// id: a kept fight to watch. 357: key, int log id, int kind: the winner shows it off to the
		// loser, told by the push 801 [winner id, winner name, loser id, log id] (its replay link in
		// the chat). 358: key, int log id: the winner announces it to every signed-in role for
		// ANNOUNCE_GOLD gold, a world line (351) whose link, <a=[9,id]>, plays it.
		s.on(355, req -> {
			Session self = online(req.server, req.in.readUTF(), 0);
			Session other = online(req.server, null, req.in.readInt());
			if (self == null)
				return GameServer.Reply.fail("尚未登录");
			if (other == null || other == self)
				return GameServer.Reply.fail("对方不在线");
			JSONObject theirs = initData(other.role, new JSONArray());
			JSONObject init = initData(self.role, theirs.getJSONArray("selfbox"));
			init.put("enemypos", theirs.getJSONArray("selfpos"));
			int result = fight(init);
			long logId = req.server.nextId();
			JSONObject battle = new JSONObject().put("result", result).put("random", rolls(DICE)).put("initdata", init)
					.put("pfnum", self.role.getInt("roles.formationused", 1)).put("pflv", self.role.getInt("login.level", 1))
					.put("bfnum", other.role.getInt("roles.formationused", 1)).put("bflv", other.role.getInt("login.level", 1))
					.put("battledata", "").put("logid", logId)
					.put("winner", (result == 1 ? self : other).role.id).put("loser", (result == 1 ? other : self).role.id);
			keep(req.server, logId, battle);
			return GameServer.Reply.ok(battle.toString());
		});
		s.onRole(356, (req, role) -> {
			JSONObject battle;
			synchronized (req.server) {
				battle = kept(req.server).get((long) req.in.readInt());
			}
			return battle == null ? GameServer.Reply.fail("战报不存在") : GameServer.Reply.ok(battle.toString());
		});
		for (int act : new int[] { 357, 358 }) {
			s.onRole(act, (req, role) -> {
				long logId = req.in.readInt();
				JSONObject battle;
				synchronized (req.server) {
					battle = kept(req.server).get(logId);
				}
				if (battle == null || battle.optLong("winner") != role.id)
					return GameServer.Reply.fail("战报不存在");
				Session loser = online(req.server, null, battle.optLong("loser"));
				if (act == 357) {
					synchronized (req.server) {
						for (Session other : req.server.sessions.values())
							if (other.role != null && other.role.id == battle.optLong("loser"))
								other.push(801, new JSONArray().put(role.id).put(role.name).put(other.role.id).put(logId).toString());
					}
					return GameServer.Reply.ok("");
				}
				if (!EconomyHandlers.spend(role, ANNOUNCE_GOLD))
					return GameServer.Reply.fail("当前金锭不足，无法公告天下");
				String loserName = loser != null ? loser.role.name : "";
				JSONObject line = new JSONObject().put("channel", 1).put("sname", role.name).put("sid", role.id)
						.put("ssex", role.getInt("login.sex", 1)).put("content", "在切磋中战胜了" + loserName + "<a=[9," + logId + "]>观看战报</>").put("v", 0);
				synchronized (req.server) {
					for (Session other : req.server.sessions.values())
						if (other.role != null)
							other.push(351, line.toString());
				}
				return GameServer.Reply.ok("");
			});
		}
		// 908 a replay (ArenaScreen.requestBattleReplay, read by ArenaResponseListener): key, int log
		// id. The fight kept under that id, as it was played.
		s.onRole(908, (req, role) -> {
			long id = req.in.readInt();
			JSONObject battle;
			synchronized (req.server) {
				battle = kept(req.server).get(id);
			}
			return battle == null ? GameServer.Reply.fail("战报不存在") : GameServer.Reply.ok(battle.toString());
		});
		for (int act : new int[] { 2352, 2502 }) {
			s.onRole(act, (req, role) -> {
				long[] b = BossHandlers.boss(req.server);
				if (b[2] <= 0)
					return GameServer.Reply.fail("BOSS已被击杀");
				if (req.server.now() - role.getLong("boss.fought", 0) < BossHandlers.WORLD_REVIVE_MS)
					return GameServer.Reply.fail("复活中！");
				role.put("boss.fought", req.server.now());
				JSONArray enemy = new JSONArray().put(boss(b));
				JSONObject init = initData(role, enemy);
				long damage = Math.min(b[2], 10L * init.getInt("selfpower"));
				BossHandlers.hurt(req.server, role, damage);
				return GameServer.Reply.ok(new JSONObject().put("initdata", init)
						.put("random", rolls(DICE)).put("battledata", "").put("damage", damage).toString());
			});
		}
		s.onRole(803, (req, role) -> {
			List<Integer> waves = waves(role.getInt("boss.copy", 0));
			if (waves.isEmpty())
				return GameServer.Reply.fail("不在副本中");
			int wave = Math.min(waves.size(), role.getInt("battle.wave", 0) + 1);
			JSONArray enemy = new JSONArray().put(monster(waves.get(wave - 1)));
			JSONObject init = initData(role, enemy);
			int result = fight(init);
			if (result == 1)
				role.put("battle.wave", wave);
			JSONObject reply = new JSONObject().put("times", wave).put("initdata", init)
					.put("random", rolls(DICE)).put("battledata", "").put("result", result);
			if (result == 1 && wave == waves.size()) { // the copy passed, with its stars ("boss.stars", as 801 reports them), and paid
				role.data("boss.stars", new java.util.LinkedHashMap<Integer, Integer>()).put(role.getInt("boss.copy", 0), 3);
				int[] r = sweepRewards(role.getInt("boss.copy", 0));
				role.put("login.exp", role.getLong("login.exp", 0) + r[0]);
				role.put("login.money", role.getLong("login.money", 0) + r[1]);
				role.put("login.see", role.getLong("login.see", 0) + r[2]);
				reply.put("award", new JSONArray().put(r[0]).put(new JSONArray()).put(new JSONArray().put(new JSONArray().put(1).put(r[1]))).put(0).put(r[2]));
			}
			return GameServer.Reply.ok(reply.toString());
		});
		s.onRole(805, (req, role) -> {
			int copyId = req.in.readInt();
			int count = req.in.readByte();
			if (copyId <= 0)
				return GameServer.Reply.fail("副本不存在");
			if (count < 1)
				return GameServer.Reply.fail("扫荡次数错误");
			if (BossHandlers.energy(role) < count * SWEEP_ENERGY)
				return GameServer.Reply.fail("体力不足");
			role.put("boss.energy", BossHandlers.energy(role) - count * SWEEP_ENERGY);
			int[] r = sweepRewards(copyId);
			role.put("login.exp", role.getLong("login.exp", 0) + (long) r[0] * count);
			role.put("login.money", role.getLong("login.money", 0) + (long) r[1] * count);
			role.put("login.see", role.getLong("login.see", 0) + (long) r[2] * count);
			// the stuffs item.txt places in this copy (a stuff row's column 3, Item.getMapId), one each a
			// round, into the role's bag: each round's [num, 1] and the stacks as they now stand
			ItemsHandlers.goods(req.server, role);
			JSONArray dropped = new JSONArray();
			JSONArray drops = new JSONArray();
			for (String[] row : table("item.txt", "stuff", "end"))
				if (Integer.parseInt(row[3]) == copyId) {
					dropped.put(new JSONArray().put(Integer.parseInt(row[0])).put(1));
					drops.put(new JSONObject(ItemsHandlers.add(req.server, role, 2, Integer.parseInt(row[0]), count).toString()).put("add", 0));
				}
			JSONArray results = new JSONArray();
			for (int i = 0; i < count; i++) {
				JSONArray rewards = new JSONArray().put(new JSONArray().put(1).put(r[1])).put(new JSONArray().put(2).put(0));
				results.put(new JSONArray().put(r[0]).put(dropped).put(rewards).put(0).put(r[2]));
			}
			role.data("battle.wipes", new HashMap<Integer, Integer>()).merge(copyId, count, Integer::sum);
			return GameServer.Reply.ok(new JSONArray().put(results).put(drops).toString());
		});
	}
}
