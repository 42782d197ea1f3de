package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import java.util.HashMap;

/**
 * The welfare goals (福利): login rewards, daily progress goals, challenges, the reward list and
 * the achievements, read from /data/weal.txt, and the player's progress on them. Screens report
 * what the player did with an event type and a count; kind 1 counts for the daily goals, kind 2
 * for the lasting ones (challenges, reward list, achievements). A goal is 0 while its need is not
 * reached, 1 when its reward can be claimed.
 *
 * The table has one section a kind of goal, rows tab separated, rewards as "type,amount|...":
 * "login:" id, day, rewards; "progress:" id, event type, need, rewards; "challenge:" and "list:"
 * the same; "tab:" level, title; "achieve:" id, tab level, event type, need, name, description, rewards;
 * "online:" reward code, minutes online, reward type, amount; each section ends with "End" after its name.
 */
public class FunctionOpener {
	public static final String logTag = FunctionOpener.class.getSimpleName() + " ";
	private static String text;
	private static String[][] login;
	private static String[][] progress;
	private static String[][] challenges;
	private static String[][] rewardList;
	private static String[][] tabs;
	private static String[][] achievements;
	private static String[][] online;
	/** Counts of each event type: [0] daily, [1] lasting. */
	private static final HashMap<Integer, Integer>[] counts = newCounts();

	@SuppressWarnings("unchecked")
	private static HashMap<Integer, Integer>[] newCounts() {
		return new HashMap[] { new HashMap<Integer, Integer>(), new HashMap<Integer, Integer>() };
	}

	private static String[][] section(String name) {
		if (text == null) {
			text = GameUtil.readResource("/data/weal.txt");
		}
		return text == null ? null : GameUtil.parseTable(text, name + ":", name + "End", null, "\t");
	}

	/** Reads the goal tables once. */
	private static void load() {
		if (login == null) {
			login = section("login");
			progress = section("progress");
			challenges = section("challenge");
			rewardList = section("list");
			tabs = section("tab");
			achievements = section("achieve");
			online = section("online");
		}
	}

	/** Reads the tables again, e.g. when the welfare functions open. */
	public static void refresh() {
		text = null;
		login = null;
		load();
	}

	public static void checkOpen(boolean atLogin) {
		load();
		DebugLog.verboseCall(logTag, "checkOpen", "福利目标已读取,登录=" + atLogin);
	}

	private static String[] row(String[][] table, int id) {
		for (int i = 0; table != null && i < table.length; i++) {
			if (GameUtil.parseInt(table[i][0]) == id) {
				return table[i];
			}
		}
		return null;
	}

