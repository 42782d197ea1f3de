package com.eldato.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (see GameServer): the faction protocols. The activity panel (2307 the faction's
 * detail, 2451 sign up for the faction war, 2303 start a team battle, 2304 start it with a summoned
 * helper, 2308 call the faction), the faction war bracket (2460 bracket, 2461 a match's record, 2462
 * back a faction), the faction fights (2453 rounds, 2454 ranking, 2455 a round's records, 2456 a
 * replay: signing up fights the war's round at once, see warRound) and the expedition (2552 start, 2553 a round's find, 2554 collect one, 2555 collect all,
 * 2556 open a box). Each request starts with the session key.
 *
 * The faction window (ActivityPanel2, replies read by FactionResponseHandler): 1901 found a
 * faction, 1912 a page of the faction list, 1913 a faction's details, 1914 / 1915 the own / another faction's rank, 1902 apply,
 * 1904 accept or reject an applicant, 1905 / 1906 the notice / declaration, 1907 a member's post,
 * 1908 kick, 1909 leave, 1910 hand the lead over, 1928 impeach the leader. The world holds three
 * factions of NPCs (server.data "faction.factions"); a role's faction is its data "faction.id".
 * An NPC leader accepts an application at once; a faction without a leader gives the seat to the
 * first role that joins. The login data (206) carries the role's faction through withFaction, its
 * members by post (the leader first, as the window reads it). Joining and being kicked are mailed
 * to the role (SocialHandlers.mail).
 * The flip game (FactionTurnPanel, replies read by FlipHttpListener): 1923 flip a card (pushed to the
 * faction's other members signed in as 466), 1925 the
 * cards the faction flipped today; a member flips as many cards a day as the faction's level (the
 * client lets it flip from the day after it joined: role data "faction.joined", sent as facjointime).
 * Buildings and skills (FactionPanel, reply read by UpgradeReplyHandler): 3153 raise a faction
 * skill by a level, paid with the role's merit (role data "faction.merit"; a role gets
 * START_MERIT when it joins) and limited by the library's level (the fourth building).
 */
final class FactionHandlers {
	/** How long an expedition run lasts, in milliseconds. */
	static final long RUN_MS = 10 * 60 * 1000L;

	/** Answers a request of a faction member, with the role, its faction and its member entry. */
	interface MemberHandler {
		GameServer.Reply handle(GameServer.Request req, Role role, Fac f, Member self) throws Exception;
	}

	/** Reads the key; refuses with "您现在不在帮派中" unless the role is in a faction. */
	static void onMember(GameServer s, int protocol, MemberHandler handler) {
		s.on(protocol, req -> {
			Role r = req.role();
			Fac f = r == null ? null : factionOf(req.server, r);
			return f == null ? GameServer.Reply.fail("您现在不在帮派中") : handler.handle(req, r, f, f.member(r.id));
		});
	}

	/** s.onRole with the refusal that the client answers by signing in again (CityScene.handleNetworkError). */
	static void onSignedIn(GameServer s, int protocol, GameServer.RoleHandler handler) {
		s.onRole(protocol, "尚未登录帐号", handler);
	}

