package com.eldato.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the roles protocols. Mounts (1601 raise the star, 1602 advance
 * a stage, 1604 ride or get off; the mounts of the game's own table, /data/mount.txt), meridians
 * (1301 activate a point, 1302 raise it, 1303 make its skill the active one), pets (3002 raise a
 * level, 3003 raise the realm, 3007 learn a skill book, 3008–3010 train, advance and forget it, 3011
 * pass the soul on, 3012 send one out, 3001 release one, 3004–3006, 3013, 3014 the skill-book grid
 * and bag), formations (1001
 * use, 1002 place a role, 1003 swap, 1004 take off, 1005 raise) and the flower escort (1701
 * escorts under way, 1704 start, 1705 ask a friend, 1711 a friend's accept, 1706 end a help). Each request starts with
 * the session key; without a role on it the reply is "请先登录".
 */
final class RolesHandlers {

	static void register(GameServer s) {
		// 1601 / 1602 / 1604: key, int mount (the role's own). The role's mount is kept as
		// "roles.mount" {number, star, riding}, its beans (仙豆, "mountstuff") as "roles.mountstuff".
		for (int act : new int[] {1601, 1602, 1604}) {
			s.onRole(act, (req, r) -> {
				int id = req.in.readInt();
				int[] mount = mount(r);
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
					int stuff = r.getInt("roles.mountstuff", MOUNT_STUFF);
					if (stuff < cost)
						return GameServer.Reply.fail("仙豆不足");
					r.put("roles.mountstuff", stuff - cost);
					mount[1]++;
					return GameServer.Reply.ok("1");
				}
				// 1602: the next stage (column 3) for the gold of column 9 at the role level of
				// column 10; the new mount starts at star 0. "-1": it keeps the type the table gives it.
				int gold = r.getInt("economy.gold", 0);
				if ("0".equals(row[3]))
					return GameServer.Reply.fail("已达到最高品阶");
				if (r.getInt("login.level", 1) < Integer.parseInt(row[10]) || gold < Integer.parseInt(row[9]))
					return GameServer.Reply.fail("条件不足");
				r.put("economy.gold", gold - Integer.parseInt(row[9]));
				mount[0] = Integer.parseInt(row[3]);
				mount[1] = 0;
				return GameServer.Reply.ok("-1");
			});
		}
		// 1301 / 1302: key, int meridian, int point (from 1). The point takes a level (kept as
		// "roles.meridian.<meridian>": the level of each of its nine points, sent back at login);
		// its activation (1301) costs the role's spirit (武魂) /data/meridians.txt's column 22 names.
		for (int act = 1301; act <= 1302; act++) {
			s.onRole(act, (req, r) -> {
				int meridian = req.in.readInt();
				int point = req.in.readInt();
				if (point < 1 || point > 9)
					return GameServer.Reply.fail("没有这个穴位");
				int[] levels = r.data("roles.meridian." + meridian, new int[9]);
				if (req.protocol == 1301 ? levels[point - 1] > 0 : levels[point - 1] == 0)
					return GameServer.Reply.fail(req.protocol == 1301 ? "穴位已激活" : "穴位尚未激活");
				String[] row = row("meridians.txt", "meridians", meridian);
				long spirit = r.getLong("roles.spiritexp", SPIRIT), cost = req.protocol == 1301 && row != null ? Long.parseLong(row[22]) : 0;
				if (spirit < cost)
					return GameServer.Reply.fail("武魂不足");
				r.put("roles.spiritexp", spirit - cost);
				levels[point - 1]++;
				return GameServer.Reply.ok("[]");
			});
		}
		// 1303: key, int meridian. Its ninth point's skill becomes the role's special move (kept as
		// "roles.meridianskill"); only a skill learned, its point activated.
		s.onRole(1303, (req, r) -> {
			int meridian = req.in.readInt();
			if (r.data("roles.meridian." + meridian, new int[9])[8] == 0)
				return GameServer.Reply.fail("绝招尚未习得");
			r.put("roles.meridianskill", meridian);
			return GameServer.Reply.ok("[]");
		});
		// 3011: key, int pet, int target pet. The soul transfer: the target takes the pet's level and
		// realm step ("roles.petstep.<pet>"), the pet goes back to level 1, step 0, for SOUL_GOLD gold.
		s.onRole(3011, (req, r) -> {
			int from = req.in.readInt();
			int to = req.in.readInt();
			if (pet(r, from) == null || pet(r, to) == null || from == to)
				return GameServer.Reply.fail("没有这个宠物");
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
		s.onRole(3002, (req, r) -> {
			int id = req.in.readInt();
			if (pet(r, id) == null)
				return GameServer.Reply.fail("没有这个宠物");
			int level = r.getInt("roles.petlevel." + id, 1);
			if (level >= r.getInt("login.level", 1))
				return GameServer.Reply.fail("等级不能超过主角等级！");
			String[] row = row("pet.txt", "pet_exp", level + 1);
			long pool = r.getLong("roles.exppool", 0);
			if (row == null)
				return GameServer.Reply.fail("已达到最大等级！");
			if (pool < Long.parseLong(row[1]))
				return GameServer.Reply.fail("经验池经验不够！");
			r.put("roles.exppool", pool - Long.parseLong(row[1]));
			r.put("roles.petlevel." + id, level + 1);
			return GameServer.Reply.ok("1");
		});
		// 3003: key, int pet, int luck item (0 none, 1 a luck charm, 2 a high one). The pet's realm
		// rises a step ("roles.petstep.<pet>"); past the last step (PET_STEPS - 1) it enters the
		// next realm ("roles.petrealm.<pet>", from 1) at step 0. It costs the realm pills
		// ("roles.pills") of its realm's pet_phase row (column 4's first value; the next realm's at
		// the last step) and the luck item chosen; "1" it rose.
		s.onRole(3003, (req, r) -> {
			int id = req.in.readInt();
			int luck = req.in.readInt();
			long[] pet = pet(r, id);
			if (pet == null)
				return GameServer.Reply.fail("没有这个宠物");
			int realm = r.getInt("roles.petrealm." + id, 1);
			int step = r.getInt("roles.petstep." + id, 0);
			String[] phase = phase((int) pet[1], step + 1 >= PET_STEPS ? realm + 1 : realm);
			if (phase == null || step >= PET_STEPS - 1 && phase((int) pet[1], realm + 1) == null)
				return GameServer.Reply.fail("已达到最高境界！");
			int cost = Integer.parseInt(phase[4].split(",")[0]);
			String charm = luck == 1 ? "roles.luck" : luck == 2 ? "roles.highluck" : null;
			if (r.getInt("roles.pills", 0) < cost)
				return GameServer.Reply.fail("境界丹不够！");
			if (charm != null && r.getInt(charm, 0) <= 0)
				return GameServer.Reply.fail("幸运符不够！");
			r.put("roles.pills", r.getInt("roles.pills", 0) - cost);
			if (charm != null)
				r.put(charm, r.getInt(charm, 0) - 1);
			r.put("roles.petrealm." + id, step >= PET_STEPS - 1 ? realm + 1 : realm);
			r.put("roles.petstep." + id, step >= PET_STEPS - 1 ? 0 : step + 1);
			return GameServer.Reply.ok("1");
		});
		// 3007: key, int pet, int book (its number). The pet learns a skill book of the role's
		// ("roles.petbooks", [id, number, learned] each) into its first empty skill slot
		// ("roles.petbook.<pet>": the ids of its eight books); the slots the role's level opens are
		// level / 5 - 15. "1" it learned.
		s.onRole(3007, (req, r) -> {
			int id = req.in.readInt();
			int number = req.in.readInt();
			if (pet(r, id) == null)
				return GameServer.Reply.fail("没有这个宠物");
			long[] book = null;
			for (long[] b : books(r))
				if (b[1] == number && b[2] == 0 && book == null)
					book = b;
			if (book == null)
				return GameServer.Reply.fail("没有这本技能书");
			long[] slots = r.data("roles.petbook." + id, new long[8]);
			int open = Math.min(slots.length, r.getInt("login.level", 1) / 5 - 15);
			for (int i = 0; i < open; i++) {
				if (slots[i] == 0) {
					slots[i] = book[0];
					book[2] = 1;
					r.data("roles.petlayer." + id, new int[8])[i] = 1;
					return GameServer.Reply.ok("1");
				}
			}
			return GameServer.Reply.fail("技能格子已经满了");
		});
		// 3012: key, int pet. That pet becomes the one out ("roles.petmain", the first pet until one
		// is chosen), sent as such at login.
		s.onRole(3012, (req, r) -> {
			int id = req.in.readInt();
			if (pet(r, id) == null)
				return GameServer.Reply.fail("没有这个宠物");
			r.put("roles.petmain", (long) id);
			return GameServer.Reply.ok("1");
		});
		// 3001: key, int pet. The pet leaves the role's pets (refused, as on the client, for the only
		// pet or the one out) and the exp pool gains the pet_exp of each level below its own
		// (Pet.getTotalExpNeeded, which the confirm names).
		s.onRole(3001, (req, r) -> {
			int id = req.in.readInt();
			long[] pet = pet(r, id);
			if (pet == null)
				return GameServer.Reply.fail("没有这个宠物");
			if (pets(r).size() <= 1)
				return GameServer.Reply.fail("您只有一只宠物，不能放生！");
			if (id == mainPet(r))
				return GameServer.Reply.fail("出战状态中，不能放生！");
			long exp = 0;
			for (String[] row : rows("pet.txt", "pet_exp"))
				if (Integer.parseInt(row[0]) < r.getInt("roles.petlevel." + id, 1))
					exp += Long.parseLong(row[1]);
			pets(r).remove(pet);
			r.put("roles.exppool", r.getLong("roles.exppool", 0) + exp);
			return GameServer.Reply.ok("1");
		});
		// The 天赋 tab's book grid: four slots of drawn books ("roles.bookslots", their numbers, 0
		// empty) and the book bag's open cells ("roles.bookcells", BOOK_CELLS at first). 3004: key,
		// int slot: a book drawn from item.txt's petskillbook rows into the slot, free while the
		// day's refreshes used (refreshes(r)) are fewer than FREE_REFRESHES, else REFRESH_GOLD gold;
		// the reply its number. 3005: key: all four drawn for REFRESH_ALL_GOLD gold; the reply their
		// numbers. 3006: key, int slot: the slot's book into the bag (roles.petbooks, while it has a
		// free cell); the reply its new id.
		s.onRole(3004, (req, r) -> {
			int slot = req.in.readInt();
			if (slot < 0 || slot >= 4)
				return GameServer.Reply.fail("没有这个格子");
			int used = refreshes(r);
			if (used >= FREE_REFRESHES && !EconomyHandlers.spend(r, REFRESH_GOLD))
				return GameServer.Reply.fail("金锭不够！");
			r.put("roles.refreshes", used + 1);
			r.put("roles.refreshday", r.getLong("core.resetDay", 0));
			int[] slots = r.data("roles.bookslots", new int[4]);
			slots[slot] = drawBook();
			return GameServer.Reply.ok(String.valueOf(slots[slot]));
		});
		s.onRole(3005, (req, r) -> {
			if (!EconomyHandlers.spend(r, REFRESH_ALL_GOLD))
				return GameServer.Reply.fail("金锭不够！");
			int[] slots = r.data("roles.bookslots", new int[4]);
			for (int i = 0; i < slots.length; i++)
				slots[i] = drawBook();
			return GameServer.Reply.ok(new org.json.JSONArray(slots).toString());
		});
		s.onRole(3006, (req, r) -> {
			int slot = req.in.readInt();
			int[] slots = r.data("roles.bookslots", new int[4]);
			if (slot < 0 || slot >= 4 || slots[slot] == 0)
				return GameServer.Reply.fail("没有这本技能书");
			int bagged = 0;
			for (long[] b : books(r))
				bagged += b[2] == 0 ? 1 : 0;
			if (bagged >= r.getInt("roles.bookcells", BOOK_CELLS))
				return GameServer.Reply.fail("技能包裹已经满了！");
			long id = req.server.nextId();
			books(r).add(new long[] {id, slots[slot], 0});
			slots[slot] = 0;
			return GameServer.Reply.ok(String.valueOf(id));
		});
		// 3013: key, int book (its number). A book of the bag turns into the exp of its petskillbook
		// row's column 9 (Item.getExpValue, which the confirm names), into the exp pool.
		s.onRole(3013, (req, r) -> {
			int number = req.in.readInt();
			String[] row = row("item.txt", "petskillbook", number);
			for (long[] b : books(r)) {
				if (b[1] == number && b[2] == 0 && row != null) {
					books(r).remove(b);
					r.put("roles.exppool", r.getLong("roles.exppool", 0) + Long.parseLong(row[9]));
					return GameServer.Reply.ok("1");
				}
			}
			return GameServer.Reply.fail("没有这本技能书");
		});
		// 3014: key, byte cells. The bag opens up to that many cells for the gold RefreshGridView
		// works out: each new cell n (2 + (n - BOOK_GRID_BASE) / 10 * 2) * 2, the sum doubled.
		s.onRole(3014, (req, r) -> {
			int cells = req.in.readByte();
			int open = r.getInt("roles.bookcells", BOOK_CELLS);
			if (cells <= open || cells > 50)
				return GameServer.Reply.fail("没有这个格子");
			int gold = 0;
			for (int n = open + 1; n <= cells; n++)
				gold += ((n - BOOK_GRID_BASE) / 10 * 2 + 2) * 2;
			if (!EconomyHandlers.spend(r, gold * 2))
				return GameServer.Reply.fail("金锭不够！");
			r.put("roles.bookcells", cells);
			return GameServer.Reply.ok("1");
		});
		// A learned skill's layer is kept per pet and slot ("roles.petlayer.<pet>", 1 when learned).
		// 3008: key, int pet, int slot (from 1), int luck item (0 none, 1 a luck charm, 2 a high one):
		// below MASTER_LAYER the skill trains a layer for its book's exp (petskillbook column 9,
		// SkillLevel.getDamage) from the pool and the charm chosen, at the book's rate (column 6)
		// plus the charm's (PetSkillPanel.BoostRates); "1" it rose, "0" it failed, the exp and charm
		// spent either way. 3009: key, int pet, int slot, int book id: at MASTER_LAYER the skill
		// becomes its next book (column 10), taken from the bag, at layer 1. 3010: key, int pet, int
		// slot: the skill is forgotten, its book gone, and the pool gains SkillLevel.getTotalCost
		// (the exp of the layers trained in it and in the lower books of its line, column 3).
		for (int act = 3008; act <= 3010; act++) {
			s.onRole(act, (req, r) -> {
				int id = req.in.readInt();
				int slot = req.in.readInt() - 1;
				if (pet(r, id) == null || slot < 0 || slot >= 8)
					return GameServer.Reply.fail("还没学习技能！");
				long[] slots = r.data("roles.petbook." + id, new long[8]);
				long[] book = null;
				for (long[] b : books(r))
					if (b[0] == slots[slot] && b[2] == 1)
						book = b;
				if (book == null)
					return GameServer.Reply.fail("还没学习技能！");
				String[] row = row("item.txt", "petskillbook", (int) book[1]);
				int[] layers = r.data("roles.petlayer." + id, new int[8]);
				long pool = r.getLong("roles.exppool", 0);
				if (req.protocol == 3010) {
					for (String[] other : rows("item.txt", "petskillbook"))
						if (other[3].equals(row[3]) && Integer.parseInt(other[0]) <= book[1])
							pool += Long.parseLong(other[9]) * (Integer.parseInt(other[0]) == book[1] ? layers[slot] - 1 : MASTER_LAYER - 1);
					books(r).remove(book);
					slots[slot] = 0;
					layers[slot] = 0;
					r.put("roles.exppool", pool);
					return GameServer.Reply.ok("1");
				}
				int luck = req.in.readInt(); // 3009: the next book's id
				if (req.protocol == 3009) {
					long[] next = null;
					for (long[] b : books(r))
						if (b[0] == luck && b[2] == 0 && String.valueOf(b[1]).equals(row[10]))
							next = b;
					if (layers[slot] < MASTER_LAYER || next == null)
						return GameServer.Reply.fail("技能包中没有此技能书！");
					books(r).remove(book);
					next[2] = 1;
					slots[slot] = next[0];
					layers[slot] = 1;
					return GameServer.Reply.ok("1");
				}
				String charm = luck == 1 ? "roles.luck" : luck == 2 ? "roles.highluck" : null;
				if (layers[slot] >= MASTER_LAYER || luck < 0 || luck > 2)
					return GameServer.Reply.fail("请晋阶技能！");
				if (pool < Long.parseLong(row[9]))
					return GameServer.Reply.fail("经验池经验不够");
				if (charm != null && r.getInt(charm, 0) <= 0)
					return GameServer.Reply.fail("幸运符不够！");
				if (charm != null)
					r.put(charm, r.getInt(charm, 0) - 1);
				r.put("roles.exppool", pool - Long.parseLong(row[9]));
				boolean rose = DICE.nextInt(100) < Integer.parseInt(row[6]) + LUCK_RATES[luck];
				if (rose)
					layers[slot]++;
				return GameServer.Reply.ok(rose ? "1" : "0");
			});
		}
		// 1001 use / 1002 place / 1003 swap / 1004 take off / 1005 raise: key, int formation (a row
		// of /data/formation.txt); 1002 int place, int member (0 the role itself, else a god
		// general's id); 1003 int place, int place; 1004 int place. Kept per role (see formation).
		for (int act = 1001; act <= 1005; act++) {
			s.onRole(act, (req, r) -> {
				int id = req.in.readInt();
				String[] row = row("formation.txt", "formation", id);
				if (row == null)
					return GameServer.Reply.fail("没有这个阵法");
				int level = r.getInt("roles.formationlevel." + id, 1);
				if (req.protocol == 1001) {
					if (r.getInt("login.level", 1) < Integer.parseInt(row[7]))
						return GameServer.Reply.fail("等级不足，尚未开启！");
					r.put("roles.formationused", id);
					return GameServer.Reply.ok("[]");
				}
				if (req.protocol == 1005) {
					// the row's conditions (kind, base, a level more), as Formation.upgrade reads them:
					// 1 the role's level, 2 copper ("login.money"), 3 阅历 ("login.see")
					long[] need = new long[4];
					for (String condition : row[6].split("\\|")) {
						String[] c = condition.split(",");
						int kind = Integer.parseInt(c[0]);
						if (kind >= 1 && kind <= 3 && need[kind] == 0)
							need[kind] = Long.parseLong(c[1]) + Long.parseLong(c[2]) * level;
					}
					if (level >= Integer.parseInt(row[5]))
						return GameServer.Reply.fail(row[1] + "已经达到最高境界！");
					if (need[1] > r.getInt("login.level", 1))
						return GameServer.Reply.fail("主角等级有待提升！");
					if (need[2] > r.getLong("login.money", 0))
						return GameServer.Reply.fail("当前铜钱不足！");
					if (need[3] > r.getLong("login.see", 0))
						return GameServer.Reply.fail("当前阅历不足！");
					r.put("login.money", r.getLong("login.money", 0) - need[2]);
					r.put("login.see", r.getLong("login.see", 0) - need[3]);
					r.put("roles.formationlevel." + id, level + 1);
					return GameServer.Reply.ok("[]");
				}
				int[] places = formation(r, id);
				int place = req.in.readInt();
				int member = req.protocol == 1004 ? -1 : req.in.readInt();
				java.util.List<String> slots = java.util.Arrays.asList(row[2].split(","));
				if (!slots.contains(String.valueOf(place)) || req.protocol == 1003 && !slots.contains(String.valueOf(member)))
					return GameServer.Reply.fail("此位置不能放置人物");
				if (req.protocol == 1003) {
					int moved = places[place - 1];
					places[place - 1] = places[member - 1];
					places[member - 1] = moved;
					return GameServer.Reply.ok("[]");
				}
				if (places[place - 1] == 0)
					return GameServer.Reply.fail("主角不能被替换");
				if (req.protocol == 1002 && (member < 0 || member > PARTNERS.length))
					return GameServer.Reply.fail("没有这个人物");
				for (int m : places)
					if (member >= 0 && m == member)
						return GameServer.Reply.fail(member == 0 ? "主角 已出战" : "已出战");
				places[place - 1] = member;
				return GameServer.Reply.ok("[]");
			});
		}
		// 1704: key, int helper. One escort a day more is counted, and the escort sets off with its
		// helper (the friend whose 1711 answered the role's ask): the helper hears of it (155 "owner id,
		// target"), the other roles signed in get its row (151), the helper's friends see it helping
		// (156 "helper id,1"). It is kept under way (1701) for ESCORT_MS, then pays both (settleEscorts).
		s.on(1704, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			ss.put("roles.escorts", ss.getInt("roles.escorts", 0) + 1);
			Role r = ss.role;
			int helperId = req.in.readInt();
			if (r == null)
				return GameServer.Reply.ok("[]");
			settleEscorts(req.server);
			Role helper = helperId > 0 && helperId == r.getLong("roles.escortHelper", 0) ? SocialHandlers.role(req.server, helperId) : null;
			JSONArray row = new JSONArray().put(r.id).put(r.name).put(ESCORT_TARGET).put(ESCORT_TARGET_NAME).put(r.getInt("login.level", 1))
					.put(ESCORT_MONEY).put(ESCORT_REPUTATION).put(helper == null ? 0 : helper.id).put(0);
			r.data.remove("roles.escortHelper");
			synchronized (req.server) {
				escorts(req.server).add(new Object[] {row, req.server.now() + ESCORT_MS, req.server.nextId()});
			}
			for (Session other : new ArrayList<Session>(req.server.sessions.values())) {
				if (other.role == null || other.role == r)
					continue;
				if (other.role == helper)
					other.push(155, r.id + "," + ESCORT_TARGET);
				else
					other.push(151, new JSONArray().put(row).toString());
			}
			if (helper != null)
				SocialHandlers.tellFriends(req.server, helper, 156, helper.id + ",1");
			return GameServer.Reply.ok("[]");
		});
		// 1701: key. The escorts under way, one Escort row each.
		s.onRole(1701, (req, r) -> {
			settleEscorts(req.server);
			JSONArray rows = new JSONArray();
			synchronized (req.server) {
				for (Object[] e : escorts(req.server))
					rows.put(e[0]);
			}
			return GameServer.Reply.ok(rows.toString());
		});
		// 1705: key. The role's friends signed in are asked to help (152 "inviter id,target").
		s.onRole(1705, (req, r) -> {
			for (Session other : new ArrayList<Session>(req.server.sessions.values()))
				if (other.role != null && SocialHandlers.friends(r).contains(other.role.id))
					other.push(152, r.id + "," + ESCORT_TARGET);
			return GameServer.Reply.ok("[]");
		});
		// 1711: key, int inviter. The role helps the inviter's next escort; the inviter hears of it (153 "helper id").
		s.onRole(1711, (req, r) -> {
			Role inviter = SocialHandlers.role(req.server, req.in.readInt());
			if (inviter == null)
				return GameServer.Reply.fail("找不到该玩家");
			inviter.put("roles.escortHelper", r.id);
			for (Session other : SocialHandlers.sessionsOf(req.server, inviter))
				other.push(153, String.valueOf(r.id));
			return GameServer.Reply.ok("[]");
		});
		// 1706: key, int log id. The escort of that record, the role's own or helped, ends unpaid.
		s.onRole(1706, (req, r) -> {
			long logId = req.in.readInt();
			synchronized (req.server) {
				escorts(req.server).removeIf(e -> (long) e[2] == logId
						&& (((JSONArray) e[0]).optLong(0) == r.id || ((JSONArray) e[0]).optLong(7) == r.id));
			}
			return GameServer.Reply.ok("[]");
		});
	}

	/** An escort's target (its type and name), what it brings home and how long it runs: the stand-in's rule (README). */
	static final int ESCORT_TARGET = 1;
	static final String ESCORT_TARGET_NAME = "牡丹";
	static final int ESCORT_MONEY = 1000;
	static final int ESCORT_REPUTATION = 20;
	static final long ESCORT_MS = 10 * 60 * 1000L;

	/** The escorts under way: {row, end time, log id}, server.data "roles.escortsUnderWay". */
	@SuppressWarnings("unchecked")
	static List<Object[]> escorts(GameServer server) {
		synchronized (server) {
			return (List<Object[]>) server.data.computeIfAbsent("roles.escortsUnderWay", k -> new ArrayList<Object[]>());
		}
	}

	/** Ends the escorts whose time is over: the owner and the helper each get the row's copper and reputation; the helper's friends see it free (156 "helper id,0"). */
	static void settleEscorts(GameServer server) {
		List<Object[]> ended = new ArrayList<Object[]>();
		synchronized (server) {
			for (Object[] e : escorts(server))
				if ((long) e[1] <= server.now())
					ended.add(e);
			escorts(server).removeAll(ended);
		}
		for (Object[] e : ended) {
			JSONArray row = (JSONArray) e[0];
			for (int i : new int[] {0, 7}) {
				Role paid = SocialHandlers.role(server, row.optLong(i));
				if (paid == null)
					continue;
				paid.put("login.money", paid.getLong("login.money", 0) + row.optLong(5));
				paid.put("login.reputation", paid.getLong("login.reputation", 0) + row.optLong(6));
				if (i == 7)
					SocialHandlers.tellFriends(server, paid, 156, paid.id + ",0");
			}
		}
	}

	/** root with the role's escort under way, its own and the one it helps, as the login data carries it ("escort": {"own", "help"}). */
	static JSONObject withEscort(GameServer server, Role role, JSONObject root) throws Exception {
		settleEscorts(server);
		JSONObject escort = new JSONObject();
		synchronized (server) {
			for (Object[] e : escorts(server)) {
				JSONArray row = (JSONArray) e[0];
				if (row.optLong(0) == role.id)
					escort.put("own", row);
				else if (row.optLong(7) == role.id)
					escort.put("help", row);
			}
		}
		return root.put("escort", escort);
	}

	/** Numbers (in /data/partners.txt) of the god generals every role leads besides itself. */
	static final int[] PARTNERS = {101, 102};

	/**
	 * Puts the role's god generals into its login data ("partner", as GameData reads them), each
	 * at its rank ("roles.godphase.<id>", from 1), and the main role's own number when the data has none; also its spirit
	 * ("spiritexp"), its heart methods' levels ("talent", in /data/skill.txt's order, kept as
	 * "roles.heartmethods"), its meridian points ("meridians": {id: [point, level, …]}, its first meridian
	 * named once 经脉 is open) and its pets.
	 */
	static org.json.JSONObject withPartners(Role role, org.json.JSONObject root) throws Exception {
		org.json.JSONObject player = root.optJSONObject("player");
		if (player != null && !player.has("num"))
			player.put("num", 1);
		org.json.JSONArray list = new org.json.JSONArray();
		for (int i = 0; i < PARTNERS.length; i++) {
			org.json.JSONObject partner = new org.json.JSONObject().put("id", i + 1).put("num", PARTNERS[i])
					.put("lv", role.getInt("login.level", 1)).put("godphase", role.getInt("roles.godphase." + (i + 1), 1));
			ItemsHandlers.withSpirits(role, i + 1, partner); // its refined spirits, as the player's
			list.put(partner);
		}
		if (player != null) // the role's level where AttributeNames reads it ("lv"), its spirit and its heart methods
			player.put("lv", role.getInt("login.level", 1)).put("spiritexp", role.getLong("roles.spiritexp", SPIRIT))
					.put("talent", new org.json.JSONArray(role.data("roles.heartmethods", new int[0])));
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
		// the first meridian of the role's profession (/data/partners.txt's column 3) named, with no point, once 经脉 (function 7) is open
		String profession = row("partners.txt", "data", player == null ? 1 : player.optInt("num", 1))[3];
		for (String[] m : rows("meridians.txt", "meridians"))
			if (m[1].equals(profession)) {
				if (!meridians.has(m[0]) && role.getInt("login.level", 1) >= Integer.parseInt(row("function.txt", "function", 7)[4]))
					meridians.put(m[0], new org.json.JSONArray());
				break;
			}
		if (!pets(role).isEmpty()) {
			// the pets block, under the key the client reads it from: [[book slots, luck charms,
			// high luck charms, realm pills, grid, refreshes used], [[id, number, level, realm, step,
			// 8 books, main]…], [[book id, number, rarity (a learned book's layer), learned]…]]
			org.json.JSONArray rows = new org.json.JSONArray();
			for (long[] pet : pets(role)) {
				org.json.JSONArray row = new org.json.JSONArray().put(pet[0]).put(pet[1]).put(role.getInt("roles.petlevel." + pet[0], 1))
						.put(role.getInt("roles.petrealm." + pet[0], 1)).put(role.getInt("roles.petstep." + pet[0], 0));
				for (long book : role.data("roles.petbook." + pet[0], new long[8]))
					row.put(book);
				rows.put(row.put(pet[0] == mainPet(role) ? 1 : 0));
			}
			org.json.JSONArray books = new org.json.JSONArray();
			for (long[] book : books(role))
				books.put(new org.json.JSONArray().put(book[0]).put(book[1]).put(layer(role, book[0])).put(book[2]));
			org.json.JSONArray counts = new org.json.JSONArray().put(new org.json.JSONArray(role.data("roles.bookslots", new int[4])))
					.put(role.getInt("roles.luck", 0)).put(role.getInt("roles.highluck", 0)).put(role.getInt("roles.pills", 0))
					.put(role.getInt("roles.bookcells", BOOK_CELLS)).put(refreshes(role));
			root.put("", new org.json.JSONArray().put(counts).put(rows).put(books));
		}
		BattleHandlers.withFormation(role, root);
		// the mount as GameData reads it ("mount": num, strelv the star, ottype, fail, rided) and its beans
		int[] mount = mount(role);
		root.put("mount", new org.json.JSONObject().put("num", mount[0]).put("strelv", mount[1]).put("ottype", 1)
				.put("fail", 0).put("rided", mount[2]));
		if (player != null)
			player.put("mountstuff", role.getInt("roles.mountstuff", MOUNT_STUFF)).put("exppool", role.getLong("roles.exppool", 0));
		return root.put("partner", list).put("meridians", meridians);
	}

	/**
	 * The member on each of the grid's places 1 to 9 (0 the role itself, a god general's id, -1
	 * none) of the role's formation of that id, kept as "roles.formation.<id>" (its level as
	 * "roles.formationlevel.<id>", the one in use as "roles.formationused", 1 at first): a new
	 * role's first formation holds it at place 1 and its god generals at the places after.
	 */
	static int[] formation(Role role, int id) {
		int[] places = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		for (int i = 0; id == 1 && i <= PARTNERS.length; i++)
			places[i] = i;
		return role.data("roles.formation." + id, places);
	}

	/** The book bag's cells open at first; the base of RefreshGridView's cell prices (PetSkillPanel.GridCount). */
	static final int BOOK_CELLS = 8, BOOK_GRID_BASE = 5;

	/** Free book refreshes a day (PetSkillPanel.DefaultPage); gold a paid one and a refresh of all four cost (its ProgressLimit, DefaultLimit). */
	static final int FREE_REFRESHES = 1, REFRESH_GOLD = 50, REFRESH_ALL_GOLD = 200;

	/** The book refreshes the role used on its day (the one it signed in on or last reset, CoreHandlers 327). */
	static int refreshes(Role role) {
		return role.getLong("roles.refreshday", -1) == role.getLong("core.resetDay", 0) ? role.getInt("roles.refreshes", 0) : 0;
	}

	private static final java.util.Random DICE = new java.util.Random();

	/** The layer at which a pet skill goes on to its next book (PetSkillPanel.MasterLevel). */
	static final int MASTER_LAYER = 10;

	/** Success rate a luck item adds: none, a luck charm, a high one (PetSkillPanel.BoostRates). */
	static final int[] LUCK_RATES = {0, 10, 50};

	/** The number of a pet skill book drawn from item.txt's petskillbook rows. */
	static int drawBook() throws java.io.IOException {
		java.util.List<String[]> rows = rows("item.txt", "petskillbook");
		return Integer.parseInt(rows.get(DICE.nextInt(rows.size()))[0]);
	}

	/** Gold a soul transfer costs (PetSkillPanel's DefaultCost). */
	static final int SOUL_GOLD = 50;

	/** Beans (仙豆) a new role has for its mount's stars. */
	static final int MOUNT_STUFF = 1000;

	/** The role's mount {number, star, riding}: a new role rides none and has the table's first. */
	static int[] mount(Role role) {
		return role.data("roles.mount", new int[] {1, 0, 0});
	}

	/**
	 * The row whose first column is id in a section ("name:" to "end") of one of the game's own
	 * tables (src/main/assets/data/file), tab split; null when there is none.
	 */
	static String[] row(String file, String section, int id) throws java.io.IOException {
		for (String[] row : rows(file, section))
			if (row[0].equals(String.valueOf(id)))
				return row;
		return null;
	}

	/** The rows of a section ("name:" to "end") of one of the game's own tables, tab split. */
	static java.util.List<String[]> rows(String file, String section) throws java.io.IOException {
		String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/data/" + file)), "UTF-8");
		java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
		int from = text.indexOf("\n" + section + ":\n");
		if (from < 0)
			return rows;
		from += section.length() + 3;
		for (String line : text.substring(from, text.indexOf("\nend", from - 1)).split("\n"))
			if (!line.isEmpty())
				rows.add(line.split("\t"));
		return rows;
	}

	/** Steps of a pet's realm (Pet.maxStage). */
	static final int PET_STEPS = 11;

	/** The pet_phase row (/data/pet.txt) of the realm of the pet number's group; null past the last. */
	static String[] phase(int number, int realm) throws java.io.IOException {
		String[] info = row("pet.txt", "pet_info", number);
		for (String[] row : rows("pet.txt", "pet_phase"))
			if (info != null && row[0].equals(info[0]) && row[1].equals(String.valueOf(realm)))
				return row;
		return null;
	}

	/** Spirit (武魂) a new role has to activate its first meridian points with. */
	static final long SPIRIT = 100;

	/** The role's pets, [id, number] each (hatched from eggs in the bag). */
	static java.util.List<long[]> pets(Role role) {
		return role.data("roles.pets", new java.util.ArrayList<long[]>());
	}

	/** The id of the role's pet that is out ("roles.petmain"; the first pet until one is chosen). */
	static long mainPet(Role role) {
		return role.getLong("roles.petmain", pets(role).isEmpty() ? 0 : pets(role).get(0)[0]);
	}

	/** The layer of the learned book of that id (its pet's slot's, "roles.petlayer.<pet>"); 1 for a book in the bag. */
	static int layer(Role role, long bookId) {
		for (long[] pet : pets(role)) {
			long[] slots = role.data("roles.petbook." + pet[0], new long[8]);
			for (int i = 0; i < slots.length; i++)
				if (slots[i] == bookId)
					return Math.max(1, role.data("roles.petlayer." + pet[0], new int[8])[i]);
		}
		return 1;
	}

	/** The role's pet of that id, or null. */
	static long[] pet(Role role, long id) {
		for (long[] pet : pets(role))
			if (pet[0] == id)
				return pet;
		return null;
	}

	/** The role's pet skill books, [id, number, learned (1) or in the bag (0)] each. */
	static java.util.List<long[]> books(Role role) {
		return role.data("roles.petbooks", new java.util.ArrayList<long[]>());
	}

	/** Requests whose reply the client only needs to be a success. */
	private static GameServer.Reply empty(GameServer.Request req, Role role) {
		return GameServer.Reply.ok("[]");
	}
}
