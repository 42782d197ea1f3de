package com.eldato.server;

/**
 * Stand-in server (see GameServer): the faction protocols. The activity panel (2307 the faction's
 * detail, 2451 sign up for the faction war, 2303 start a team battle, 2304 start it with a summoned
 * helper, 2308 call the faction), the faction war bracket (2460 bracket, 2461 a match's record, 2462
 * back a faction), the faction fights (2453 rounds, 2454 ranking, 2455 a round's records, 2456 a
 * replay) and the expedition (2552 start, 2553 a round's find, 2554 collect one, 2555 collect all,
 * 2556 open a box). Each request starts with the session key.
 */
final class FactionHandlers {
	/** How long an expedition run lasts, in milliseconds. */
	static final long RUN_MS = 10 * 60 * 1000L;

	static void register(GameServer s) {
		// 2307: the activity's times (none scheduled in the stand-in) and no teams.
		s.on(2307, req -> reply(req, "{}"));
		s.on(2451, req -> reply(req, "[]"));
		s.on(2303, req -> reply(req, "{\"result\":1}"));
		s.on(2304, req -> reply(req, "{\"result\":1}"));
		s.on(2308, req -> reply(req, "[]"));
		// 2460: no faction war is on: an empty bracket.
		s.on(2460, req -> reply(req, "{\"ids\":[],\"labels\":[],\"finals\":[],\"t1\":0,\"t2\":0}"));
		s.on(2461, req -> reply(req, "[]"));
		s.on(2462, req -> reply(req, "[]"));
		s.on(2453, req -> reply(req, "[]"));
		s.on(2454, req -> reply(req, "[]"));
		s.on(2455, req -> reply(req, "[]"));
		s.on(2456, req -> req.session(req.in.readUTF()) == null ? GameServer.Reply.fail("尚未登录帐号")
				: GameServer.Reply.fail("暂无战斗回放"));
		// 2552: key, int copy, int loops. [run length, runs done] as NetResponseHandler2 reads it.
		s.on(2552, req -> {
			Session ss = req.session(req.in.readUTF());
			req.in.readInt();
			int loops = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int runs = ss.getInt("faction.expeditions", 0) + loops;
			ss.put("faction.expeditions", runs);
			return GameServer.Reply.ok("[" + RUN_MS * loops + "," + runs + "]");
		});
		// 2553: key, int copy, int round. The round's find: [kind, item, count].
		s.on(2553, req -> reply(req, "[2,1,1]"));
		// 2554 / 2555: the rewards collected, [kind, amount] rows (1 copper).
		s.on(2554, req -> reply(req, "[[1,100]]"));
		s.on(2555, req -> reply(req, "[[1,100]]"));
		s.on(2556, req -> reply(req, "[]"));
	}

	private static GameServer.Reply reply(GameServer.Request req, String body) throws java.io.IOException {
		return req.session(req.in.readUTF()) == null ? GameServer.Reply.fail("尚未登录帐号") : GameServer.Reply.ok(body);
	}
}
