package com.eldato.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in server (see GameServer): the economy protocols. The cornucopia (1101 a draw, 1102 the
 * own draws, 1103 everyone's), the god-general panel (1502 summon once, 1506 ten times, 1503
 * exchange stones, 1504 raise a stage, 1505 give the stones back, 404 choose a special move), the
 * faction activities' run counts (2807), gifts (2902 claim, 513 a gift code), the treasure box
 * (2557 close, 2558 open), the exchange activity (2651 claim) and the activity window (329 the
 * login reward, 330 an activity reward, 331 a challenge reward), and what a city shop sells (buy,
 * for 601). Each request starts with the session key.
 *
 * Gold is the role's data "economy.gold": the stand-in sells none (its pay SDK answers unpaid), so
 * it is 0 unless a test puts it there, and what costs gold is refused without it. What a claim
 * took is kept so the same claim is refused the second time.
 */
final class EconomyHandlers {
	/** Free cornucopia draws a day. */
	static final int FREE_DRAWS = 1;
	/** Free summons a day (GameData.dailySummonLimit). */
	static final int FREE_SUMMONS = 1;
	/** Gold of a summon once the free ones are used (ShopPanel.calcCostFor). */
	static final int SUMMON_GOLD = 15;
	/** God generals the stand-in hands out (their ids in partnerup.txt). */
	static final int GOD_KINDS = 5;
	/** Slots of a treasure box (TreasureBoxView). */
	static final int BOX_SLOTS = 8;

	/**
	 * The items each city shop sells, by its row of /data/shop.txt's shop section (the client sends
	 * the row): {type, num, count} each, as that table lists them.
	 */
	static final int[][][] SHOP_ITEMS = { { { 3, 1, 1 }, { 3, 2, 1 }, { 11, 1, 1 } }, { { 3, 3, 1 }, { 3, 4, 1 } } };

	/**
	 * The gifts each role may claim once, by id (1 the first): {name, content, remark, type}; the
	 * content as GiftMenu.applyGiftContent reads it ("1,amount" copper; "11,type,num,count" goods).
	 * A gift of type 3 is claimed with a code (513) and gives its goods into the bag.
	 */
	static final String[][] GIFTS = { { "新手礼包", "1,1000", "新手专享铜钱", "1" }, { "推广礼包", "11,3,1,5", "凭领奖码领取", "3" } };

	/**
	 * The gold of each item of the cornucopia's wheels, mode 1 then mode 2, as /data/cornucopia.txt
	 * lists them (the first half of its rows, then the second).
	 */
	static final int[][] CORNUCOPIA_GOLD = { { 5, 10, 20, 30, 50, 100 }, { 10, 20, 40, 60, 100, 200 } };

	static final Random RANDOM = new Random();

