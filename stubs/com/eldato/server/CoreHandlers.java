package com.eldato.server;

/**
 * Stand-in server (see GameServer): the core's own protocols. 353 is the heartbeat that
 * HeartbeatRunnable sends every 30 s once the push socket is up (the socket itself, with the
 * session id first and act 0 in reply, is served by GameServer). 327 the daily reset and 105 the
 * server's time answer with the server's clock; the day turns at nextResetDate (the role's login
 * data gives it as "resetdate").
 */
final class CoreHandlers {

	static void register(GameServer s) {
		// 353: session key (UTF), then the last push sequence the client accepted (byte). The
		// server keeps that sequence on the session; an unknown key is told it is not logged in.
		// HeartbeatListener only logs the reply.
		s.on(353, req -> {
			String key = req.in.readUTF();
			byte accepted = req.in.readByte();
			Session session = req.session(key);
			if (session == null)
				return GameServer.Reply.fail("尚未登录帐号");
			synchronized (req.server) {
				session.put("core.acceptedPush", (int) accepted);
				session.put("core.heartbeatTime", System.currentTimeMillis());
			}
			return GameServer.Reply.ok("[]");
		});
		// 327 the daily reset (CityScene.sendResetData): session key. The reply is "flag,time" as
		// NumberUtil reads it: flag 1 when the server day changed since the role's last reset (the
		// client then resets its daily counters), 0 when it did not (the client only takes the
		// server time), time the server's time in ms either way.
		s.onRole(327, "尚未登录帐号", (req, r) -> {
			long now = req.server.now();
			long today = now / 86400000L;
			// The role's day is the one it took at login or at its last reset.
			boolean rolled = r.getLong("core.resetDay", today) != today;
			r.put("core.resetDay", today);
			return GameServer.Reply.ok((rolled ? "1" : "0") + "," + now);
		});
		// 105 the server's time (MainActivity.onResume in the game): session key. The reply is the
		// time in ms, as ServerTimeListener reads it.
		s.on(105, req -> {
			req.in.readUTF();
			return GameServer.Reply.ok(String.valueOf(req.server.now()));
		});
	}

	/** When the server's day turns next (ms): the daily reset's time, as 327 counts days. */
	static long nextResetDate(long now) {
		return (now / 86400000L + 1) * 86400000L;
	}
}
