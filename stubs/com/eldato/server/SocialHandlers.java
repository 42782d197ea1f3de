package com.eldato.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the social part's protocols. Every request starts with the
 * session key.
 *
 * The forum (com.eldato.bbs, see its BbsApi): 7 the boards, 8 a page of a board's threads, 10 a
 * thread with its replies, 11 a new thread. The boards live in server.data "social.forums": the
 * announcement board (no posting) and a discussion board, each starting with one welcome thread
 * written by the stand-in itself.
 *
 * Friends and flowers (FlowerPhotoScreen, its replies read by NetResponseHandler3): 2202 add the
 * role of an id as a friend, answered with the friend as FriendManager reads it ([id, name,
 * level, sex, online, likeability, avatar, mutual, stars]) and pushed to that role (401 "id,name,level")
 * when online; 2203 delete a friend (pushed to that role as 402 "id,name,level"); a role's sign-in and
 * out and its level risen are pushed to the signed-in roles whose friends hold it (tellFriends); 2206 give a
 * role flowers (the byte picks the offer, 1-based: 1, 9 or 99 flowers, paid as FLOWER_COSTS; pushed to that
 * role as 405 "id,name,offer"); 2208 the weekly flower ranking
 * ([[id, name, flowers, level], ...], most flowers first). A role's friends are its data
 * "social.friends" (role ids), the flowers server.data "social.flowers" (role id to count).
 *
 * Blessings (2204), search (2205), flower records (2207), a player's info (325) and the photo
 * album (340 list, 341 upload, 343 replace, 344 description, 345 delete, 346 share): see
 * registerPhotos. The login data (206) carries the role's album as "photo", and in its player the role's
 * friends as "friend" and the friends it blessed today (2204, once each a day) as "blession" (withFriends).
 *
 * System notices (104) tell each role of the announcements (see register).
 *
 * Mail (MailDialog, read by its SocketMessageListener): the server pushes a mail (852) to the
 * role's sessions when something happens to it (see mail); the client keeps, reads, locks and
 * deletes its mails itself.
 */
final class SocialHandlers {
	static final int PAGE_SIZE = 10;

	/** One thread: its board, author, subject, time (s) and replies (author, message, time). */
	static final class Thread {
		final int tid;
		final int fid;
		final String author;
		final String subject;
		final long dateline;
		final boolean pinned;
		final List<String[]> replies = new ArrayList<String[]>();
		int views;

		Thread(int tid, int fid, String author, String subject, long dateline, boolean pinned) {
			this.tid = tid;
			this.fid = fid;
			this.author = author;
			this.subject = subject;
			this.dateline = dateline;
			this.pinned = pinned;
		}

		long lastPost() {
			return replies.isEmpty() ? dateline : Long.parseLong(replies.get(replies.size() - 1)[2]);
		}
	}

	/** One board and its threads, newest first. */
	static final class Forum {
		final int fid;
		final String name;
		final String manager;
		final List<Thread> threads = new ArrayList<Thread>();

		Forum(int fid, String name, String manager) {
			this.fid = fid;
			this.name = name;
			this.manager = manager;
		}
	}