	static void register(GameServer s) {
		// 1101: key, byte mode (1 or 2), byte double. Reply [total, goods]: the wheel turns total
		// steps from its first item, one to two rounds, and stops at total modulo its items
		// (DrawResultHandler); that item's gold (CORNUCOPIA_GOLD, twice when doubled) is the role's.
		s.on(1101, req -> {
			Role r = role(req);
			int mode = req.in.readByte();
			boolean doubled = req.in.readByte() == 1;
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (mode != 1 && mode != 2)
				return GameServer.Reply.fail("没有该聚宝盆！");
			int used = daily(r, "economy.draws");
			int cost = 0;
			if (used >= FREE_DRAWS) {
				int paid = used - FREE_DRAWS + 1;
				cost = (mode == 2 ? 20 : 10) * (paid > 10 ? 2 : 1);
			}
			if (doubled)
				cost += 1;
			if (!spend(r, cost))
				return GameServer.Reply.fail("金锭不足，无法淘宝！");
			r.put("economy.draws", used + 1);
			int[] wheel = CORNUCOPIA_GOLD[mode - 1];
			int total = wheel.length + RANDOM.nextInt(wheel.length);
			int item = total % wheel.length;
			r.put("economy.gold", r.getInt("economy.gold", 0) + wheel[item] * (doubled ? 2 : 1));
			// the record's number: the item's row of the client's table (1 the first, mode 2 after mode 1's)
			int num = item + 1 + (mode == 2 ? CORNUCOPIA_GOLD[0].length : 0);
			JSONArray own = list(r, "economy.drawLog");
			own.put(new JSONArray().put(num).put(doubled ? 1 : 0));
			JSONArray all = worldList(req.server, "economy.drawLog");
			all.put(new JSONArray().put(r.id).put(r.name).put(num).put(doubled ? 1 : 0));
			return GameServer.Reply.ok(new JSONArray().put(total).put(new JSONArray()).toString());
		});
		// 1102: key, byte count. The own last draws, newest first: [item number, double].
		s.on(1102, req -> {
			Role r = role(req);
			int count = req.in.readByte();
			return r == null ? GameServer.Reply.fail("尚未登录帐号") : GameServer.Reply.ok(last(list(r, "economy.drawLog"), count).toString());
		});
		// 1103: key, byte count. Everyone's last draws: [role id, name, item number, double].
		s.on(1103, req -> {
			Role r = role(req);
			int count = req.in.readByte();
			return r == null ? GameServer.Reply.fail("尚未登录帐号")
					: GameServer.Reply.ok(last(worldList(req.server, "economy.drawLog"), count).toString());
		});

		// 1502: key. One god general: its id ("id" as ExchangeNetListener reads it).
		s.on(1502, req -> {
			Role r = role(req);
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int used = daily(r, "economy.summons");
			if (used >= FREE_SUMMONS && !spend(r, SUMMON_GOLD))
				return GameServer.Reply.fail("金锭不足，无法请神！");
			r.put("economy.summons", used + 1);
			return GameServer.Reply.ok(String.valueOf(summon(r)));
		});
		// 1506: key. Ten god generals: [[1, "id,id,…"]].
		s.on(1506, req -> {
			Role r = role(req);
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (!spend(r, SUMMON_GOLD * 10))
				return GameServer.Reply.fail("金锭不足，无法快速请神！");
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < 10; i++)
				ids.append(i > 0 ? "," : "").append(summon(r));
			r.put("economy.summons", daily(r, "economy.summons") + 10);
			return GameServer.Reply.ok(new JSONArray().put(new JSONArray().put(1).put(ids.toString())).toString());
		});
		// 1503: key, int item, int amount, int kind. Four stones of kind make one of the next.
		s.on(1503, req -> {
			Role r = role(req);
			req.in.readInt();
			int amount = req.in.readInt();
			int kind = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (amount <= 0 || kind < 1 || kind > 4)
				return GameServer.Reply.fail("兑换数量不正确！");
			return GameServer.Reply.ok("");
		});
		// 1504 / 1505: key, int god general (its id in the role's list, above 0).
		s.on(1504, req -> godGeneral(req));
		s.on(1505, req -> godGeneral(req));
		// 404: key, int god general, int stage (3, 5 or 8).
		s.on(404, req -> {
			Role r = role(req);
			int id = req.in.readInt();
			int stage = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (stage != 3 && stage != 5 && stage != 8)
				return GameServer.Reply.fail("阶级没达到！");
			return id > 0 ? GameServer.Reply.ok("") : GameServer.Reply.fail("没有该神将！");
		});

		// 2807: key. How often each faction activity ran today and which show ({"times", "flags"}
		// as LotteryScreen.onResult reads them). The stand-in lists activity 1.
		s.on(2807, req -> {
			Role r = role(req);
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			int times = daily(r, "economy.bossRuns") + 1;
			return GameServer.Reply.ok(new JSONObject().put("times", new JSONArray().put(new JSONArray().put(1).put(times)))
					.put("flags", new JSONArray().put(new JSONArray().put(1).put(1))).toString());
		});

