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
 * (2556 its slots, 2558 open, 2557 close), the exchange activity (2651 claim; its goals' state and
 * the server's own activities ride in the login data, withExchange) and the activity window (329
 * the login reward, 330 an activity reward, 331 a challenge reward), and what a city shop sells
 * (buy, for 601). Each request starts with the session key; without a role on it the reply is
 * "尚未登录帐号", which sends the client back to its login.
 *
 * Gold is the role's data "economy.gold": the stand-in sells none (its pay SDK answers unpaid), so
 * it is 0 unless a test puts it there, and what costs gold is refused without it. What a claim
 * took is kept so the same claim is refused the second time.
 */
final class EconomyHandlers {
	/** Free cornucopia draws a day. */
	static final int FREE_DRAWS = 1;
	/** Free summons a day (GameData.maxCount). */
	static final int FREE_SUMMONS = 1;
	/** Gold of a summon once the free ones are used (ShopPanel.calcCostFor). */
	static final int SUMMON_GOLD = 15;
	/** God generals the stand-in hands out (their ids in partnerup.txt). */
	static final int GOD_KINDS = 5;

	/**
	 * The gifts each role may claim once, by id (1 the first): {name, content, remark, type}; the
	 * content as GiftMenu.applyGiftContent reads it ("1,amount" copper; "11,type,num,count" goods).
	 * A gift of type 3 is claimed with a code (513) and gives its goods into the bag. A role's own
	 * gifts follow them (its data "economy.giftList", rows as these, none unless a test puts one
	 * there): the stand-in gives no privilege (content "21,id,days") of its own.
	 */
	static final String[][] GIFTS = { { "新手礼包", "1,1000", "新手专享铜钱", "1" }, { "推广礼包", "11,3,1,5", "凭领奖码领取", "3" } };

	/**
	 * The gold of each item of the cornucopia's wheels, mode 1 then mode 2, as /data/cornucopia.txt
	 * lists them (the first half of its rows, then the second).
	 */
	static final int[][] CORNUCOPIA_GOLD = { { 5, 10, 20, 30, 50, 100 }, { 10, 20, 40, 60, 100, 200 } };

	/**
	 * What a treasure box holds, slot by slot as TreasureBoxView lays them out: {kind, item, count};
	 * kind 1 a stuff of /data/item.txt (its goods type 2), 2 copper.
	 */
	static final int[][] BOX = { { 2, 0, 100 }, { 1, 1, 2 }, { 2, 0, 200 }, { 1, 2, 1 }, { 2, 0, 300 }, { 1, 1, 5 }, { 2, 0, 500 }, { 1, 2, 3 } };
	/**
	 * What the n-th opening of a box costs, {currency (1 copper, 2 gold), amount}, as the box's level
	 * table in /data/item.txt lists it; later openings cost as much as the last.
	 */
	static final int[][] BOX_OPEN_COST = { { 1, 0 }, { 1, 10 } };

	/**
	 * The exchange activity's goals, as /data/exchange.txt's vantages list them: {id, activity (its
	 * kind of goal: 3 a recharge, 4 days logged in, 5 a level), threshold, reward kind (1 copper, 3
	 * gold), amount}.
	 */
	static final int[][] EXCHANGE = { { 1, 4, 1, 1, 500 }, { 2, 4, 3, 1, 1000 }, { 3, 5, 2, 1, 800 }, { 4, 3, 10, 3, 10 } };
	/** The activity the server runs for a week (customacti): the recharge goals' (3). */
	static final int TIMED_ACTIVITY = 3;

	static final Random RANDOM = new Random();