	static void register(GameServer s) {
		registerFriends(s);
		registerPhotos(s);
		// A role hears of each announcement (a thread of board 1) once, as a system notice (104:
		// [title, text, {"tid", "fid"}], the link opening the thread), when its push socket connects;
		// a role that turned system messages off (2104, CityHandlers' "city.systemMessages" 0) hears none.
		s.onPushConnected(ss -> {
			if (ss.role == null || ss.role.getInt("city.systemMessages", 1) == 0)
				return;
			try {
				List<Long> told = ss.role.data("social.told", new ArrayList<Long>()); // thread ids
				for (Thread t : forum(s, 1).threads) {
					if (!told.contains((long) t.tid) && ss.push(104, new JSONArray().put(t.subject).put(t.replies.get(0)[1])
							.put(new JSONObject().put("tid", t.tid).put("fid", t.fid).toString()).toString()))
						told.add((long) t.tid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// 7: session. {"forums":[{"fid","name","manager"}]}
		s.on(7, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("请先登录");
			JSONArray list = new JSONArray();
			for (Forum f : forums(req.server)) {
				list.put(new JSONObject().put("fid", f.fid).put("name", f.name).put("manager", f.manager));
			}
			return GameServer.Reply.ok(new JSONObject().put("forums", list).toString());
		});
		// 8: session, fid, page (-1 the last). {"page","maxpage","threads":[...]}, pinned first,
		// then by last post.
		s.on(8, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("请先登录");
			Forum forum = forum(req.server, req.in.readInt());
			int page = req.in.readInt();
			if (forum == null)
				return GameServer.Reply.fail("版块不存在");
			List<Thread> sorted = new ArrayList<Thread>(forum.threads);
			sorted.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.lastPost(), a.lastPost()));
			int maxPage = Math.max(1, (sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			if (page < 1 || page > maxPage)
				page = maxPage;
			JSONArray threads = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < sorted.size() && i < page * PAGE_SIZE; i++) {
				Thread t = sorted.get(i);
				String lastPoster = t.replies.isEmpty() ? t.author : t.replies.get(t.replies.size() - 1)[0];
				threads.put(new JSONObject().put("fid", t.fid).put("tid", t.tid)
						.put("subject", URLEncoder.encode(t.subject, StandardCharsets.UTF_8.name()))
						.put("author", t.author).put("dateline", t.dateline).put("lastpost", t.lastPost())
						.put("lastposter", lastPoster).put("views", t.views).put("replies", t.replies.size())
						.put("avatar", "").put("solve", 0).put("displayorder", t.pinned ? 1 : 0));
			}
			return GameServer.Reply.ok(new JSONObject().put("page", page).put("maxpage", maxPage).put("threads", threads).toString());
		});
		// 10: session, fid, tid. {"tid","subject","replies":[{"author","message","dateline"}]}
		s.on(10, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("请先登录");
			Forum forum = forum(req.server, req.in.readInt());
			int tid = req.in.readInt();
			Thread thread = null;
			for (Forum f : forums(req.server)) {
				for (Thread t : f.threads) {
					if (t.tid == tid && (forum == null || forum == f))
						thread = t;
				}
			}
			if (thread == null)
				return GameServer.Reply.fail("帖子不存在");
			thread.views++;
			JSONArray replies = new JSONArray();
			for (String[] r : thread.replies) {
				replies.put(new JSONObject().put("author", r[0]).put("message", r[1]).put("dateline", Long.parseLong(r[2])));
			}
			return GameServer.Reply.ok(new JSONObject().put("tid", thread.tid).put("subject", thread.subject)
					.put("replies", replies).toString());
		});
		// 11: session, fid, subject, message. The new thread's id; its message is its first reply.
		s.on(11, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("请先登录");
			Forum forum = forum(req.server, req.in.readInt());
			String subject = req.in.readUTF().trim();
			String message = req.in.readUTF().trim();
			if (forum == null)
				return GameServer.Reply.fail("版块不存在");
			if (forum.fid == 1)
				return GameServer.Reply.fail("您的权限不够，无法在此版块发帖！");
			if (subject.isEmpty() || message.isEmpty())
				return GameServer.Reply.fail("标题和内容不能为空");
			String author = ss.role != null ? ss.role.name : ss.account.name;
			long now = System.currentTimeMillis() / 1000;
			Thread t = new Thread((int) req.server.nextId(), forum.fid, author, subject, now, false);
			t.replies.add(new String[] {author, message, String.valueOf(now)});
			forum.threads.add(0, t);
			GameServer.log("forum: " + author + " posted \"" + subject + "\" in " + forum.name);
			return GameServer.Reply.ok(String.valueOf(t.tid));
		});
	}

	static final int[] FLOWER_OFFERS = {1, 9, 99};
	/** What each offer costs, as /data/friend.txt's conf lists it: the first in copper, the others in gold. */
	static final int[] FLOWER_COSTS = {1000, 10, 100};

	/** Mails the role: push 852 {"id", "title", "content"} to each of its sessions. */
	static void mail(GameServer server, Role role, String title, String content) throws Exception {
		String body = new JSONObject().put("id", server.nextId()).put("title", title).put("content", content).toString();
		for (Session ss : sessionsOf(server, role))
			server.push(ss, 852, body);
	}

