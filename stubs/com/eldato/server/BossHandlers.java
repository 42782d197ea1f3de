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
 * 2351/2501 join: {"boss": [level, maxHp, hpLeft, atk, def, spd]}; 2353 revive: {}; 2354/2504 the
 * damage ranking: {"rank": [[name, damage], ...], "mydamage": n, "hp": hpLeft}; 2355/2505 leave:
 * {}. The boss (server.data "boss.hpLeft") and each player's damage (server.data "boss.damage",
 * name to damage, highest first in the reply) last for the life of the server. The fight (2352/
 * 2502) is answered in BattleHandlers.
 *
 * Copies (CopyMap, ElitePanel, CopyMapPanel), each after the session key: 801 int city, int type
 * (1 general, 2 elite): [[copyId, stars, passedToday]…, lastOpenId], the copies of the game's own
 * table (src/main/assets/data/copy.txt) that are open to the role: the first of the city and type,
 * and each one after a passed one (one with stars); 802 int copy id: enter an open copy (its entry
 * for today is used up); 804 leave the copy; 806 int city: reset the city's copies passed
 * today, at most twice a day. The copy entered last is kept in "boss.copy" (its waves, 803, are
 * answered in BattleHandlers).
 * A role's stars live in Role.data "boss.stars" (copy id to stars),
 * what it passed today in "boss.today", its resets in "boss.resets" (city to count).
 */
final class BossHandlers {

	static final int LEVEL = 50;
	static final long MAX_HP = 1000000L;

	private BossHandlers() {
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Long> damage(GameServer server) {
		Map<String, Long> d = (Map<String, Long>) server.data.get("boss.damage");
		if (d == null) {
			d = new LinkedHashMap<String, Long>();
			server.data.put("boss.damage", d);
		}
		return d;
	}

	/** The world boss: level, max hp, hp left, attack, defence, speed. */
	static long[] boss(GameServer server) {
		return new long[] { LEVEL, MAX_HP, hpLeft(server), 800, 500, 300 };
	}

	private static long hpLeft(GameServer server) {
		Object hp = server.data.get("boss.hpLeft");
		return hp instanceof Long ? (Long) hp : MAX_HP;
	}

	private static Role role(GameServer.Request req) throws Exception {
		Session s = req.session(req.in.readUTF());
		return s == null ? null : s.role;
	}

	/** The game's copy table: {id, city, type} a row, in table order. */
	private static List<int[]> copyTable() {
		List<int[]> rows = new ArrayList<int[]>();
		try {
			String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/data/copy.txt")), "UTF-8");
			int from = text.indexOf("data:");
			int to = text.indexOf("dataEnd");
			for (String line : text.substring(from + 5, to).split("\n")) {
				String[] cols = line.trim().split("\t");
				if (cols.length > 2)
					rows.add(new int[] { Integer.parseInt(cols[0]), Integer.parseInt(cols[1]), Integer.parseInt(cols[2]) });
			}
		} catch (Exception e) {
			// no table: no copies
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static <T> T data(Role r, String key, T empty) {
		Object v = r.data.get(key);
		if (v == null) {
			r.put(key, empty);
			return empty;
		}
		return (T) v;
	}

	/** The copies of city and type open to r, in table order. */
	private static List<Integer> openCopies(Role r, int city, int type) {
		Map<Integer, Integer> stars = data(r, "boss.stars", new LinkedHashMap<Integer, Integer>());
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

	static void register(GameServer s) {
		s.on(801, req -> {
			Role r = role(req);
			int city = req.in.readInt();
			int type = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("请先登录");
			Map<Integer, Integer> stars = data(r, "boss.stars", new LinkedHashMap<Integer, Integer>());
			List<Integer> today = data(r, "boss.today", new ArrayList<Integer>());
			JSONArray list = new JSONArray();
			int last = 0;
			for (int id : openCopies(r, city, type)) {
				Integer n = stars.get(id);
				list.put(new JSONArray().put(id).put(n == null ? 0 : n).put(today.contains(id) ? 1 : 0));
				last = id;
			}
			return GameServer.Reply.ok(list.put(last).toString());
		});
		s.on(802, req -> {
			Role r = role(req);
			int id = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("请先登录");
			boolean open = false;
			for (int[] row : copyTable())
				open |= row[0] == id && openCopies(r, row[1], row[2]).contains(id);
			if (!open)
				return GameServer.Reply.fail("副本未开启");
			List<Integer> today = data(r, "boss.today", new ArrayList<Integer>());
			if (!today.contains(id))
				today.add(id);
			r.put("boss.copy", id);
			r.put("battle.wave", 0);
			return GameServer.Reply.ok("[]");
		});
		s.on(804, req -> role(req) == null ? GameServer.Reply.fail("请先登录") : GameServer.Reply.ok("[]"));
		s.on(806, req -> {
			Role r = role(req);
			int city = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("请先登录");
			Map<Integer, Integer> resets = data(r, "boss.resets", new LinkedHashMap<Integer, Integer>());
			int used = resets.containsKey(city) ? resets.get(city) : 0;
			if (used >= 2)
				return GameServer.Reply.fail("今日重置次数已用完");
			resets.put(city, used + 1);
			List<Integer> today = data(r, "boss.today", new ArrayList<Integer>());
			for (int[] row : copyTable())
				if (row[1] == city)
					today.remove(Integer.valueOf(row[0]));
			return GameServer.Reply.ok("[]");
		});
		for (int act : new int[] { 2351, 2501 }) {
			s.on(act, req -> {
				if (role(req) == null)
					return GameServer.Reply.fail("请先登录");
				JSONArray boss = new JSONArray();
				for (long v : boss(req.server))
					boss.put(v);
				return GameServer.Reply.ok(new JSONObject().put("boss", boss).toString());
			});
		}
		s.on(2353, req -> role(req) == null ? GameServer.Reply.fail("请先登录") : GameServer.Reply.ok("{}"));
		for (int act : new int[] { 2354, 2504 }) {
			s.on(act, req -> {
				Role r = role(req);
				if (r == null)
					return GameServer.Reply.fail("请先登录");
				List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>(damage(req.server).entrySet());
				rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
				JSONArray rank = new JSONArray();
				for (Map.Entry<String, Long> e : rows)
					rank.put(new JSONArray().put(e.getKey()).put(String.valueOf(e.getValue())));
				Long mine = damage(req.server).get(r.name);
				return GameServer.Reply.ok(new JSONObject().put("rank", rank).put("mydamage", mine == null ? 0L : mine)
						.put("hp", hpLeft(req.server)).toString());
			});
		}
		for (int act : new int[] { 2355, 2505 }) {
			s.on(act, req -> role(req) == null ? GameServer.Reply.fail("请先登录") : GameServer.Reply.ok("{}"));
		}
	}
}
