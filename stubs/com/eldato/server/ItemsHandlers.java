package com.eldato.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (see GameServer): the items protocols. The spirit refine scene (1207 load, 1201
 * refine, 1202 wear, 1204 turn spirits into pool experience, 1209 item commands), forging (301 in
 * the bag, 505 worn) and the city shop (601 items, 602 equipment). State is kept on the session:
 * "items.spirits" (owned spirits, {slot, id}), "items.refined" (waiting to be worn,
 * {slot, id, star}) and "items.refines" (refines done).
 */
final class ItemsHandlers {
	/** Spirit kinds the stand-in hands out, one after the other. */
	static final int SPIRIT_KINDS = 5;
	/** Copper a plain refine costs once the free ones are used. */
	static final int REFINE_COPPER = 1000;

	static void register(GameServer s) {
		// 1207: key. Reply {"0": [slot, id, …], "1": [slot, id, star, …]} as NetResponseHandler
		// reads it.
		s.on(1207, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			StringBuilder owned = new StringBuilder();
			for (int[] sp : spirits(ss, "items.spirits"))
				append(owned, sp[0] + "," + sp[1]);
			StringBuilder refined = new StringBuilder();
			for (int[] sp : spirits(ss, "items.refined"))
				append(refined, sp[0] + "," + sp[1] + "," + sp[2]);
			return GameServer.Reply.ok("{\"0\":[" + owned + "],\"1\":[" + refined + "]}");
		});
		// 1201: key, byte mode (0 plain, 1 gold, 2 ticket). Reply "id,slot,copper" (mode 2:
		// ["id,slot,0", "[{the ticket's goods}]"]).
		s.on(1201, req -> {
			Session ss = req.session(req.in.readUTF());
			int mode = req.in.readByte();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int done = ss.getInt("items.refines", 0);
			ss.put("items.refines", done + 1);
			int id = done % SPIRIT_KINDS + 1;
			int slot = (int) req.server.nextId();
			spirits(ss, "items.spirits").add(new int[] {slot, id});
			int copper = mode == 0 && done >= 3 ? REFINE_COPPER : 0;
			if (mode == 2)
				return GameServer.Reply.ok("[\"" + id + "," + slot + ",0\",\"[{\\\"id\\\":" + req.server.nextId()
						+ ",\\\"type\\\":2,\\\"num\\\":31,\\\"amount\\\":0}]\"]");
			return GameServer.Reply.ok(id + "," + slot + "," + copper);
		});
		// 1202: key, int slot, int role. The owned spirit in slot waits to be worn.
		s.on(1202, req -> {
			Session ss = req.session(req.in.readUTF());
			int slot = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			List<int[]> owned = spirits(ss, "items.spirits");
			for (int i = 0; i < owned.size(); i++) {
				if (owned.get(i)[0] == slot) {
					int[] sp = owned.remove(i);
					spirits(ss, "items.refined").add(new int[] {sp[0], sp[1], 1});
					return GameServer.Reply.ok("[]");
				}
			}
			return GameServer.Reply.fail("没有这个精魄");
		});
		// 1204: key, byte colour. Every owned spirit goes into the pool.
		s.on(1204, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			spirits(ss, "items.spirits").clear();
			return GameServer.Reply.ok("[]");
		});
		// 1209: key, ints. One [status, text] row an attempt.
		s.on(1209, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail("尚未登录帐号");
			return GameServer.Reply.ok("[[1,\"炼魄成功\"]]");
		});
		// 301 / 505: key, int piece, byte type, byte inherit, int owner. Reply [the forged piece
		// as [id, num, star, forge level, seals, awakening], goods used].
		GameServer.Handler forge = req -> {
			Session ss = req.session(req.in.readUTF());
			int piece = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int forged = ss.getInt("items.forged." + piece, 0) + 1;
			ss.put("items.forged." + piece, forged);
			return GameServer.Reply.ok("[[" + req.server.nextId() + "," + piece + ",0," + forged + ",[],0],[]]");
		};
		s.on(301, forge);
		s.on(505, forge);
		// 601: key, int shop, int index. Reply the bought goods [{id, type, num, amount}].
		s.on(601, req -> {
			Session ss = req.session(req.in.readUTF());
			req.in.readInt();
			int index = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			return GameServer.Reply.ok("[{\"id\":" + req.server.nextId() + ",\"type\":2,\"num\":" + (index + 1) + ",\"amount\":1}]");
		});
		// 602: as 601 for equipment: [{id, num (the grade), amount}].
		s.on(602, req -> {
			Session ss = req.session(req.in.readUTF());
			req.in.readInt();
			int index = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail("尚未登录帐号");
			return GameServer.Reply.ok("[{\"id\":" + req.server.nextId() + ",\"num\":" + (index + 1) + ",\"amount\":1}]");
		});
	}

	@SuppressWarnings("unchecked")
	static List<int[]> spirits(Session ss, String key) {
		synchronized (ss) {
			Object list = ss.data.get(key);
			if (list == null) {
				list = new ArrayList<int[]>();
				ss.put(key, list);
			}
			return (List<int[]>) list;
		}
	}

	static void append(StringBuilder b, String entry) {
		if (b.length() > 0)
			b.append(',');
		b.append(entry);
	}
}