	/** The role of an id among all accounts, or null. */
	static Role role(GameServer server, long id) {
		synchronized (server) {
			for (Account a : server.accounts.values()) {
				Role r = a.role(id);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	static List<Long> friends(Role role) {
		return role.data("social.friends", new ArrayList<Long>());
	}

	/** Pushes act to the signed-in roles whose friends hold the role (501 and 502 its sign-in and out, 504 its level risen). */
	static void tellFriends(GameServer server, Role role, int act, String text) {
		List<Session> list = new ArrayList<Session>();
		synchronized (server) {
			for (Session ss : server.sessions.values())
				if (ss.role != null && ss.role != role && friends(ss.role).contains(role.id))
					list.add(ss);
		}
		for (Session ss : list)
			server.push(ss, act, text);
	}

	static boolean online(GameServer server, Role role) {
		synchronized (server) {
			for (Session ss : server.sessions.values())
				if (ss.role == role)
					return true;
		}
		return false;
	}

	/**
	 * The week's flowers. The week turns at Monday 00:00 UTC on the server's clock; the first request
	 * after it (GameServer.onClock), whichever it is, pays the week that ended: each ranked role told its place (406) and paid the
	 * reputation of /data/friend.txt's "floweraward:" row for it, as the client reads it (the last
	 * row's for every place from it on), into login.reputation; the new week starts without flowers.
	 */
	@SuppressWarnings("unchecked")
	static java.util.Map<Long, Integer> flowers(GameServer server) {
		synchronized (server) {
			java.util.Map<Long, Integer> map = (java.util.Map<Long, Integer>) server.data.computeIfAbsent("social.flowers", k -> new java.util.HashMap<Long, Integer>());
			long week = (server.now() / 86400000L + 3) / 7;
			if (week != (Long) server.data.getOrDefault("social.flowers.week", week)) {
				List<java.util.Map.Entry<Long, Integer>> entries = new ArrayList<java.util.Map.Entry<Long, Integer>>(map.entrySet());
				entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
				List<String[]> awards = BattleHandlers.table("friend.txt", "floweraward", "end");
				for (int i = 0; i < entries.size(); i++) {
					Role r = role(server, entries.get(i).getKey());
					int award = 0;
					for (int j = 0; j < awards.size(); j++)
						if (j < awards.size() - 1 ? i + 1 == Integer.parseInt(awards.get(j)[0]) : i + 1 >= Integer.parseInt(awards.get(j)[0]))
							award = Integer.parseInt(awards.get(j)[1]);
					if (r == null)
						continue;
					r.put("login.reputation", r.getLong("login.reputation", 0) + award);
					for (Session ss : sessionsOf(server, r))
						server.push(ss, 406, String.valueOf(i + 1));
				}
				map.clear();
			}
			server.data.put("social.flowers.week", week);
			return map;
		}
	}

	static void registerFriends(GameServer s) {
		s.onClock(SocialHandlers::flowers);
		// 2202: session, role id. The friend, as FriendManager reads it.
		s.onRole(2202, (req, self) -> {
			long id = req.in.readInt();
			Role target = role(req.server, id);
			if (target == null || target == self)
				return GameServer.Reply.fail("找不到该玩家");
			if (friends(self).contains(id))
				return GameServer.Reply.fail("对方已经是您的好友了");
			friends(self).add(id);
			boolean mutual = friends(target).contains(self.id);
			// the new friend, when online, hears of it (401: id, name, level)
			for (Session other : sessionsOf(req.server, target))
				req.server.push(other, 401, self.id + "," + self.name + "," + self.getInt("login.level", 1));
			return GameServer.Reply.ok(new JSONArray().put(target.id).put(target.name).put(target.getInt("login.level", 1))
					.put(target.getInt("login.sex", 1)).put(online(req.server, target) ? 1 : 0).put(0).put(0)
					.put(mutual ? 1 : 0).put(0).toString());
		});
		// 2203: session, role id.
		s.onRole(2203, (req, self) -> {
			long id = req.in.readInt();
			if (!friends(self).remove(Long.valueOf(id)))
				return GameServer.Reply.fail("不是您的好友！");
			// the friend removed, when online, hears of it (402: id, name, level)
			for (Session other : sessionsOf(req.server, role(req.server, id)))
				req.server.push(other, 402, self.id + "," + self.name + "," + self.getInt("login.level", 1));
			return GameServer.Reply.ok("[]");
		});
		// 2206: session, role id, offer (byte, 1-based: the row of the flower table).
		s.onRole(2206, (req, self) -> {
			long id = req.in.readInt();
			int offer = req.in.readByte() - 1;
			if (role(req.server, id) == null)
				return GameServer.Reply.fail("找不到该玩家");
			if (offer < 0 || offer >= FLOWER_OFFERS.length)
				return GameServer.Reply.fail("送花数量不对");
			int cost = FLOWER_COSTS[offer];
			if (offer == 0 ? self.getLong("login.money", 0) < cost : !EconomyHandlers.spend(self, cost))
				return GameServer.Reply.fail(offer == 0 ? "铜钱不足" : "金锭不足");
			if (offer == 0)
				self.put("login.money", self.getLong("login.money", 0) - cost);
			self.put("login.reputation", self.getLong("login.reputation", 0) + FLOWER_OFFERS[offer]); // the giver's reputation, as the client adds it
			java.util.Map<Long, Integer> map = flowers(req.server);
			synchronized (req.server) {
				map.put(id, map.getOrDefault(id, 0) + FLOWER_OFFERS[offer]);
			}
			List<Object[]> log = flowerLog(role(req.server, id));
			log.add(new Object[] {self.name, offer + 1});
			while (log.size() > 10)
				log.remove(0);
			// the role given them, when online, hears of it (405: giver's id, name, offer 1-based)
			for (Session other : sessionsOf(req.server, role(req.server, id)))
				req.server.push(other, 405, self.id + "," + self.name + "," + (offer + 1));
			return GameServer.Reply.ok("[]");
		});
		// 2208: session. [[id, name, flowers, level], ...]
		s.on(2208, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("请先登录");
			List<java.util.Map.Entry<Long, Integer>> entries;
			synchronized (req.server) {
				entries = new ArrayList<java.util.Map.Entry<Long, Integer>>(flowers(req.server).entrySet());
			}
			entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
			JSONArray ranks = new JSONArray();
			for (java.util.Map.Entry<Long, Integer> e : entries) {
				Role r = role(req.server, e.getKey());
				if (r != null)
					ranks.put(new JSONArray().put(r.id).put(r.name).put(e.getValue()).put(r.getInt("login.level", 1)));
			}
			return GameServer.Reply.ok(ranks.toString());
		});
	}

	/**
	 * Blessings, player search, flower records, a player's info and the photo album. A role's photos
	 * are its data "social.photos" ({photo id, description}, in album order; the client names photo
	 * n "n.jpg" and its thumbnail "ns.jpg" and downloads both from …/cache/photo/ROLE/), the
	 * flowers it was given its data "social.flowerlog" ({giver's name, offer 1-based}, last 10).
	 */
	static void registerPhotos(GameServer s) {
		// 2204: session, friend's role id. The blessed friend, when online, gets push 404 (the
		// blesser's id); the blesser gets a blessing's prestige (/data/friend.txt's confinfor
		// "reputation"), as the client credits it.
		s.onRole(2204, (req, self) -> {
			long id = req.in.readInt();
			if (!friends(self).contains(id))
				return GameServer.Reply.fail("不是您的好友！");
			if (blessed(req.server, self).contains(id))
				return GameServer.Reply.fail("已祝福过该玩家了！");
			blessed(req.server, self).add(id);
			for (String[] line : BattleHandlers.table("friend.txt", "confinfor", "end"))
				if (line[0].startsWith("reputation:"))
					self.put("login.reputation", self.getLong("login.reputation", 0) + Long.parseLong(line[0].substring(11).trim()));
			Role target = role(req.server, id);
			for (Session other : sessionsOf(req.server, target))
				req.server.push(other, 404, String.valueOf(self.id));
			return GameServer.Reply.ok("[]");
		});
		// 2205: session, name. {"player": {…}} of the role of that name.
		s.onRole(2205, (req, self) -> {
			String name = req.in.readUTF();
			Role target = null;
			synchronized (req.server) {
				for (Account a : req.server.accounts.values())
					for (Role r : a.roles)
						if (r.name.equals(name) && r != self)
							target = r;
			}
			if (target == null)
				return GameServer.Reply.fail("找不到该玩家");
			return GameServer.Reply.ok(new JSONObject().put("player", player(req.server, target)).toString());
		});
		// 2207: session. The flowers given to this role: [[0, giver, offer], …].
		s.onRole(2207, (req, self) -> {
			JSONArray records = new JSONArray();
			for (Object[] r : flowerLog(self))
				records.put(new JSONArray().put(0).put(r[0]).put(r[1]));
			return GameServer.Reply.ok(records.toString());
		});
		// 325: session, role id. {"player": {…, "vip", "totalflower"}, "photo": [[id, description], …]}
		s.onRole(325, (req, self) -> {
			long id = req.in.readInt();
			Role target = role(req.server, id);
			if (target == null)
				return GameServer.Reply.fail("找不到该玩家");
			return GameServer.Reply.ok(withPhotos(target, new JSONObject().put("player", player(req.server, target))).toString());
		});
		// 340: session, role id. That role's album: [[ids…], [descriptions…]].
		s.onRole(340, (req, self) -> {
			long id = req.in.readInt();
			Role target = role(req.server, id);
			if (target == null)
				return GameServer.Reply.fail("找不到该玩家");
			JSONArray ids = new JSONArray();
			JSONArray descs = new JSONArray();
			for (Object[] p : photos(target)) {
				ids.put(p[0]);
				descs.put(p[1]);
			}
			return GameServer.Reply.ok(new JSONArray().put(ids).put(descs).toString());
		});
		// 341: session, length, the photo's bytes, description. The new photo's id.
		s.onRole(341, (req, self) -> {
			byte[] bytes = new byte[req.in.readInt()];
			req.in.readFully(bytes);
			String desc = req.in.readUTF();
			if (photos(self).size() >= ALBUM_SIZE)
				return GameServer.Reply.fail("相册已满");
			long photoId = putPhoto(req.server, self, bytes);
			photos(self).add(new Object[] {photoId, desc});
			return GameServer.Reply.ok(String.valueOf(photoId));
		});
		// 343: session, album index (byte), length, the new bytes. The photo's new id.
		s.onRole(343, (req, self) -> {
			int index = req.in.readByte();
			byte[] bytes = new byte[req.in.readInt()];
			req.in.readFully(bytes);
			if (index < 0 || index >= photos(self).size())
				return GameServer.Reply.fail("该照片不存在");
			long photoId = putPhoto(req.server, self, bytes);
			photos(self).get(index)[0] = photoId;
			return GameServer.Reply.ok(String.valueOf(photoId));
		});
		// 344: session, album index (byte), description.
		s.onRole(344, (req, self) -> {
			int index = req.in.readByte();
			String desc = req.in.readUTF();
			if (index < 0 || index >= photos(self).size())
				return GameServer.Reply.fail("该照片不存在");
			photos(self).get(index)[1] = desc;
			return GameServer.Reply.ok("[]");
		});
		// 345: session, album index (byte).
		s.onRole(345, (req, self) -> {
			int index = req.in.readByte();
			if (index < 0 || index >= photos(self).size())
				return GameServer.Reply.fail("该照片不存在");
			photos(self).remove(index);
			return GameServer.Reply.ok("[]");
		});
		// 346: session, album index (byte). The photo is shown to the world (the client pays).
		s.onRole(346, (req, self) -> {
			int index = req.in.readByte();
			if (index < 0 || index >= photos(self).size())
				return GameServer.Reply.fail("该照片不存在");
			return GameServer.Reply.ok("[]");
		});
	}

	static final int ALBUM_SIZE = 4;

	/** The role as a player's info reads it (the login data's fields, VIP and flowers). */
	static JSONObject player(GameServer server, Role role) throws Exception {
		Integer flowers;
		synchronized (server) {
			flowers = flowers(server).get(role.id);
		}
		return new JSONObject().put("id", String.valueOf(role.id)).put("name", role.name)
				.put("sex", role.getInt("login.sex", 1)).put("lv", role.getInt("login.level", 1)).put("vip", 0)
				.put("totalflower", flowers == null ? 0 : flowers.intValue());
	}

	/** The friends the role blessed on the server's day (2204), kept under "social.blessed"; none at first on each day. */
	static List<Long> blessed(GameServer server, Role role) {
		long day = server.now() / 86400000L;
		if (role.getLong("social.blessed.day", -1L) != day) {
			role.put("social.blessed.day", day);
			role.data.put("social.blessed", new ArrayList<Long>());
		}
		return role.data("social.blessed", new ArrayList<Long>());
	}

	/** The role's friends in its login data's player as "friend" (rows as FriendManager reads them) and the friends it blessed today as "blession". */
	static void withFriends(GameServer server, Role role, JSONObject player) throws Exception {
		JSONArray rows = new JSONArray();
		for (long id : friends(role)) {
			Role target = role(server, id);
			if (target != null)
				rows.put(new JSONArray().put(target.id).put(target.name).put(target.getInt("login.level", 1)).put(target.getInt("login.sex", 1))
						.put(online(server, target) ? 1 : 0).put(0).put(0).put(friends(target).contains(role.id) ? 1 : 0).put(0));
		}
		player.put("friend", rows).put("blession", new JSONArray(blessed(server, role)));
	}

	/** root with the role's album as "photo" ([[id, description], …]), as the login data and 325 carry it. */
	static JSONObject withPhotos(Role role, JSONObject root) throws Exception {
		JSONArray list = new JSONArray();
		for (Object[] p : photos(role))
			list.put(new JSONArray().put(p[0]).put(p[1]));
		return list.length() == 0 ? root : root.put("photo", list);
	}

	/** Keeps the bytes as the photo and as its thumbnail; returns the new photo id. */
	static long putPhoto(GameServer server, Role role, byte[] bytes) {
		long photoId = server.nextId();
		server.putFile("cache/photo/" + role.id + "/" + photoId + ".jpg", bytes);
		server.putFile("cache/photo/" + role.id + "/" + photoId + "s.jpg", bytes);
		return photoId;
	}

	static List<Object[]> photos(Role role) {
		return role.data("social.photos", new ArrayList<Object[]>());
	}

	static List<Object[]> flowerLog(Role role) {
		return role.data("social.flowerlog", new ArrayList<Object[]>());
	}

	static List<Session> sessionsOf(GameServer server, Role role) {
		List<Session> list = new ArrayList<Session>();
		synchronized (server) {
			for (Session ss : server.sessions.values())
				if (ss.role == role && role != null)
					list.add(ss);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	static List<Forum> forums(GameServer server) {
		synchronized (server) {
			List<Forum> list = (List<Forum>) server.data.get("social.forums");
			if (list == null) {
				list = new ArrayList<Forum>();
				long now = System.currentTimeMillis() / 1000;
				Forum news = new Forum(1, "官网公告", "GM");
				Thread welcome = new Thread((int) server.nextId(), 1, "GM", "欢迎来到论坛", now, true);
				welcome.replies.add(new String[] {"GM", "论坛开放了，欢迎大家交流。", String.valueOf(now)});
				news.threads.add(welcome);
				Forum talk = new Forum(2, "综合讨论", "GM");
				Thread rules = new Thread((int) server.nextId(), 2, "GM", "发帖须知", now, true);
				rules.replies.add(new String[] {"GM", "请文明发言。", String.valueOf(now)});
				talk.threads.add(rules);
				list.add(news);
				list.add(talk);
				server.data.put("social.forums", list);
			}
			return list;
		}
	}

	static Forum forum(GameServer server, int fid) {
		for (Forum f : forums(server)) {
			if (f.fid == fid)
				return f;
		}
		return null;
	}
}