		// 2902: key, int gift. One of the role's gifts (GIFTS) of type 1, once: its copper goes to the role's
		// money; reply the goods it gave (none beyond what GiftMenu credits from the gift's content).
		s.on(2902, req -> {
			Role r = role(req);
			int gift = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (gift < 1 || gift > GIFTS.length)
				return GameServer.Reply.fail("没有该礼包！");
			if (!"1".equals(GIFTS[gift - 1][3]))
				return GameServer.Reply.fail("该礼包需要领奖码！");
			if (!claim(r, "economy.gifts", gift))
				return GameServer.Reply.fail("该礼包已领取！");
			r.put("login.money", r.getLong("login.money", 0) + Long.parseLong(GIFTS[gift - 1][1].split(",")[1]));
			return GameServer.Reply.ok("[]");
		});
		// 513: key, int gift, UTF code. A code the server hands out (its data "economy.giftCodes",
		// {code: gift}, none unless a test puts one there) for a gift of type 3, once a role: the
		// gift's goods go into the bag; reply the stacks that hold them, [{id, type, num, amount}].
		s.on(513, req -> {
			Role r = role(req);
			int gift = req.in.readInt();
			String code = req.in.readUTF();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			Object codes = req.server.data.get("economy.giftCodes");
			if (!(codes instanceof JSONObject) || ((JSONObject) codes).optInt(code) != gift || gift < 1 || gift > GIFTS.length)
				return GameServer.Reply.fail("礼包码无效！");
			if (!claim(r, "economy.gifts", gift))
				return GameServer.Reply.fail("该礼包已领取！");
			String[] goods = GIFTS[gift - 1][1].split(",");
			ItemsHandlers.goods(req.server, r);
			JSONObject stack = ItemsHandlers.add(req.server, r, Integer.parseInt(goods[1]), Integer.parseInt(goods[2]), Integer.parseInt(goods[3]));
			return GameServer.Reply.ok(new JSONArray().put(stack).toString());
		});

		// 2557: key, int source, int slot, int box, int count. Closes the box: what was opened stays.
		s.on(2557, req -> {
			Role r = role(req);
			return r == null ? GameServer.Reply.fail("尚未登录帐号") : GameServer.Reply.ok("");
		});
		// 2558: key, int source, int slot, int box, int count (1 one slot, else all). Reply the
		// slots opened, [[slot], …], each picked among the box's unopened ones.
		s.on(2558, req -> {
			Role r = role(req);
			req.in.readInt();
			req.in.readInt();
			int box = req.in.readInt();
			int count = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			JSONArray opened = list(r, "economy.box." + box);
			List<Integer> closed = new ArrayList<Integer>();
			for (int i = 0; i < BOX_SLOTS; i++) {
				boolean open = false;
				for (int j = 0; j < opened.length(); j++)
					open |= opened.optInt(j) == i;
				if (!open)
					closed.add(i);
			}
			if (closed.isEmpty())
				return GameServer.Reply.fail("宝箱已全部打开");
			JSONArray reply = new JSONArray();
			int n = count == 1 ? 1 : closed.size();
			for (int i = 0; i < n; i++) {
				int slot = closed.remove(RANDOM.nextInt(closed.size()));
				opened.put(slot);
				reply.put(new JSONArray().put(slot));
			}
			return GameServer.Reply.ok(reply.toString());
		});

