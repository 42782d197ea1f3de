package com.eldato.server;

/**
 * Stand-in server (see GameServer): the protocols the logo and the login screen send first —
 * 101 program version check, 102 resource version check, 104 user open, 146 skip maintenance.
 * The client is up to date unless a newer release was published (LoginHandlers.publishRelease:
 * server.data "login.release"); no resource to download.
 */
final class StartHandlers {

	static void register(GameServer s) {
		// 101: version name, channel, package name, boolean, boolean (large package), IMEI, MAC.
		// "[]" = the program is the latest version.
		s.on(101, req -> {
			String version = req.in.readUTF();
			String channel = req.in.readUTF();
			req.in.readUTF();
			GameServer.log("version check: version " + version + ", channel " + channel);
			Object release = req.server.data.get("login.release");
			if (release != null && !version.equals(((org.json.JSONObject) release).optString("ver")))
				return GameServer.Reply.ok(release.toString());
			return GameServer.Reply.ok("[]");
		});
		// 102: resource version, channel. "[]" = the resources are the latest.
		s.on(102, req -> {
			String resVersion = req.in.readUTF();
			req.in.readUTF();
			GameServer.log("resource check: version " + resVersion);
			return GameServer.Reply.ok("[]");
		});
		// 104: channel, MAC, IMEI, byte — the device opened the game; counted in server.data.
		s.on(104, req -> {
			req.in.readUTF();
			req.in.readUTF();
			req.in.readUTF();
			synchronized (req.server) {
				req.server.data.merge("start.opens", 1, (n, one) -> (Integer) n + 1);
			}
			return GameServer.Reply.ok("[]");
		});
		// 146: skip maintenance (no payload).
		s.on(146, req -> GameServer.Reply.ok("[]"));
	}
}