	static void register(GameServer s) {
		// 2307: the activity's times (none scheduled in the stand-in) and no teams; for a member,
		// the own faction as the window reads it (EquipPanel parses it into the role's faction).
		onSignedIn(s, 2307, (req, r) -> {
			Fac f = factionOf(req.server, r);
			return GameServer.Reply.ok(f == null ? "{}" : detail(f, r).toString());
		});
		registerWindow(s);
		registerFlip(s);
		registerSkills(s);
		// 2451: key. The leader or a vice leader signs the faction up for the faction war.
		onMember(s, 2451, (req, r, f, self) -> {
			if (self.tier < 1)
				return GameServer.Reply.fail("权限不够");
			if (f.signup == 0) {
				warRound(req.server, f);
				req.server.data.putIfAbsent("faction.warStart", req.server.now());
			}
			f.signup = 1;
			return GameServer.Reply.ok("[]");
		});
		// 2303: key, int team leader. The stand-in keeps no teams (2301 and 2302 go unanswered), so
		// the role's team holds the role alone, too few to fight.
		onMember(s, 2303, (req, r, f, self) -> GameServer.Reply.fail("队伍人数不足，无法开始战斗"));
		// 2304: key, int team leader. The leader summons a helper for TEAM_HELPER_GOLD gold and the
		// team fights the faction's guard (a unit of ten times the faction's level), judged like a
		// copy's wave: {"result": 1 won, 2 lost}.
		onMember(s, 2304, (req, r, f, self) -> {
			if (req.in.readInt() != r.id)
				return GameServer.Reply.fail("只有队长才能召唤助手");
			if (!EconomyHandlers.spend(r, TEAM_HELPER_GOLD))
				return GameServer.Reply.fail("金锭不足，无法召唤！");
			JSONArray guard = new JSONArray().put(BattleHandlers.unit(1, "妖魔", 1, 10 * f.level));
			return GameServer.Reply.ok(new JSONObject().put("result", BattleHandlers.fight(BattleHandlers.initData(r, guard))).toString());
		});
		// 2308: key, int team leader. The faction's other members signed in hear the call (push
		// 2308, the leader); reply the ids of those called.
		onMember(s, 2308, (req, r, f, self) -> {
			int leader = req.in.readInt();
			JSONArray called = new JSONArray();
			for (Session ss : req.server.sessions.values()) {
				if (ss.role != null && ss.role != r && f.member(ss.role.id) != null) {
					ss.push(2308, String.valueOf(leader));
					called.put(ss.role.id);
				}
			}
			return GameServer.Reply.ok(called.toString());
		});
		registerBracket(s);
		registerFights(s);
		// 2552: key, int copy, int loops, refused while a run is under way (before its end). [run length, runs done] as NetResponseHandler2 reads it.
		s.on(2552, req -> {
			Session ss = req.session(req.in.readUTF());
			req.in.readInt();
			int loops = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (req.server.now() < ss.role.getLong("faction.runEnd", 0))
				return GameServer.Reply.fail("探险尚未结束");
			int runs = ss.getInt("faction.expeditions", 0) + loops;
			ss.put("faction.expeditions", runs);
			ss.role.put("faction.finds", new JSONArray()); // a new run's finds
			ss.role.put("faction.runEnd", req.server.now() + RUN_MS * loops);
			return GameServer.Reply.ok("[" + RUN_MS * loops + "," + runs + "]");
		});
		// 2553: key, int copy, int round. The round's find, kept among the run's ("faction.finds",
		// [kind, item, count, collected 0/1] each): copper (kind 2), 100 a copy's number and 10 a
		// round; reply it as RewardSource reads it, [kind, item, count, index, open state, extra].
		// The round asked once the run's time is over (its last) ends the run: the push 2557.
		s.onRole(2553, "尚未登录帐号", (req, r) -> {
			int copy = req.in.readInt();
			int round = req.in.readInt();
			JSONArray finds = r.data("faction.finds", new JSONArray());
			int count = 100 * copy + 10 * round;
			finds.put(new JSONArray().put(2).put(0).put(count).put(0));
			if (req.server.now() >= r.getLong("faction.runEnd", Long.MAX_VALUE)) {
				r.data.remove("faction.runEnd");
				for (Session other : SocialHandlers.sessionsOf(req.server, r))
					other.push(2557, "");
			}
			return GameServer.Reply.ok(new JSONArray().put(2).put(0).put(count).put(finds.length() - 1).put(0).put(0).toString());
		});
		// 2554: key, int slot. One find collected: its copper is the role's. Reply "[]": the client's
		// slot adds its own count.
		s.onRole(2554, "尚未登录帐号", (req, r) -> {
			JSONArray find = r.data("faction.finds", new JSONArray()).optJSONArray(req.in.readInt());
			if (find == null || find.optInt(3) == 1)
				return GameServer.Reply.fail("没有可收获的物品");
			find.put(3, 1);
			r.put("login.money", r.getLong("login.money", 0) + find.optInt(2));
			return GameServer.Reply.ok("[]");
		});
		// 2555: key. Every find not yet collected: reply their copper as one [1, amount] row.
		s.onRole(2555, "尚未登录帐号", (req, r) -> {
			JSONArray finds = r.data("faction.finds", new JSONArray());
			long copper = 0;
			for (int i = 0; i < finds.length(); i++) {
				if (finds.getJSONArray(i).optInt(3) == 0) {
					finds.getJSONArray(i).put(3, 1);
					copper += finds.getJSONArray(i).optInt(2);
				}
			}
			r.put("login.money", r.getLong("login.money", 0) + copper);
			return GameServer.Reply.ok(new JSONArray().put(new JSONArray().put(1).put(copper)).toString());
		});
		s.on(2556, EconomyHandlers::openBox); // the box's slots, as the bag's boxes have them
	}

	// ------------------------------------------------------------ the faction window

	/** Members a faction holds at most (Faction.getMaxMembers). */
	static final int MAX_MEMBERS = 20;
	/** Factions on a page of the list (ActivityPanel2.pageSize). */
	static final int PAGE_SIZE = 5;
	static final long DAY_MS = 24L * 60 * 60 * 1000;
	/** The flip game's cards (a 5x5 grid) and its reward ids (data/factionturnhappy.txt). */
	static final int FLIP_SLOTS = 25;
	static final int[] FLIP_REWARDS = { 1, 2, 3, 4, 5, 6, 7, 8 };
	static final java.util.Random RANDOM = new java.util.Random();
	/** The faction skills (data/factionsk.txt): ids 1 to 4, a level costing SKILL_COST times the next level. */
	static final int SKILLS = 4;
	static final int SKILL_COST = 100;
	static final int START_MERIT = 1000;
	/** The gold a team battle's helper costs (the client asks as much on 2304). */
	static final int TEAM_HELPER_GOLD = 50;
	/** The copper that founding a faction costs (the client takes as much on 1901). */
	static final long CREATE_COST = 100000;

