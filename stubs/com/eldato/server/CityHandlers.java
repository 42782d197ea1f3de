package com.eldato.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in server (see GameServer): the city's protocols, answered in the form that the city
 * scene's listener (NumberUtil) and the settings panel's ResponseHandler parse.
 *
 * 701 task list, 702 accept a task, 703 complete a task, 323 change city, 324 the players around,
 * 336 open a function, 326 half-hour stamina, 328 online reward (data/weal.txt's online rows, by
 * the time online kept in "city.onlineSince"), 332/352 salary and privilege rebate (once a server
 * day), 333/335 sitting, 1920/1921 the faction map; settings: 2104 receive
 * system messages or not,
 * 347 feedback, 2606 bind status. A role's tasks live in Role.data "city.tasks" (task id to its
 * condition progress) and "city.finished" (finished ids); its city in "city.cityId", its opened
 * functions in "city.functions", the system-message choice in "city.systemMessages". Feedback
 * goes to server.data "city.feedback" (a list of "type:text").
 */
final class CityHandlers {

	/** The refusal when no role is on, which the client reads as a lost sign-in. */
	private static final String LOGGED_OUT = "尚未登录帐号";

	private CityHandlers() {
	}

	/** 703 names the role instead of the session: the logged-in role of that name. */
	private static Role roleNamed(GameServer server, String name) {
		for (Session s : server.sessions.values())
			if (s.role != null && s.role.name.equals(name))
				return s.role;
		return null;
	}

	private static Map<Integer, int[]> tasks(Role r) {
		return r.data("city.tasks", new LinkedHashMap<Integer, int[]>());
	}

	private static List<Integer> list(Record r, String key) {
		return r.data(key, new ArrayList<Integer>());
	}

	/** The stamina's half hour (ms). */
	static final long HALF_HOUR = 1800000L;

	/** The role signs in: its stamina's half hour starts now; the start, for the login data. */
	static long energyStart(GameServer server, Role r) {
		r.put("city.energyStart", server.now());
		return server.now();
	}

	/**
	 * The role's due online reward: its row ("city.onlineRow", from 0; the first again on a new
	 * server day, "city.onlineDay") of data/weal.txt's online section (code, minutes online, type,
	 * amount); null once all are taken.
	 */
	private static String[] onlineDue(GameServer server, Role r) {
		List<String[]> rows = BattleHandlers.table("weal.txt", "online");
		if (r.getLong("city.onlineDay", -1L) != server.now() / 86400000L) {
			r.put("city.onlineDay", server.now() / 86400000L);
			r.put("city.onlineRow", 0);
		}
		int row = r.getInt("city.onlineRow", 0);
		return row < rows.size() ? rows.get(row) : null;
	}

	/** The seconds online counted toward the due online reward: since sign-in or the last claim ("city.onlineSince"). */
	private static long onlineSeconds(GameServer server, Role r) {
		return (server.now() - r.getLong("city.onlineSince", server.now())) / 1000L;
	}

	/** The role signs in: its time online counts from now; the login data's due reward (its code, 0 for none) and the seconds toward it. */
	static void withOnlineAward(GameServer server, Role r, org.json.JSONObject player) throws org.json.JSONException {
		r.put("city.onlineSince", server.now());
		String[] due = onlineDue(server, r);
		player.put("olawardnum", due == null ? 0 : Integer.parseInt(due[0])).put("olawardlen", onlineSeconds(server, r));
	}

