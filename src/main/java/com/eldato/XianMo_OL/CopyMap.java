package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Sprite;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A copy (a dungeon): a map of its own with waves of monsters, entered from a city. Type 1 copies
 * are a city's general copies (CopyMapPanel), type 2 its elite copies (ElitePanel). The copy table /data/copy.txt (rows
 * between "data:" and "dataEnd", tab separated) holds: id, city id, type, number, name, title,
 * map file, tile file, layer file, object file, background file, extra file, start "x,y", exit
 * "x,y", spawn "x,y", origin "x,y", music, waves ("monster,x,y,model" a wave, waves split by "|"),
 * task role count, event file, wipe table ("mapType,count" rows split by "|"), drops ("a|b"),
 * material ids ("1,2"), picture. (getMapKey … getEventPath are the six map files under the names
 * the map's reload reads them by.)
 *
 * What the server tells of the player's copies is kept here for the session: the progress of each
 * copy (recordStep), the last opened copy of each city (finish), stars, the copies passed
 * today, the daily times and resets of each city, and which cities' lists have come.
 */
public class CopyMap {
	static final String logTag = CopyMap.class.getSimpleName() + " ";

	/** The table's columns, one entry a row. */
	public static int[] cityIds;
	public static int[] types;
	private static int[] ids;
	private static String[][] rows;

	private static final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> latestOpen = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> stars = new HashMap<Integer, Integer>();
	private static final Map<Integer, Set<Integer>> passedToday = new HashMap<Integer, Set<Integer>>();
	private static final Map<Integer, Integer> dailyTimes = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> resetCounts = new HashMap<Integer, Integer>();
	private static final Set<Integer> specials = new HashSet<Integer>();
	private static final Set<Integer> storyLoaded = new HashSet<Integer>();
	private static final Set<Integer> eliteLoaded = new HashSet<Integer>();
	private static final Set<Integer> citiesLoaded = new HashSet<Integer>();

	private final int id;
	/** Its id as text (the key its music is played by). */
	public final String copyId;
	public String name;
	public short[] startPos;
	public short[] exitPos;
	public short[] spawnPos;
	public short[] origin;
	public String music;
	/** The wave being fought (from 1, as the server counts), and the battle index. */
	public int round;
	public int index;
	public int replayIndex;
	/** One row a monster of the copy: {monster id, wave}. */
	public int[][] monsterData;
	public CityEvent startEvent;
	public CityEvent endEvent;
	/** Left out of a batch sweep. */
	public boolean skipSweep;
	/**
	 * What the copy paid when its last wave was won (803's "award"), as a sweep's result reads it
	 * (WipeView.handleWipeResult): [exp, materials, [[1, copper], [2, gold]], 0, insight]; null
	 * before.
	 */
	public org.json.JSONArray award;
	private final String[] row;
	private int status;
	private int winCount;
	private int monsterIndex;
	private int[][] randoms;
	private Sprite[] objects;

	public CopyMap(int id) {
		loadConfig();
		this.id = id;
		this.copyId = String.valueOf(id);
		int i = indexOf(id);
		this.row = i >= 0 ? rows[i] : null;
		this.name = column(4) == null ? "" : column(4);
		this.startPos = point(12);
		this.exitPos = point(13);
		this.spawnPos = point(14);
		this.origin = point(15);
		this.music = column(16);
		String[] waves = waves();
		for (int w = 0; waves != null && w < waves.length; w++) {
			int[] wave = GameUtil.splitInts(waves[w], ",");
			if (wave != null && wave.length > 0) {
				int[][] grown = new int[monsterData == null ? 1 : monsterData.length + 1][];
				if (monsterData != null) {
					System.arraycopy(monsterData, 0, grown, 0, monsterData.length);
				}
				grown[grown.length - 1] = new int[] { wave[0], w + 1 };
				monsterData = grown;
			}
		}
		String events = column(19) == null ? null : GameUtil.readText(column(19));
		for (int n = 1; events != null && n <= GameUtil.getShort(events, "eventAmount"); n++) {
			CityEvent event = CityEvent.parse(events, n);
			if (event != null && event.type == 2) {
				endEvent = event;
			} else if (event != null) {
				startEvent = event;
			}
		}
		DebugLog.verboseCall(logTag, "CopyMap", "副本编号=" + id + (row == null ? ",没有配置" : ""));
	}

	/** Reads the copy table once; later calls do nothing while it is loaded. */
	public static void loadConfig() {
		if (ids == null) {
			String[][] table = GameUtil.parseTable(GameUtil.readResource("/data/copy.txt"), "data:", "dataEnd", null, "\t");
			if (table != null) {
				rows = table;
				for (int i = 0; i < table.length; i++) {
					ids = GameUtil.appendInt(ids, GameUtil.parseInt(table[i][0]));
					cityIds = GameUtil.appendInt(cityIds, GameUtil.parseInt(table[i][1]));
					types = GameUtil.appendInt(types, GameUtil.parseInt(table[i][2]));
				}
			}
		}
	}

	private static int indexOf(int id) {
		loadConfig();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private String column(int column) {
		if (row == null || column >= row.length || row[column] == null || row[column].length() == 0 || row[column].equals("0")) {
			return null;
		}
		return row[column];
	}

	private short[] point(int column) {
		short[] p = GameUtil.parseShortArray(column(column), ",");
		return p != null && p.length >= 2 ? p : new short[] { 0, 0 };
	}

	private String[] waves() {
		return column(17) == null ? null : GameUtil.split(column(17), "|");
	}

	/** The copies of a city of one type (1 general, 2 elite), in table order, or null for none. */
	public static CopyMap[] listByCity(int cityId, int type) {
		loadConfig();
		CopyMap[] list = null;
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (cityIds[i] == cityId && types[i] == type) {
				CopyMap[] grown = new CopyMap[list == null ? 1 : list.length + 1];
				if (list != null) {
					System.arraycopy(list, 0, grown, 0, list.length);
				}
				grown[grown.length - 1] = new CopyMap(ids[i]);
				list = grown;
			}
		}
		return list;
	}

	/** The name of copy id, or "" for a copy the table lacks. */
	public static String getName(int id) {
		int i = indexOf(id);
		return i >= 0 && rows[i].length > 4 ? rows[i][4] : "";
	}

	/** The city whose copy list holds copy id, or id itself when no row has that id. */
	public static short getCopyId(int id) {
		int i = indexOf(id);
		return (short) (i >= 0 ? cityIds[i] : id);
	}

	/** The copy's picture, loaded into image group group, or null without one. */
	public static Image loadPicture(int id, int group) {
		int i = indexOf(id);
		String path = i >= 0 && rows[i].length > 23 && !rows[i][23].equals("0") ? rows[i][23] : null;
		return path == null ? null : ImageLoader.loadImage(path, group);
	}

	// ---- what the server reported (801 lists, the elite panel's replies) ----

	/** Copy id has reached step value (the waves or stars the server counts). */
	public static void recordStep(int id, int value) {
		Integer old = progress.get(id);
		if (old == null || old < value) {
			progress.put(id, value);
		}
	}

	public static void markSpecial(int cityId, int id) {
		specials.add(id);
	}

	/** The type 2 list of cityId has come. */
	public static void finishStep(int cityId) {
		storyLoaded.add(cityId);
	}

	/** id is the last copy of cityId that is open. */
	public static void finish(int cityId, int id) {
		latestOpen.put(cityId, id);
	}

	/** The type 1 list of cityId has come. */
	public static void finishGroup(int cityId) {
		eliteLoaded.add(cityId);
	}

	/** The lists of cityId are to be asked for again (801); every city's when cityId is 0 (a new sign-in). */
	public static void forgetLists(int cityId) {
		storyLoaded.removeIf(c -> cityId == 0 || c == cityId);
		eliteLoaded.removeIf(c -> cityId == 0 || c == cityId);
		citiesLoaded.removeIf(c -> cityId == 0 || c == cityId);
	}

	public static boolean isStoryLoaded(int cityId) {
		return storyLoaded.contains(cityId);
	}

	public static boolean isEliteLoaded(int cityId) {
		return eliteLoaded.contains(cityId);
	}

	/**
	 * Whether copy id is open: the server has reported it, or it is an elite copy not past its
	 * city's last open one (finish: the elite list's last id).
	 */
	public static boolean isUnlocked(int id) {
		if (progress.containsKey(id)) {
			return true;
		}
		int i = indexOf(id);
		Integer latest = i >= 0 ? latestOpen.get(cityIds[i]) : null;
		return latest != null && types[i] == 2 && id <= latest;
	}

	/** Whether the general copy list (type 1) of city cityId has come. */
	public static boolean canEnter(int cityId) {
		return isEliteLoaded(cityId);
	}

	/** Whether copy id has been passed (the server reports a step above 0). */
	public static boolean isCleared(int id) {
		Integer p = progress.get(id);
		return p != null && p > 0;
	}

	public static void setStars(int id, int count) {
		stars.put(id, count);
		recordStep(id, count);
	}

	public static void addPassedToday(int cityId, int id) {
		Set<Integer> set = passedToday.get(cityId);
		if (set == null) {
			set = new HashSet<Integer>();
			passedToday.put(cityId, set);
		}
		set.add(id);
	}

	public static void setCityLoaded(int cityId) {
		citiesLoaded.add(cityId);
	}

	public static boolean isCityLoaded(int cityId) {
		return citiesLoaded.contains(cityId);
	}

	public static void setDailyTimes(int cityId, int times) {
		dailyTimes.put(cityId, times);
	}

	public static int getResetCount(int cityId) {
		Integer n = resetCounts.get(cityId);
		return n == null ? 0 : n;
	}

	public static void setResetCount(int cityId, int count) {
		resetCounts.put(cityId, count);
	}

	/** A reset of cityId's elite copies: none of them counts as passed today any more. */
	public static void resetCity(int cityId) {
		passedToday.remove(cityId);
	}

	/** A new server day: no copy is passed today, and the daily times and resets start again. */
	public static void resetDaily() {
		passedToday.clear();
		dailyTimes.clear();
		resetCounts.clear();
	}

	// ---- the copy itself ----

	public int getId() {
		return id;
	}

	public int getCopyId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The title of whoever gives the copy. */
	public String getTitle() {
		return column(5) == null ? "" : column(5);
	}

	/** Its place in its city's list. */
	public int getNumber() {
		return GameUtil.parseInt(column(3));
	}

	/** The city it is entered from. */
	public int getMapId() {
		int i = indexOf(id);
		return i >= 0 ? cityIds[i] : 0;
	}

	/** 1 a general copy, 2 an elite copy. */
	public int getType() {
		int i = indexOf(id);
		return i >= 0 ? types[i] : 0;
	}

	public int getCopyType() {
		return getType();
	}

	public int getKind() {
		return getType();
	}

	public boolean isOpen() {
		return isUnlocked(id);
	}

	public boolean isCleared() {
		return isCleared(id);
	}

	public boolean isUnlocked() {
		return isUnlocked(id);
	}

	/** Brings its status in line with what the server reported: 1 once it has been passed. */
	public void updateState() {
		if (status == 0 && isCleared(id)) {
			status = 1;
		}
	}

	public boolean isPassedToday() {
		Set<Integer> set = passedToday.get(getMapId());
		return set != null && set.contains(id);
	}

	/** Whether it can't be swept again today. */
	public boolean isFinished() {
		return isPassedToday();
	}

	public int getStars() {
		Integer n = stars.get(id);
		return n == null ? 0 : n;
	}

	public int getStar() {
		return getStars();
	}

	public String getMapFile() {
		return column(6);
	}

	public String getTileFile() {
		return column(7);
	}

	public String getLayerFile() {
		return column(8);
	}

	public String getObjectFile() {
		return column(9);
	}

	public String getBackgroundFile() {
		return column(10);
	}

	public String getExtraFile() {
		return column(11);
	}

	public String getEventPath() {
		return column(11);
	}

	public String getBgPath() {
		return column(10);
	}

	public String getMapKey() {
		return column(6);
	}

	public String getMapName() {
		return column(7);
	}

	public String getMapTag() {
		return column(8);
	}

	public String getMusicName() {
		return column(9);
	}

	/** How many roles of the copy's story stand on the map (ids -3 upward). */
	public int getTaskRoleCount() {
		return GameUtil.parseInt(column(18));
	}

	/** Rows {map type, count} of how many sweeps each kind of map needs. */
	public int[][] getWipeTable() {
		return column(20) == null ? null : GameUtil.parseIntMatrix(column(20), "|", ",");
	}

	/** The drops, one a line. */
	public String getDropNames() {
		return column(21) == null ? "" : column(21).replace('|', '\n');
	}

	public int[] getMaterialIds() {
		return column(22) == null ? null : GameUtil.splitInts(column(22), ",");
	}

	/** Each wave's monster and where it stands, one a line. */
	public String getEnemyInfo() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; monsterData != null && i < monsterData.length; i++) {
			sb.append("第" + monsterData[i][1] + "波 怪物" + monsterData[i][0]);
			if (i < monsterData.length - 1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	public byte getMonsterCount() {
		return (byte) (monsterData == null ? 0 : monsterData.length);
	}

	public void setMonsterIndex(int index) {
		this.monsterIndex = index;
	}

	public int getWaveCount() {
		String[] waves = waves();
		return waves == null ? 0 : waves.length;
	}

	/** The waves won so far. */
	public int getWave() {
		return winCount;
	}

	public byte getKillCount() {
		return (byte) winCount;
	}

	public byte getKilledWaves() {
		return (byte) winCount;
	}

	public int getKillTotal() {
		return getWaveCount();
	}

	public int getWinCount() {
		return winCount;
	}

	/** A wave won; winning the last wave clears the copy (status 2: 0 not passed, 1 passed before). */
	public void setWinCount(int count) {
		winCount = count;
		if (getWaveCount() > 0 && winCount >= getWaveCount()) {
			status = 2;
		}
	}

	/** Resumes at step waves won (a saved game). */
	public void setStep(int step) {
		winCount = step;
		round = step;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public int getState() {
		return status;
	}

	public boolean isStarted() {
		return round > 0 || winCount > 0;
	}

	public boolean hasStartEvent() {
		return startEvent != null;
	}

	public boolean hasEndEvent() {
		return endEvent != null;
	}

	/** Whether battle index is the copy's last wave (its boss). */
	public boolean getBattleParam(int index) {
		return index >= getWaveCount() - 1;
	}

	/** The wave after index. */
	public int getNextParam(int index) {
		return index + 1;
	}

	/** The step the server records once round is won: the waves won. */
	public int getRoundCode(int round) {
		return round;
	}

	/**
	 * The random numbers wave round (from 1) is fought with, as its reply (803) gave them: the
	 * battle's preset rolls, written first in its log; null when the reply gave none (the battle
	 * then rolls its own).
	 */
	public int[] getRoundIds(int round) {
		return getRandoms(round - 1);
	}

	/** Keeps a wave's reply (803): the random numbers its battle is played with, and the copy's award. */
	public void loadRound(JSONObject reply, int index) {
		if (index < 0) {
			return;
		}
		if (randoms == null || randoms.length <= index) {
			int[][] grown = new int[index + 1][];
			if (randoms != null) {
				System.arraycopy(randoms, 0, grown, 0, randoms.length);
			}
			randoms = grown;
		}
		randoms[index] = CommonUtil.getIntArray(reply, "random");
		award = reply.optJSONArray("award");
		// a passed copy opens the next: its city's lists are asked for again (801) as the city loads after it
		if (award != null) {
			forgetLists(getMapId());
		}
		this.index = index;
		this.replayIndex = index;
	}

	public int[] getRandoms(int index) {
		return randoms != null && index >= 0 && index < randoms.length ? randoms[index] : null;
	}

	/** Starts the copy afresh: no wave fought, its monsters made anew. */
	public void prepare() {
		round = 0;
		index = 0;
		winCount = 0;
		monsterIndex = 0;
		objects = null;
	}

	/**
	 * The copy's monsters, one a wave (kind 5, ids -3 upward in wave order), standing where the
	 * table puts them and wandering in a 200x120 box around it; touched, each fights its wave's
	 * monster.
	 */
	public Sprite[] getObjects() {
		if (objects == null) {
			String[] waves = waves();
			for (int w = 0; waves != null && w < waves.length; w++) {
				String[] parts = GameUtil.split(waves[w], ",");
				if (parts == null || parts.length < 3) {
					continue;
				}
				ChaseSprite monster = new ChaseSprite();
				monster.setId(w - 3);
				// the wave's monster stands alone at the enemy side's first place (10)
				monster.enemyIds = new int[] { GameUtil.parseInt(parts[0]) };
				monster.enemyPos = new int[] { 10 };
				int x = GameUtil.parseInt(parts[1]);
				int y = GameUtil.parseInt(parts[2]);
				monster.setPosition(x, y);
				monster.hitBox = new short[] { (short) (x - 100), (short) (y - 60), 200, 120 };
				// where it first stood (the scene puts the role beside it after a lost fight)
				monster.pathBounds = new short[] { (short) x, (short) y };
				if (parts.length > 3 && !parts[3].equals("0")) {
					Animation2 anim = new Animation2();
					anim.load(parts[3].indexOf('/') < 0 ? "/role/" + parts[3] : parts[3], "pics", 12);
					monster.setAnimation(anim);
				}
				Sprite[] grown = new Sprite[objects == null ? 1 : objects.length + 1];
				if (objects != null) {
					System.arraycopy(objects, 0, grown, 0, objects.length);
				}
				grown[grown.length - 1] = monster;
				objects = grown;
			}
		}
		return objects;
	}

	/** Its objects of one kind (see ButtonGroup), or null for none. */
	public Sprite[] getSpritesOf(int kind) {
		Sprite[] all = getObjects();
		Sprite[] list = null;
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i] instanceof ButtonGroup && ((ButtonGroup) all[i]).getKind() == kind) {
				Sprite[] grown = new Sprite[list == null ? 1 : list.length + 1];
				if (list != null) {
					System.arraycopy(list, 0, grown, 0, list.length);
				}
				grown[grown.length - 1] = all[i];
				list = grown;
			}
		}
		return list;
	}
}