	/** A faction: its members and its applicants. */
	static final class Fac {
		final int id;
		final String name;
		int level;
		int exp;
		String notice;
		String declaration;
		final List<Member> members = new ArrayList<Member>();
		final List<Member> applicants = new ArrayList<Member>();
		/** Today's flipped cards (reward id, finder, order), by slot; flipDay is the day they belong to. */
		final Object[][] flips = new Object[FLIP_SLOTS][];
		long flipDay;
		/** The levels of the buildings (types 1 to 6, data/factionbu.txt) and the ore to raise them. */
		final int[] buildings = { 1, 1, 1, 1, 1, 1 };
		int ore = 500;
		/** 1 once signed up for the faction war. */
		int signup;
		/** The faction war's fights of its members: [member, 1 won / 2 lost, opponent, fight id]; wins counted. */
		final List<JSONArray> fights = new ArrayList<JSONArray>();
		int wins;

		Fac(int id, String name, int level, int exp, String notice, String declaration) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.exp = exp;
			this.notice = notice;
			this.declaration = declaration;
		}

		Member member(long id) {
			for (Member m : members)
				if (m.id == id)
					return m;
			return null;
		}

		Member applicant(long id) {
			for (Member m : applicants)
				if (m.id == id)
					return m;
			return null;
		}