	static void register(GameServer s) {
		// 701: key. Reply [[[taskId, [progress…]]…], [finishedId…]] as Task.loadProgress reads it.
		s.onRole(701, LOGGED_OUT, (req, r) -> {
			JSONArray running = new JSONArray();
			for (Map.Entry<Integer, int[]> e : tasks(r).entrySet()) {
				JSONArray progress = new JSONArray();
				for (int p : e.getValue())
					progress.put(p);
				running.put(new JSONArray().put(e.getKey()).put(progress));
			}
			JSONArray finished = new JSONArray();
			for (int id : list(r, "city.finished"))
				finished.put(id);
			return GameServer.Reply.ok(new JSONArray().put(running).put(finished).toString());
		});
		// 702: key, int task id. The task runs from then on, its conditions at 0.
		s.onRole(702, LOGGED_OUT, (req, r) -> {
			int taskId = req.in.readInt();
			if (tasks(r).containsKey(taskId) || list(r, "city.finished").contains(taskId))
				return GameServer.Reply.fail("已接受或已结束");
			tasks(r).put(taskId, new int[0]);
			return GameServer.Reply.ok("[]");
		});
		// 703: role name, int task id. The task's rewards (data/task.txt, read as Task's reward
		// table: kind 1 exp "login.exp", 2 copper "login.money", 3 prestige "login.reputation", 4 gold
		// "economy.gold") are kept. Reply the goods that changed (GameItem.updateGoods): none.
		s.on(703, req -> {
			Role r = roleNamed(req.server, req.in.readUTF());
			int taskId = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail(LOGGED_OUT);
			if (tasks(r).remove(taskId) == null)
				return GameServer.Reply.fail("任务已结束");
			list(r, "city.finished").add(taskId);
			for (String[] row : BattleHandlers.table("task.txt", "data"))
				for (String reward : row.length > 10 && row[0].equals(String.valueOf(taskId)) && row[10].contains(",") ? row[10].split("\\|") : new String[0]) {
					String key = new String[] { "", "login.exp", "login.money", "login.reputation", "economy.gold" }[Integer.parseInt(reward.split(",")[0])];
					r.put(key, r.getLong(key, 0) + Long.parseLong(reward.split(",")[1]));
				}
			return GameServer.Reply.ok("[]");
		});
		// 323: key, byte city id.
		s.onRole(323, LOGGED_OUT, (req, r) -> {
			int cityId = req.in.readByte() & 0xff;
			r.put("city.cityId", cityId);
			return GameServer.Reply.ok("[]");
		});
		// 324: key, byte how many. Reply the other logged-in roles in the same city, each
		// [id, name, role type, style, vip, card type, title, pet id] as the scene reads them.
		s.onRole(324, LOGGED_OUT, (req, r) -> {
			int max = req.in.readByte();
			int cityId = r.getInt("city.cityId", 1);
			JSONArray players = new JSONArray();
			for (Session other : req.server.sessions.values()) {
				Role o = other.role;
				if (o == null || o == r || o.getInt("city.cityId", 1) != cityId || players.length() >= max)
					continue;
				players.put(new JSONArray().put(o.id).put(o.name).put(o.getInt("login.sex", 1)).put(0).put(0).put(0).put("").put(0));
			}
			return GameServer.Reply.ok(players.toString());
		});
		// 336: key, short function id (the arena sends its id 19 as one byte); the scene reads no body for it.
		s.onRole(336, LOGGED_OUT, (req, r) -> {
			int functionId = req.in.available() >= 2 ? req.in.readShort() : req.in.readByte();
			List<Integer> opened = list(r, "city.functions");
			if (!opened.contains(functionId))
				opened.add(functionId);
			return GameServer.Reply.ok("[]");
		});
		// 326: key. Once the half hour from the role's stamina start ("city.energyStart", set at
		// sign-in) is over, the role's stamina ("boss.energy") rises 5 and the start moves on a half
		// hour: reply "1" (the scene does the same); before, "0,server time" (the scene waits again).
		s.onRole(326, LOGGED_OUT, (req, r) -> {
			long start = r.getLong("city.energyStart", req.server.now());
			if (req.server.now() + 5000L < start + HALF_HOUR)
				return GameServer.Reply.ok("0," + req.server.now());
			r.put("city.energyStart", start + HALF_HOUR);
			r.put("boss.energy", BossHandlers.energy(r) + 5);
			return GameServer.Reply.ok("1");
		});
		// 328: key. The role's due online reward (onlineDue): before its minutes online, "0,<seconds
		// online>" (the scene counts down again); once they are reached its amount is paid (type 1
		// copper into "login.money", 3 gold into "economy.gold", told by the push 507), the next row
		// is due, counted from now: "1". After the last row, 在线奖励已领完.
		s.onRole(328, LOGGED_OUT, (req, r) -> {
			String[] due = onlineDue(req.server, r);
			if (due == null)
				return GameServer.Reply.fail("在线奖励已领完");
			long seconds = onlineSeconds(req.server, r);
			if (seconds < Long.parseLong(due[1]) * 60L)
				return GameServer.Reply.ok("0," + seconds);
			int amount = Integer.parseInt(due[3]);
			boolean gold = due[2].equals("3");
			if (gold)
				r.put("economy.gold", r.getInt("economy.gold", 0) + amount);
			else
				r.put("login.money", r.getLong("login.money", 0) + amount);
			for (Session ss : SocialHandlers.sessionsOf(req.server, r))
				req.server.push(ss, 507, new JSONArray().put(gold ? 1 : 2).put(amount).toString());
			r.put("city.onlineRow", r.getInt("city.onlineRow", 0) + 1);
			r.put("city.onlineSince", req.server.now());
			return GameServer.Reply.ok("1");
		});
		// 332 daily salary, 352 privilege rebate: key. Each is granted once a day (server day), a
		// second claim fails (332 in the words that the client reads).
		for (int protocol : new int[] { 332, 352 }) {
			final String key = "city.claimed" + protocol;
			s.onRole(protocol, LOGGED_OUT, (req, r) -> {
				long today = req.server.now() / 86400000L;
				if (r.getLong(key, -1L) == today)
					return GameServer.Reply.fail(protocol == 332 ? "你已领取了今日俸禄" : "今日已领取");
				r.put(key, today);
				return GameServer.Reply.ok("[]");
			});
		}
		// 333 start sitting: key. 335 stop: key; reply the experience gained, 1 for each 10 s sat.
		s.onRole(333, LOGGED_OUT, (req, r) -> {
			r.put("city.sitSince", System.currentTimeMillis());
			return GameServer.Reply.ok("[]");
		});
		s.onRole(335, LOGGED_OUT, (req, r) -> {
			long since = r.getLong("city.sitSince", 0L);
			r.data.remove("city.sitSince");
			long exp = since == 0L ? 0L : (System.currentTimeMillis() - since) / 10000L;
			return GameServer.Reply.ok(String.valueOf(exp));
		});
		// 1920 enter, 1921 leave the faction map: key; the scene reads no body.
		for (int protocol : new int[] { 1920, 1921 }) {
			s.onRole(protocol, LOGGED_OUT, (req, r) -> {
				r.put("city.inFactionMap", protocol == 1920);
				return GameServer.Reply.ok("[]");
			});
		}
		// 2104: key, byte 1 to receive system messages, 0 not to.
		s.onRole(2104, LOGGED_OUT, (req, r) -> {
			int type = req.in.readByte();
			r.put("city.systemMessages", type);
			return GameServer.Reply.ok("[]");
		});
		// 347: key, byte type, UTF text.
		s.on(347, req -> {
			Session ss = req.session(req.in.readUTF());
			int type = req.in.readByte();
			String text = req.in.readUTF();
			if (ss == null)
				return GameServer.Reply.fail(LOGGED_OUT);
			@SuppressWarnings("unchecked")
			List<String> feedback = (List<String>) req.server.data.computeIfAbsent("city.feedback", k -> new ArrayList<String>());
			feedback.add(type + ":" + text);
			return GameServer.Reply.ok("[]");
		});
		// 2606: key. Reply the bind status text that the account page shows.
		s.on(2606, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(LOGGED_OUT);
			String bound = ss.account.getString("city.bound", null);
			return GameServer.Reply.ok(bound == null ? "帐号" + ss.account.name + "尚未绑定手机或邮箱" : bound);
		});
	}
}
