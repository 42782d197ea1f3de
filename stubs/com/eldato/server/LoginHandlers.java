package com.eldato.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the login screen's protocols, answered in the form that the
 * client's HttpResultHandler parses.
 *
 * 141 register, 142 login, 143 quick register, 144/145 find password (phone, e-mail), 122 system
 * notices, 201 activation, 202 account logout, 203 server list, 204 random names, 205 role
 * creation, 206 role login, 339 role logout. The accounts that register and quick register create
 * stay in server.accounts, so a later login finds them; a role that 205 creates belongs to its
 * account and server (Role.data "login.serverId", "login.sex"), and 206 makes it the session's
 * role (its copper from Role.data "login.money", none for a new role). After a login the session key is the client's user id, sent first in later requests.
 *
 * Servers (203): one row per entry of server.data "login.servers" (id, name, state 0 open / 1
 * maintenance, badge 0/1, note); with none set, one open server, id 1. Every row leads back to this
 * stand-in: [5] storeAddress(), [6] host(), [7] pushPort(), [8] host:port/ (where the client
 * downloads photos and voice clips, …/cache/…), [9] the id. Notices
 * (122) come from server.data "login.notices" (a list of JSONArray [id, title, content, publish,
 * expire]); activation codes (201) from server.data "login.codes" (a list of strings). A newer
 * client release (publishRelease) is what StartHandlers' version check (101) offers.
 */
public final class LoginHandlers {

	static final String ACCOUNTS_NAME_RULE = "[0-9a-zA-Z]{4,14}";

	private LoginHandlers() {
	}

