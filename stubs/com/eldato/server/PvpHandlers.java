package com.eldato.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the pvp part's protocols. Every request starts with the
 * session key.
 *
 * The cross-server contest (CrossServerMenu, CrossServerContestView, their replies read by
 * CrossServerHttpListener and StrideFightResponseListener): one contest for the whole world in
 * server.data "pvp.contest", its sign-up opening when the stand-in first meets it and lasting an
 * hour. 3112 the contest's state for a role (schedule, sign-ups per area, the role's own entry);
 * 3101 sign up in an area (0 to 3) while sign-up is open; the preliminaries fought in rounds
 * (fightPrelims); 3104 an area's preliminary ranking (every entry of the area, best score first)
 * with the role's own fight records; 3108 a preliminary fight's battle, to watch; 3105 the
 * knockout brackets: the best eight once the preliminaries are over (the area's best eight,
 * paired in order), the best four once the best eight's rounds are over, the final once the best
 * four's are, then the champion, each stage's players the previous stage's match winners in
 * bracket order (see Contest.stage); 3102 a guess on a knockout player while its turn is open
 * (Contest.guessRound), once a turn, answered with the coins it wins (guessCoins), settled once its
 * stage is decided (settleGuesses); 3106 a knockout match's
 * bouts, once its stage has begun; 3107 one bout's battle, to watch; 3109 claim the contest's
 * reward, once: its placing's row of data/cross1v1.txt (Contest.placing, the key sent in 3112 and
 * pushed by tellKeys), its copper and gold kept and told by the push 507; 3110 a player's partners (its line-up's). The push 967 tells a
 * role the guess stage (see tellStage); the contest's clock (runClock) pushes the rest as the
 * server's time passes each stage (catchUp).
 *
 * The arena (ArenaScreen, its replies read by ArenaResponseListener): the arena's ranking is
 * server.data "pvp.arena" (role ids, best first); a role takes the last place when it first
 * opens the arena. 906 the role's rank; 901 the role's arena info ({"max","win","opps","logs"},
 * the opponents being the five places above it, or below it when it leads); 903 a challenge
 * (see challenge), which uses up one of the role's FREE_CHALLENGES of the day ("jjcamount" of
 * its login data) or, with none left, CHALLENGE_GOLD of its gold (told by the push 507
 * [1, -gold]); 904 the ranking rows from a rank to a rank; 902 the role's arena logs; 905 claim
 * the daily reward (see awardRank, login data "jjcaward..."); 907 the next reward time.
 * The defender of a challenge is told by the push 903 (its log row, as ArenaScreen's socket
 * listener reads it).
 *
 * The melee (MeleeBattle, its replies read by NetResponseListener2, its pushes by BattleResultHandler):
 * its times come from the game's own table (src/main/assets/data/spb.txt, see meleeTimes);
 * server.data "pvp.melee" holds the roles that joined the current melee, in joining order, with
 * their kill streaks. 2002 join (once a melee, while its sign-up is open); a role that joins while
 * the fight is under way meets the role that joined first (see meleeFight); 2004 the ranking
 * ([[id, name, template, level, kills], ...], most kills first), also pushed (302) to the roles in
 * the melee after each fight; 2001 a melee fight's battle, to replay. Each fight earns its
 * fighters what BattleResultHandler's 301 counts (server.data "pvp.melee.pay", see meleeFight);
 * at the melee's end (meleeEnd) each role that joined is paid it and told by the push 303.
 */
final class PvpHandlers {
	static final long MINUTE = 60000L;

	/** The contest: its times (ms) and its entries, role id to {area, score}. */
	static final class Contest {
		final int edition = 1;
		final long signupStart;
		final long signupLength = 60 * MINUTE;
		final long confirm = 10 * MINUTE;
		final long prelim = 30 * MINUTE;
		final long waitTime = 0;
		final long knockoutPrep = 10 * MINUTE;
		final long roundInterval = 5 * MINUTE;
		final long matchInterval = MINUTE;
		final int bonusLevel = 1;
		final long top4Offset = 30 * MINUTE;
		final long finalOffset = 30 * MINUTE;
		final Map<Long, int[]> entries = new LinkedHashMap<Long, int[]>();
		/** The preliminaries' fights, {log id, first role, second role, winner}, and the rounds fought. */
		final List<long[]> prelimFights = new java.util.concurrent.CopyOnWriteArrayList<long[]>();
		int prelimRounds;
		/** The stages already told to the signed-in roles ("area/stage"). */
		final java.util.Set<String> told = java.util.concurrent.ConcurrentHashMap.newKeySet();

		Contest(long now) {
			signupStart = now - MINUTE;
		}

		boolean signupOpen(long now) {
			return signupStart <= now && now <= signupStart + signupLength;
		}

		/** The end of the preliminaries, as the client works it out from the schedule. */
		long prelimEnd() {
			return signupStart + signupLength + confirm + prelim;
		}

		/** The first round of a knockout stage (3 the best eight, 5 the best four, 7 the final), as the client counts. */
		long stageStart(int type) {
			long top8 = prelimEnd() + knockoutPrep;
			return type == 3 ? top8 : type == 5 ? top8 + top4Offset : top8 + top4Offset + finalOffset;
		}

		/** The last (fifth) round of a knockout stage: the stage is over after it. */
		long stageEnd(int type) {
			return stageStart(type) + 4 * roundInterval;
		}

		/** The knockout turn open to guesses (3 the best eight, 5 the best four, 7 the final) or 0. */
		int guessRound(long now) {
			if (prelimEnd() < now && now < stageStart(3))
				return 3;
			if (stageEnd(3) < now && now < stageStart(5))
				return 5;
			if (stageEnd(5) < now && now < stageStart(7))
				return 7;
			return 0;
		}

		/**
		 * The players of a knockout stage of an area in bracket order (3 the best eight, 5 the best
		 * four, 7 the final, 9 the champion), each stage known once the one before is over: the
		 * area's best eight by the preliminaries, then the winners of each match (places 2i and
		 * 2i+1) of the stage before, in match order. A player without an opponent goes on.
		 */
		List<Long> stage(GameServer server, int area, int type) throws Exception {
			long now = server.now();
			if (type == 3) {
				List<Long> ids = ranking(area);
				return now > prelimEnd() ? new ArrayList<Long>(ids.subList(0, Math.min(8, ids.size()))) : new ArrayList<Long>();
			}
			List<Long> before = stage(server, area, type - 2);
			List<Long> winners = new ArrayList<Long>();
			if (now > stageEnd(type - 2))
				for (int i = 0; i < before.size(); i += 2)
					winners.add(i + 1 < before.size() && !firstWins(server, before.subList(i, i + 2)) ? before.get(i + 1) : before.get(i));
			return winners;
		}