	private static byte[] ids(String[][] table) {
		byte[] result = new byte[table == null ? 0 : table.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) GameUtil.parseInt(table[i][0]);
		}
		return result;
	}

	private static int[][] rewards(String[] row, int column) {
		if (row == null || column >= row.length || row[column].length() == 0) {
			return null;
		}
		String[] parts = GameUtil.split(row[column], "|");
		int[][] result = new int[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			String[] pair = GameUtil.split(parts[i], ",");
			result[i] = new int[pair.length];
			for (int j = 0; j < pair.length; j++) {
				result[i][j] = GameUtil.parseInt(pair[j]);
			}
		}
		return result;
	}

	private static int count(int kind, int type) {
		Integer n = counts[kind == 1 ? 0 : 1].get(type);
		return n == null ? 0 : n;
	}

	/** Status of a goal row {id, type, need, ...} counted in kind: 1 reached, else 0. */
	private static int status(String[] row, int kind) {
		if (row == null) {
			return 0;
		}
		return count(kind, GameUtil.parseInt(row[1])) >= GameUtil.parseInt(row[2]) ? 1 : 0;
	}

	/**
	 * The player did type count times: counted for the daily goals (kind 1) or the lasting ones
	 * (kind 2). notify asks that the reached goals be logged.
	 */
	public static void addProgress(int type, int count, int kind, boolean notify) {
		HashMap<Integer, Integer> map = counts[kind == 1 ? 0 : 1];
		map.put(type, count(kind, type) + count);
		if (notify) {
			DebugLog.verboseCall(logTag, "addProgress", "事件" + type + "进度=" + map.get(type) + ",种类=" + kind);
		}
	}

	public static void open(int type, int count, int kind, boolean notify) {
		addProgress(type, count, kind, notify);
	}

	public static void activate(int type, int count, int kind, boolean notify) {
		addProgress(type, count, kind, notify);
	}

	public static void trigger(int type, int count, int kind, boolean notify) {
		addProgress(type, count, kind, notify);
	}

	public static void unlock(int type, int count, int kind, boolean notify) {
		addProgress(type, count, kind, notify);
	}

	public static void notifyEvent(int type, int count, int kind, boolean notify) {
		addProgress(type, count, kind, notify);
	}

	/** The login rewards. */
	public static byte[] loadRewardIds() {
		load();
		return ids(login);
	}

	public static int[][] getRewardDetails(byte id) {
		return rewards(row(login, id), 2);
	}

	/**
	 * A login reward: the sign-in state of its day (SignIn: 1 offered, 2 taken, 3 missed), the day
	 * the player signed in on (GameData.loginDays) offered while it has none.
	 */
	public static int getRewardStatus(byte id) {
		load();
		String[] row = row(login, id);
		int day = row == null ? 0 : GameUtil.parseInt(row[1]);
		int state = SignIn.getDayState(day);
		return state == 0 && day > 0 && day == GameData.getInstance().loginDays ? 1 : state;
	}

	/** The daily goals. */
	public static byte[] loadProgressIds() {
		load();
		return ids(progress);
	}

	public static int[][] getProgressItems(byte id) {
		return rewards(row(progress, id), 3);
	}

	public static int getProgressStatus(byte id) {
		load();
		return status(row(progress, id), 1);
	}

	/** The challenges. */
	public static byte[] loadChallengeStates() {
		load();
		return ids(challenges);
	}

	public static int[][] getChallengeItems(byte id) {
		return rewards(row(challenges, id), 3);
	}

	public static int getChallengeStatus(byte id) {
		load();
		return status(row(challenges, id), 2);
	}

	/** The reward list. */
	public static byte[] loadRewardListIds() {
		load();
		return ids(rewardList);
	}

	/** A reward-list goal as {id, need, progress}, or null for an unknown id. */
	public static int[] getRewardRange(byte id) {
		load();
		String[] row = row(rewardList, id);
		if (row == null) {
			return null;
		}
		int type = GameUtil.parseInt(row[1]);
		return new int[] { id, GameUtil.parseInt(row[2]), count(2, type) };
	}

	/** The levels of the achievement tabs. */
	public static byte[] loadTabLevels() {
		load();
		return ids(tabs);
	}

	public static String[] loadTabTitles() {
		load();
		String[] result = new String[tabs == null ? 0 : tabs.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = tabs[i][1];
		}
		return result;
	}

	public static byte[] loadAchievementIds() {
		load();
		return ids(achievements);
	}

	private static String[] achievementColumn(int column) {
		load();
		String[] result = new String[achievements == null ? 0 : achievements.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = achievements[i][column];
		}
		return result;
	}

	public static byte[] loadAchievementTypes() {
		String[] tabOf = achievementColumn(1);
		byte[] result = new byte[tabOf.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) GameUtil.parseInt(tabOf[i]);
		}
		return result;
	}

	/** The need of each achievement. */
	public static int[] loadAchievementValues() {
		String[] need = achievementColumn(3);
		int[] result = new int[need.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = GameUtil.parseInt(need[i]);
		}
		return result;
	}

	public static String[] loadAchievementNames() {
		return achievementColumn(4);
	}

	public static String[] loadAchievementDescs() {
		return achievementColumn(5);
	}

	/**
	 * How many achievements the player has reached, the claimed ones of the record included; the
	 * screen offers a claim while its count of claimed ones is lower.
	 */
	public static int getClaimableCount(String record) {
		load();
		int reached = 0;
		for (int i = 0; achievements != null && i < achievements.length; i++) {
			if (count(2, GameUtil.parseInt(achievements[i][2])) >= GameUtil.parseInt(achievements[i][3])) {
				reached++;
			}
		}
		return reached;
	}

	/**
	 * The rewards of the achievements in the record ("id|id|..."), one {type, amount} a reward,
	 * or null for an empty record.
	 */
	public static int[][] getAchievementPairs(String record) {
		load();
		if (record == null || record.length() == 0) {
			return null;
		}
		String[] ids = GameUtil.split(record, "|");
		int[][] pairs = null;
		for (int i = 0; i < ids.length; i++) {
			int[][] items = rewards(row(achievements, GameUtil.parseInt(ids[i])), 6);
			for (int j = 0; items != null && j < items.length; j++) {
				int[][] grown = new int[pairs == null ? 1 : pairs.length + 1][];
				if (pairs != null) {
					System.arraycopy(pairs, 0, grown, 0, pairs.length);
				}
				grown[grown.length - 1] = items[j];
				pairs = grown;
			}
		}
		return pairs;
	}

	/** The codes of the online rewards. */
	public static int[] getRewardCodes() {
		load();
		int[] result = new int[online == null ? 0 : online.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = GameUtil.parseInt(online[i][0]);
		}
		return result;
	}

	/** Minutes online that the online reward code needs, or 0 for an unknown code. */
	public static int getOnlineMinutes(int code) {
		load();
		String[] row = row(online, code);
		return row == null ? 0 : GameUtil.parseInt(row[1]);
	}

	/**
	 * The reward of online reward number index (the online table's row, from 0): {type, amount},
	 * read from the row's third and fourth columns; null for a row the table lacks.
	 */
	public static int[] getRewardInfo(int index) {
		load();
		if (online == null || index < 0 || index >= online.length || online[index].length < 4) {
			return null;
		}
		return new int[] { GameUtil.parseInt(online[index][2]), GameUtil.parseInt(online[index][3]) };
	}
}