		// 2651: key, int reward. Once each.
		s.on(2651, req -> {
			Role r = role(req);
			int reward = req.in.readInt();
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			return claim(r, "economy.exchange", reward) ? GameServer.Reply.ok("") : GameServer.Reply.fail("该奖励已领取！");
		});
		// 329: key. The day's login reward, once a day: 1000 copper ([[type, amount]], 1 copper), kept
		// in the role's money.
		s.on(329, req -> {
			Role r = role(req);
			if (r == null)
				return GameServer.Reply.fail("尚未登录帐号");
			if (daily(r, "economy.loginReward") > 0)
				return GameServer.Reply.fail("今日已领取！");
			r.put("economy.loginReward", 1);
			r.put("login.money", r.getLong("login.money", 0) + 1000);
			return GameServer.Reply.ok("[[1,1000]]");
		});
		// 330 / 331: key, byte id. An activity's / a challenge's reward, once each: 500 copper (as
		// /data/weal.txt lists them), kept in the role's money.
		s.on(330, req -> rewardOnce(req, "economy.activityRewards"));
		s.on(331, req -> rewardOnce(req, "economy.challengeRewards"));
	}

	/**
	 * The role's gold ("coin") and the free cornucopia draws left today ("freelottery") in its
	 * login data's "player", as GameData reads them.
	 */
	static JSONObject withEconomy(Role r, JSONObject player) throws Exception {
		return player.put("coin", r.getInt("economy.gold", 0)).put("freelottery", Math.max(0, FREE_DRAWS - daily(r, "economy.draws")));
	}

	/**
	 * The role's unclaimed gifts in its login data ("hasgiftlist", as GameData.applyOtherData and
	 * GiftInfo read them), each open from a day before now to a week after.
	 */
	static JSONObject withGifts(GameServer server, Role r, JSONObject data) throws Exception {
		JSONArray gifts = new JSONArray();
		JSONArray claimed = list(r, "economy.gifts");
		for (int i = 0; i < GIFTS.length; i++) {
			boolean taken = false;
			for (int j = 0; j < claimed.length(); j++)
				taken |= claimed.optInt(j) == i + 1;
			if (!taken)
				gifts.put(new JSONObject().put("id", i + 1).put("name", GIFTS[i][0]).put("remark", GIFTS[i][2]).put("type", Integer.parseInt(GIFTS[i][3]))
						.put("content", GIFTS[i][1]).put("starttime", server.now() - 86400000L).put("endtime", server.now() + 7 * 86400000L));
		}
		return data.put("hasgiftlist", gifts);
	}

	/**
	 * 601 (answered in ItemsHandlers): the goods at index of the shop's row go into the role's bag.
	 * Reply the stack that holds them, [{id, type, num, amount}] (amount its whole count).
	 */
	static GameServer.Reply buy(GameServer server, Role r, int shop, int index) throws Exception {
		if (r == null)
			return GameServer.Reply.fail("尚未登录帐号");
		if (shop < 0 || shop >= SHOP_ITEMS.length || index < 0 || index >= SHOP_ITEMS[shop].length)
			return GameServer.Reply.fail("没有该商品");
		int[] goods = SHOP_ITEMS[shop][index];
		ItemsHandlers.goods(server, r);
		JSONObject stack = ItemsHandlers.add(server, r, goods[0], goods[1], goods[2]);
		return GameServer.Reply.ok(new JSONArray().put(stack).toString());
	}

	private static GameServer.Reply rewardOnce(GameServer.Request req, String key) throws java.io.IOException {
		Role r = role(req);
		int id = req.in.readByte();
		if (r == null)
			return GameServer.Reply.fail("尚未登录帐号");
		if (!claim(r, key, id))
			return GameServer.Reply.fail("该奖励已领取！");
		r.put("login.money", r.getLong("login.money", 0) + 500);
		return GameServer.Reply.ok("[[1,500]]");
	}

	private static GameServer.Reply godGeneral(GameServer.Request req) throws java.io.IOException {
		Role r = role(req);
		int id = req.in.readInt();
		if (r == null)
			return GameServer.Reply.fail("尚未登录帐号");
		return id > 0 ? GameServer.Reply.ok("") : GameServer.Reply.fail("没有该神将！");
	}

	/** The session's role, null when the key names no session or it has no role yet. */
	private static Role role(GameServer.Request req) throws java.io.IOException {
		Session ss = req.session(req.in.readUTF());
		return ss == null ? null : ss.role;
	}

	/** Takes gold from the role; false (and nothing taken) when it has too little. */
	static boolean spend(Role r, int gold) {
		int have = r.getInt("economy.gold", 0);
		if (gold > have)
			return false;
		r.put("economy.gold", have - gold);
		return true;
	}

	/** The count kept under key today; it starts again at 0 each day. */
	static int daily(Role r, String key) {
		long day = System.currentTimeMillis() / 86400000L;
		if (r.getLong(key + ".day", -1L) != day) {
			r.put(key + ".day", day);
			r.put(key, 0);
		}
		return r.getInt(key, 0);
	}

	/** A new god general of the role: its kind (1..GOD_KINDS), kept among the role's. */
	private static int summon(Role r) {
		int kind = 1 + RANDOM.nextInt(GOD_KINDS);
		list(r, "economy.gods").put(kind);
		return kind;
	}

	/** Marks id claimed under key; false when it was already. */
	private static boolean claim(Role r, String key, int id) {
		JSONArray claimed = list(r, key);
		for (int i = 0; i < claimed.length(); i++) {
			if (claimed.optInt(i) == id)
				return false;
		}
		claimed.put(id);
		return true;
	}

	static JSONArray list(Record r, String key) {
		Object list = r.data.get(key);
		if (!(list instanceof JSONArray)) {
			list = new JSONArray();
			r.put(key, list);
		}
		return (JSONArray) list;
	}

	private static JSONArray worldList(GameServer server, String key) {
		Object list = server.data.get(key);
		if (!(list instanceof JSONArray)) {
			list = new JSONArray();
			server.data.put(key, list);
		}
		return (JSONArray) list;
	}

	/** The last count entries of list, newest first. */
	private static JSONArray last(JSONArray list, int count) {
		JSONArray out = new JSONArray();
		for (int i = list.length() - 1; i >= 0 && out.length() < count; i--)
			out.put(list.opt(i));
		return out;
	}
}