		Member leader() {
			for (Member m : members)
				if (m.tier == 2)
					return m;
			return null;
		}
	}

	/** A member (tier 2 leader, 1 vice leader, 0 member) or an applicant; time is when it was last online or applied. */
	static final class Member {
		final long id;
		final String name;
		int level;
		int tier;
		int power;
		long time;
		final boolean npc;

		Member(long id, String name, int level, int tier, long time, boolean npc) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.tier = tier;
			this.power = level * 100;
			this.time = time;
			this.npc = npc;
		}
	}

	static void registerWindow(GameServer s) {
		// 1912: key, int page. {"total", "list": [[id, name, leader, level, members, declaration]]}.
		onSignedIn(s, 1912, (req, r) -> {
			int page = req.in.readInt();
			List<Fac> all = ranked(req.server);
			JSONArray list = new JSONArray();
			for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < all.size() && list.length() < PAGE_SIZE; i++)
				list.put(brief(all.get(i)));
			return GameServer.Reply.ok(new JSONObject().put("total", all.size()).put("list", list).toString());
		});
		// 1913: key, int faction id. The faction as Faction.parse reads it, or {} when there is none.
		onSignedIn(s, 1913, (req, r) -> {
			Fac f = find(req.server, req.in.readInt());
			return GameServer.Reply.ok(f == null ? "{}" : detail(f, r).toString());
		});
		// 1914: key. The own faction's rank (0 without one). 1915: key, int id. That faction's rank.
		onSignedIn(s, 1914, (req, r) -> GameServer.Reply.ok(String.valueOf(rank(req.server, factionOf(req.server, r)))));
		onSignedIn(s, 1915, (req, r) -> GameServer.Reply.ok(String.valueOf(rank(req.server, find(req.server, req.in.readInt())))));
		// 1902: key, int id. Apply; the NPC leader (or the empty seat) takes the role in at once.
		onSignedIn(s, 1902, (req, r) -> {
			Fac f = find(req.server, req.in.readInt());
			if (factionOf(req.server, r) != null)
				return GameServer.Reply.fail("您已经加入了帮派");
			if (f == null)
				return GameServer.Reply.fail("无此帮派");
			if (f.members.size() >= MAX_MEMBERS)
				return GameServer.Reply.fail("该帮派人数已满");
			Member leader = f.leader();
			if (leader != null && !leader.npc) {
				if (f.applicant(r.id) == null)
					f.applicants.add(new Member(r.id, r.name, level(r), 0, System.currentTimeMillis(), false));
			} else {
				join(req.server, f, r, leader == null ? 2 : 0);
			}
			return GameServer.Reply.ok("");
		});
		// 1901: key, UTF name. Founds a faction led by the role, paid with CREATE_COST of its copper
		// (role data "login.money", as the login data carries it); the new faction's id.
		onSignedIn(s, 1901, (req, r) -> {
			String name = req.in.readUTF().trim();
			if (factionOf(req.server, r) != null)
				return GameServer.Reply.fail("您已经加入了帮派");
			if (name.isEmpty() || name.length() > 6)
				return GameServer.Reply.fail("帮派名称须为1到6个字");
			for (Fac other : factions(req.server))
				if (other.name.equals(name))
					return GameServer.Reply.fail("该帮派名称已存在");
			long money = r.getLong("login.money", 0);
			if (money < CREATE_COST)
				return GameServer.Reply.fail("铜钱不足，创建帮派需要" + CREATE_COST + "铜钱");
			r.put("login.money", money - CREATE_COST);
			int id = 0;
			for (Fac other : factions(req.server))
				id = Math.max(id, other.id);
			Fac f = new Fac(id + 1, name, 1, 0, "", "");
			factions(req.server).add(f);
			for (Fac other : factions(req.server))
				other.applicants.remove(other.applicant(r.id));
			join(req.server, f, r, 2);
			return GameServer.Reply.ok(String.valueOf(f.id));
		});
		// 1904: key, int applicant id, byte op (0 accept, else reject). Accepting replies with the
		// new member's row.
		onMember(s, 1904, (req, r, f, self) -> {
			long applicantId = req.in.readInt();
			int op = req.in.readByte();
			if (self.tier < 1)
				return GameServer.Reply.fail("权限不够");
			Member a = f.applicant(applicantId);
			if (a == null)
				return GameServer.Reply.fail("该申请已处理");
			if (op == 0 && f.members.size() >= MAX_MEMBERS)
				return GameServer.Reply.fail("帮派人数已满");
			f.applicants.remove(a);
			if (op != 0)
				return GameServer.Reply.ok("[]");
			a.time = System.currentTimeMillis();
			f.members.add(a);
			Role joined = role(req.server, a.id);
			if (joined != null) {
				joined.put("faction.id", f.id);
				joined.put("faction.merit", START_MERIT);
				joined.put("faction.joined", System.currentTimeMillis());
				SocialHandlers.mail(req.server, joined, "帮派通知", "您已加入帮派“" + f.name + "”。");
			}
			for (Fac other : factions(req.server))
				other.applicants.remove(other.applicant(a.id));
			return GameServer.Reply.ok(row(a).toString());
		});
		// 1905 / 1906: key, UTF text. The notice / the declaration, set by the leader or a vice leader.
		for (int protocol : new int[] { 1905, 1906 }) {
			onMember(s, protocol, (req, r, f, self) -> {
				String text = req.in.readUTF();
				if (self.tier < 1)
					return GameServer.Reply.fail("权限不够");
				if (protocol == 1905)
					f.notice = text;
				else
					f.declaration = text;
				return GameServer.Reply.ok("");
			});
		}
		// 1907: key, int player id, byte tier (1 vice leader, 0 member). Only the leader sets posts.
		onMember(s, 1907, (req, r, f, self) -> {
			Member m = f.member(req.in.readInt());
			int tier = req.in.readByte();
			if (self.tier != 2 || m == null || m == self || tier < 0 || tier > 1)
				return GameServer.Reply.fail("权限不够");
			m.tier = tier;
			return GameServer.Reply.ok("");
		});
		// 1908: key, int player id. Kicks a member of a lower post.
		onMember(s, 1908, (req, r, f, self) -> {
			Member m = f.member(req.in.readInt());
			if (m == null)
				return GameServer.Reply.fail("该成员已不在帮派中");
			if (self.tier <= m.tier)
				return GameServer.Reply.fail("权限不够");
			leave(req.server, f, m);
			Role kicked = role(req.server, m.id);
			if (kicked != null)
				SocialHandlers.mail(req.server, kicked, "帮派通知", "您已被请离帮派“" + f.name + "”。");
			if (kicked != null)
				MinigamesHandlers.removedFromFaction(req.server, kicked);
			return GameServer.Reply.ok("");
		});
		// 1909: key. Leaves the faction; a leader hands the lead over first unless alone.
		onMember(s, 1909, (req, r, f, self) -> {
			if (self.tier == 2 && f.members.size() > 1)
				return GameServer.Reply.fail("帮主需先禅让帮主之位");
			leave(req.server, f, self);
			return GameServer.Reply.ok("");
		});
		// 1910: key, int player id. The leader hands the lead to a member and becomes a member.
		onMember(s, 1910, (req, r, f, self) -> {
			Member m = f.member(req.in.readInt());
			if (self.tier != 2 || m == null || m == self)
				return GameServer.Reply.fail("权限不够");
			m.tier = 2;
			self.tier = 0;
			return GameServer.Reply.ok("");
		});
		// 1928: key. A member takes the lead from a leader offline three days or more.
		onMember(s, 1928, (req, r, f, self) -> {
			Member leader = f.leader();
			if (leader == self)
				return GameServer.Reply.fail("您已经是帮主了");
			if (leader != null && System.currentTimeMillis() - leader.time < 3 * DAY_MS)
				return GameServer.Reply.fail("帮主连续三天不上线才能弹劾!");
			if (leader != null)
				leader.tier = 0;
			self.tier = 2;
			return GameServer.Reply.ok("");
		});
	}

	static void registerFlip(GameServer s) {
		// 1923: key, byte slot. The reward id found under the card; its prize of
		// data/factionturnhappy.txt ("type,amount": 1 copper, 2 prestige, 3 gold, 4 insight, 5 一元珠,
		// the stage stones of kind 1, 6 double charms) is the role's, as the client credits it.
		onMember(s, 1923, (req, r, f, self) -> {
			int slot = req.in.readByte();
			long day = today();
			resetFlips(f, day);
			if (slot < 0 || slot >= FLIP_SLOTS || f.flips[slot] != null)
				return GameServer.Reply.fail("这张牌已经被翻开了");
			int done = r.getLong("faction.flipDay", 0) == day ? r.getInt("faction.flips", 0) : 0;
			if (done >= f.level)
				return GameServer.Reply.fail("今天的翻牌次数已用完");
			r.put("faction.flipDay", day);
			r.put("faction.flips", done + 1);
			int reward = FLIP_REWARDS[RANDOM.nextInt(FLIP_REWARDS.length)];
			int order = 0;
			for (Object[] flip : f.flips)
				if (flip != null)
					order++;
			f.flips[slot] = new Object[] { reward, r.name, order + 1 };
			for (String[] row : BattleHandlers.table("factionturnhappy.txt", "factionturnhappy", "end")) {
				String[] prize = row[2].split(",");
				if (Integer.parseInt(row[0]) != reward)
					continue;
				if ("5".equals(prize[0])) {
					JSONObject stones = r.data("economy.stones", new JSONObject());
					stones.put("1", stones.optInt("1") + Integer.parseInt(prize[1]));
				} else {
					String key = new String[] { "", "login.money", "login.reputation", "economy.gold", "login.see", "", "economy.doubleLottery" }[Integer.parseInt(prize[0])];
					r.put(key, r.getLong(key, 0) + Long.parseLong(prize[1]));
				}
			}
			// the faction's other members signed in see the card turned (466: [finder, reward id, slot 1-based])
			for (Session ss : req.server.sessions.values())
				if (ss.role != null && ss.role != r && f.member(ss.role.id) != null)
					ss.push(466, new JSONArray().put(r.id).put(reward).put(slot + 1).toString());
			return GameServer.Reply.ok(String.valueOf(reward));
		});
		// 1925: key. One row a card, in slot order: [reward id, 1 when flipped, finder, order].
		onMember(s, 1925, (req, r, f, self) -> {
			resetFlips(f, today());
			JSONArray rows = new JSONArray();
			for (Object[] flip : f.flips)
				rows.put(flip == null ? new JSONArray().put(0).put(0).put("").put(0)
						: new JSONArray().put(flip[0]).put(1).put(flip[1]).put(flip[2]));
			return GameServer.Reply.ok(rows.toString());
		});
	}

	static void registerSkills(GameServer s) {
		// 3153: key, byte skill id. One level more, as FactionSkill.checkLearn checks it.
		onMember(s, 3153, (req, r, f, self) -> {
			int skill = req.in.readByte();
			if (skill < 1 || skill > SKILLS)
				return GameServer.Reply.fail("无此技能");
			int level = r.getInt("faction.skill." + skill, 0);
			int cost = SKILL_COST * (level + 1);
			int rank = (level + 1 + 9) / 10;
			if (r.getInt("faction.merit", 0) < cost)
				return GameServer.Reply.fail("功勋不足");
			if (f.buildings[3] < rank)
				return GameServer.Reply.fail("需要" + rank + "级，藏经阁等级不足");
			r.put("faction.merit", r.getInt("faction.merit", 0) - cost);
			r.put("faction.skill." + skill, level + 1);
			return GameServer.Reply.ok("");
		});
	}

	/**
	 * The faction war's bracket (FactionWarPanel): once a faction has signed up the war is on
	 * (server data "faction.warStart", when its rounds began) and the world's first eight factions
	 * by rank stand in it, slot i meeting slot i + 4. A match goes to the side of more power (its
	 * members' together), the earlier slot on a tie; a slot without an opponent goes through.
	 */
	static void registerBracket(GameServer s) {
		// 2460: key. {"ids", "labels", "finals": [round 2's four, the final's two], "t1", "t2"}.
		onSignedIn(s, 2460, (req, r) -> {
			List<Fac> slots = bracket(req.server);
			JSONArray ids = new JSONArray();
			JSONArray labels = new JSONArray();
			for (Fac f : slots) {
				ids.put(f.id);
				labels.put(f.name);
			}
			List<Fac> second = winners(slots, 4);
			List<Fac> last = winners(second, 2);
			JSONArray finals = new JSONArray();
			if (!slots.isEmpty())
				finals.put(idsOf(second)).put(idsOf(last));
			long start = ((Number) req.server.data.getOrDefault("faction.warStart", 0L)).longValue();
			return GameServer.Reply.ok(new JSONObject().put("ids", ids).put("labels", labels).put("finals", finals)
					.put("t1", start).put("t2", start).toString());
		});
		// 2461: key, int a, int b, int round, int match. The two factions' line-ups, by post:
		// [name, level, character, power] rows as RankRowView reads them.
		onSignedIn(s, 2461, (req, r) -> {
			List<Fac> slots = bracket(req.server);
			Fac a = find(req.server, req.in.readInt());
			Fac b = find(req.server, req.in.readInt());
			if (!slots.contains(a) || !slots.contains(b))
				return GameServer.Reply.fail("无此对阵");
			JSONArray rows = new JSONArray();
			for (Fac f : new Fac[] { a, b }) {
				List<Member> byPost = new ArrayList<Member>(f.members);
				byPost.sort((x, y) -> y.tier - x.tier);
				for (Member m : byPost)
					rows.put(new JSONArray().put(m.name).put(m.level).put(1).put(m.power));
			}
			return GameServer.Reply.ok(rows.toString());
		});
		// 2462: key, int faction id. Backs a faction of the bracket, once (role data "faction.backed").
		onSignedIn(s, 2462, (req, r) -> {
			Fac f = find(req.server, req.in.readInt());
			if (!bracket(req.server).contains(f))
				return GameServer.Reply.fail("该帮派不在对阵中");
			if (r.getInt("faction.backed", 0) != 0)
				return GameServer.Reply.fail("您已经助威过了");
			r.put("faction.backed", f.id);
			return GameServer.Reply.ok("[]");
		});
	}

	/** The bracket's eight slots (fewer when the world has fewer factions); none before the war is on. */
	static List<Fac> bracket(GameServer server) {
		List<Fac> ranked = ranked(server);
		boolean on = false;
		for (Fac f : ranked)
			on |= f.signup == 1;
		return on ? ranked.subList(0, Math.min(8, ranked.size())) : new ArrayList<Fac>();
	}

	/** The next round: slot i against slot i + half, for i below half; a slot alone goes through. */
	static List<Fac> winners(List<Fac> slots, int half) {
		List<Fac> next = new ArrayList<Fac>();
		for (int i = 0; i < half && i < slots.size(); i++) {
			Fac a = slots.get(i);
			Fac b = i + half < slots.size() ? slots.get(i + half) : null;
			next.add(b != null && power(b) > power(a) ? b : a);
		}
		return next;
	}

	static int power(Fac f) {
		int sum = 0;
		for (Member m : f.members)
			sum += m.power;
		return sum;
	}

	static JSONArray idsOf(List<Fac> list) {
		JSONArray ids = new JSONArray();
		for (Fac f : list)
			ids.put(f.id);
		return ids;
	}

	static void registerFights(GameServer s) {
		// 2453: key. The rounds the own faction fought: [1] once it fought its round, else [].
		onMember(s, 2453, (req, r, f, self) -> GameServer.Reply.ok(f.fights.isEmpty() ? "[]" : "[1]"));
		// 2454: key. The factions that fought, by wins: [id, name, wins].
		onSignedIn(s, 2454, (req, r) -> {
			List<Fac> list = new ArrayList<Fac>(factions(req.server));
			list.removeIf(f -> f.fights.isEmpty());
			list.sort((a, b) -> b.wins - a.wins);
			JSONArray rows = new JSONArray();
			for (Fac f : list)
				rows.put(new JSONArray().put(f.id).put(f.name).put(f.wins));
			return GameServer.Reply.ok(rows.toString());
		});
		// 2455: key, int round, int first row, int rows. That page of the round's fights.
		onMember(s, 2455, (req, r, f, self) -> {
			req.in.readInt();
			int from = req.in.readInt();
			int size = req.in.readInt();
			JSONArray rows = new JSONArray();
			for (int i = Math.max(0, from); i < f.fights.size() && rows.length() < size; i++)
				rows.put(f.fights.get(i));
			return GameServer.Reply.ok(rows.toString());
		});
		// 2456: key, int fight id. The fight kept under that id (BattleHandlers.keep), as it was fought.
		onSignedIn(s, 2456, (req, r) -> {
			long id = req.in.readInt();
			JSONObject battle;
			synchronized (req.server) {
				battle = BattleHandlers.kept(req.server).get(id);
			}
			return battle == null ? GameServer.Reply.fail("暂无战斗回放") : GameServer.Reply.ok(battle.toString());
		});
	}

	/**
	 * The faction war's round of a faction that signs up, fought at once against the first other
	 * faction by rank: the members meet by post, one to one; each fight is judged by
	 * BattleHandlers.fight and kept for its replay, and both factions keep its row.
	 */
	static void warRound(GameServer server, Fac f) throws Exception {
		Fac other = null;
		for (Fac o : ranked(server))
			if (o != f && other == null)
				other = o;
		if (other == null)
			return;
		List<Member> ours = new ArrayList<Member>(f.members);
		List<Member> theirs = new ArrayList<Member>(other.members);
		ours.sort((a, b) -> b.tier - a.tier);
		theirs.sort((a, b) -> b.tier - a.tier);
		for (int i = 0; i < Math.min(ours.size(), theirs.size()); i++) {
			Member a = ours.get(i);
			Member b = theirs.get(i);
			JSONObject init = lineUp(server, a, b);
			int result = BattleHandlers.fight(init);
			long id = server.nextId();
			BattleHandlers.keep(server, id, new JSONObject().put("result", result).put("random", BattleHandlers.rolls(new java.util.Random(id)))
					.put("initdata", init).put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1).put("battledata", ""));
			f.fights.add(new JSONArray().put(a.name).put(result).put(b.name).put(id));
			other.fights.add(new JSONArray().put(b.name).put(3 - result).put(a.name).put(id));
			if (result == 1)
				f.wins++;
			else
				other.wins++;
		}
	}

	/** The line-ups of a fight of member a (self side) against member b, with their ids. */
	static JSONObject lineUp(GameServer server, Member a, Member b) throws Exception {
		JSONObject enemy = side(server, b);
		JSONObject init = side(server, a);
		JSONArray enemyBox = enemy.getJSONArray("selfbox");
		return init.put("enemybox", enemyBox).put("enemypos", enemy.get("selfpos")).put("enemypower", BattleHandlers.power(enemyBox))
				.put("selfpid", a.id).put("enemypid", b.id);
	}

	/** A member's side: a player's line-up as BattleHandlers.initData builds it, an NPC alone at its level. */
	static JSONObject side(GameServer server, Member m) throws Exception {
		Role r = role(server, m.id);
		if (r != null)
			return BattleHandlers.initData(r, new JSONArray());
		JSONArray box = new JSONArray().put(BattleHandlers.unit(1, m.name, 1, m.level));
		return new JSONObject().put("selfbox", box).put("selfpos", new JSONArray().put(1)).put("selfpower", BattleHandlers.power(box));
	}

	/** The start of today (GMT+8, as the game's days run). */
	static long today() {
		long offset = 8L * 60 * 60 * 1000;
		long now = System.currentTimeMillis() + offset;
		return now - now % DAY_MS - offset;
	}

	static void resetFlips(Fac f, long day) {
		if (f.flipDay != day) {
			java.util.Arrays.fill(f.flips, null);
			f.flipDay = day;
		}
	}

	/** The login data with the role's faction: factionid, factionname and position in player, and "faction". */
	static JSONObject withFaction(GameServer server, Role role, JSONObject root) throws Exception {
		Fac f = factionOf(server, role);
		JSONObject player = root.optJSONObject("player");
		if (f != null && player != null) {
			Member self = f.member(role.id);
			self.time = System.currentTimeMillis();
			player.put("factionid", f.id).put("factionname", f.name).put("position", self.tier)
					.put("factiongx", role.getInt("faction.merit", 0)).put("facjointime", role.getLong("faction.joined", 0));
			root.put("faction", detail(f, role));
		}
		return root;
	}

	/** The factions of the world, made on first use. */
	@SuppressWarnings("unchecked")
	static List<Fac> factions(GameServer server) {
		List<Fac> list = (List<Fac>) server.data.get("faction.factions");
		if (list == null) {
			long now = System.currentTimeMillis();
			list = new ArrayList<Fac>();
			Fac f = new Fac(1, "青云门", 3, 1200, "每晚八点帮战，全员到齐", "广纳天下英才");
			f.members.add(new Member(900001, "云中子", 45, 2, now, true));
			f.members.add(new Member(900002, "白鹤", 40, 1, now - DAY_MS, true));
			f.members.add(new Member(900003, "紫衣", 33, 0, now - 2 * DAY_MS, true));
			f.applicants.add(new Member(900004, "小石头", 20, 0, now - 3600000L, true));
			list.add(f);
			f = new Fac(2, "天魔宗", 2, 600, "帮主闭关中", "魔道同修");
			f.members.add(new Member(900011, "血影", 38, 2, now - 5 * DAY_MS, true));
			f.members.add(new Member(900012, "魔音", 30, 0, now - DAY_MS, true));
			f.applicants.add(new Member(900013, "夜行客", 18, 0, now - 7200000L, true));
			list.add(f);
			f = new Fac(3, "散修盟", 1, 100, "帮主之位空缺，先入者为帮主", "散修互助");
			f.members.add(new Member(900021, "闲云", 22, 0, now - DAY_MS, true));
			f.members.add(new Member(900022, "野鹤", 21, 0, now - 4 * DAY_MS, true));
			f.applicants.add(new Member(900023, "路人甲", 12, 0, now - 600000L, true));
			f.applicants.add(new Member(900024, "路人乙", 15, 0, now - 1200000L, true));
			list.add(f);
			server.data.put("faction.factions", list);
		}
		return list;
	}

	/** The factions by level, then exp (rank 1 first). */
	static List<Fac> ranked(GameServer server) {
		List<Fac> list = new ArrayList<Fac>(factions(server));
		list.sort((a, b) -> a.level != b.level ? b.level - a.level : b.exp - a.exp);
		return list;
	}

	static Fac find(GameServer server, int id) {
		for (Fac f : factions(server))
			if (f.id == id)
				return f;
		return null;
	}

	static Fac factionOf(GameServer server, Role role) {
		Fac f = find(server, role.getInt("faction.id", 0));
		return f != null && f.member(role.id) != null ? f : null;
	}

	/** A faction's rank (1 first), 0 for none. */
	static int rank(GameServer server, Fac f) {
		return f == null ? 0 : ranked(server).indexOf(f) + 1;
	}

	static int level(Role role) {
		return role.getInt("login.level", 1);
	}

	static void join(GameServer server, Fac f, Role role, int tier) throws Exception {
		f.members.add(new Member(role.id, role.name, level(role), tier, System.currentTimeMillis(), false));
		role.put("faction.id", f.id);
		role.put("faction.merit", START_MERIT);
		role.put("faction.joined", System.currentTimeMillis());
		SocialHandlers.mail(server, role, "帮派通知", "您已加入帮派“" + f.name + "”" + (tier == 2 ? "，并成为帮主" : "") + "。");
	}

	static void leave(GameServer server, Fac f, Member m) {
		f.members.remove(m);
		Role r = role(server, m.id);
		if (r != null)
			r.put("faction.id", 0);
	}

	/** The role of an id on any account, or null (an NPC). */
	static Role role(GameServer server, long id) {
		for (Account a : server.accounts.values())
			for (Role r : a.roles)
				if (r.id == id)
					return r;
		return null;
	}

	/** [id, name, leader, level, members, declaration], as Faction.parseBrief reads it. */
	static JSONArray brief(Fac f) {
		Member leader = f.leader();
		return new JSONArray().put(f.id).put(f.name).put(leader == null ? "" : leader.name).put(f.level)
				.put(f.members.size()).put(f.declaration);
	}

	/** A member row as RankEntry reads it: id, last online, name, level, post, power, online, then the stats. */
	static JSONArray row(Member m) {
		boolean online = !m.npc || System.currentTimeMillis() - m.time < DAY_MS;
		return new JSONArray().put(m.id).put(m.time).put(m.name).put(m.level).put(m.tier).put(m.power)
				.put(online ? 1 : 0).put(0).put(0).put(0).put(0).put(0).put(0).put(0).put(0).put(0);
	}

	/** The faction as Faction.parse reads it; the applicants only for its leader and vice leaders. */
	static JSONObject detail(Fac f, Role viewer) throws Exception {
		Member self = viewer == null ? null : f.member(viewer.id);
		JSONArray members = new JSONArray();
		List<Member> byPost = new ArrayList<Member>(f.members);
		byPost.sort((a, b) -> b.tier - a.tier);
		for (Member m : byPost)
			members.put(row(m));
		JSONObject o = new JSONObject().put("name", f.name).put("lv", f.level).put("exp", f.exp)
				.put("in", f.notice).put("out", f.declaration).put("signup", f.signup).put("post", self == null ? 0 : self.tier)
				.put("ore", f.ore).put("joined", new JSONArray()).put("mem", members);
		JSONArray buildings = new JSONArray();
		for (int b = 0; b < f.buildings.length; b++)
			buildings.put(new JSONArray().put(b + 1).put(f.buildings[b]));
		o.put("bu", buildings);
		if (self != null) {
			JSONArray skills = new JSONArray();
			for (int k = 1; k <= SKILLS; k++)
				skills.put(new JSONArray().put(k).put(viewer.getInt("faction.skill." + k, 0)));
			o.put("sk", skills);
		}
		if (self != null && self.tier > 0) {
			JSONArray applicants = new JSONArray();
			for (Member a : f.applicants)
				applicants.put(new JSONArray().put(a.id).put(a.name).put(a.level).put(0).put(a.time).put(0));
			o.put("applyer", applicants);
		}
		return o;
	}
}
