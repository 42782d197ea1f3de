package com.eldato.server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in server (see GameServer): the battle area's protocols, answered in the form the client's
 * listeners parse.
 *
 * 805 sweep (WipeView, read by NetworkResponseListener2): payload session key (writeUTF), int copy
 * map id, byte count (1 or more). Reply [results, bagDrops]: results holds one entry per sweep,
 * [exp, materials [[id, count]...], rewards [[1, copper], [2, ingots]...], 0, insight], and
 * bagDrops the items added to the bag ([] here: a sweep of the stand-in drops no items). The
 * rewards grow with the copy map id; each role's sweeps per map are counted in its data
 * ("battle.wipes", map id to sweeps so far).
 */
final class BattleHandlers {

	private BattleHandlers() {
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Integer> wipes(Role role) {
		Map<Integer, Integer> w = (Map<Integer, Integer>) role.data.get("battle.wipes");
		if (w == null) {
			w = new HashMap<Integer, Integer>();
			role.put("battle.wipes", w);
		}
		return w;
	}

	/** The rewards of one sweep of a copy map: exp, copper and insight, growing with the map id. */
	static int[] sweepRewards(int copyId) {
		int step = Math.max(0, copyId % 1000);
		return new int[] { 20 + step * 5, 100 + step * 20, 5 + step };
	}

	static void register(GameServer s) {
		s.on(805, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null || ss.role == null)
				return GameServer.Reply.fail("请先登录");
			int copyId = req.in.readInt();
			int count = req.in.readByte();
			if (copyId <= 0)
				return GameServer.Reply.fail("副本不存在");
			if (count < 1)
				return GameServer.Reply.fail("扫荡次数错误");
			int[] r = sweepRewards(copyId);
			JSONArray results = new JSONArray();
			for (int i = 0; i < count; i++) {
				JSONArray rewards = new JSONArray().put(new JSONArray().put(1).put(r[1])).put(new JSONArray().put(2).put(0));
				results.put(new JSONArray().put(r[0]).put(new JSONArray()).put(rewards).put(0).put(r[2]));
			}
			Map<Integer, Integer> w = wipes(ss.role);
			Integer done = w.get(copyId);
			w.put(copyId, (done == null ? 0 : done) + count);
			return GameServer.Reply.ok(new JSONArray().put(results).put(new JSONArray()).toString());
		});
	}
}