		/**
		 * An entry's reward key, its placing as data/cross1v1.txt's stridserver rows name it: 0 out
		 * in the preliminaries, 8 the best eight, 4 the best four, 2 the runner-up, 1 the champion,
		 * each once its stage is decided; -1 before the preliminaries are over.
		 */
		int placing(GameServer server, long id) throws Exception {
			int area = entries.get(id)[0];
			if (server.now() <= prelimEnd())
				return -1;
			int key = stage(server, area, 3).contains(id) ? 8 : 0;
			for (int type = 5; type <= 9; type += 2)
				key = stage(server, area, type).contains(id) ? key / 2 : key;
			return key;
		}

		/** The two players of a match (index 0 and up) of a knockout stage; fewer when absent. */
		List<Long> match(GameServer server, int area, int type, int index) throws Exception {
			if (area < 0 || area > 3 || (type != 3 && type != 5 && type != 7) || index < 0)
				return new ArrayList<Long>();
			List<Long> ids = stage(server, area, type);
			return ids.subList(Math.min(ids.size(), 2 * index), Math.min(ids.size(), 2 * index + 2));
		}

		JSONArray schedule() {
			return new JSONArray().put(edition).put(0).put(signupStart).put(signupLength).put(confirm).put(prelim)
					.put(waitTime).put(knockoutPrep).put(roundInterval).put(matchInterval).put(bonusLevel)
					.put(top4Offset).put(finalOffset);
		}

		/** The entries of an area, best score first (earlier sign-up first on a tie). */
		List<Long> ranking(int area) {
			List<Long> ids = new ArrayList<Long>();
			for (Map.Entry<Long, int[]> e : entries.entrySet()) {
				if (e.getValue()[0] == area) {
					int i = 0;
					while (i < ids.size() && entries.get(ids.get(i))[1] >= e.getValue()[1])
						i++;
					ids.add(i, e.getKey());
				}
			}
			return ids;
		}
	}

	private PvpHandlers() {
	}

	static Contest contest(GameServer server) {
		return (Contest) server.data.computeIfAbsent("pvp.contest", k -> {
			Contest c = new Contest(server.now());
			// its sign-up opens now: the signed-in roles are told its schedule (964)
			pushAll(server, 964, c.schedule().toString());
			return c;
		});
	}

	/** Any known role of that id (logged in or not), or null. */
	private static Role roleById(GameServer server, long id) {
		for (Account a : server.accounts.values()) {
			Role r = a.role(id);
			if (r != null)
				return r;
		}
		return null;
	}

	static void register(GameServer s) {
		registerContest(s);
		registerArena(s);
		registerMelee(s);
	}

