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
 * 2502) is not answered here: its reply carries a whole battle's init data.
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

	private static long hpLeft(GameServer server) {
		Object hp = server.data.get("boss.hpLeft");
		return hp instanceof Long ? (Long) hp : MAX_HP;
	}

	private static Role role(GameServer.Request req) throws Exception {
		Session s = req.session(req.in.readUTF());
		return s == null ? null : s.role;
	}

	static void register(GameServer s) {
		for (int act : new int[] { 2351, 2501 }) {
			s.on(act, req -> {
				if (role(req) == null)
					return GameServer.Reply.fail("请先登录");
				JSONArray boss = new JSONArray().put(LEVEL).put(MAX_HP).put(hpLeft(req.server)).put(800).put(500).put(300);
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
