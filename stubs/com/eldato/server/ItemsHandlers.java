package com.eldato.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the items protocols. The spirit refine scene (1207 load, 1201
 * refine, 1202 wear, 305-307 the role's spirit slots, 1204 turn spirits into pool experience, 1209 item commands), forging (301 in
 * the bag; 505, a worn piece, finds none: the stand-in's roles wear nothing) and the city shop (601
 * items, 602 equipment). Kept on the role: "items.spirits" (owned spirits, {slot, id}),
 * "items.refined" (waiting to be worn, {slot, id, star}) and "items.worn.<role>" (a role's slots);
 * on the session: "items.refines" (refines done).
 *
 * The bag: 501 list, 502 sell, 504 open a gift, 511 use a special item, 514 move between bag and
 * warehouse, 515 hatch a pet egg, 321 unlock cells (paid from the role's gold, "economy.gold", which
 * a gift's gold adds to). Kept on the role: "items.goods" (every piece
 * the role holds, as the client reads it: {id, type, num, amount, where, equipment's "extend"};
 * where 1 the bag, 2 the warehouse),
 * "items.bagzone" and "items.storzone" (unlocked cells, also sent in the login data).
 */
final class ItemsHandlers {
	/** Spirit kinds the stand-in hands out, one after the other. */
	static final int SPIRIT_KINDS = 5;
	/** Copper a plain refine costs once the free ones are used, and gold a gold refine costs (/data/spirit.txt's spirit_cost). */
	static final int REFINE_COPPER = 1000;
	static final int REFINE_GOLD = 10;
	/** Plain refines a session gets free (those left sent at login as "spiritfree"). */
	static final int FREE_REFINES = 3;

	/** Unlocked bag and warehouse cells of a new role. */
	static final int BAG_ZONE = 40;
	static final int STORE_ZONE = 20;
	/** What gift 1 of /data/item.txt holds: {type, num, count} each. */
	static final int[][] GIFT_CONTENTS = { { 2, 1, 5 }, { 3, 1, 5 } };
	/** And the gold it holds (kept as the role's "economy.gold"). */
	static final int GIFT_GOLD = 10;
	/** The sword a new role holds (equipment 1 of /data/equip.txt) and what forging it takes
	 * besides its scroll (item 1 of the equip_scroll table): {stuff num, count}. */
	static final int FORGE_PIECE = 1;
	/** The pet a pet egg (item 1 of the petegg table) hatches. */
	static final int EGG_PET = 1;
	static final int[] FORGE_STUFF = { 1, 10 };

	/** The refusal when no role is on: the client signs in again on this text (CityScene.handleNetworkError). */
	static final String NOT_IN = "尚未登录帐号";

	/** As GameServer.onRole, refused with NOT_IN. */
	static void onRole(GameServer s, int protocol, GameServer.RoleHandler h) {
		s.onRole(protocol, NOT_IN, h);
	}

	static void register(GameServer s) {
		// 501: key. Reply [[bag goods], [warehouse goods]].
		onRole(s, 501, (req, r) -> {
			JSONArray bag = new JSONArray();
			JSONArray store = new JSONArray();
			for (JSONObject g : goods(req.server, r)) {
				if (g.optInt("type") == 6)
					g.getJSONArray("extend").put(4, seals(r, g.optLong("id")));
				(g.optInt("where") == 2 ? store : bag).put(g);
			}
			return GameServer.Reply.ok(new JSONArray().put(bag).put(store).toString());
		});
		// 502: key, int id. The piece is sold: its price times its count (as the client adds it)
		// goes to the role's copper.
		onRole(s, 502, (req, r) -> {
			int id = req.in.readInt();
			JSONObject g = find(req.server, r, id);
			if (g == null)
				return GameServer.Reply.fail("没有这个物品");
			goods(req.server, r).remove(g);
			r.put("login.money", r.getLong("login.money", 0) + (long) price(g) * g.optInt("amount"));
			return GameServer.Reply.ok("[]");
		});
		// 511: key, int id, int count. Reply the used piece {id, type, num, amount} left. Its drop in
		// /data/item.txt's special section ("kind,value", kind 1 stamina, kind 6 soul stones) times count
		// is the role's, as the client credits it.
		onRole(s, 511, (req, r) -> {
			int id = req.in.readInt();
			int count = req.in.readInt();
			JSONObject g = find(req.server, r, id);
			if (g == null || g.optInt("type") != 9 || count <= 0 || count > g.optInt("amount"))
				return GameServer.Reply.fail("没有这个物品");
			for (String[] row : BattleHandlers.table("item.txt", "special", "end"))
				if (Integer.parseInt(row[0]) == g.optInt("num") && row[4].startsWith("1,"))
					r.put("boss.energy", BossHandlers.energy(r) + Integer.parseInt(row[4].substring(2)) * count);
				else if (Integer.parseInt(row[0]) == g.optInt("num") && row[4].startsWith("6,"))
					r.put("tower.seal.stones", r.getInt("tower.seal.stones", 0) + Integer.parseInt(row[4].substring(2)) * count);
			g.put("amount", g.optInt("amount") - count);
			if (g.optInt("amount") <= 0)
				goods(req.server, r).remove(g);
			return GameServer.Reply.ok(g.toString());
		});
		// 504: key, int gift id. Reply the goods changed: what the gift held (amounts as they
		// now stand) and the gift itself.
		onRole(s, 504, (req, r) -> {
			int id = req.in.readInt();
			JSONObject gift = find(req.server, r, id);
			if (gift == null || gift.optInt("type") != 5)
				return GameServer.Reply.fail("没有这个礼包");
			JSONArray changed = new JSONArray();
			for (int[] c : GIFT_CONTENTS)
				changed.put(add(req.server, r, c[0], c[1], c[2]));
			r.put("economy.gold", r.getInt("economy.gold", 0) + GIFT_GOLD);
			gift.put("amount", gift.optInt("amount") - 1);
			if (gift.optInt("amount") <= 0)
				goods(req.server, r).remove(gift);
			changed.put(gift);
			return GameServer.Reply.ok(changed.toString());
		});
		// 514: key, int id, byte from, byte to (0 the bag, 1 the warehouse). "[]": the client
		// moves the piece itself.
		onRole(s, 514, (req, r) -> {
			int id = req.in.readInt();
			req.in.readByte();
			int to = req.in.readByte();
			JSONObject g = find(req.server, r, id);
			if (g == null)
				return GameServer.Reply.fail("没有这个物品");
			String zone = to == 1 ? "items.storzone" : "items.bagzone";
			if (count(req.server, r, to + 1) >= r.getInt(zone, to == 1 ? STORE_ZONE : BAG_ZONE))
				return GameServer.Reply.fail(to == 1 ? "仓库空间不足!" : "背包空间不足!");
			g.put("where", to + 1);
			return GameServer.Reply.ok("[]");
		});
		// 515: key, int egg id. The egg hatches the pet it holds (pet 1 of /data/pet.txt), kept
		// on the role as "roles.pets" ([id, number] each). Reply [the pet's id, its number].
		onRole(s, 515, (req, r) -> {
			int id = req.in.readInt();
			JSONObject egg = find(req.server, r, id);
			if (egg == null || egg.optInt("type") != 11)
				return GameServer.Reply.fail("没有这个宠物蛋");
			egg.put("amount", egg.optInt("amount") - 1);
			if (egg.optInt("amount") <= 0)
				goods(req.server, r).remove(egg);
			long[] pet = { req.server.nextId(), EGG_PET };
			RolesHandlers.pets(r).add(pet);
			return GameServer.Reply.ok("[" + pet[0] + "," + pet[1] + "]");
		});
		// 321: key, byte grid (0 the bag, 1 the warehouse), byte cells it now has unlocked; paid
		// in gold.
		onRole(s, 321, (req, r) -> {
			int grid = req.in.readByte();
			int cells = req.in.readByte() & 0xff;
			String zone = grid == 1 ? "items.storzone" : "items.bagzone";
			int first = grid == 1 ? STORE_ZONE : BAG_ZONE;
			int had = r.getInt(zone, first);
			if (cells <= had)
				return GameServer.Reply.fail("格子已开启");
			// as the grids price it: each ten cells past the first ones cost 4 gold more a cell
			int cost = 0;
			for (int i = had + 1; i <= cells; i++)
				cost += ((i - first) / 10 + 1) * 4;
			int gold = r.getInt("economy.gold", 0);
			if (gold < cost)
				return GameServer.Reply.fail("金锭不足，无法开启格子！");
			r.put("economy.gold", gold - cost);
			r.put(zone, cells);
			return GameServer.Reply.ok("[]");
		});
		// 1207: key. Reply {"0": [slot, id, …], "1": [slot, id, star, …]} as NetResponseHandler
		// reads it.
		s.on(1207, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			StringBuilder owned = new StringBuilder();
			for (int[] sp : spirits(ss, "items.spirits"))
				append(owned, sp[0] + "," + sp[1]);
			StringBuilder refined = new StringBuilder();
			for (int[] sp : spirits(ss, "items.refined"))
				append(refined, sp[0] + "," + sp[1] + "," + sp[2]);
			return GameServer.Reply.ok("{\"0\":[" + owned + "],\"1\":[" + refined + "]}");
		});
		// 1201: key, byte mode (0 plain, 1 gold, 2 ticket). Reply "id,slot,copper" (mode 2:
		// ["id,slot,0", "[{the ticket's goods}]"]). A plain refine past the free ones takes
		// REFINE_COPPER from the role's copper, a gold one REFINE_GOLD from its gold.
		s.on(1201, req -> {
			Session ss = req.session(req.in.readUTF());
			int mode = req.in.readByte();
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			int done = ss.getInt("items.refines", 0);
			int copper = mode == 0 && done >= FREE_REFINES ? REFINE_COPPER : 0;
			if (ss.role.getLong("login.money", 0) < copper)
				return GameServer.Reply.fail("铜钱不足，无法炼魄！");
			if (mode == 1 && !EconomyHandlers.spend(ss.role, REFINE_GOLD))
				return GameServer.Reply.fail("金锭不足，无法高级炼魄！");
			ss.role.put("login.money", ss.role.getLong("login.money", 0) - copper);
			ss.put("items.refines", done + 1);
			int id = done % SPIRIT_KINDS + 1;
			int slot = (int) req.server.nextId();
			spirits(ss, "items.spirits").add(new int[] {slot, id});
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
				return GameServer.Reply.fail(NOT_IN);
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
		// 305: key, int role, int refined spirit's slot, int team slot (0-7): the refined spirit goes
		// into the role's team slot, the one there (if any) back among the refined; 306: key, int
		// role, int team slot: the spirit there goes back among the refined; 307: key, int role, int
		// slot, int slot: the two team slots exchange. A role's slots: "items.worn.<role>".
		s.on(305, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			int[][] worn = worn(ss.role, req.in.readInt());
			int slot = req.in.readInt();
			int to = req.in.readInt();
			List<int[]> refined = spirits(ss, "items.refined");
			for (int i = 0; i < refined.size(); i++) {
				if (refined.get(i)[0] == slot) {
					int[] sp = refined.remove(i);
					if (worn[to] != null)
						refined.add(i, worn[to]);
					worn[to] = sp;
					return GameServer.Reply.ok("[]");
				}
			}
			return GameServer.Reply.fail("没有这个精魄");
		});
		s.on(306, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			int[][] worn = worn(ss.role, req.in.readInt());
			int from = req.in.readInt();
			if (worn[from] == null)
				return GameServer.Reply.fail("没有这个精魄");
			spirits(ss, "items.refined").add(worn[from]);
			worn[from] = null;
			return GameServer.Reply.ok("[]");
		});
		s.on(307, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			int[][] worn = worn(ss.role, req.in.readInt());
			int from = req.in.readInt();
			int to = req.in.readInt();
			if (worn[from] == null)
				return GameServer.Reply.fail("没有这个精魄");
			int[] sp = worn[to];
			worn[to] = worn[from];
			worn[from] = sp;
			return GameServer.Reply.ok("[]");
		});
		// 1204: key, byte colour. Every owned spirit goes into the pool.
		s.on(1204, req -> {
			Session ss = req.session(req.in.readUTF());
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			spirits(ss, "items.spirits").clear();
			return GameServer.Reply.ok("[]");
		});
		// 1209: key, ints. One [status, text] row an attempt.
		s.on(1209, req -> {
			if (req.session(req.in.readUTF()) == null)
				return GameServer.Reply.fail(NOT_IN);
			return GameServer.Reply.ok("[[1,\"炼魄成功\"]]");
		});
		// 301 / 505: key, int piece, byte type, byte inherit, int owner. A piece in the bag
		// takes its forge scroll and FORGE_STUFF (type 3: gold, paid by the client, stands in for
		// missing iron) and comes back one forge level up under a new id. Reply [the forged piece
		// as [id, num, star, forge level, seals, awakening], the goods used as they now stand].
		GameServer.RoleHandler forge = (req, r) -> {
			int piece = req.in.readInt();
			int type = req.in.readByte();
			JSONObject g = find(req.server, r, piece);
			if (req.protocol == 505 || g == null || g.optInt("type") != 6)
				return GameServer.Reply.fail("没有这件装备");
			JSONObject scroll = null;
			JSONObject stuff = null;
			for (JSONObject o : goods(req.server, r)) {
				if (o.optInt("type") == 1 && o.optInt("num") == g.optInt("num") && o.optInt("amount") > 0)
					scroll = o;
				if (o.optInt("type") == 2 && o.optInt("num") == FORGE_STUFF[0])
					stuff = o;
			}
			if (scroll == null)
				return GameServer.Reply.fail("缺少铸造卷轴");
			if (type != 3 && (stuff == null || stuff.optInt("amount") < FORGE_STUFF[1]))
				return GameServer.Reply.fail("材料不足");
			JSONArray used = new JSONArray();
			for (JSONObject o : new JSONObject[] {scroll, stuff}) {
				if (o == null)
					continue;
				o.put("amount", Math.max(0, o.optInt("amount") - (o == scroll ? 1 : FORGE_STUFF[1])));
				if (o.optInt("amount") == 0)
					goods(req.server, r).remove(o);
				used.put(o);
			}
			goods(req.server, r).remove(g);
			JSONObject forged = equipment(req.server.nextId(), g.optInt("num"), g.getJSONArray("extend").optInt(3) + 1);
			goods(req.server, r).add(forged);
			return GameServer.Reply.ok(new JSONArray().put(forged.get("extend")).put(used).toString());
		};
		onRole(s, 301, forge);
		onRole(s, 505, forge);
		// 601: key, int shop, int index. Reply the bought goods [{id, type, num, amount}] (EconomyHandlers.buy).
		s.on(601, req -> {
			Session ss = req.session(req.in.readUTF());
			int shop = req.in.readInt();
			int index = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			return EconomyHandlers.buy(req.server, ss.role, shop, index);
		});
		// 602: as 601 for equipment: key, int shop (its row of /data/shop.txt), int index into that
		// row's equipment (rows of /data/equip.txt). The piece goes into the bag, paid with its price
		// there in copper, as the list shows it. Reply [{id, num (the equipment's number), amount}].
		s.on(602, req -> {
			Session ss = req.session(req.in.readUTF());
			int shop = req.in.readInt();
			int index = req.in.readInt();
			if (ss == null)
				return GameServer.Reply.fail(NOT_IN);
			List<String[]> shops = BattleHandlers.table("shop.txt", "shop", "end");
			String[] sold = shop >= 0 && shop < shops.size() ? shops.get(shop)[3].split(",") : new String[0];
			List<String[]> equips = BattleHandlers.table("equip.txt", "equip", "end");
			int row = index >= 0 && index < sold.length ? Integer.parseInt(sold[index].trim()) : -1;
			if (row < 0 || row >= equips.size())
				return GameServer.Reply.fail("没有该商品");
			int num = Integer.parseInt(equips.get(row)[0]);
			int price = Integer.parseInt(equips.get(row)[7]);
			if (ss.role.getLong("login.money", 0) < price)
				return GameServer.Reply.fail("铜钱不足");
			ss.role.put("login.money", ss.role.getLong("login.money", 0) - price);
			JSONObject piece = equipment(req.server.nextId(), num, 0);
			goods(req.server, ss.role).add(piece);
			return GameServer.Reply.ok(new JSONArray().put(new JSONObject().put("id", piece.get("id")).put("num", num).put("amount", 1)).toString());
		});
	}

	/**
	 * The role's unlocked cells, the free refines left and its worn spirits in its login data's
	 * "player" ("bagzone", "storzone", "spiritfree", "spiritpos1"-"spiritpos8" [slot, id, star]).
	 */
	static JSONObject withBagZones(Session ss, JSONObject player) throws Exception {
		withSpirits(ss.role, (int) ss.role.id, player);
		return player.put("spiritfree", Math.max(0, FREE_REFINES - ss.getInt("items.refines", 0))).put("bagzone", ss.role.getInt("items.bagzone", BAG_ZONE))
				.put("storzone", ss.role.getInt("items.storzone", STORE_ZONE));
	}

	/**
	 * The copper one of a piece sells for, as the client prices it: equipment its price in
	 * /data/equip.txt; forge scrolls and medicine recipes their sell price, stuff, medicine and
	 * special items their base price in /data/item.txt; other goods nothing.
	 */
	static int price(JSONObject g) {
		int type = g.optInt("type");
		String file = type == 6 ? "equip.txt" : "item.txt";
		String[] sections = { null, "equip_scroll", "stuff", "medicine", "medicine_scroll", null, "equip", null, null, "special" };
		String section = type < sections.length ? sections[type] : null;
		int[] columns = { 0, 8, 4, 3, 7, 0, 7, 0, 0, 3 };
		int column = type < columns.length ? columns[type] : 0;
		for (String[] row : section == null ? new ArrayList<String[]>() : BattleHandlers.table(file, section, "end"))
			if (Integer.parseInt(row[0]) == g.optInt("num"))
				return Integer.parseInt(row[column]);
		return 0;
	}

	/** Every piece the role holds; a new role starts with a few in its bag. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> goods(GameServer server, Role role) throws Exception {
		synchronized (role) {
			Object list = role.data.get("items.goods");
			if (list == null) {
				list = new ArrayList<JSONObject>();
				role.put("items.goods", list);
				// a pet egg, a medicine recipe, and a sword with its forge scroll and the iron it asks
				add(server, role, 11, 1, 1);
				add(server, role, 4, 1, 2);
				add(server, role, 1, FORGE_PIECE, 1);
				add(server, role, 2, FORGE_STUFF[0], FORGE_STUFF[1]);
				((List<JSONObject>) list).add(equipment(server.nextId(), FORGE_PIECE, 0));
				add(server, role, 3, 1, 5);
				add(server, role, 5, 1, 1);
				add(server, role, 9, 1, 2);
				add(server, role, 2, 2, 3);
			}
			return (List<JSONObject>) list;
		}
	}

	/** A piece of equipment as the bag lists it: its owned values in "extend" (id, num, star, forge level, seals, awakening). */
	static JSONObject equipment(long id, int num, int forged) throws Exception {
		return new JSONObject().put("id", id).put("type", 6).put("num", num).put("amount", 1).put("where", 1)
				.put("extend", new JSONArray().put(id).put(num).put(0).put(forged).put(seals(null, id)).put(0));
	}

	/** A piece's two seals [attribute, level, value], at the levels 2612 keeps ("tower.seal.ID.SLOT", 1 until raised; a new piece, no role, at 1), 10 a level. */
	static JSONArray seals(Role role, long id) throws Exception {
		JSONArray seals = new JSONArray();
		for (int slot = 1; slot <= 2; slot++) {
			int level = role == null ? 1 : role.getInt("tower.seal." + id + "." + slot, 1);
			seals.put(new JSONArray().put(slot).put(level).put(level * 10));
		}
		return seals;
	}

	static JSONObject find(GameServer server, Role role, int id) throws Exception {
		for (JSONObject g : goods(server, role))
			if (g.optInt("id") == id)
				return g;
		return null;
	}

	static int count(GameServer server, Role role, int where) throws Exception {
		int n = 0;
		for (JSONObject g : goods(server, role))
			if (g.optInt("where") == where)
				n++;
		return n;
	}

	/** Adds count of a kind to its stack in the bag (a new one when there is none); returns it. */
	@SuppressWarnings("unchecked")
	static JSONObject add(GameServer server, Role role, int type, int num, int count) throws Exception {
		List<JSONObject> list = (List<JSONObject>) role.data.get("items.goods");
		for (JSONObject g : list)
			if (g.optInt("type") == type && g.optInt("num") == num && g.optInt("where") == 1)
				return g.put("amount", g.optInt("amount") + count);
		JSONObject g = new JSONObject().put("id", server.nextId()).put("type", type).put("num", num)
				.put("amount", count).put("where", 1);
		list.add(g);
		return g;
	}

	/** A team role's eight spirit slots ({slot, id, star} or null), kept on r. */
	static int[][] worn(Role r, int role) {
		return r.data("items.worn." + role, new int[8][]);
	}

	/** The spirits a team role (role, of r's team) wears, into its login data as AttributeNames reads them ("spiritpos1"-"spiritpos8"). */
	static void withSpirits(Role r, int role, JSONObject data) throws Exception {
		int[][] worn = worn(r, role);
		for (int i = 0; i < worn.length; i++)
			data.putOpt("spiritpos" + (i + 1), worn[i] == null ? null : new JSONArray(worn[i]));
	}

	static List<int[]> spirits(Session ss, String key) {
		return ss.role.data(key, new ArrayList<int[]>());
	}

	static void append(StringBuilder b, String entry) {
		if (b.length() > 0)
			b.append(',');
		b.append(entry);
	}
}