	static void registerContest(GameServer s) {
		runClock(s);
		// 3112: key. [schedule, sign-ups per area, own entry [area, score] or [], [], guess round,
		// guesses [], reward [reached, claimed] or []]
		s.onRole(3112, (req, r) -> {
			Contest c = contest(req.server);
			catchUp(req.server, c, r);
			int[] counts = new int[4];
			for (int[] e : c.entries.values())
				counts[e[0]]++;
			int[] own = c.entries.get(r.id);
			JSONArray reward = new JSONArray();
			if (own != null && req.server.now() > c.prelimEnd())
				reward.put(1).put(r.data.containsKey("pvp.contest.claimed") ? 1 : 0);
			int key = own == null ? -1 : c.placing(req.server, r.id);
			return GameServer.Reply.ok(new JSONArray().put(c.schedule()).put(new JSONArray(counts))
					.put(own == null ? new JSONArray() : new JSONArray().put(own[0]).put(own[1]))
					.put(key < 0 ? new JSONArray() : new JSONArray().put(0).put(key).put(key)).put(c.guessRound(req.server.now())).put(guesses(r)).put(reward).toString());
		});
		// 3101: key, area byte. Nothing is read from the body.
		s.onRole(3101, (req, r) -> {
			int area = req.in.readByte();
			Contest c = contest(req.server);
			if (area < 0 || area > 3)
				return GameServer.Reply.fail("没有这个赛区");
			if (!c.signupOpen(req.server.now()))
				return GameServer.Reply.fail("不在报名时间内");
			if (c.entries.containsKey(r.id))
				return GameServer.Reply.fail("您已报名");
			c.entries.put(r.id, new int[] { area, 50 });
			// the other roles count the sign-up (965); the signer's client counts its own on this reply
			for (Session ss : req.server.sessions.values())
				if (ss.role != null && ss.role.id != r.id)
					req.server.push(ss, 965, String.valueOf(area));
			return GameServer.Reply.ok("");
		});
		// 3104: key, edition, area byte. [[[rows [id, name, server, score]], count], own records]
		s.onRole(3104, (req, r) -> {
			req.in.readInt();
			int area = req.in.readByte();
			Contest c = contest(req.server);
			catchUp(req.server, c, r);
			List<Long> ids = area >= 0 && area <= 3 ? c.ranking(area) : new ArrayList<Long>();
			JSONArray ranking = new JSONArray();
			if (ids.size() > 0)
				ranking.put(rankRows(req.server, c, area)).put(ids.size());
			JSONArray records = new JSONArray();
			for (long[] f : c.prelimFights)
				if (f[1] == r.id || f[2] == r.id)
					records.put(prelimRecord(req.server, f, r.id));
			return GameServer.Reply.ok(new JSONArray().put(ranking).put(records).toString());
		});
		// 3105: key, area byte. [top 8 [[pair], ...], top 4 [[pair], ...], final [[pair]], champion
		// row or []]; each pair row a contestRow and the bouts won in the best eight, in the best
		// four, in the final (a match's winner won all three, once its stage's bouts are told); the champion
		// row a contestRow.
		s.on(3105, req -> {
			Session ss = req.session(req.in.readUTF());
			Role r = ss == null ? null : ss.role;
			int area = req.in.readByte();
			if (r == null)
				return GameServer.Reply.fail("请先登录");
			Contest c = contest(req.server);
			catchUp(req.server, c, r);
			tellStage(req.server, ss, c);
			JSONArray reply = new JSONArray();
			List<List<Long>> stages = stages(req.server, c, area);
			for (int k = 0; k < 3; k++)
				reply.put(pairs(req.server, c, area, stages, k));
			return GameServer.Reply.ok(reply.put(stages.get(3).isEmpty() ? new JSONArray() : contestRow(req.server, stages.get(3).get(0))).toString());
		});
		// 3102: key, the role id guessed on. The coins a right guess wins.
		s.onRole(3102, (req, r) -> {
			long on = req.in.readInt();
			if (!contest(req.server).entries.containsKey(on))
				return GameServer.Reply.fail("该玩家没有参赛");
			int turn = contest(req.server).guessRound(req.server.now());
			if (turn == 0)
				return GameServer.Reply.fail("现在不能竞猜");
			JSONArray list = guesses(r);
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONArray(i).getInt(4) == turn)
					return GameServer.Reply.fail("本轮您已竞猜");
			int coins = guessCoins(r.getInt("login.level", 1), turn);
			// [role id, coins, settled, -, turn, won, area] as the client's guess records
			list.put(new JSONArray().put(on).put(coins).put(0).put(0).put(turn).put(0)
					.put(contest(req.server).entries.get(on)[0]));
			pushAll(req.server, 966, new JSONArray().put(on).put(coins).toString());
			return GameServer.Reply.ok(String.valueOf(coins));
		});
		// 3106: key, area, match type (3 the best eight, 5 the best four, 7 the final), match index.
		// The bouts' outcomes for the match's first player (1 won, 2 lost): the side of more power
		// wins all three.
		s.onRole(3106, (req, r) -> {
			int area = req.in.readByte();
			int type = req.in.readByte();
			int index = req.in.readByte();
			Contest c = contest(req.server);
			List<Long> match = c.match(req.server, area, type, index);
			if (match.size() < 2 || req.server.now() <= c.stageStart(type))
				return GameServer.Reply.fail("比赛尚未开始");
			String won = firstWins(req.server, match) ? "1" : "2";
			return GameServer.Reply.ok(new JSONArray().put(won).put(won).put(won).toString());
		});
		// 3107: key, area, match type, match index, bout (1 to 3). A bout's battle, played as the
		// arena's: {"result","random","initdata",...}, the match's first player on the self side, its
		// result 1 won, 2 lost as 3106's (firstWins).
		s.onRole(3107, (req, r) -> {
			int area = req.in.readByte();
			int type = req.in.readByte();
			int index = req.in.readByte();
			int bout = req.in.readByte();
			Contest c = contest(req.server);
			List<Long> match = c.match(req.server, area, type, index);
			if (match.size() < 2 || bout < 1 || bout > 3 || req.server.now() <= c.stageStart(type))
				return GameServer.Reply.fail("没有这场战斗");
			return GameServer.Reply.ok(new JSONObject().put("result", firstWins(req.server, match) ? 1 : 2).put("random", BattleHandlers.rolls(new java.util.Random(bout)))
					.put("initdata", matchBattle(req.server, match)).put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1)
					.put("battledata", "").toString());
		});
		// 3108: key, log id. A preliminary fight's battle, to watch, played as 3107's, its result the kept winner's.
		s.onRole(3108, (req, r) -> {
			int log = req.in.readInt();
			for (long[] f : contest(req.server).prelimFights)
				if (f[0] == log)
					return GameServer.Reply.ok(new JSONObject().put("result", f[3] == f[1] ? 1 : 2).put("random", BattleHandlers.rolls(new java.util.Random(log)))
							.put("initdata", battle(roleById(req.server, f[1]), roleById(req.server, f[2]))).put("pfnum", 1).put("pflv", 1)
							.put("bfnum", 1).put("bflv", 1).put("battledata", "").toString());
			return GameServer.Reply.fail("没有这场战斗");
		});
		// 3109: key, edition. The reward once the preliminaries are over.
		s.onRole(3109, (req, r) -> {
			Contest c = contest(req.server);
			if (!c.entries.containsKey(r.id) || req.server.now() <= c.prelimEnd())
				return GameServer.Reply.fail("暂无奖励可领取");
			if (r.data.containsKey("pvp.contest.claimed"))
				return GameServer.Reply.fail("奖励已领取");
			r.put("pvp.contest.claimed", Boolean.TRUE);
			// the placing's row of data/cross1v1.txt, scaled by the bonus level as the client announces it
			for (String[] row : BattleHandlers.table("cross1v1.txt", "stridserver", "end")) {
				if (Integer.parseInt(row[0]) != c.placing(req.server, r.id))
					continue;
				for (String reward : row[1].split("\\|")) {
					int base = Integer.parseInt(reward.split(",")[1]);
					int amount = c.bonusLevel <= 101 ? base * (c.bonusLevel - 1) / 100 + base : base * 2;
					if (reward.startsWith("201,"))
						r.put("login.money", r.getLong("login.money", 0) + amount);
					else if (reward.startsWith("202,"))
						r.put("economy.gold", r.getInt("economy.gold", 0) + amount);
					for (Session ss : SocialHandlers.sessionsOf(req.server, r))
						if (reward.startsWith("201,") || reward.startsWith("202,"))
							req.server.push(ss, 507, new JSONArray().put(reward.startsWith("201,") ? 2 : 1).put(amount).toString());
				}
			}
			return GameServer.Reply.ok("");
		});
		// 3110: key, role id, server id. The player's partners, its line-up's (BattleHandlers.initData):
		// [[role type, level, grade], ...].
		s.onRole(3110, (req, r) -> {
			Role p = roleById(req.server, req.in.readInt());
			JSONArray partners = new JSONArray();
			for (int i = 0; p != null && i < RolesHandlers.PARTNERS.length; i++)
				partners.put(new JSONArray().put(RolesHandlers.PARTNERS[i]).put(p.getInt("login.level", 1)).put(p.getInt("roles.godphase." + (i + 1), 1)));
			return GameServer.Reply.ok(partners.toString());
		});
	}

	/**
	 * The coins a right guess of that turn wins a role of that level: the first downpour row of
	 * data/cross1v1.txt whose levels hold it (one from 120 holds every level), its best-eight,
	 * best-four or final column, as CrossServerContestView.getRoundScore reads it; 0 without one.
	 */
	static int guessCoins(int level, int turn) {
		for (String[] row : BattleHandlers.table("cross1v1.txt", "downpour", "end"))
			if (Integer.parseInt(row[4]) <= level && level <= Integer.parseInt(row[5]) || Integer.parseInt(row[4]) == 120)
				return Integer.parseInt(row[turn == 3 ? 3 : turn == 5 ? 2 : 1]);
		return 0;
	}

	/** An area's knockout stages (the best eight, best four, final and champion), as Contest.stage knows them. */
	static List<List<Long>> stages(GameServer server, Contest c, int area) throws Exception {
		List<List<Long>> stages = new ArrayList<List<Long>>();
		for (int type = 3; type <= 9; type += 2)
			stages.add(c.stage(server, area, type));
		return stages;
	}

	/**
	 * Stage k's matches (0 the best eight…) of an area: [[pair], ...], each pair row a contestRow and
	 * the bouts won in the best eight, best four and final (a match's winner won all three once its
	 * stage's bouts are told by tellLists; 3106 answers them once the stage has begun).
	 */
	static JSONArray pairs(GameServer server, Contest c, int area, List<List<Long>> stages, int k) throws Exception {
		JSONArray pairs = new JSONArray();
		for (int i = 0; i < stages.get(k).size(); i += 2) {
			JSONArray pair = new JSONArray();
			for (long id : stages.get(k).subList(i, Math.min(i + 2, stages.get(k).size()))) {
				JSONArray row = contestRow(server, id);
				for (int j = 0; j < 3; j++) {
					int at = stages.get(j).indexOf(id);
					List<Long> match = at < 0 ? new ArrayList<Long>() : stages.get(j).subList(at - at % 2, Math.min(stages.get(j).size(), at - at % 2 + 2));
					row.put(match.size() == 2 && c.told.contains(area + "/" + j + "/bouts") && firstWins(server, match) == (at % 2 == 0) ? 3 : 0);
				}
				pair.put(row);
			}
			pairs.put(pair);
		}
		return pairs;
	}

	/** A knockout player's row: [id, name, server, level, job (1), power of its line-up, worth (0)]. */
	private static JSONArray contestRow(GameServer server, long id) throws Exception {
		Role p = roleById(server, id);
		return new JSONArray().put(id).put(p == null ? "" : p.name).put(String.valueOf(p == null ? 0 : p.getInt("login.serverId", 0)))
				.put(p == null ? 1 : p.getInt("login.level", 1)).put(1)
				.put(p == null ? 0 : BattleHandlers.initData(p, new JSONArray()).getInt("selfpower")).put(0);
	}

	/**
	 * Pushes the contest's guess stage (967, see Contest.guessRound) to the session when it changed
	 * since the role was last told, when it next asks for the brackets.
	 */
	static void tellStage(GameServer server, Session s, Contest c) {
		int stage = c.guessRound(server.now());
		if (s.role.getInt("pvp.contest.stage", 0) != stage) {
			s.role.put("pvp.contest.stage", stage);
			server.push(s, 967, String.valueOf(stage));
		}
	}

	/**
	 * What the server's clock has passed since a role last asked: the preliminaries' rounds, the
	 * guesses, the reward keys. The asking role hears of its fights from its records (3104).
	 */
	static void catchUp(GameServer server, Contest c, Role asking) throws Exception {
		synchronized (c) {
			fightPrelims(server, c, asking);
			tellLists(server, c);
			settleGuesses(server, c);
			tellKeys(server, c);
		}
	}

	/** Pushes to every signed-in role. */
	static void pushAll(GameServer server, int act, String text) {
		for (Session s : server.sessions.values())
			if (s.role != null)
				server.push(s, act, text);
	}

	/**
	 * Tells the signed-in roles each knockout stage of each area once it is known: 953, 955, 957
	 * its list [area, pairs] (as 3105's), 959 the champion [area, row]; with the best eight, 952
	 * [area, role id] each entry it leaves out. Once a stage has begun, 954, 956, 958 each bout of
	 * its matches [area, first's id, name, server, second's id, name, server, 1 the first won / 2
	 * the second], after its list (which counts the bouts won as they are told).
	 */
	static void tellLists(GameServer server, Contest c) throws Exception {
		for (int area = 0; area < 4; area++) {
			List<List<Long>> stages = stages(server, c, area);
			for (int k = 0; k < 4; k++) {
				if (k == 3 && !stages.get(k).isEmpty() && c.told.add(area + "/" + k))
					pushAll(server, 959, new JSONArray().put(area).put(contestRow(server, stages.get(3).get(0))).toString());
				if (k == 3 || stages.get(k).isEmpty())
					continue;
				if (c.told.add(area + "/" + k)) {
					pushAll(server, 953 + 2 * k, new JSONArray().put(area).put(pairs(server, c, area, stages, k)).toString());
					for (long id : k == 0 ? c.ranking(area) : new ArrayList<Long>())
						if (!stages.get(0).contains(id))
							pushAll(server, 952, new JSONArray().put(area).put(id).toString());
				}
				if (server.now() > c.stageStart(3 + 2 * k) && c.told.add(area + "/" + k + "/bouts"))
					for (int i = 0; i + 1 < stages.get(k).size(); i += 2) {
						List<Long> match = stages.get(k).subList(i, i + 2);
						JSONArray first = contestRow(server, match.get(0)), second = contestRow(server, match.get(1));
						for (int bout = 1; bout <= 3; bout++)
							pushAll(server, 954 + 2 * k, new JSONArray().put(area).put(first.get(0)).put(first.get(1)).put(first.get(2))
									.put(second.get(0)).put(second.get(1)).put(second.get(2)).put(firstWins(server, match) ? 1 : 2).toString());
					}
			}
		}
	}

	/**
	 * The contest's clock: every half second, what the server's clock has passed is worked out and
	 * pushed (catchUp), so an open view follows the stages. It stops with the server (held weakly).
	 */
	static void runClock(GameServer server) {
		java.lang.ref.WeakReference<GameServer> ref = new java.lang.ref.WeakReference<GameServer>(server);
		Thread t = new Thread(() -> {
			try {
				while (tick(ref.get()))
					Thread.sleep(500);
			} catch (InterruptedException e) {
				// stopped
			}
		}, "stand-in-contest-clock");
		t.setDaemon(true);
		t.start();
	}

	/** One tick of the contest's clock; false once the server is gone (no reference is kept between ticks). */
	private static boolean tick(GameServer g) {
		if (g == null)
			return false;
		try {
			Contest c = (Contest) g.data.get("pvp.contest");
			if (c != null)
				catchUp(g, c, null);
		} catch (Exception e) {
			// the next tick tries again
		}
		return true;
	}

	/**
	 * Fights each preliminary round (one each roundInterval from the preliminaries' start) whose
	 * time has passed: each area's entries paired in ranking order (first and second, third and
	 * fourth…), the side of more power winning, the winner's score up 5, the loser's down 10 (as
	 * the client counts its records); each fight kept with a log id for 3104 and 3108, and told to
	 * both roles, if signed in, by the push 951 (their record).
	 */
	static void fightPrelims(GameServer server, Contest c, Role asking) throws Exception {
		long start = c.prelimEnd() - c.prelim;
		for (; c.prelimRounds < c.prelim / c.roundInterval && server.now() >= start + c.prelimRounds * c.roundInterval; c.prelimRounds++) {
			for (int area = 0; area < 4; area++) {
				List<Long> ids = c.ranking(area);
				for (int i = 0; i + 1 < ids.size(); i += 2) {
					long winner = firstWins(server, ids.subList(i, i + 2)) ? ids.get(i) : ids.get(i + 1);
					long[] f = { server.nextId(), ids.get(i), ids.get(i + 1), winner };
					c.prelimFights.add(f);
					for (int k = 1; k <= 2; k++) {
						c.entries.get(f[k])[1] += f[k] == winner ? 5 : -10;
						for (Session s : server.sessions.values())
							if (s.role != null && s.role.id == f[k] && s.role != asking)
								server.push(s, 951, prelimRecord(server, f, f[k]).toString());
					}
				}
				if (ids.size() > 1)
					pushAll(server, 963, new JSONArray().put(c.edition).put(area).put(rankRows(server, c, area)).put(ids.size()).toString());
			}
		}
	}

	/** An area's preliminary ranking rows, best score first: [[id, name, server, score], ...]. */
	static JSONArray rankRows(GameServer server, Contest c, int area) {
		JSONArray group = new JSONArray();
		for (long id : c.ranking(area)) {
			Role p = roleById(server, id);
			group.put(new JSONArray().put(id).put(p == null ? "" : p.name)
					.put(String.valueOf(p == null ? 0 : p.getInt("login.serverId", 0))).put(c.entries.get(id)[1]));
		}
		return group;
	}

	/** A role's record of a preliminary fight: [opponent id, name, server, 1 won / 2 lost, log id]. */
	private static JSONArray prelimRecord(GameServer server, long[] f, long id) {
		Role o = roleById(server, f[1] == id ? f[2] : f[1]);
		return new JSONArray().put(o.id).put(o.name).put(String.valueOf(o.getInt("login.serverId", 0))).put(f[3] == id ? 1 : 2).put(f[0]);
	}

	/**
	 * Settles every role's guesses whose stage is decided (its turn's rounds over): a guess is
	 * right when the role guessed on goes on to the next stage (Contest.stage); a right one's
	 * coins go to the role's copper, once. A signed-in role is told by the push 962 [turn, 1 right
	 * / 0 wrong]; the next 3112 sends the settled record.
	 */
	static void settleGuesses(GameServer server, Contest c) throws Exception {
		for (Account a : server.accounts.values())
			for (Role r : a.roles)
				for (int i = 0; r.data.containsKey("pvp.contest.guesses") && i < guesses(r).length(); i++) {
					JSONArray g = guesses(r).getJSONArray(i);
					if (g.getInt(2) != 0 || server.now() <= c.stageEnd(g.getInt(4)))
						continue;
					boolean right = c.stage(server, g.getInt(6), g.getInt(4) + 2).contains(g.getLong(0));
					g.put(2, 1).put(5, right ? 1 : 0);
					if (right)
						r.put("login.money", r.getLong("login.money", 0) + g.getInt(1));
					for (Session s : SocialHandlers.sessionsOf(server, r))
						server.push(s, 962, new JSONArray().put(g.getInt(4)).put(right ? 1 : 0).toString());
				}
	}

	/**
	 * Tells each signed-in entry its reward key (Contest.placing) when its stage places it: the push
	 * 960 (the key) after the preliminaries, 961 ([key]) once the knockouts are over.
	 */
	static void tellKeys(GameServer server, Contest c) throws Exception {
		for (Session s : server.sessions.values()) {
			if (s.role == null || !c.entries.containsKey(s.role.id))
				continue;
			int key = c.placing(server, s.role.id);
			boolean over = server.now() > c.stageEnd(7);
			String told = key + (over ? "/961" : "/960");
			if (key >= 0 && !told.equals(s.role.data.get("pvp.contest.key"))) {
				s.role.put("pvp.contest.key", told);
				server.push(s, over ? 961 : 960, over ? new JSONArray().put(key).toString() : String.valueOf(key));
			}
		}
	}

	/** Whether a match's first player beats the second: the line-up of more power wins, the first on a tie. */
	private static boolean firstWins(GameServer server, List<Long> match) throws Exception {
		JSONObject init = matchBattle(server, match);
		return init.getInt("selfpower") >= init.getInt("enemypower");
	}

	/** The line-ups of a match's two players (the first on the self side) with their powers. */
	private static JSONObject matchBattle(GameServer server, List<Long> match) throws Exception {
		return battle(roleById(server, match.get(0)), roleById(server, match.get(1)));
	}

	/** The line-ups of a fight of a on b (a on the self side), with their powers and both ids. */
	private static JSONObject battle(Role a, Role b) throws Exception {
		JSONObject init = BattleHandlers.initData(a, BattleHandlers.initData(b, new JSONArray()).getJSONArray("selfbox"));
		init.put("enemypos", BattleHandlers.initData(b, new JSONArray()).getJSONArray("selfpos"));
		return init.put("selfpid", a.id).put("enemypid", b.id);
	}

	private static JSONArray guesses(Role r) {
		return r.data("pvp.contest.guesses", new JSONArray());
	}

	@SuppressWarnings("unchecked")
	static List<Long> arena(GameServer server) {
		return (List<Long>) server.data.computeIfAbsent("pvp.arena", k -> new ArrayList<Long>());
	}

	/** An arena row: [id, name, level, realm, rank, 0, power]. */
	private static JSONArray arenaRow(GameServer server, long id, int rank) {
		Role p = roleById(server, id);
		int level = p == null ? 1 : p.getInt("login.level", 1);
		return new JSONArray().put(id).put(p == null ? "" : p.name).put(level).put(p == null ? 1 : p.getInt("login.sex", 1))
				.put(rank).put(0).put(level * 100);
	}

	static final int FREE_CHALLENGES = 15;

	/** The gold a challenge costs once the day's free ones are used (ChallengeListener's prompt). */
	static final int CHALLENGE_GOLD = 5;
	/** The most silver and reputation the arena pays a role in a day (ArenaScreen's caps). */
	static final int DAY_SILVER = 60000, DAY_REPUTATION = 600;

	/**
	 * The role's free arena challenges left today (login data "jjcamount"). The arena's day is the
	 * server's, as 327 counts it: when it turns, the role has its FREE_CHALLENGES again and the day's
	 * arena silver and reputation ("pvp.arena.money", "pvp.arena.reputation") start again at 0.
	 */
	static int challengesLeft(GameServer server, Role r) {
		long today = server.now() / 86400000L;
		if (r.getLong("pvp.arena.day", today) != today) {
			r.put("pvp.arena.left", FREE_CHALLENGES);
			r.put("pvp.arena.money", 0);
			r.put("pvp.arena.reputation", 0);
		}
		r.put("pvp.arena.day", today);
		return r.getInt("pvp.arena.left", FREE_CHALLENGES);
	}

	/** The role's arena rank, placing it last when it has none yet. */
	static int arenaRank(GameServer server, Role r) {
		List<Long> ranks = arena(server);
		if (!ranks.contains(r.id))
			ranks.add(r.id);
		return ranks.indexOf(r.id) + 1;
	}

	/**
	 * An arena challenge of r on the role at place rank: the side of more power (Battle.calcPower
	 * of the line-ups) wins, the challenger on a tie; a winner placed below takes the defender's
	 * place and the defender its. The log row [id, challenger id, challenger, its old rank, its
	 * new rank, defender id, defender, outcome (1 won, 2 lost), time] goes to both roles' logs
	 * and is pushed to the defender (903), the fight to every role (352 on channel 4, chat template
	 * 26 [26, winner, loser, log id]); the reply adds the battle (its result the outcome, kept for
	 * the replay 908) and the silver and reputation paid, kept in r's "login.money" and "login.reputation"
	 * (a loss pays the 5000 and 50 that the client's loss panel, ArenaScreen's phase 5, draws), by
	 * the day's caps as the client counts them: nothing once the day's silver or reputation has
	 * reached its cap, the rest up to both caps when the silver would pass its own.
	 */
	static JSONArray challenge(GameServer server, Role r, Role opp, int oppRank) throws Exception {
		List<Long> ranks = arena(server);
		int own = arenaRank(server, r);
		JSONObject init = battle(r, opp);
		boolean won = init.getInt("selfpower") >= init.getInt("enemypower");
		int now = own;
		if (won && oppRank < own) {
			ranks.set(oppRank - 1, r.id);
			ranks.set(own - 1, opp.id);
			now = oppRank;
		}
		if (now < r.getInt("pvp.arena.max", own))
			r.put("pvp.arena.max", now);
		r.put("pvp.arena.win", won ? r.getInt("pvp.arena.win", 0) + 1 : 0);
		if (won)
			opp.put("pvp.arena.win", 0);
		JSONArray row = new JSONArray().put(server.nextId()).put(r.id).put(r.name).put(own).put(now).put(opp.id).put(opp.name)
				.put(won ? 1 : 2).put(server.now());
		logs(r).put(new JSONArray(row.toString()));
		logs(opp).put(new JSONArray(row.toString()));
		for (Session s : server.sessions.values())
			if (s.role == opp)
				server.push(s, 903, row.toString());
		JSONObject battle = new JSONObject().put("result", won ? 1 : 2).put("random", BattleHandlers.rolls(new java.util.Random())).put("initdata", init)
				.put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1).put("battledata", "");
		BattleHandlers.keep(server, row.getLong(0), battle);
		// the fight told to every role on the system channel (chat template 26, its report link)
		Role winner = won ? r : opp, loser = won ? opp : r;
		String line = new JSONObject().put("channel", 4).put("pname", winner.name).put("pid", winner.id).put("vip", 0)
				.put("jjcking", 0).put("content", new JSONArray().put(26).put(winner.name).put(loser.name).put(row.getLong(0))).toString();
		for (Session s : server.sessions.values())
			if (s.role != null)
				server.push(s, 352, line);
		int silver = won ? 2000 : 5000, reputation = won ? 20 : 50;
		int daySilver = r.getInt("pvp.arena.money", 0), dayReputation = r.getInt("pvp.arena.reputation", 0);
		if (daySilver >= DAY_SILVER || dayReputation >= DAY_REPUTATION)
			silver = reputation = 0;
		else if (daySilver + silver > DAY_SILVER) {
			silver = DAY_SILVER - daySilver;
			reputation = DAY_REPUTATION - dayReputation;
		}
		r.put("pvp.arena.money", daySilver + silver);
		r.put("pvp.arena.reputation", dayReputation + reputation);
		r.put("login.money", r.getLong("login.money", 0) + silver);
		r.put("login.reputation", r.getLong("login.reputation", 0) + reputation);
		return row.put(battle).put(silver).put(reputation);
	}

	static void registerArena(GameServer s) {
		// 906: key. The role's arena rank (it takes the last place on its first visit).
		s.onRole(906, (req, r) -> GameServer.Reply.ok(String.valueOf(arenaRank(req.server, r))));
		// 903: key, opponent id, own rank, opponent's rank. The challenge's log row (see challenge).
		s.onRole(903, (req, r) -> {
			long oppId = req.in.readInt();
			req.in.readInt();
			int oppRank = req.in.readInt();
			List<Long> ranks = arena(req.server);
			Role opp = roleById(req.server, oppId);
			if (opp == null || oppId == r.id || oppRank < 1 || oppRank > ranks.size() || ranks.get(oppRank - 1) != oppId)
				return GameServer.Reply.fail("对手排名已变化，请刷新");
			int left = challengesLeft(req.server, r);
			if (left > 0)
				r.put("pvp.arena.left", left - 1);
			else if (!EconomyHandlers.spend(r, CHALLENGE_GOLD))
				return GameServer.Reply.fail("金锭不足");
			else
				for (Session own : req.server.sessions.values())
					if (own.role == r)
						req.server.push(own, 507, new JSONArray().put(1).put(-CHALLENGE_GOLD).toString());
			return GameServer.Reply.ok(challenge(req.server, r, opp, oppRank).toString());
		});
		// 901: key. {"max": best rank, "win": streak, "opps": [rows], "logs": [...]}
		s.onRole(901, (req, r) -> {
			List<Long> ranks = arena(req.server);
			int rank = arenaRank(req.server, r);
			if (r.getInt("pvp.arena.max", 0) == 0 || rank < r.getInt("pvp.arena.max", 0))
				r.put("pvp.arena.max", rank);
			JSONArray opps = new JSONArray();
			int from = rank > 1 ? Math.max(1, rank - 5) : 2;
			for (int k = from; k < from + 5 && k <= ranks.size(); k++) {
				if (k != rank)
					opps.put(arenaRow(req.server, ranks.get(k - 1), k));
			}
			return GameServer.Reply.ok(new JSONObject().put("max", r.getInt("pvp.arena.max", rank))
					.put("win", r.getInt("pvp.arena.win", 0)).put("opps", opps).put("logs", logs(r)).toString());
		});
		// 904: key, first rank, last rank. [rows]
		s.onRole(904, (req, r) -> {
			int first = req.in.readInt();
			int last = req.in.readInt();
			List<Long> ranks = arena(req.server);
			JSONArray rows = new JSONArray();
			for (int k = Math.max(1, first); k <= last && k <= ranks.size(); k++)
				rows.put(arenaRow(req.server, ranks.get(k - 1), k));
			return GameServer.Reply.ok(rows.toString());
		});
		// 902: key. The role's logs [[id, challenger id, challenger, -, -, level, defender,
		// outcome, time], ...]
		s.onRole(902, (req, r) -> GameServer.Reply.ok(logs(r).toString()));
		// 905: key. Claims the day's reward: [reputation, coins], kept in the role's reputation and money.
		s.onRole(905, (req, r) -> {
			int rank = awardRank(req.server, r);
			if (rank == 0)
				return GameServer.Reply.fail("暂无奖励可领取");
			r.put("pvp.arena.awarded", req.server.now());
			int[] reward = award(rank);
			r.put("login.money", r.getLong("login.money", 0) + reward[1]);
			r.put("login.reputation", r.getLong("login.reputation", 0) + reward[0]);
			return GameServer.Reply.ok(new JSONArray().put(reward[0]).put(reward[1]).toString());
		});
		// 907: key. "next reward time,free challenges left,1 when a reward waits (else 0)"
		s.onRole(907, (req, r) -> GameServer.Reply.ok(nextAward(req.server.now()) + "," + challengesLeft(req.server, r) + ","
				+ (awardRank(req.server, r) > 0 ? 1 : 0)));
	}

	static final long DAY = 24 * 60 * MINUTE;

	/** The start of the game's day (GMT+8) that holds the time t. */
	static long dayStart(long t) {
		return (t + 8 * 60 * MINUTE) / DAY * DAY - 8 * 60 * MINUTE;
	}

	/** The next daily reward time: 20:00 of the game's clock (GMT+8), as the client counts. */
	static long nextAward(long now) {
		long t = dayStart(now) + 20 * 60 * MINUTE;
		return t > now ? t : t + DAY;
	}

	/**
	 * The rank whose daily reward the role may claim, or 0: a role with an arena place gets the
	 * last 20:00's reward once, for its place (the stand-in keeps no past places).
	 */
	static int awardRank(GameServer server, Role r) {
		long last = nextAward(server.now()) - DAY;
		if (!arena(server).contains(r.id) || r.getLong("pvp.arena.awarded", 0) >= last)
			return 0;
		return arena(server).indexOf(r.id) + 1;
	}

	/**
	 * The reward {reputation, coins} of a place, as the arena screen shows it: places 1 to 50 by
	 * their row of data/jjcrewards.txt (nothing without one), the places past 50 worked out.
	 */
	static int[] award(int rank) {
		if (rank <= 50) {
			for (String[] row : BattleHandlers.table("jjcrewards.txt", "jjcrewards", "end"))
				if (Integer.parseInt(row[0].trim()) == rank)
					return new int[] { Integer.parseInt(row[1].trim()), Integer.parseInt(row[2].trim()) };
			return new int[] { 0, 0 };
		}
		int coins = Math.max(50000, 260000 - Math.max(0, rank - 50) * 100);
		int reputation = rank <= 100 ? 340 : rank <= 200 ? 320 : rank <= 300 ? 300 : rank <= 500 ? 280 : rank <= 1000 ? 250 : 200;
		return new int[] { reputation, coins };
	}

	/** Adds the arena's reward data, today's free challenges and the day's silver and reputation to the login's player data. */
	static void withArena(GameServer server, Role r, JSONObject player) throws Exception {
		int rank = awardRank(server, r);
		player.put("jjcawardissuetime", nextAward(server.now())).put("jjcawardhave", rank > 0 ? 1 : 0)
				.put("jjcawardranking", rank).put("jjcamount", challengesLeft(server, r))
				.put("jjcmoney", r.getInt("pvp.arena.money", 0)).put("jjcreputation", r.getInt("pvp.arena.reputation", 0));
	}

	private static JSONArray logs(Role r) {
		return r.data("pvp.arena.logs", new JSONArray());
	}

	@SuppressWarnings("unchecked")
	static Map<Long, Integer> melee(GameServer server) {
		return (Map<Long, Integer>) server.data.computeIfAbsent("pvp.melee", k -> new LinkedHashMap<Long, Integer>());
	}

	/** What each role earned in the current melee: role id to {copper, prestige, wins, losses}. */
	@SuppressWarnings("unchecked")
	static Map<Long, int[]> meleePay(GameServer server) {
		return (Map<Long, int[]>) server.data.computeIfAbsent("pvp.melee.pay", k -> new LinkedHashMap<Long, int[]>());
	}

	/** A number of spb.txt's settings ("conf"), 0 when it has none. */
	static int meleeConf(String key) {
		for (String[] line : BattleHandlers.table("spb.txt", "conf", "confEnd")) {
			String[] kv = line[0].split(":");
			if (kv[0].equals(key))
				return Integer.parseInt(kv[1].trim());
		}
		return 0;
	}

	/**
	 * The melee's end: once the server's clock passes the end of the melee that roles joined
	 * (server.data "pvp.melee.end"), each of them is paid what its fights earned, copper into
	 * "login.money" and prestige into "login.reputation", and told by the push 303 [copper,
	 * prestige, wins, losses].
	 */
	static void meleeEnd(GameServer server) {
		Object end = server.data.get("pvp.melee.end");
		if (!(end instanceof Long) || server.now() < (Long) end)
			return;
		server.data.remove("pvp.melee.end");
		for (long id : melee(server).keySet()) {
			Role p = roleById(server, id);
			if (p == null)
				continue;
			int[] pay = meleePay(server).getOrDefault(id, new int[4]);
			p.put("login.money", p.getLong("login.money", 0) + pay[0]);
			p.put("login.reputation", p.getInt("login.reputation", 0) + pay[1]);
			for (Session s : SocialHandlers.sessionsOf(server, p))
				server.push(s, 303, new JSONArray().put(pay[0]).put(pay[1]).put(pay[2]).put(pay[3]).toString());
		}
	}

	/** The melee's ranking: [[id, name, level, role (its template, 1 as the login's "num"), kills], ...], most kills first. */
	static JSONArray meleeRanking(GameServer server) {
		Map<Long, Integer> kills = melee(server);
		List<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, Integer> e : kills.entrySet()) {
			int i = 0;
			while (i < ids.size() && kills.get(ids.get(i)) >= e.getValue())
				i++;
			ids.add(i, e.getKey());
		}
		JSONArray rows = new JSONArray();
		for (long id : ids) {
			Role p = roleById(server, id);
			rows.put(new JSONArray().put(id).put(p == null ? "" : p.name).put(p == null ? 1 : p.getInt("login.sex", 1)).put(p == null ? 1 : p.getInt("login.level", 1)).put(kills.get(id)));
		}
		return rows;
	}

	/** The seconds after midnight of an "HH:mm[:ss]" time. */
	static long clock(String hms) {
		String[] p = hms.split(":");
		return Long.parseLong(p[0].trim()) * 3600 + Long.parseLong(p[1].trim()) * 60 + (p.length > 2 ? Long.parseLong(p[2].trim()) : 0);
	}

	/**
	 * The melee of the time now, {sign-up opens, fight begins, ends} (ms), as MeleeBattle works it
	 * out from the game's table (data/spb.txt): the day's (GMT+8) melees, each ending "timel"
	 * minutes after its fight begins less "timee" seconds; the first not yet over, else the day's
	 * last. null without a table.
	 */
	static long[] meleeTimes(long now) {
		long lasts = 0;
		for (String[] line : BattleHandlers.table("spb.txt", "conf", "confEnd")) {
			String[] kv = line[0].split(":");
			if (kv[0].equals("timel"))
				lasts += Long.parseLong(kv[1].trim()) * MINUTE;
			else if (kv[0].equals("timee"))
				lasts -= Long.parseLong(kv[1].trim()) * 1000;
		}
		long[] times = null;
		for (String[] row : BattleHandlers.table("spb.txt", "spdtime", "end")) {
			long fight = dayStart(now) + clock(row[2]) * 1000;
			times = new long[] { dayStart(now) + clock(row[1]) * 1000, fight, fight + lasts };
			if (now < times[2])
				break;
		}
		return times;
	}

	/**
	 * A fight of the melee: the newcomer r on the role that joined first (opp), the line-up of
	 * more power winning, the newcomer on a tie; the winner's kill streak grows by one, the
	 * loser's ends. Each fighter is told by the push 301 {"result" (1 won, 2 lost), "oppid",
	 * "oppname", "oppwinning" (the opponent's streak before the fight), "time" (the fight's id)};
	 * the fight is kept under its id for its replay (2001). Each fighter earns what the client's
	 * 301 counts: a win its streak × 800 + 3000 copper and streak × 5 + 5 prestige, more by
	 * spb.txt's endkillaw × the ended streak when that was above 1; a loss 1500 copper and 5
	 * prestige; prestige up to spb.txt's reawmax a melee. The roles in the melee are then pushed
	 * its ranking (302).
	 */
	static void meleeFight(GameServer server, Role r, Role opp) throws Exception {
		Map<Long, Integer> kills = melee(server);
		JSONObject init = battle(r, opp);
		boolean won = init.getInt("selfpower") >= init.getInt("enemypower");
		long id = server.nextId();
		BattleHandlers.keep(server, id, new JSONObject().put("random", BattleHandlers.rolls(new java.util.Random(id)))
				.put("initdata", init).put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1).put("battledata", ""));
		int[] before = { kills.get(r.id), kills.get(opp.id) };
		kills.put(r.id, won ? before[0] + 1 : 0);
		kills.put(opp.id, won ? 0 : before[1] + 1);
		for (Role p : new Role[] { r, opp }) {
			boolean win = (p == r) == won;
			int[] pay = meleePay(server).computeIfAbsent(p.id, k -> new int[4]);
			int streak = kills.get(p.id), ended = before[p == r ? 1 : 0];
			pay[0] += win ? streak * 800 + 3000 : 1500;
			pay[1] = Math.min(meleeConf("reawmax"), pay[1] + (win ? streak * 5 + 5 + (ended > 1 ? meleeConf("endkillaw") * ended : 0) : 5));
			pay[win ? 2 : 3]++;
		}
		for (Session s : server.sessions.values()) {
			Role other = s.role == r ? opp : s.role == opp ? r : null;
			if (other != null)
				server.push(s, 301, new JSONObject().put("result", (s.role == r) == won ? 1 : 2).put("oppid", other.id)
						.put("oppname", other.name).put("oppwinning", before[other == r ? 0 : 1]).put("time", id).toString());
		}
		for (Session s : server.sessions.values())
			if (s.role != null && kills.containsKey(s.role.id))
				server.push(s, 302, meleeRanking(server).toString());
	}

	static void registerMelee(GameServer s) {
		s.onClock(PvpHandlers::meleeEnd);
		// 2002: key. Nothing is read from the body. A new melee's first join clears the last's.
		s.onRole(2002, (req, r) -> {
			long[] times = meleeTimes(req.server.now());
			if (times == null || req.server.now() < times[0] || req.server.now() >= times[2])
				return GameServer.Reply.fail("不在报名时间内");
			Map<Long, Integer> kills = melee(req.server);
			if (!Long.valueOf(times[0]).equals(req.server.data.put("pvp.melee.start", times[0]))) {
				kills.clear();
				meleePay(req.server).clear();
			}
			req.server.data.put("pvp.melee.end", times[2]);
			if (kills.containsKey(r.id))
				return GameServer.Reply.fail("您已参加");
			kills.put(r.id, 0);
			Role first = roleById(req.server, kills.keySet().iterator().next());
			if (req.server.now() >= times[1] && first != null && first != r)
				meleeFight(req.server, r, first);
			return GameServer.Reply.ok("");
		});
		// 2004: key. The melee's ranking (meleeRanking).
		s.onRole(2004, (req, r) -> GameServer.Reply.ok(meleeRanking(req.server).toString()));
		// 2001: key, long fight id. The melee fight kept under that id.
		s.onRole(2001, (req, r) -> {
			long id = req.in.readLong();
			JSONObject battle;
			synchronized (req.server) {
				battle = BattleHandlers.kept(req.server).get(id);
			}
			return battle == null ? GameServer.Reply.fail("战报不存在") : GameServer.Reply.ok(battle.toString());
		});
	}
}
