/*
 * Holds a table of entries and a table of materials, read from /data/partnerup.txt into parallel
 * static arrays. load fills them and reports the material count to GameData. Each lookup finds the
 * row of an id with CommonUtil.indexOf and returns the value at that row, or null or 0 when the
 * index is negative. sumCount and maxLevelOf read level data from AttributeNames rather than from
 * these arrays.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

public class PartnerTable {

	/**
	 * Arrays in one group share row order: ids, names, descriptions, memberIds, titles and levels
	 * follow the shen rows, and the item arrays follow the stuff rows.
	 */
	private static String[] names;
	private static String[] descriptions;
	private static byte[] ids;
	private static short[] levels;
	private static short[][] memberIds;
	private static String[] titles;
	private static byte[] itemIds;
	private static String[] itemNames;
	private static String[] itemDescs;
	private static short[][] itemSlots;
	private static int[] itemCosts;
	private static int[] itemPrices;
	private static byte[] itemExtra;
	private static final String tag = PartnerTable.class.getSimpleName() + " ";


	// 累计2级到目标等级的数值
	public static int sumCount(int style, int targetLevel) {
		// Adds the second value of the first row of each level's skill set, skipping levels that
		// have none; a targetLevel below 2 gives 0. Example: values 10 at level 2 and 15 at level
		// 3 give 25 for targetLevel 3.
		int allCount = 0;
		for (int i = 2; i <= targetLevel; i++) {
			if (AttributeNames.getSkillSet(style, i) == null)
				continue;
			allCount += AttributeNames.getSkillSet(style, i)[0][1];
		}
		return allCount;
	}

	// 根据id获取神兵名字
	public static String nameOf(int id) {
		int i = CommonUtil.indexOf(ids, id);
		return i >= 0 ? names[i] : null;
	}

	public static byte[] getIds() {
		return ids;
	}

	// 通过id获取神兵介绍
	public static String descOf(int id) {
		int i = CommonUtil.indexOf(ids, id);
		return i >= 0 ? descriptions[i] : null;
	}

	// 获取神兵材料id列表
	public static byte[] getItemIds() {
		return itemIds;
	}

	// 通过id获取神兵等级
	public static int levelOf(int id) {
		int i = CommonUtil.indexOf(ids, id);
		return i >= 0 ? levels[i] : 0;
	}

	// 加载数据文件
	public static void load() {
		// ids serves as the loaded flag, so a second call only reports the material count again.
		// If the shen section is missing, ids stays null and the next call parses again.
		if (ids == null) {
			String txt = GameUtil.readFile("/data/partnerup.txt");
			// Each section runs from its label to "end" and is split by tabs into rows of columns.
			String[][] shen = GameUtil.parseTable(txt, "shen:", "end", null, "\t");
			String[][] stuff = GameUtil.parseTable(txt, "stuff:", "end", null, "\t");
			clear();
			if (shen != null) {
				// memberIds and descriptions are sized up front because some rows leave them null.
				// The other arrays grow by one element per row.
				memberIds = new short[shen.length][];
				descriptions = new String[shen.length];
				for (byte i = 0; i < shen.length; i++) {
					ids = GameUtil.appendByte(ids, GameUtil.parseByte(shen[i][0]));
					names = GameUtil.appendString(names, shen[i][1]);
					// Columns are id, name, description, member ids, title and level. A "0" in the
					// description or member column leaves that row's entry null.
					if (!shen[i][2].equals("0"))
						descriptions[i] = shen[i][2];
					if (!shen[i][3].equals("0"))
						memberIds[i] = GameUtil.splitShorts(shen[i][3], ",");
					titles = GameUtil.appendString(titles, shen[i][4]);
					levels = GameUtil.appendShort(levels, GameUtil.parseShort(shen[i][5]));
				}
			}
			if (stuff != null) {
				itemSlots = new short[stuff.length][];
				for (byte i = 0; i < stuff.length; i++) {
					itemIds = GameUtil.appendByte(itemIds, GameUtil.parseByte(stuff[i][0]));
					itemNames = GameUtil.appendString(itemNames, stuff[i][1]);
					itemDescs = GameUtil.appendString(itemDescs, stuff[i][2]);
					// Material columns are id, name, description, slots, cost and price. A "-1" in
					// the slot column leaves itemSlots null for that row.
					if(!stuff[i][3].equals("-1"))
					itemSlots[i] = GameUtil.splitShorts(stuff[i][3], ",");
					itemCosts = GameUtil.appendInt(itemCosts, GameUtil.parseInt(stuff[i][4]));
					itemPrices = GameUtil.appendInt(itemPrices, GameUtil.parseInt(stuff[i][5]));
				}
				GameData.getInstance().setItemCount(itemIds.length);

			}
		} else {
			GameData.getInstance().setItemCount(itemIds.length);
		}
	}

	// 清空数据
	private static void clear() {
		ids = null;
		names = null;
		descriptions = null;
		levels = null;
		memberIds = null;
		titles = null;
		itemIds = null;
		itemNames = null;
		itemDescs = null;
		itemSlots = null;
		itemCosts = null;
		itemPrices = null;
		itemExtra = null;
	}

	public static short[] memberIdsOf(int id) {
		// Can return null even for a known id, when its member column was "0".
		int i = CommonUtil.indexOf(ids, id);
		return i >= 0 ? memberIds[i] : null;
	}

	// 通过id获取神兵title
	public static String titleOf(int id) {
		int i = CommonUtil.indexOf(ids, id);
		return i >= 0 ? titles[i] : null;
	}

	// 通过id获取神兵材料name
	public static String itemNameOf(int id) {
		int i = CommonUtil.indexOf(itemIds, id);
		return i >= 0 ? itemNames[i] : null;
	}

	// 通过id获取材料价格
	public static int itemPriceOf(int id) {
		int i = CommonUtil.indexOf(itemIds, id);
		return i >= 0 ? itemPrices[i] : 0;
	}

	public static String itemDescOf(int id) {
		int i = CommonUtil.indexOf(itemIds, id);
		return i >= 0 ? itemDescs[i] : null;
	}

	public static short[] itemSlotsOf(int id) {
		int i = CommonUtil.indexOf(itemIds, id);
		return i >= 0 ? itemSlots[i] : null;
	}

	public static int itemCostOf(int id) {
		int i = CommonUtil.indexOf(itemIds, id);
		return i >= 0 ? itemCosts[i] : 0;
	}

	// 获取最大等级
	public static byte maxLevelOf(int id) {
		byte i;
		// Returns one less than the first level from 2 to 9 that has no skill set. A missing level
		// 2 gives 1, a missing level 5 gives 4, and 9 comes back when all exist.
		for (i = 2; i <= 9; i++) {
			if (AttributeNames.getSkillSet(id, i) == null)
				return (byte) (i - 1);
		}
		return 9;

	}

}