	static void register(GameServer s) {
		// 141: account, password, channel.
		s.on(141, req -> {
			String name = req.in.readUTF();
			String pass = req.in.readUTF();
			req.in.readUTF();
			synchronized (req.server) {
				if (!name.matches(ACCOUNTS_NAME_RULE))
					return GameServer.Reply.fail("帐号须为4到14位字母或数字");
				if (pass.length() < 6 || pass.length() > 16)
					return GameServer.Reply.fail("密码须为6到16位");
				if (req.server.accounts.containsKey(name))
					return GameServer.Reply.fail("帐号已存在");
				Account a = new Account(req.server.nextId(), name, pass);
				a.put("login.activated", Boolean.TRUE);
				req.server.accounts.put(name, a);
			}
			GameServer.log("register: " + name);
			return GameServer.Reply.ok("[]");
		});
		// 142: account, password, device info (JSON), channel, sub-channel, extra (the SDK sign-in, if any).
		// Reply: [user id, activated 1/0, new user "1"/"0", low memory 0, [id card, phone, e-mail], whitelist "0"].
		s.on(142, req -> {
			String name = req.in.readUTF();
			String pass = req.in.readUTF();
			req.in.readUTF();
			req.in.readUTF();
			req.in.readUTF();
			JSONObject sdk = sdkLogin(req.in.readUTF());
			Account a;
			Session ss;
			boolean isNew;
			synchronized (req.server) {
				a = req.server.accounts.get(name);
				if (sdk != null) {
					// signed in through the channel's SDK: its uid is the account, made on first use
					if (!name.equals(sdk.optString("uid")) || sdk.optString("sessionid").isEmpty())
						return GameServer.Reply.fail("渠道登录验证失败");
					if (a == null) {
						a = new Account(req.server.nextId(), name, "");
						a.put("login.activated", Boolean.TRUE);
						a.put("login.sdk", Boolean.TRUE);
						req.server.accounts.put(name, a);
					}
				} else if (a == null) {
					return GameServer.Reply.fail("帐号不存在");
				} else if (Boolean.TRUE.equals(a.data.get("login.sdk")) || !a.password.equals(pass)) {
					return GameServer.Reply.fail("密码错误");
				}
				isNew = a.getInt("login.logins", 0) == 0;
				a.put("login.logins", a.getInt("login.logins", 0) + 1);
				ss = req.server.newSession(a);
			}
			JSONArray bound = new JSONArray().put("").put("").put("");
			JSONArray reply = new JSONArray().put(ss.key).put(Boolean.TRUE.equals(a.data.get("login.activated")) ? 1 : 0)
					.put(isNew ? "1" : "0").put(0).put(bound).put("0");
			return GameServer.Reply.ok(reply.toString());
		});
		// 143: device info, channel, sub-channel. Reply: the new account's name (its password too).
		s.on(143, req -> {
			String name;
			synchronized (req.server) {
				do {
					name = "g" + req.server.nextId();
				} while (req.server.accounts.containsKey(name));
				Account a = new Account(req.server.nextId(), name, name);
				a.put("login.activated", Boolean.TRUE);
				req.server.accounts.put(name, a);
			}
			GameServer.log("quick register: " + name);
			return GameServer.Reply.ok(name);
		});
		// 144 / 145: account, phone number or text. The password goes out by SMS or e-mail.
		GameServer.Handler find = req -> {
			String name = req.in.readUTF();
			synchronized (req.server) {
				if (!req.server.accounts.containsKey(name))
					return GameServer.Reply.fail("帐号不存在");
			}
			return GameServer.Reply.ok("[]");
		};
		s.on(144, find);
		s.on(145, find);
		// 122: time of the last notices the client has. Reply: [[notice…], server time].
		s.on(122, req -> {
			long since = req.in.readLong();
			JSONArray list = new JSONArray();
			synchronized (req.server) {
				for (Object o : listOf(req.server, "login.notices")) {
					JSONArray n = (JSONArray) o;
					if (n.optLong(3) > since)
						list.put(n);
				}
			}
			return GameServer.Reply.ok(new JSONArray().put(list).put(System.currentTimeMillis()).toString());
		});
		// 201: user id, activation code.
		s.on(201, req -> {
			Session ss = req.session(req.in.readUTF());
			String code = req.in.readUTF();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			synchronized (req.server) {
				List<Object> codes = listOf(req.server, "login.codes");
				if (!codes.remove(code))
					return GameServer.Reply.fail("激活码无效");
				ss.account.put("login.activated", Boolean.TRUE);
			}
			return GameServer.Reply.ok("[]");
		});
		// 202: user id. The session ends.
		s.on(202, req -> {
			String key = req.in.readUTF();
			synchronized (req.server) {
				Session ss = req.server.sessions.remove(key);
				if (ss != null)
					ss.closePush();
				if (ss != null && ss.role != null && !SocialHandlers.online(req.server, ss.role))
					SocialHandlers.tellFriends(req.server, ss.role, 502, String.valueOf(ss.role.id)); // its friends see it signed out
			}
			return GameServer.Reply.ok("[]");
		});
		// 203: user id. Reply: [[row…], [ids of the servers the account has roles on]].
		s.on(203, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			JSONArray rows = new JSONArray();
			JSONArray played = new JSONArray();
			synchronized (req.server) {
				for (JSONArray info : servers(req.server)) {
					String id = info.optString(0);
					rows.put(new JSONArray().put(id).put(info.optString(1)).put(info.optString(2, "0"))
							.put(info.optString(3, "0")).put(info.optString(4, "")).put(req.server.storeAddress())
							.put(req.server.host()).put(String.valueOf(req.server.pushPort()))
							.put(req.server.host() + ":" + req.server.httpPort() + "/").put(id));
				}
				for (Role r : ss.account.roles)
					played.put(r.getInt("login.serverId", 0));
			}
			return GameServer.Reply.ok(new JSONArray().put(rows).put(played).toString());
		});
		// 204: user id, server id, count. Reply: [[men's names…], [women's names…]], none taken yet.
		s.on(204, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("尚未登录帐号");
			req.in.readInt();
			int count = req.in.readByte();
			JSONArray men = new JSONArray();
			JSONArray women = new JSONArray();
			synchronized (req.server) {
				for (int i = 0; i < count; i++) {
					addFreeName(req.server, men, MEN[i % MEN.length] + NAMES[(i / MEN.length) % NAMES.length]);
					addFreeName(req.server, women, WOMEN[i % WOMEN.length] + NAMES[(i / WOMEN.length) % NAMES.length]);
				}
			}
			return GameServer.Reply.ok(new JSONArray().put(men).put(women).toString());
		});
		// 205: user id, server id, role name, sex (1 man, 2 woman).
		s.on(205, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int serverId = req.in.readInt();
			String name = req.in.readUTF();
			int sex = req.in.readByte();
			synchronized (req.server) {
				if (name.trim().isEmpty() || name.length() > 10)
					return GameServer.Reply.fail("角色名须为1到10个字");
				if (sex != 1 && sex != 2)
					return GameServer.Reply.fail("请选择角色");
				if (roleOn(ss.account, serverId) != null)
					return GameServer.Reply.fail("该服务器已有角色");
				if (nameTaken(req.server, name))
					return GameServer.Reply.fail("角色名已存在");
				Role r = new Role(req.server.nextId(), name);
				r.put("login.serverId", serverId);
				r.put("login.sex", sex);
				r.put("login.level", 1);
				ss.account.roles.add(r);
			}
			GameServer.log("role created: " + name + " on server " + serverId);
			return GameServer.Reply.ok("[]");
		});
		// 206: user id, server id. Reply: the role's login data ({"player": {…, "servertime"}}).
		s.on(206, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int serverId = req.in.readInt();
			Role r;
			int level;
			synchronized (req.server) {
				for (JSONArray info : servers(req.server))
					if (info.optInt(0) == serverId && "1".equals(info.optString(2, "0")))
						return GameServer.Reply.fail("服务器维护中");
				r = roleOn(ss.account, serverId);
				if (r == null)
					return GameServer.Reply.fail("尚未创建角色");
				ss.role = r;
				r.put("core.resetDay", req.server.now() / 86400000L); // the day whose data the role takes (CoreHandlers 327)
				level = r.getInt("login.level", 1);
				levelUp(r);
			}
			RolesHandlers.settleEscorts(req.server); // an escort whose time is over pays before the role's copper is read
			// its friends signed in see it sign in (501) and its level risen (504)
			SocialHandlers.tellFriends(req.server, r, 501, String.valueOf(r.id));
			if (r.getInt("login.level", 1) > level)
				SocialHandlers.tellFriends(req.server, r, 504, r.id + "," + r.getInt("login.level", 1));
			JSONObject player = new JSONObject().put("id", String.valueOf(r.id)).put("name", r.name)
					.put("sex", r.getInt("login.sex", 1)).put("level", r.getInt("login.level", 1))
					.put("serverid", serverId).put("servertime", req.server.now()).put("resetdate", CoreHandlers.nextResetDate(req.server.now()))
					.put("citynum", r.getInt("city.cityId", 1)).put("money", r.getLong("login.money", 0))
					.put("openfunc", new JSONArray(r.data("city.functions", new ArrayList<Integer>()))); // the functions opened through 336 (CityHandlers)
			// what the role earned (tasks, copies, sweeps…), where GameData and AttributeNames read it
			player.put("exp", r.getLong("login.exp", 0)).put("see", r.getLong("login.see", 0))
					.put("reputation", r.getLong("login.reputation", 0)).put("soul", r.getLong("login.soul", 0));
			int[] seeds = MinigamesHandlers.garden(r).qualities; // the herb garden's seed qualities (1801)
			player.put("cropqua1", seeds[0]).put("cropqua2", seeds[1]).put("cropqua3", seeds[2]).put("cropqua4", seeds[3]);
			player.put("getsalary", r.getLong("city.claimed332", -1L) == req.server.now() / 86400000L ? 1 : 0); // today's salary taken (CityHandlers 332)
			ItemsHandlers.withBagZones(ss, player);
			EconomyHandlers.withEconomy(r, player);
			player.put("energy", BossHandlers.energy(r))
					.put("energystarttime", CityHandlers.energyStart(req.server, r)); // the half hour of stamina regrowth starts at sign-in
			CityHandlers.withOnlineAward(req.server, r, player); // the due online reward, its time online counted from sign-in
			PvpHandlers.withArena(req.server, r, player);
			player.put("logindays", EconomyHandlers.signInDay(req.server, r)); // the role's day of the seven-day sign-in round
			SocialHandlers.withFriends(req.server, r, player);
			// The role's faction (FactionHandlers) rides in the login data, as GameData reads it.
			return GameServer.Reply.ok(EconomyHandlers.withExchange(req.server, r, EconomyHandlers.withGifts(req.server, r, SocialHandlers.withPhotos(r, RolesHandlers.withEscort(req.server, r, RolesHandlers.withPartners(r, FactionHandlers.withFaction(req.server, r, new JSONObject().put("player", player)
					.put("mosaicitem", new JSONArray().put(1).put(r.getInt("tower.seal.stones", 0))))))))).toString()); // the soul stones (TowerHandlers 2611)
		});
		// 339: user id. The role leaves the server; the account stays signed in.
		s.on(339, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			Role r;
			synchronized (req.server) {
				r = ss.role;
				ss.role = null;
			}
			if (r != null && !SocialHandlers.online(req.server, r))
				SocialHandlers.tellFriends(req.server, r, 502, String.valueOf(r.id)); // its friends see it signed out
			return GameServer.Reply.ok("[]");
		});
	}

	/**
	 * Publishes a newer release of the client: 101 then offers it to any other version, as the
	 * client's update check reads it. With a patch (bsdiff from the installed package) the update
	 * is the patch (type 2), else the whole package (type 1); both are served at fileUrl(name).
	 */
	public static void publishRelease(GameServer server, String version, boolean mustUpdate, String apkName, byte[] apk,
			String patchName, byte[] patch) throws Exception {
		JSONObject r = new JSONObject().put("ver", version).put("mustupdate", mustUpdate ? 1 : 0)
				.put("apkfilename", apkName).put("apkfilesize", apk.length).put("downpath", server.fileUrl(apkName));
		server.putFile(apkName, apk);
		if (patch != null) {
			r.put("updatetype", 2).put("patchfilename", patchName).put("patchfilesize", patch.length)
					.put("patchdownpath", server.fileUrl(patchName));
			server.putFile(patchName, patch);
		} else {
			r.put("updatetype", 1);
		}
		synchronized (server) {
			server.data.put("login.release", r);
		}
	}

	/**
	 * Raises the role's level ("login.level") by the exp it earned ("login.exp") as the client's
	 * AttributeNames.upgrade does by the game's own table (/data/partners.txt, lvupexp): each level
	 * takes its row's exp from what is held; at a level without a row the exp held is dropped.
	 */
	static void levelUp(Role r) {
		List<String[]> rows = BattleHandlers.table("partners.txt", "lvupexp", "end");
		while (r.getLong("login.exp", 0) > 0) {
			long need = 0;
			for (String[] row : rows)
				if (row.length > 1 && row[0].equals(String.valueOf(r.getInt("login.level", 1))))
					need = Long.parseLong(row[1]);
			if (need <= 0)
				r.put("login.exp", 0L);
			else if (r.getLong("login.exp", 0) < need)
				return;
			else {
				r.put("login.exp", r.getLong("login.exp", 0) - need);
				r.put("login.level", r.getInt("login.level", 1) + 1);
			}
		}
	}

	/** The SDK sign-in that the client sends as the extra ({"username", "uid", "sessionid"}), or null. */
	static JSONObject sdkLogin(String extra) {
		try {
			JSONObject o = new JSONObject(extra);
			return o.has("uid") && o.has("sessionid") ? o : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static final String[] MEN = { "李", "王", "张", "赵", "陈" };
	private static final String[] WOMEN = { "林", "苏", "叶", "沈", "柳" };
	private static final String[] NAMES = { "逍遥", "青云", "长风", "若水", "星河", "流光", "凌霄", "惊鸿", "无尘", "紫烟" };

	@SuppressWarnings("unchecked")
	static List<Object> listOf(GameServer server, String key) {
		return (List<Object>) server.data.computeIfAbsent(key, k -> new ArrayList<Object>());
	}

	/** The servers' infos [id, name, state, badge, note]; one open server (id 1) by default. */
	static List<JSONArray> servers(GameServer server) {
		List<JSONArray> out = new ArrayList<JSONArray>();
		for (Object o : listOf(server, "login.servers"))
			out.add((JSONArray) o);
		if (out.isEmpty())
			out.add(new JSONArray().put("1").put("仙魔一区").put("0").put("0").put("新服开启"));
		return out;
	}

	static Role roleOn(Account a, int serverId) {
		for (Role r : a.roles)
			if (r.getInt("login.serverId", 0) == serverId)
				return r;
		return null;
	}

	static boolean nameTaken(GameServer server, String name) {
		for (Account a : server.accounts.values())
			for (Role r : a.roles)
				if (r.name.equals(name))
					return true;
		return false;
	}

	private static void addFreeName(GameServer server, JSONArray names, String name) {
		if (!nameTaken(server, name))
			names.put(name);
	}
}
