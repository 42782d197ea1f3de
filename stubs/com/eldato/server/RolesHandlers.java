package com.eldato.server;

/**
 * Stand-in server (see GameServer): the roles protocols. Mounts (1601 raise the star, 1602 advance
 * a stage, 1604 ride or get off; the mounts of the game's own table, /data/mount.txt), meridians
 * (1301 activate a point, 1302 raise it, 1303 make its skill the active one), pets (3002 raise a
 * level, 3011 pass the soul on), formations (1001 use, 1002 place a role, 1003 swap, 1004 take off,
 * 1005 raise) and the flower escort (1701 escorts under way, 1704 start, 1705 ask a friend, 1706
 * end a help). Each request starts with the session key.
 */
final class RolesHandlers {

	static void register(GameServer s) {
		// 1601 / 1602 / 1604: key, int mount (the role's own). The role's mount is kept as
		// "roles.mount" {number, star, riding}, its beans (仙豆, "mountstuff") as "roles.mountstuff".
		for (int act : new int[] {1601, 1602, 1604}) {
			s.on(act, req -> {
				Session ss = req.session(req.in.readUTF());
				int id = req.in.readInt();
				if (ss == null || ss.role == null)
					return GameServer.Reply.fail("尚未登录帐号");
				int[] mount = mount(ss.role);
				String[] row = row("mount.txt", "mount", mount[0]);
				if (id != mount[0] || row == null)
					return GameServer.Reply.fail("没有这个坐骑");
				if (req.protocol == 1604) {
					// the client flips riding itself
					mount[2] = 1 - mount[2];
					return GameServer.Reply.ok("[]");
				}
				if (req.protocol == 1601) {
					// a star costs the beans of the table's column 6 at the star reached; "1" it went up
					String[] costs = row[6].split(",");
					if (mount[1] >= Integer.parseInt(row[5]))
						return GameServer.Reply.fail("已达到最高星级");
					int cost = Integer.parseInt(costs[mount[1]]);
					int stuff = ss.role.getInt("roles.mountstuff", MOUNT_STUFF);
					if (stuff < cost)
						return GameServer.Reply.fail("仙豆不足");
					ss.role.put("roles.mountstuff", stuff - cost);
					mount[1]++;
					return GameServer.Reply.ok("1");
				}
				// 1602: the next stage (column 3) for the gold of column 9 at the role level of
				// column 10; the new mount starts at star 0. "-1": it keeps the type the table gives it.
				int gold = ss.role.getInt("economy.gold", 0);
				if ("0".equals(row[3]))
					return GameServer.Reply.fail("已达到最高品阶");
				if (ss.role.getInt("login.level", 1) < Integer.parseInt(row[10]) || gold < Integer.parseInt(row[9]))
					return GameServer.Reply.fail("条件不足");
				ss.role.put("economy.gold", gold - Integer.parseInt(row[9]));
				mount[0] = Integer.parseInt(row[3]);
				mount[1] = 0;
				return GameServer.Reply.ok("-1");
			});
		}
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
		// 3011: key, int pet, int target pet. The soul transfer: the target takes the pet's level and
		// realm step ("roles.petstep.<pet>"), the pet goes back to level 1, step 0, for SOUL_GOLD gold.
		s.on(3011, req -> {
			Session ss = req.session(req.in.readUTF());
			int from = req.in.readInt();
			int to = req.in.readInt();
			if (ss == null || ss.role == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int owned = 0;
			for (long[] pet : pets(ss.role))
				owned += pet[0] == from || pet[0] == to ? 1 : 0;
			if (owned < 2 || from == to)
				return GameServer.Reply.fail("没有这个宠物");
			Role r = ss.role;
			if (r.getInt("roles.petlevel." + from, 1) <= r.getInt("roles.petlevel." + to, 1)
					|| r.getInt("roles.petstep." + from, 0) <= r.getInt("roles.petstep." + to, 0))
				return GameServer.Reply.fail("只能传魂给等级与境界比此宠物低的宠物！");
			int gold = r.getInt("economy.gold", 0);
			if (gold < SOUL_GOLD)
				return GameServer.Reply.fail("金锭不够！");
			r.put("economy.gold", gold - SOUL_GOLD);
			r.put("roles.petlevel." + to, r.getInt("roles.petlevel." + from, 1));
			r.put("roles.petstep." + to, r.getInt("roles.petstep." + from, 0));
			r.put("roles.petlevel." + from, 1);
			r.put("roles.petstep." + from, 0);
			return GameServer.Reply.ok("1");
		});
		// 3002: key, int pet, int luck item. The pet rises a level (kept as "roles.petlevel.<pet>")
		// for the exp of the level it reaches (/data/pet.txt pet_exp) from the role's exp pool
		// ("roles.exppool"), up to the role's own level; "1" it rose.
		s.on(3002, req -> {
			Session ss = req.session(req.in.readUTF());
			int id = req.in.readInt();
			if (ss == null || ss.role == null)
				return GameServer.Reply.fail("尚未登录帐号");
			boolean owned = false;
			for (long[] pet : pets(ss.role))
				owned |= pet[0] == id;
			if (!owned)
				return GameServer.Reply.fail("没有这个宠物");
			int level = ss.role.getInt("roles.petlevel." + id, 1);
			if (level >= ss.role.getInt("login.level", 1))
				return GameServer.Reply.fail("等级不能超过主角等级！");
			long cost = -1;
			String[] row = row("pet.txt", "pet_exp", level + 1);
			if (row != null)
				cost = Long.parseLong(row[1]);
			long pool = ss.role.getLong("roles.exppool", 0);
			if (cost < 0)
				return GameServer.Reply.fail("已达到最大等级！");
			if (pool < cost)
				return GameServer.Reply.fail("经验池经验不够！");
			ss.role.put("roles.exppool", pool - cost);
			ss.role.put("roles.petlevel." + id, level + 1);
			return GameServer.Reply.ok("1");
		});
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
		if (player != null) // the role's level where AttributeNames reads it ("lv"), and its spirit
			player.put("lv", role.getInt("login.level", 1)).put("spiritexp", role.getLong("roles.spiritexp", SPIRIT));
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
				rows.put(new org.json.JSONArray("[" + pet[0] + "," + pet[1] + "," + role.getInt("roles.petlevel." + pet[0], 1)
						+ ",1," + role.getInt("roles.petstep." + pet[0], 0) + ",0,0,0,0,0,0,0,0," + (rows.length() == 0 ? 1 : 0) + "]"));
			root.put("", new org.json.JSONArray().put(new org.json.JSONArray("[[],0,0,0,8,0]")).put(rows).put(new org.json.JSONArray()));
		}
		BattleHandlers.withFormation(root);
		// the mount as GameData reads it ("mount": num, strelv the star, ottype, fail, rided) and its beans
		int[] mount = mount(role);
		root.put("mount", new org.json.JSONObject().put("num", mount[0]).put("strelv", mount[1]).put("ottype", 1)
				.put("fail", 0).put("rided", mount[2]));
		if (player != null)
			player.put("mountstuff", role.getInt("roles.mountstuff", MOUNT_STUFF)).put("exppool", role.getLong("roles.exppool", 0));
		return root.put("partner", list).put("meridians", meridians);
	}

	/** Gold a soul transfer costs (PetSkillPanel's DefaultCost). */
	static final int SOUL_GOLD = 50;

	/** Beans (仙豆) a new role has for its mount's stars. */
	static final int MOUNT_STUFF = 1000;

	/** The role's mount {number, star, riding}: a new role rides none and has the table's first. */
	static int[] mount(Role role) {
		int[] mount = (int[]) role.data.get("roles.mount");
		if (mount == null) {
			mount = new int[] {1, 0, 0};
			role.put("roles.mount", mount);
		}
		return mount;
	}

	/**
	 * The row whose first column is id in a section ("name:" to "end") of one of the game's own
	 * tables (src/main/assets/data/file), tab split; null when there is none.
	 */
	static String[] row(String file, String section, int id) throws java.io.IOException {
		String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/data/" + file)), "UTF-8");
		int from = text.indexOf("\n" + section + ":\n");
		if (from < 0)
			return null;
		from += section.length() + 3;
		for (String line : text.substring(from, text.indexOf("\nend", from - 1)).split("\n"))
			if (line.startsWith(id + "\t"))
				return line.split("\t");
		return null;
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
