/*
 * Holds the formation table read from /data/formation.txt in parallel static arrays, and builds
 * one Formation per id from it. loadTables must run before createAll or the constructor, which
 * look rows up by id; createAll puts one instance per row into the AttributeNames' formations
 * array. Each instance keeps its level and one value per slot (-1 until setSlotLevel), and
 * activate leaves it as the only active one. Static helpers search that array for the active
 * formation and list its slots whose value is above 0. Upgrade checks costs derived from the
 * condition rows and reports through the static message.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FormationView;
import com.eldato.engine.GameUtil;

public class Formation {
	private static final String logTag = Formation.class.getSimpleName() + " ";
	/**
	 * id
	 */
	private int id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 存在于几个阵位
	 */
	private int[] slotIds;
	/**
	 * 在每个阵位的效果(属性编号,属性初始点数)
	 */
	private int[][] effects;
	/**
	 * 成长属性(每级递增的点数)
	 */
	private int[] growths;
	/**
	 * 阵法等级上限
	 */
	private int maxLevel;
	/**
	 * 阵法类型
	 */
	private int type;
	/**
	 * 升级条件(条件编号(1.等级,2.铜钱,3.阅历),初始点数,每级递增的点数)
	 */
	private int[][] attributes;
	
	/**
	 * Parallel tables, one entry per data row in file order; loadTables fills them and the
	 * constructor copies one row's entries.
	 */
	private static int[] formationIds;
	private static String[] names;
	private static int[][] slotIdTable;
	private static int[][][] effectTable;
	private static int[][] growthTable;
	private static int[] maxLevels;
	private static int[][][] attributeTable;
	private static int[] types;
	private static String[] descriptions;
	
	/**
	 * 每个阵位上的值,初始为-1
	 */
	private int[] slotLevels;
	/**
	 * Starts at 1; costs read the current level, while bonuses use level - 1, so a level-1
	 * formation gives just the base values.
	 */
	private int level = 1;
	
	private String description;
	public boolean active;
	public static String message;
	public boolean locked;
	/** Set once the role reaches the formation's level, so its notice is given once. */
	public boolean unlocked;
	/** The formation the role data marks as the one chosen to fight in. */
	public boolean selected;
	
	public boolean isActive() {
		return active;
	}

	public Formation(int id) {
		this.id = id;
		// An unknown id leaves every field at null or 0; slotLevels stays null, so setSlotLevel
		// then does nothing.
		int index = CommonUtil.indexOf(formationIds, id);
		if(index >= 0) {
			name = names[index];
			slotIds = slotIdTable[index];
			slotLevels = new int[slotIds.length];
			for(byte i = 0; i < slotLevels.length; i++) {
				slotLevels[i] = -1;
			}
			effects = effectTable[index];
			growths = growthTable[index];
			maxLevel = maxLevels[index];
			attributes = attributeTable[index];
			description = descriptions[index];
			type = types[index];
			setActive(false);
		}
	}
	
	/**
	 * Leaves an.formations untouched when no table is loaded.
	 */
	public static void createAll(AttributeNames an) {
		if (formationIds == null) {
			return;
		}
		an.formations = new Formation[formationIds.length];
		for (int i = 0; i < formationIds.length; i++) {
			an.formations[i] = new Formation(formationIds[i]);
		}
	}

	/**
	 * True when any formation has a slot holding this value; passing -1 matches any formation with
	 * an unset slot.
	 */
	public static boolean hasSlot(AttributeNames an, int slotLevel) {
		boolean hasSlot = false;
		for(byte i = 0; an.formations != null && i < an.formations.length; i++) {
			if(an.formations[i].containsSlotLevel(slotLevel)) {
				hasSlot = true;
				break;
			}
		}
		return hasSlot;
	}
	
	public static Formation findById(AttributeNames an, int id) {
		if (an.formations != null) {
			for (byte i = 0; i < an.formations.length; i++) {
				if (an.formations[i].id == id) {
					return an.formations[i];
				}
			}
		}
		return null;
	}

	/**
	 * 设置此阵法激活
	 */
	private void setActive(boolean active) {
		this.active = active;
	}

	public static Formation findActive(AttributeNames an) {
		if (an.formations != null) {
			for (int i = 0; i < an.formations.length; i++) {
				if (an.formations[i].active) {
					return an.formations[i];
				}
			}
		}
		return null;
	}

	/** The battle screens' names for findActive, getActiveSlotIds and getActiveSlotValues. */
	public static Formation getActive(AttributeNames an) {
		return findActive(an);
	}

	public static int[] getPositions(AttributeNames an) {
		return getActiveSlotIds(an);
	}

	public static int[] getRoleIds(AttributeNames an) {
		return getActiveSlotValues(an);
	}

	/**
	 * Keeps slots whose value is above 0, in slot order, so it lines up index by index with
	 * getActiveSlotValues: slotIds {1,2,3} with values {-1,5,8} give {2,3} here and {5,8} there.
	 * Returns null when no slot qualifies or nothing is active.
	 */
	public static int[] getActiveSlotIds(AttributeNames an) {
		if (an.formations != null) {
			for (byte i = 0; i < an.formations.length; i++) {
				if (an.formations[i].active) {
					int[] result = null;
					for (byte j = 0; an.formations[i].slotLevels != null && j < an.formations[i].slotLevels.length; j++) {
						if(an.formations[i].slotLevels[j] > 0) {
							result = GameUtil.appendInt(result, an.formations[i].slotIds[j]);
						}
					}
					return result;
				}
			}
		}
		return null;
	}
	
	public static int[] getActiveSlotValues(AttributeNames an) {
		if (an.formations != null) {
			for (byte i = 0; i < an.formations.length; i++) {
				if (an.formations[i].active) {
					int[] result = null;
					for (byte j = 0; an.formations[i].slotLevels != null && j < an.formations[i].slotLevels.length; j++) {
						if(an.formations[i].slotLevels[j] > 0) {
							result = GameUtil.appendInt(result, an.formations[i].slotLevels[j]);
						}
					}
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * 从 /data/formation.txt 读取阵法数据表
	 */
	public static void loadTables() {
		// Clearing first matters because the appended arrays would otherwise grow onto the
		// previous load's rows.
		clearTables();
		String[][] formationTable = null;
		if (formationTable == null) {
			String tableText = GameUtil.loadText("/data/formation.txt");
			// Rows lie between "formation:" and "end" and use tab-separated columns: id, name,
			// slot ids, effect pairs split by "|" then ",", growths, max level, condition triples,
			// type, and an optional description.
			formationTable = GameUtil.parseSection(tableText, "formation:", "end", null, "\t");
		}
		if (formationTable != null) {
			// Per-row tables are sized up front, while ids, names, max levels, types and
			// descriptions grow by appending.
			slotIdTable = new int[formationTable.length][];
			effectTable = new int[formationTable.length][][];
			growthTable = new int[formationTable.length][];
			attributeTable = new int[formationTable.length][][];
			for (int i = 0; i < formationTable.length; i++) {
				formationIds = GameUtil.appendInt(formationIds, GameUtil.parseInt(formationTable[i][0]));
				names = GameUtil.appendString(names, formationTable[i][1]);
				slotIdTable[i] = GameUtil.splitInts(formationTable[i][2], ",");
				effectTable[i] = GameUtil.splitIntTable(formationTable[i][3], "|", ",");
				growthTable[i] = GameUtil.splitInts(formationTable[i][4], ",");
				maxLevels = GameUtil.appendInt(maxLevels, GameUtil.parseInt(formationTable[i][5]));
				attributeTable[i] = GameUtil.splitIntTable(formationTable[i][6], "|", ",");
				types = GameUtil.appendInt(types, GameUtil.parseInt(formationTable[i][7]));
				// A missing ninth column gives "" so descriptions stays aligned with the other
				// tables.
				if(formationTable[i].length >= 9) {
					descriptions = GameUtil.appendString(descriptions, formationTable[i][8]);
				} else {
					descriptions = GameUtil.appendString(descriptions, "");
				}
			}
		}
	}
	
	/**
	 * 清空数据表
	 */
	private static void clearTables() {
		formationIds = null;
		names = null;
		slotIdTable = null;
		effectTable = null;
		growthTable = null;
		maxLevels = null;
		attributeTable = null;
		types = null;
		descriptions = null;
	}

	public int getId() {
		return id;
	}

	/**
	 * Builds attribute name plus value for the slot, where value = base + level * growth; with
	 * base 10, growth 2 and this.level 3, the current text shows 14 and the next-level text 16.
	 * Attribute numbers below 7 get a "%" sign; a slot of 0 or below, or one not found, gives "".
	 */
	public String getBonusText(int slot, boolean forNextLevel) {
		String bonusText = "";
		int level = this.level - 1;
		if(forNextLevel) {
			level = this.level;
		}
		if(slot > 0) {
			for(byte i = 0; slotIds != null && i < slotIds.length; i++) {
				if(slotIds[i] == slot) {
					if(effects != null) {
						if(effects[i][0] < 7) {
							bonusText = AttributeNames.attributeNames[effects[i][0]] + "+" + (effects[i][1] + level * growths[i]) + "%";
						} else {
							bonusText = AttributeNames.attributeNames[effects[i][0]] + "+" + (effects[i][1] + level * growths[i]);
						}
					}
					break;
				}
			}
		}
		return bonusText;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Writes to the first slot with this id; an unknown slot is ignored.
	 */
	public void setSlotLevel(int slotLevel, int slot) {
		if (slotLevels == null) {
			return;
		}
		for (byte i = 0; slotIds != null && i < slotIds.length; i++) {
			if (slotIds[i] == slot) {
				slotLevels[i] = slotLevel;
				break;
			}
		}
	}

	/**
	 * 尝试升级
	 */
	public boolean upgrade(boolean test) {
		// With test true it only checks; the order is max level, role level, copper, then
		// experience, and message names the first check that fails.
		boolean passed = false;
		do {
			if (level >= maxLevel) {
				message = name + "已经达到最高境界！";
				break;
			}
			// 等级
			int level = this.getLevelRequirement();
			if (level > GameData.getInstance().teamRoles[GameData.selfIndex].getLevel()) {
				message = "主角等级有待提升！";
				break;
			}
			// 铜钱
			int copperCost = this.getCopperCost();
			if (copperCost > GameData.getInstance().getMoney()) {
				message = "当前铜钱不足！";
				break;
			}
			int exCost = this.getExpCost();
			if (exCost > GameData.getInstance().getSee()) {
				message = "当前阅历不足！";
				break;
			}

			// Costs are taken at the current level before level++ raises them for the next
			// upgrade.
			if (!test) {
				// 改变铜钱
				GameData.getInstance().addMoney(1005, 1, -copperCost);
				// 改变阅历
				GameData.getInstance().addSee(1005, 1, -exCost);
				// 升级
				FormationView.selectedIndex = -1;
				this.level++;
				message = this.name + " 升级成功！";
			}
			passed = true;
		} while (false);
		return passed;
	}

	public int getSlotLevel(int slot) {
		// Returns -2 for a slot this formation lacks, apart from the -1 of an unset slot.
		int slotLevel = -2;
		for (byte i = 0; slotIds != null && i < slotIds.length; i++) {
			if (slotIds[i] == slot) {
				slotLevel = slotLevels[i];
				break;
			}
		}
		return slotLevel;
	}

	/**
	 * Looks up by slot value rather than slot id and stops at the first slot holding it; a bonus
	 * is given only if that slot's effect attribute equals item. Values below 0 always give 0.
	 */
	public int getSlotBonus(int slotLevel, int item) {
		int bonus = 0;
		if (slotLevel > -1) {
			for (byte i = 0; slotLevels != null && i < slotLevels.length; i++) {
				if (slotLevels[i] == slotLevel) {
					if (effects != null) {
						if (effects[i][0] == item) {
							bonus = effects[i][1] + growths[i] * (level - 1);
						}
					}
					break;
				}
			}
		}
		return bonus;
	}

	public String getName() {
		return name;
	}

	/**
	 * Clears the flag on every other formation so findActive finds just this one.
	 */
	public void activate(AttributeNames an) {
		setActive(true);
		if (an.formations != null) {
			for (byte i = 0; i < an.formations.length; i++) {
				if (an.formations[i] != this) {
					an.formations[i].setActive(false);
				}
			}
		}
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public boolean containsSlotLevel(int slotLevel) {
		boolean contains = false;
		for (byte i = 0; slotLevels != null && i < slotLevels.length; i++) {
			if (slotLevels[i] == slotLevel) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public int getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * 等级
	 */
	public int getLevelRequirement() {
		int result = 0;
		if (attributes != null) {
			for (byte i = 0; i < attributes.length; i++) {
				if (attributes[i][0] == 1) {
					result = attributes[i][1] + attributes[i][2] * level;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 铜钱
	 */
	public int getCopperCost() {
		int result = 0;
		if (attributes != null) {
			for (byte i = 0; i < attributes.length; i++) {
				if (attributes[i][0] == 2) {
					result = attributes[i][1] + attributes[i][2] * level;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 阅历
	 */
	public int getExpCost() {
		int result = 0;
		if (attributes != null) {
			for (byte i = 0; i < attributes.length; i++) {
				if (attributes[i][0] == 3) {
					result = attributes[i][1] + attributes[i][2] * level;
					break;
				}
			}
		}
		return result;
	}
}