	static void register(GameServer s) {
		// 1101: key, byte mode (1 or 2), byte double. Reply [total, goods]: the wheel turns total
		// steps from its first item, one to two rounds, and stops at total modulo its items
		// (DrawResultHandler); that item's gold (CORNUCOPIA_GOLD, twice when doubled) is the role's.
		// A doubled draw uses one of the role's double charms (economy.doubleLottery).
		onRole(s, 1101, (req, r) -> {
			int mode = req.in.readByte();
			boolean doubled = req.in.readByte() == 1;
			if (mode != 1 && mode != 2)
				return GameServer.Reply.fail("没有该聚宝盆！");
			int used = daily(r, "economy.draws");
			int cost = 0;
			if (used >= FREE_DRAWS) {
				int paid = used - FREE_DRAWS + 1;
				cost = (mode == 2 ? 20 : 10) * (paid > 10 ? 2 : 1);
			}
			int charms = r.getInt("economy.doubleLottery", 0);
			if (doubled && charms <= 0)
				return GameServer.Reply.fail("双倍符不足！");
			if (!spend(r, cost))
				return GameServer.Reply.fail("金锭不足，无法淘宝！");
			if (doubled)
				r.put("economy.doubleLottery", charms - 1);
			r.put("economy.draws", used + 1);
			int[] wheel = CORNUCOPIA_GOLD[mode - 1];
			int total = wheel.length + RANDOM.nextInt(wheel.length);
			int item = total % wheel.length;
			r.put("economy.gold", r.getInt("economy.gold", 0) + wheel[item] * (doubled ? 2 : 1));
			// the record's number: the item's row of the client's table (1 the first, mode 2 after mode 1's)
			int num = item + 1 + (mode == 2 ? CORNUCOPIA_GOLD[0].length : 0);
			r.data("economy.drawLog", new JSONArray()).put(new JSONArray().put(num).put(doubled ? 1 : 0));
			worldList(req.server, "economy.drawLog").put(new JSONArray().put(r.id).put(r.name).put(num).put(doubled ? 1 : 0));
			return GameServer.Reply.ok(new JSONArray().put(total).put(new JSONArray()).toString());
		});
		// 1102: key, byte count. The own last draws, newest first: [item number, double].
		onRole(s, 1102, (req, r) -> GameServer.Reply.ok(last(r.data("economy.drawLog", new JSONArray()), req.in.readByte()).toString()));
		// 1103: key, byte count. Everyone's last draws: [role id, name, item number, double].
		onRole(s, 1103, (req, r) -> GameServer.Reply.ok(last(worldList(req.server, "economy.drawLog"), req.in.readByte()).toString()));

		// 1502: key. One god general: its id ("id" as ExchangeNetListener reads it).
		onRole(s, 1502, (req, r) -> {
			int used = daily(r, "economy.summons");
			if (used >= FREE_SUMMONS && !spend(r, SUMMON_GOLD))
				return GameServer.Reply.fail("金锭不足，无法请神！");
			r.put("economy.summons", used + 1);
			return GameServer.Reply.ok(String.valueOf(summon(r)));
		});
		// 1506: key. Ten god generals: [[1, "id,id,…"]], each priced as 1502 prices one.
		onRole(s, 1506, (req, r) -> {
			int used = daily(r, "economy.summons");
			if (!spend(r, SUMMON_GOLD * (10 - Math.max(0, Math.min(10, FREE_SUMMONS - used)))))
				return GameServer.Reply.fail("金锭不足，无法快速请神！");
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < 10; i++)
				ids.append(i > 0 ? "," : "").append(summon(r));
			r.put("economy.summons", used + 10);
			return GameServer.Reply.ok(new JSONArray().put(new JSONArray().put(1).put(ids.toString())).toString());
		});
		// The role's stage stones are kept by kind in "economy.stones" ({kind: count}, none at first).
		// 1503: key, int item, int amount, int kind. Four stones of kind make one of the next.
		onRole(s, 1503, (req, r) -> {
			req.in.readInt();
			int amount = req.in.readInt();
			int kind = req.in.readInt();
			if (amount <= 0 || kind < 1 || kind > 4)
				return GameServer.Reply.fail("兑换数量不正确！");
			JSONObject stones = r.data("economy.stones", new JSONObject());
			if (stones.optInt(String.valueOf(kind)) < amount * 4)
				return GameServer.Reply.fail("升阶石不足！");
			stones.put(String.valueOf(kind), stones.optInt(String.valueOf(kind)) - amount * 4);
			stones.put(String.valueOf(kind + 1), stones.optInt(String.valueOf(kind + 1)) + amount);
			return GameServer.Reply.ok("");
		});
		// 1504: key, int god general (its id in the role's list, above 0). Its next stage takes the
		// stones /data/partners.txt lists for it (column 27 + stage: "kind,count").
		onRole(s, 1504, (req, r) -> {
			int id = req.in.readInt();
			int stage = r.getInt("roles.godphase." + id, 1);
			int[] need = stageStones(id, stage + 1);
			if (need == null)
				return GameServer.Reply.fail("没有该神将！");
			JSONObject stones = r.data("economy.stones", new JSONObject());
			if (stones.optInt(String.valueOf(need[0])) < need[1])
				return GameServer.Reply.fail("条件不足！");
			stones.put(String.valueOf(need[0]), stones.optInt(String.valueOf(need[0])) - need[1]);
			r.put("roles.godphase." + id, stage + 1);
			return GameServer.Reply.ok("");
		});
		// 1505: key, int god general. Back to stage 1: the stones of its stages return (as the
		// stone kind of its stage), paid in copper at the stone's price (/data/partnerup.txt's stuff).
		onRole(s, 1505, (req, r) -> {
			int id = req.in.readInt();
			int stage = r.getInt("roles.godphase." + id, 1);
			if (stageStones(id, 2) == null)
				return GameServer.Reply.fail("没有该神将！");
			if (stage <= 1)
				return GameServer.Reply.fail("当前是第一阶！");
			int count = 0;
			for (int i = 2; i <= stage; i++)
				count += stageStones(id, i)[1];
			long cost = 0;
			for (String[] row : BattleHandlers.table("partnerup.txt", "stuff", "end"))
				cost += Integer.parseInt(row[0]) == stageStones(id, 2)[0] ? (long) count * Integer.parseInt(row[5]) : 0;
			if (r.getLong("login.money", 0) < cost)
				return GameServer.Reply.fail("铜钱不足！");
			r.put("login.money", r.getLong("login.money", 0) - cost);
			JSONObject stones = r.data("economy.stones", new JSONObject());
			String kind = String.valueOf(stageStones(id, stage)[0]);
			stones.put(kind, stones.optInt(kind) + count);
			r.put("roles.godphase." + id, 1);
			return GameServer.Reply.ok("");
		});
		// 404: key, int god general, int stage (3, 5 or 8) it has reached.
		onRole(s, 404, (req, r) -> {
			int id = req.in.readInt();
			int stage = req.in.readInt();
			if (stage != 3 && stage != 5 && stage != 8 || r.getInt("roles.godphase." + id, 1) < stage)
				return GameServer.Reply.fail("阶级没达到！");
			return godGeneral(id);
		});

