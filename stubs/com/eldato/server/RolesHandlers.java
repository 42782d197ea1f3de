package com.eldato.server;

/**
 * Stand-in server (see GameServer): the roles protocols. Mounts (1601 raise the star, 1602 advance
 * a stage, 1604 ride or get off), meridians (1301 activate a point, 1302 raise it, 1303 make its
 * skill the active one), formations (1001 use, 1002 place a role, 1003 swap, 1004 take off, 1005
 * raise) and the flower escort (1701 escorts under way, 1704 start, 1705 ask a friend, 1706 end a
 * help). Each request starts with the session key.
 */
final class RolesHandlers {

	static void register(GameServer s) {
		// 1601: key, int mount. "1" the star went up (the stand-in's raises always succeed).
		s.on(1601, req -> known(req) ? GameServer.Reply.ok("1") : GameServer.Reply.fail("尚未登录帐号"));
		// 1602: key, int mount. "-1": the advanced mount keeps the type the table gives it.
		s.on(1602, req -> known(req) ? GameServer.Reply.ok("-1") : GameServer.Reply.fail("尚未登录帐号"));
		// 1604: key, int mount. The client flips riding itself.
		s.on(1604, RolesHandlers::empty);
		// 1301 / 1302: key, int meridian, int point (from 1). The point takes a level (kept as
		// "roles.meridian.<meridian>": the level of each of its nine points, sent back at login).
		for (int act = 1301; act <= 1302; act++) {
			s.on(act, req -> {
				Session ss = req.session(req.in.readUTF());
				int meridian = req.in.readInt();
				int point = req.in.readInt();
				if (ss == null || ss.role == null)
					return GameServer.Reply.fail("尚未登录帐号");
				if (point < 1 || point > 9)
					return GameServer.Reply.fail("没有这个穴位");
				int[] levels = meridian(ss.role, meridian);
				if (req.protocol == 1301 ? levels[point - 1] > 0 : levels[point - 1] == 0)
					return GameServer.Reply.fail(req.protocol == 1301 ? "穴位已激活" : "穴位尚未激活");
				levels[point - 1]++;
				return GameServer.Reply.ok("[]");
			});
		}
		s.on(1303, RolesHandlers::empty);
		for (int act = 1001; act <= 1005; act++)
			s.on(act, RolesHandlers::empty);
		// 1704: key, int helper. One escort a day more is counted.
		s.on(1704, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			ss.put("roles.escorts", ss.getInt("roles.escorts", 0) + 1);
			return GameServer.Reply.ok("[]");
		});
		// 1701: key. The escorts under way in the city, one Escort array each; the stand-in
		// keeps no running escorts (1704 only counts them), so the list is empty.
		s.on(1701, RolesHandlers::empty);
		s.on(1705, RolesHandlers::empty);
		s.on(1706, RolesHandlers::empty);
	}

	/** Numbers (in /data/partners.txt) of the god generals every role leads besides itself. */
	static final int[] PARTNERS = {101, 102};

	/**
	 * Puts the role's god generals into its login data ("partner", as GameData reads them), each
	 * at rank 1, and the main role's own number when the data has none; also its spirit
	 * ("spiritexp"), its meridian points ("meridians": {id: [point, level, …]}) and its pets.
	 */
	static org.json.JSONObject withPartners(Role role, org.json.JSONObject root) throws Exception {
		org.json.JSONObject player = root.optJSONObject("player");
		if (player != null && !player.has("num"))
			player.put("num", 1);
		org.json.JSONArray list = new org.json.JSONArray();
		for (int i = 0; i < PARTNERS.length; i++)
			list.put(new org.json.JSONObject().put("id", i + 1).put("num", PARTNERS[i])
					.put("lv", role.getInt("login.level", 1)).put("godphase", 1));
		if (player != null)
			player.put("spiritexp", role.getLong("roles.spiritexp", SPIRIT));
		org.json.JSONObject meridians = new org.json.JSONObject();
		for (String key : role.data.keySet()) {
			if (key.startsWith("roles.meridian.")) {
				org.json.JSONArray points = new org.json.JSONArray();
				int[] levels = (int[]) role.data.get(key);
				for (int i = 0; i < levels.length; i++)
					if (levels[i] > 0)
						points.put(i + 1).put(levels[i]);
				meridians.put(key.substring("roles.meridian.".length()), points);
			}
		}
		if (!pets(role).isEmpty()) {
			// the pets block, under the key the client reads it from: [[book slots, gold, coin,
			// bound coin, grid, refreshes used], [[id, number, level, stage, step, 8 books, main]…], [books]]
			org.json.JSONArray rows = new org.json.JSONArray();
			for (long[] pet : pets(role))
				rows.put(new org.json.JSONArray("[" + pet[0] + "," + pet[1] + ",1,1,0,0,0,0,0,0,0,0,0," + (rows.length() == 0 ? 1 : 0) + "]"));
			root.put("", new org.json.JSONArray().put(new org.json.JSONArray("[[],0,0,0,8,0]")).put(rows).put(new org.json.JSONArray()));
		}
		BattleHandlers.withFormation(root);
		return root.put("partner", list).put("meridians", meridians);
	}

	/** Spirit (武魂) a new role has to activate its first meridian points with. */
	static final long SPIRIT = 100;

	/** The role's pets, [id, number] each (hatched from eggs in the bag). */
	@SuppressWarnings("unchecked")
	static java.util.List<long[]> pets(Role role) {
		Object list = role.data.get("roles.pets");
		if (list == null) {
			list = new java.util.ArrayList<long[]>();
			role.put("roles.pets", list);
		}
		return (java.util.List<long[]>) list;
	}

	static int[] meridian(Role role, int id) {
		int[] levels = (int[]) role.data.get("roles.meridian." + id);
		if (levels == null) {
			levels = new int[9];
			role.put("roles.meridian." + id, levels);
		}
		return levels;
	}

	private static boolean known(GameServer.Request req) throws java.io.IOException {
		return req.session(req.in.readUTF()) != null;
	}

	/** Requests whose reply the client only needs to be a success. */
	private static GameServer.Reply empty(GameServer.Request req) throws Exception {
		return known(req) ? GameServer.Reply.ok("[]") : GameServer.Reply.fail("尚未登录帐号");
	}
}
