package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * One city of the world, read from the city table /data/city.txt (rows between "data:" and
 * "dataEnd", tab separated): id, name, map file, tile file, layer file, object file, background
 * file, extra file, spawn point "x,y", leave icon, music, debug text, guide text, open flag.
 */
public class CityData {
	static final String logTag = CityData.class.getSimpleName() + " ";
	/** Every city id of the table, in table order (null until loadConfig). */
	public static int[] ids;
	private static String[][] rows;

	private final int id;
	private final String[] row;

	public CityData(int id) {
		loadConfig();
		this.id = id;
		int i = indexOf(id);
		this.row = i >= 0 ? rows[i] : null;
		DebugLog.verboseCall(logTag, "CityData", "城市编号=" + id + (row == null ? ",没有配置" : ""));
	}

	/** Reads the city table once; later calls do nothing while it is loaded. */
	public static void loadConfig() {
		if (ids == null) {
			String[][] table = GameUtil.parseTable(GameUtil.readResource("/data/city.txt"), "data:", "dataEnd", null, "\t");
			if (table != null) {
				rows = table;
				for (int i = 0; i < table.length; i++) {
					ids = GameUtil.appendInt(ids, GameUtil.parseInt(table[i][0]));
				}
			}
		}
	}

	private static int indexOf(int id) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private static String column(String[] row, int column) {
		if (row == null || column >= row.length || row[column] == null || row[column].equals("0") || row[column].length() == 0) {
			return null;
		}
		return row[column];
	}

	/** The name of city id, or "" for a city the table lacks. */
	public static String getName(int id) {
		loadConfig();
		int i = indexOf(id);
		return i >= 0 ? rows[i][1] : "";
	}

	public static String getCityName(int id) {
		return getName(id);
	}

	/** Ids of the cities whose open flag is 1, in table order, or null when there are none. */
	public static int[] getOpenCities() {
		loadConfig();
		int[] open = null;
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (GameUtil.parseInt(column(rows[i], 13) == null ? "0" : rows[i][13]) == 1) {
				open = GameUtil.appendInt(open, ids[i]);
			}
		}
		return open;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return getName(id);
	}

	public String getMapFile() {
		return column(row, 2);
	}

	public String getTileFile() {
		return column(row, 3);
	}

	public String getLayerFile() {
		return column(row, 4);
	}

	public String getObjectFile() {
		return column(row, 5);
	}

	public String getBackgroundFile() {
		return column(row, 6);
	}

	public String getExtraFile() {
		return column(row, 7);
	}

	/** Where the player appears on entering the city, {x, y}; {0, 0} when the table has none. */
	public short[] getSpawnPos() {
		String s = column(row, 8);
		if (s == null) {
			return new short[] { 0, 0 };
		}
		String[] xy = GameUtil.split(s, ",");
		return new short[] { (short) GameUtil.parseInt(xy[0]), (short) GameUtil.parseInt(xy[1]) };
	}

	public String getLeaveIconPath() {
		return column(row, 9);
	}

	public String getMusic() {
		return column(row, 10);
	}

	public String getDebugText() {
		return column(row, 11);
	}

	/** The guide text shown in the city, or null. */
	public String getText() {
		return column(row, 12);
	}
}