		// 2807: key. How often each faction activity ran today and which show ({"times", "flags"}
		// as LotteryScreen.onResult reads them). The stand-in lists activity 1.
		onRole(s, 2807, (req, r) -> {
			int times = daily(r, "economy.bossRuns") + 1;
			return GameServer.Reply.ok(new JSONObject().put("times", new JSONArray().put(new JSONArray().put(1).put(times)))
					.put("flags", new JSONArray().put(new JSONArray().put(1).put(1))).toString());
		});

		// 2902: key, int gift. One of the role's gifts (gifts) of type 1, once: its copper (content
		// "1,amount") goes to the role's money; reply the goods it gave (none beyond what GiftMenu
		// credits from the gift's content).
		onRole(s, 2902, (req, r) -> {
			int gift = req.in.readInt();
			String[][] gifts = gifts(r);
			if (gift < 1 || gift > gifts.length)
				return GameServer.Reply.fail("没有该礼包！");
			if (!"1".equals(gifts[gift - 1][3]))
				return GameServer.Reply.fail("该礼包需要领奖码！");
			if (!claim(r, "economy.gifts", gift))
				return GameServer.Reply.fail("该礼包已领取！");
			if (gifts[gift - 1][1].startsWith("1,"))
				r.put("login.money", r.getLong("login.money", 0) + Long.parseLong(gifts[gift - 1][1].split(",")[1]));
			return GameServer.Reply.ok("[]");
		});
		// 513: key, int gift, UTF code. A code the server hands out (its data "economy.giftCodes",
		// {code: gift}, none unless a test puts one there) for a gift of type 3, once a role: the
		// gift's goods go into the bag; reply the stacks that hold them, [{id, type, num, amount}].
		onRole(s, 513, (req, r) -> {
			int gift = req.in.readInt();
			String code = req.in.readUTF();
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

		// 2556 (registered by FactionHandlers, answered here): the box's slots, as TreasureBoxView
		// reads them: [[kind, item, count, opened 0/1] × 8]. From the bag: key, int source 1, int 0,
		// int box (the bag piece's id), int count; from an expedition: key, int source 0, int slot,
		// int extra.
		// 2558: key, int source, int slot, int box, int all (0 one slot, 1 every unopened one). Reply
		// the slots opened, [[slot, [stack, …]], …], each picked among the box's unopened ones; a
		// stuff goes into the bag (the stack that holds it, {id, type, num, amount, add 0}), copper
		// into the role's money. Each opening costs what BOX_OPEN_COST asks, refused without it.
		onRole(s, 2558, (req, r) -> {
			int source = req.in.readInt();
			int slot = req.in.readInt();
			int box = req.in.readInt();
			boolean all = req.in.readInt() == 1;
			JSONArray opened = r.data(boxKey(source, slot, box), new JSONArray());
			List<Integer> closed = new ArrayList<Integer>();
			for (int i = 0; i < BOX.length; i++) {
				if (!contains(opened, i))
					closed.add(i);
			}
			if (closed.isEmpty())
				return GameServer.Reply.fail("宝箱已全部打开");
			int n = all ? closed.size() : 1;
			long copper = 0;
			int gold = 0;
			for (int i = 0; i < n; i++) {
				int[] cost = BOX_OPEN_COST[Math.min(opened.length() + i, BOX_OPEN_COST.length - 1)];
				copper += cost[0] == 1 ? cost[1] : 0;
				gold += cost[0] == 2 ? cost[1] : 0;
			}
			if (r.getLong("login.money", 0) < copper)
				return GameServer.Reply.fail("铜钱不足！");
			if (!spend(r, gold))
				return GameServer.Reply.fail("金锭不足！");
			r.put("login.money", r.getLong("login.money", 0) - copper);
			JSONArray reply = new JSONArray();
			for (int i = 0; i < n; i++) {
				int picked = closed.remove(RANDOM.nextInt(closed.size()));
				opened.put(picked);
				int[] inside = BOX[picked];
				JSONArray entry = new JSONArray().put(picked);
				if (inside[0] == 2) {
					r.put("login.money", r.getLong("login.money", 0) + inside[2]);
				} else {
					ItemsHandlers.goods(req.server, r);
					entry.put(new JSONArray().put(new JSONObject(ItemsHandlers.add(req.server, r, 2, inside[1], inside[2]).toString()).put("add", 0)));
				}
				reply.put(entry);
			}
			return GameServer.Reply.ok(reply.toString());
		});
		// 2557: key, int source, int slot, int box, int copy. Closes the box: a box from the bag
		// that was opened at all leaves the bag, one of its stack; the unopened ones stay.
		onRole(s, 2557, (req, r) -> {
			int source = req.in.readInt();
			int slot = req.in.readInt();
			int box = req.in.readInt();
			String key = boxKey(source, slot, box);
			if (source == 1 && r.data(key, new JSONArray()).length() > 0) {
				JSONObject stack = ItemsHandlers.find(req.server, r, box);
				stack.put("amount", stack.optInt("amount") - 1);
				if (stack.optInt("amount") <= 0)
					ItemsHandlers.goods(req.server, r).remove(stack);
				r.data.remove(key);
			}
			return GameServer.Reply.ok("");
		});

		// 2651: key, int goal (EXCHANGE). A goal reached (reached), once each: its reward is the role's.
		onRole(s, 2651, (req, r) -> {
			int id = req.in.readInt();
			int[] goal = null;
			for (int[] g : EXCHANGE)
				goal = g[0] == id ? g : goal;
			if (goal == null)
				return GameServer.Reply.fail("没有该奖励！");
			if (!reached(r, goal))
				return GameServer.Reply.fail("未达到完成条件！");
			if (!claim(r, "economy.exchange", id))
				return GameServer.Reply.fail("该奖励已领取！");
			if (goal[3] == 1)
				r.put("login.money", r.getLong("login.money", 0) + goal[4]);
			else if (goal[3] == 3)
				r.put("economy.gold", r.getInt("economy.gold", 0) + goal[4]);
			return GameServer.Reply.ok("");
		});
		// 329: key. The login reward of the role's sign-in day (signInDay), once (economy.loginClaimed,
		// its round's days claimed): its row of /data/weal.txt's login table ([[type, amount]…]),
		// copper kept in the role's money, gold in its gold.
		onRole(s, 329, (req, r) -> {
			String[] day = null;
			for (String[] row : BattleHandlers.table("weal.txt", "login"))
				day = Integer.parseInt(row[1]) == signInDay(req.server, r) ? row : day;
			if (day == null)
				return GameServer.Reply.fail("今日没有登录奖励！");
			if (!claim(r, "economy.loginClaimed", Integer.parseInt(day[1])))
				return GameServer.Reply.fail("今日已领取！");
			return GameServer.Reply.ok(pay(r, day[2]).toString());
		});
		// 330 / 331: key, byte id. An activity's / a challenge's reward, once each: its row of
		// /data/weal.txt's progress / challenge table, paid as 329's.
		onRole(s, 330, (req, r) -> rewardOnce(r, "economy.activityRewards", "progress", req.in.readByte()));
		onRole(s, 331, (req, r) -> rewardOnce(r, "economy.challengeRewards", "challenge", req.in.readByte()));
	}

	/**
	 * 2556 (FactionHandlers registers it for the expedition's boxes, the bag's use the same
	 * protocol): the box's slots. A box from the bag must be one the role holds.
	 */
	static GameServer.Reply openBox(GameServer.Request req) throws Exception {
		Role r = req.role();
		if (r == null)
			return GameServer.Reply.fail("尚未登录帐号");
		int source = req.in.readInt();
		int slot = req.in.readInt();
		int box = source == 1 ? req.in.readInt() : 0;
		if (source == 1) {
			JSONObject piece = ItemsHandlers.find(req.server, r, box);
			if (piece == null || piece.optInt("type") != 10)
				return GameServer.Reply.fail("没有该宝箱！");
		}
		JSONArray opened = r.data(boxKey(source, slot, box), new JSONArray());
		JSONArray slots = new JSONArray();
		for (int i = 0; i < BOX.length; i++)
			slots.put(new JSONArray().put(BOX[i][0]).put(BOX[i][1]).put(BOX[i][2]).put(contains(opened, i) ? 1 : 0));
		return GameServer.Reply.ok(slots.toString());
	}

	/** A box's opened slots are kept under its own key: the bag piece's id, or the expedition's slot. */
	private static String boxKey(int source, int slot, int box) {
		return source == 1 ? "economy.box." + box : "economy.expeditionBox." + slot;
	}

	/**
	 * The role's gold ("coin"), the free cornucopia draws left today ("freelottery"), the god
	 * generals summoned today and the free ones a day ("summoncount", "freesummon") and its double
	 * charms ("doublelottery", economy.doubleLottery) in its login data's "player", as GameData reads them.
	 */
	static JSONObject withEconomy(Role r, JSONObject player) throws Exception {
		return player.put("coin", r.getInt("economy.gold", 0)).put("freelottery", Math.max(0, FREE_DRAWS - daily(r, "economy.draws")))
				.put("summoncount", daily(r, "economy.summons")).put("freesummon", FREE_SUMMONS).put("doublelottery", r.getInt("economy.doubleLottery", 0));
	}

	/**
	 * The role's unclaimed gifts in its login data ("hasgiftlist", as GameData.applyOtherData and
	 * GiftInfo read them), each open from a day before now to a week after.
	 */
	static JSONObject withGifts(GameServer server, Role r, JSONObject data) throws Exception {
		JSONArray gifts = new JSONArray();
		JSONArray claimed = r.data("economy.gifts", new JSONArray());
		String[][] rows = gifts(r);
		for (int i = 0; i < rows.length; i++) {
			if (!contains(claimed, i + 1))
				gifts.put(new JSONObject().put("id", i + 1).put("name", rows[i][0]).put("remark", rows[i][2]).put("type", Integer.parseInt(rows[i][3]))
						.put("content", rows[i][1]).put("starttime", server.now() - 86400000L).put("endtime", server.now() + 7 * 86400000L));
		}
		return data.put("hasgiftlist", gifts);
	}

	/**
	 * The exchange activity in the login data (a login counts the day among the role's days
	 * logged in): "obactivitydata", each goal's state as ExchangeActivityView.parseStatusData reads
	 * it ([{goal id: 1 claimed, 0 reached, -1 not yet}]), and "customacti", the activities the
	 * server runs ([group, name, time text, rules, start, end (ms), picture url], as
	 * parseActivityData reads them): the recharge goals' for the week from yesterday, its picture
	 * served by the stand-in; and "gpitem", the role's stage stones (economy.stones) as the pairs
	 * kind, count that GameData.applyOtherData reads; "logina", the days of the role's sign-in round
	 * whose login reward it took (economy.loginClaimed, "1,2").
	 */
	static JSONObject withExchange(GameServer server, Role r, JSONObject data) throws Exception {
		signInDay(server, r);
		JSONObject states = new JSONObject();
		for (int[] goal : EXCHANGE)
			states.put(String.valueOf(goal[0]), contains(r.data("economy.exchange", new JSONArray()), goal[0]) ? 1 : reached(r, goal) ? 0 : -1);
		String picture = "exchange" + TIMED_ACTIVITY + ".png";
		server.putFile(picture, placeholderPicture());
		JSONArray timed = new JSONArray().put(TIMED_ACTIVITY).put("充值有礼").put("一周").put("活动期间单笔充值即可领取")
				.put(server.now() - 86400000L).put(server.now() + 7 * 86400000L).put(server.fileUrl(picture));
		JSONObject stones = r.data("economy.stones", new JSONObject());
		JSONArray pairs = new JSONArray();
		for (String kind : stones.keySet())
			pairs.put(Integer.parseInt(kind)).put(stones.getInt(kind));
		return data.put("obactivitydata", new JSONArray().put(states)).put("customacti", new JSONArray().put(timed)).put("gpitem", pairs)
				.put("logina", r.data("economy.loginClaimed", new JSONArray()).join(","));
	}

	/**
	 * The role's day in the seven-day sign-in round (1 to 7, "logindays" in its login data): its
	 * days logged in ("economy.loginDays"), the server's day counted once when the role signs in or
	 * claims on it.
	 */
	static int signInDay(GameServer server, Role r) {
		long today = server.now() / 86400000L;
		if (r.getLong("economy.loginDay", -1L) != today) {
			r.put("economy.loginDay", today);
			r.put("economy.loginDays", r.getInt("economy.loginDays", 0) + 1);
			if (r.getInt("economy.loginDays", 0) % 7 == 1)
				r.put("economy.loginClaimed", new JSONArray()); // a new round: none of its days claimed
		}
		return (r.getInt("economy.loginDays", 0) - 1) % 7 + 1;
	}

	/** Whether the role has reached an exchange goal: its days logged in, its level; no recharge is paid here. */
	private static boolean reached(Role r, int[] goal) {
		if (goal[1] == 4)
			return r.getInt("economy.loginDays", 0) >= goal[2];
		if (goal[1] == 5)
			return r.getInt("login.level", 1) >= goal[2];
		return false;
	}

	/** The timed activity's picture: a plain placeholder (a solid 240 x 100 PNG). */
	private static byte[] placeholderPicture() throws java.io.IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, 0x2E6B9E);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * 601 (answered in ItemsHandlers): the goods at index of the shop's row of /data/shop.txt (the
	 * client sends the row; its items "type,num,count|…") go into the role's bag, paid from its
	 * copper with their price in /data/item.txt as the list shows it (ItemsHandlers.price). Reply the
	 * stack that holds them, [{id, type, num, amount}] (amount its whole count).
	 */
	static GameServer.Reply buy(GameServer server, Role r, int shop, int index) throws Exception {
		if (r == null)
			return GameServer.Reply.fail("尚未登录帐号");
		List<String[]> shops = BattleHandlers.table("shop.txt", "shop", "end");
		String[] sold = shop >= 0 && shop < shops.size() ? shops.get(shop)[2].split("\\|") : new String[0];
		if (index < 0 || index >= sold.length)
			return GameServer.Reply.fail("没有该商品");
		String[] goods = sold[index].trim().split(",");
		int price = ItemsHandlers.price(new JSONObject().put("type", Integer.parseInt(goods[0])).put("num", Integer.parseInt(goods[1])));
		if (r.getLong("login.money", 0) < price)
			return GameServer.Reply.fail("铜钱不足");
		r.put("login.money", r.getLong("login.money", 0) - price);
		ItemsHandlers.goods(server, r);
		JSONObject stack = ItemsHandlers.add(server, r, Integer.parseInt(goods[0]), Integer.parseInt(goods[1]), Integer.parseInt(goods[2]));
		return GameServer.Reply.ok(new JSONArray().put(stack).toString());
	}

	/** Registers a handler of a request that opens with the session key, refused as above without a role. */
	private static void onRole(GameServer s, int protocol, GameServer.RoleHandler handler) {
		s.onRole(protocol, "尚未登录帐号", handler);
	}

	private static GameServer.Reply rewardOnce(Role r, String key, String section, int id) throws Exception {
		String[] row = null;
		for (String[] line : BattleHandlers.table("weal.txt", section))
			row = Integer.parseInt(line[0]) == id ? line : row;
		if (row == null)
			return GameServer.Reply.fail("没有该奖励！");
		if (!claim(r, key, id))
			return GameServer.Reply.fail("该奖励已领取！");
		return GameServer.Reply.ok(pay(r, row[3]).toString());
	}

	/** Pays weal.txt's rewards ("type,amount|…": 1 copper, 2 experience, 3 gold) to the role; the [[type, amount]…] the client credits. */
	private static JSONArray pay(Role r, String list) {
		JSONArray rewards = new JSONArray();
		for (String reward : list.split("\\|")) {
			int[] p = { Integer.parseInt(reward.split(",")[0]), Integer.parseInt(reward.split(",")[1]) };
			if (p[0] == 1)
				r.put("login.money", r.getLong("login.money", 0) + p[1]);
			else if (p[0] == 2)
				r.put("login.exp", r.getLong("login.exp", 0) + p[1]);
			else if (p[0] == 3)
				r.put("economy.gold", r.getInt("economy.gold", 0) + p[1]);
			rewards.put(new JSONArray().put(p[0]).put(p[1]));
		}
		return rewards;
	}

	/** The stones {kind, count} that stage (2 to 8) of the role's god general id asks, as /data/partners.txt lists them; null for none. */
	private static int[] stageStones(int id, int stage) {
		if (id < 1 || id > RolesHandlers.PARTNERS.length || stage < 2 || stage > 8)
			return null;
		for (String[] row : BattleHandlers.table("partners.txt", "data", "end")) {
			if (row.length > 27 + stage && Integer.parseInt(row[0]) == RolesHandlers.PARTNERS[id - 1]) {
				String[] need = row[27 + stage].split("\\|")[0].split(",");
				return new int[] { Integer.parseInt(need[0]), Integer.parseInt(need[1]) };
			}
		}
		return null;
	}

	private static GameServer.Reply godGeneral(int id) {
		return id > 0 ? GameServer.Reply.ok("") : GameServer.Reply.fail("没有该神将！");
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
		r.data("economy.gods", new JSONArray()).put(kind);
		return kind;
	}

	/** GIFTS, then the role's own ("economy.giftList": [[name, content, remark, type], …]). */
	private static String[][] gifts(Role r) {
		JSONArray own = r.data("economy.giftList", new JSONArray());
		String[][] gifts = java.util.Arrays.copyOf(GIFTS, GIFTS.length + own.length());
		for (int i = 0; i < own.length(); i++) {
			JSONArray row = own.optJSONArray(i);
			gifts[GIFTS.length + i] = new String[] { row.optString(0), row.optString(1), row.optString(2), row.optString(3) };
		}
		return gifts;
	}

	/** Marks id claimed under key; false when it was already. */
	private static boolean claim(Role r, String key, int id) {
		JSONArray claimed = r.data(key, new JSONArray());
		if (contains(claimed, id))
			return false;
		claimed.put(id);
		return true;
	}

	private static boolean contains(JSONArray list, int value) {
		for (int i = 0; i < list.length(); i++) {
			if (list.optInt(i) == value)
				return true;
		}
		return false;
	}

	private static JSONArray worldList(GameServer server, String key) {
		synchronized (server) {
			return (JSONArray) server.data.computeIfAbsent(key, k -> new JSONArray());
		}
	}

	/** The last count entries of list, newest first. */
	private static JSONArray last(JSONArray list, int count) {
		JSONArray out = new JSONArray();
		for (int i = list.length() - 1; i >= 0 && out.length() < count; i--)
			out.put(list.opt(i));
		return out;
	}
}
