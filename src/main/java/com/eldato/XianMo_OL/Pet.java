/*
 * Holds the pet tables read from /data/pet.txt and the pet skill-book table, and builds each owned
 * pet from them. loadPetData fills the parallel static arrays once. loadServerPetData then reads
 * the server's book slots, currency counts, books and pet rows and makes a Pet for each row, so
 * the tables must be loaded before any Pet is built. A pet's strength is its base stat plus
 * per-level range bonuses. Its stat list is its phase stats, summed over the steps reached and
 * scaled by grade, plus its equipped books. On the map, updateBattlePosition walks the pet toward
 * a bar above its field.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.PetSkillPanel;
import com.eldato.UI.RivalInfoPanel;
import com.eldato.engine.graphics.Sprite;

import java.lang.reflect.Array;

import org.json.JSONArray;

public class Pet extends ButtonGroup {

	private static final String LOG_TAG = Pet.class.getSimpleName() + " ";

	/**
	 * Parallel tables from the pet_info section, one entry per row. The row index that
	 * findPetIndex returns reads all of them.
	 */
	private static int[] petGroups;
	private static int[] petNumbers;
	private static String[] petNames;
	private static int[] petGrades;
	private static String[] petDescriptions;
	private static int[] petIconIds;
	private static int[] petBaseStats;
	/**
	 * Each row's comma list. initPet multiplies its first two values into the stat ratio.
	 */
	private static int[][] petGrowths;
	private static int[] petTalents;
	private static String[] petTitles;
	private static String[] petPicPaths;

	/**
	 * Level ranges [min, max], each with a bonus, from pet_zvalue. getZvalueBonus takes the first
	 * range that holds a level.
	 */
	private static int[] zvalueMin;
	private static int[] zvalueMax;
	private static int[] zvalueBonus;

	/**
	 * Parallel egg rows from pet_egg. The hatch pets and hatch rates are comma lists, one list per
	 * egg.
	 */
	private static int[] eggItemIds;
	private static String[] eggNames;
	private static String[] eggPicPaths;
	private static int[][] eggHatchPets;
	private static int[][] eggHatchRates;
	private static int[] eggCosts;

	/**
	 * Phase rows from pet_phase. PetStage looks rows up by group and realm level. initPet takes
	 * the growth stats in blocks of maxRealm consecutive rows per group.
	 */
	static int[] phaseGroups;
	static int[] phaseLevels;
	static String[] phaseNames;
	static int[] phaseExpStarts;
	static int[][] phaseStatBonuses;
	static int[] phaseUnlocks;
	static int[][][] phaseGrowthStats;
	/**
	 * Steps within one realm. nextStageIndex wraps to 0 at this count, and collectStatBonuses
	 * counts every passed realm this many times.
	 */
	public static int maxStage=11;
	/**
	 * Highest realm level. parsePhaseTable replaces it with the level of the last phase row.
	 */
	public static int maxRealm=20;
	public static int maxSkillSlots=10;
	/**
	 * Grade names for the remark, indexed by grade - 1, so grades run from 1 to 4.
	 */
	private String[] gradeNames = new String[]{"凡品", "地品", "天品","仙品"};
	// percentage scaling of stats, indexed by grade - 1
	static int[] realmRatios = new int[] { 100, 130, 160, 190 };

	/**
	 * Parallel rows of the petskillbook section, thirteen columns each.
	 */
	static int[] skillBookIds;
	static String[] skillBookNames;
	static String[] skillBookDescriptions;
	static int[] skillBookTypes;
	static int[] skillBookValues;
	static int[] skillBookLevels;
	static int[] skillBookCosts;
	static int[] skillBookSlots;
	static long[] skillBookExpA;
	static long[] skillBookExpB;
	static int[] skillBookFlagsA;
	static int[] skillBookFlagsB;
	static String[] skillBookExtras;

	/**
	 * Set from the level of the last pet_exp row.
	 */
	public static int maxLevel;
	public static int[] expLevels;
	public static long[] expValues;
	public static int[] expBonuses;

	private String name;
	private String description;
	private int realm;
	public int petGroup;
	public int petNumber;
	private int baseStat;
	private long currentLevelExp;
	private long nextLevelExp;
	private int statRatio;
	private int talent;
	private int expBonus;
	private String remark;
	private String picPath;
	public int imageId;
	public int petOwnerId;
	public PetStage nextStageInfo;
	public PetStage currentStageInfo;
	private int baseImageId;

	/**
	 * This pet group's growth stats per realm, index realm - 1, each a list of [stat id, value]
	 * rows.
	 */
	private int[][][] phaseStats;
	private com.eldato.engine.graphics.Animation2 picture;
	private com.eldato.engine.graphics.Image avatar;
	public SkillLevel appearance;
	/**
	 * Equipped skill books. Slot i comes from server entry 5 + i.
	 */
	public SkillLevel[] equipment = new SkillLevel[8];
	private String[] descriptionLines;

	private int barWidth = 150;
	private int barHeight = 5;
	/**
	 * Bar x, y, width and height, rebuilt on each updateBattlePosition call.
	 */
	public int[] barRect = new int[4];

	public AttributeNames battleField;
	public boolean isMain;
	public int level;
	public int stage;
	public int stageProgress;
	/**
	 * stageProgress + 1, wrapped to 0 when it reaches maxStage.
	 */
	public int nextStageIndex;
	/** What the pet does on the map (0, 1 stand left/right, 2, 3 walk left/right, 7 follow). */
	private int action;
	/** 0 faces left, 1 right. */
	public int facing;
	/** The pet's state on the map (7 follows its owner). */
	public int state;

	public Pet(int petNumber, int pid) {
		initPet(petNumber, pid);
	}

	/**
	 * battleField is the field that updateBattlePosition moves this pet toward.
	 */
	public Pet(int petNumber, int pid, AttributeNames f) {
		initPet(petNumber, pid);
		battleField = f;
	}

	/**
	 * Server row layout: 0 owner id, 1 pet number, 2 level, 3 stage, 4 step within the stage, 5 to
	 * 12 unique ids of equipped books, 13 main flag (1 means main).
	 */
	public Pet(JSONArray jsonArray) {
		try {
			DebugLog.verbose(LOG_TAG, "jsonArray =>" + jsonArray);
			// Level is set before initPet, so its level <= 0 check keeps it and the exp lookup
			// uses it.
			level = jsonArray.optInt(2);
			initPet(jsonArray.optInt(1), jsonArray.optInt(0));
			// initPet resets stage to 1 and progress to 0, so these overwrite those values and the
			// stage info below is rebuilt from them.
			stage = jsonArray.optInt(3);
			stageProgress = jsonArray.optInt(4);
			nextStageIndex = stageProgress + 1;
			if (nextStageIndex >= maxStage)
				nextStageIndex = 0;

			currentStageInfo = new PetStage(this, stage, 0,realm,petGroup);
			// The last realm has no next stage, so nextStageInfo is the current stage's.
			if (stage < maxRealm) {
				nextStageInfo = new PetStage(this, stage + 1, 0,realm,petGroup);
			} else {
				nextStageInfo = currentStageInfo;
			}

			appearance = new SkillLevel(this, imageId);

			// entries 5..12 hold the ids of the equipped skill books
			for (int jsonIndex = 5; jsonIndex < 13; jsonIndex++) {
				if (jsonArray.optInt(jsonIndex) > 0) {
					// hasPet picks the book list: RewardBooks when false (loadServerPetData clears
					// it before each pet), else PendingBooks. The matched book's rarity becomes
					// the slot's level, and ids with no match leave the slot empty.
					if (!RivalInfoPanel.hasPet) {
						for (int bookIndex = 0; PetSkillPanel.RewardBooks != null && bookIndex < PetSkillPanel.RewardBooks.length; bookIndex++) {
							if (PetSkillPanel.RewardBooks[bookIndex].getId() == jsonArray.optInt(jsonIndex)) {
								equipment[jsonIndex - 5] = new SkillLevel(this, PetSkillPanel.RewardBooks[bookIndex].getItemId());
								equipment[jsonIndex - 5].setLevel(PetSkillPanel.RewardBooks[bookIndex].getRarity());
								break;
							}
						}
					} else {
						for (int bookIndex = 0; PetSkillPanel.PendingBooks != null && bookIndex < PetSkillPanel.PendingBooks.length; bookIndex++) {
							if (PetSkillPanel.PendingBooks[bookIndex].getId() == jsonArray.optInt(jsonIndex)) {
								equipment[jsonIndex - 5] = new SkillLevel(this, PetSkillPanel.PendingBooks[bookIndex].getItemId());
								equipment[jsonIndex - 5].setLevel(PetSkillPanel.PendingBooks[bookIndex].getRarity());
								break;
							}
						}
					}
				}
			}
			isMain = jsonArray.optInt(13) == 1;
		} catch (Exception e) {
			// A failure is only printed, so the pet keeps whatever fields were set before it.
			e.printStackTrace();
		}
	}

	/**
	 * Each clear step nulls its arrays because the parsers append row by row and would otherwise
	 * add to an earlier load.
	 */
	private static void clearCoreTables() {
		petGroups = null;
		petNumbers = null;
		petNames = null;
		petGrades = null;
		petDescriptions = null;
		petIconIds = null;
		petBaseStats = null;
		petGrowths = null;
		petTalents = null;
		petTitles = null;
		petPicPaths = null;
	}

	private static void clearZvalueTables() {
		zvalueMin = null;
		zvalueMax = null;
		zvalueBonus = null;
	}

	private static void clearEggTables() {
		eggItemIds = null;
		eggNames = null;
		eggPicPaths = null;
		eggHatchPets = null;
		eggHatchRates = null;
		eggCosts = null;
	}

	private static void clearPhaseTables() {
		phaseGroups = null;
		phaseLevels = null;
		phaseNames = null;
		phaseExpStarts = null;
		phaseStatBonuses = null;
		phaseUnlocks = null;
		phaseGrowthStats = null;
	}

	private static void clearExpTables() {
		expLevels = null;
		expValues =null;
		expBonuses = null;
	}

	private static void clearSkillTables() {
		skillBookIds = null;
		skillBookNames = null;
		skillBookDescriptions = null;
		skillBookTypes = null;
		skillBookValues = null;
		skillBookLevels = null;
		skillBookCosts = null;
		skillBookSlots = null;
		skillBookExpA = null;
		skillBookExpB = null;
		skillBookFlagsA = null;
		skillBookFlagsB = null;
		skillBookExtras = null;
	}

	/**
	 * Only id, name, description, level, image and power come from the pet; power is
	 * computeCurrentStat. The other stats are fixed at 1, type is 3, and camp is that of the team
	 * role at GameData.selfIndex.
	 */
	private CharacterData toPetInfo() {
		CharacterData info = new CharacterData();
		info.id = String.valueOf(petNumber);
		info.name = name;
		info.type = 3;
		info.description = description;
		info.level = level;
		info.imageId = imageId;
		info.exp = 1;
		info.maxExp = 1;
		info.hp = 1;
		info.maxHp = 1;
		info.mp = 1;
		info.maxMp = 1;
		info.status = 0;
		info.strength = 1;
		info.agility = 1;
		info.intellect = 1;
		info.stamina = 1;
		info.spirit = 1;
		info.attack = 1;
		info.defense = 1;
		info.camp = GameData.getInstance().teamRoles[GameData.selfIndex].campId;
		info.teamIndex = -1;
		info.energy = 1;
		info.maxEnergy = 1;
		info.power = computeCurrentStat();
		info.hit = 1;
		info.dodge = 1;
		info.critical = 1;
		return info;
	}

	public static void loadPetData() {
		// Runs only while petNumbers is null, so after clearAllTables the next call reads the file
		// again. Every parser gets the same text and picks out its own section.
		if (petNumbers == null) {
			String loadedFile = com.eldato.engine.GameUtil.loadText("/data/pet.txt");
			parsePetTable(loadedFile);
			parseZvalueTable(loadedFile);
			parseEggTable(loadedFile);
			parsePhaseTable(loadedFile);
			parseExpTable(loadedFile);
			parseSkillBookTable(loadedFile);
		}
	}

	/**
	 * Expects at least three blocks: 0 book slots and currency counts, 1 pet rows, 2 book items.
	 * The pet list, the book slots and the books are cleared first, so a null or short array leaves
	 * none (a second sign-in does not add its books to the first's).
	 */
	public static void loadServerPetData(JSONArray jsonArray) {
		DebugLog.verbose(LOG_TAG, "getPetData----jsonArray ==>" + jsonArray);
		JSONArray petArray;
		GameData.getInstance().pets = null;
		PetSkillPanel.BookSlots = new Item[4];
		PetSkillPanel.SkillBooks = null;
		PetSkillPanel.RewardBooks = null;
		if (jsonArray != null && jsonArray.length() > 2) {

			petArray = jsonArray.optJSONArray(0);
			if (petArray != null) {
				// Slot i takes book id i when it is positive. BookSlots has four places.
				JSONArray skillArray = petArray.optJSONArray(0);
				for (int i = 0; skillArray != null && i < skillArray.length(); i++) {
					if (skillArray.optInt(i) > 0)
						PetSkillPanel.BookSlots[i] = new Item(12, skillArray.optInt(i),1);
				}
				GameData.getInstance().goldCount = petArray.optInt(1);
				GameData.getInstance().coinCount = petArray.optInt(2);
				GameData.getInstance().bindCoinCount = petArray.optInt(3);
				PetSkillPanel.GridCapacity = petArray.optInt(4);
				PetSkillPanel.FreeRefreshCount = PetSkillPanel.DefaultPage - petArray.optInt(5);
			}

			// Books are read before pets because each pet resolves its equipped books by unique id
			// in RewardBooks. Item row: 0 unique id, 1 item id, 2 rarity (a learned book's layer), 3 flag (0 = SkillBooks,
			// else RewardBooks). Rows with an item id of 0 or fewer than four values are skipped.
			petArray = jsonArray.optJSONArray(2);
			if (petArray != null) {
				Item itemTemplate;
				for (int i = 0; i < petArray.length(); i++) {
					JSONArray itemArray = petArray.optJSONArray(i);
					if (itemArray.length() > 3 && itemArray.optInt(1) > 0) {
						itemTemplate = new Item(12, itemArray.optInt(1),1);
						itemTemplate.setId(itemArray.optInt(0));
						itemTemplate.setRarity((itemArray.optInt(2)));
						if (itemArray.optInt(3) == 0) {
							PetSkillPanel.SkillBooks = Item.appendItem(PetSkillPanel.SkillBooks, itemTemplate);
						} else {
							PetSkillPanel.RewardBooks = Item.appendItem(PetSkillPanel.RewardBooks, itemTemplate);

						}
					}
				}
			}

			petArray = jsonArray.optJSONArray(1);
			if (petArray != null) {
				for (int i = 0; i < petArray.length(); i++) {
					// Reset before each pet so its constructor resolves books in RewardBooks.
					RivalInfoPanel.hasPet = false;
					Pet pet = new Pet(petArray.optJSONArray(i));
					GameData.getInstance().pets = appendPet(GameData.getInstance().pets, pet);
				}
			}
		}

		// The first pet flagged main becomes petCurrent. If none is flagged, petCurrent keeps its
		// earlier value.
		for (int i = 0; GameData.getInstance().pets != null && i < GameData.getInstance().pets.length; i++) {
			if (GameData.getInstance().pets[i].isMain) {
				GameData.getInstance().petCurrent = GameData.getInstance().pets[i];
				break;
			}
		}

	}

	/**
	 * Returns a new array one longer, with target last. A null array gives a one-element array.
	 * The input array is not changed.
	 */
	public static Pet[] appendPet(Pet[] arrayA, Pet target) {

		Pet[] arrayB = null;
		if (arrayA == null) {
			arrayB = new Pet[] { target };
		} else {
			arrayB = new Pet[arrayA.length + 1];
			System.arraycopy(arrayA, 0, arrayB, 0, arrayA.length);
			arrayB[arrayB.length - 1] = target;
		}
		return arrayB;
	}

	/**
	 * Nulls the core, egg, phase, exp and skill tables, so the next loadPetData reads the file
	 * again. The zvalue ranges are kept until parseZvalueTable replaces them.
	 */
	public static void clearAllTables() {
		clearCoreTables();
		clearEggTables();
		clearPhaseTables();
		clearExpTables();
		clearSkillTables();
	}

	/**
	 * Fills the pet from its pet_info row. An unknown or non-positive number leaves name, stats
	 * and stage info unset. The level must already be set, or it becomes 1.
	 */
	private void initPet(int petNumber, int pid) {
		if (level <= 0)
			level = 1;
		stage = 1;
		stageProgress = 0;
		nextStageIndex = stageProgress+1;
		if (nextStageIndex >= maxStage)
			nextStageIndex=0;
		int index;
		petOwnerId = pid;
		index = findPetIndex(petNumber);

		DebugLog.verbose(LOG_TAG, "index =>" + index + " number=>" + petNumber);
		if (index >= 0) {
			DebugLog.verbose(LOG_TAG, "index00 =>" + index + " number=>" + petNumber);
			this.petNumber = petNumber;
			setName(petNames[index]);
			setRealm(petGrades[index]);
			petGroup = petGroups[index];
			setDescription(petDescriptions[index]);
			setImageId(petIconIds[index]);
			setBaseStat( petBaseStats[index]);
			// For example, a growth list of 4,5 gives a stat ratio of 20.
			setStatRatio(petGrowths[index][0] * petGrowths[index][1]);
			setTalent(petTalents[index]);
			setPicPath(petPicPaths[index]);

			int expIndex = -1;
			// Finds the exp row of the current level. Current exp and bonus come from that row,
			// and next exp comes from the following row, or is -1 at the last row.
			for (int i = 0; expLevels != null && i < expLevels.length; i++) {
				if (expLevels[i] == level) {
					expIndex = i;
					break;
				}
			}
			setCurrentLevelExp( expValues[expIndex]);
			setNextLevelExp (expIndex >= expValues.length - 1 ? -1 : expValues[expIndex + 1]);

			setExpBonus( expBonuses[expIndex]);
			phaseStats = new int[maxRealm][][];
			for (int i = 0; i < maxRealm; i++) {
				// Group g takes rows (g - 1) * maxRealm onward. With maxRealm 20, group 2 takes
				// rows 20 to 39 as realms 1 to 20.
				phaseStats[i] = phaseGrowthStats[(petGroup - 1) * maxRealm + i];
			}
			setRemark(gradeNames[petGrades[index] - 1]);
			currentStageInfo = new PetStage(this, stage, 0,realm,petGroup);
			// Only realms below maxRealm get a next stage here.
			if (stage < maxRealm) {
				nextStageInfo = new PetStage(this, stage + 1, 0,realm,petGroup);
			}
			appearance = new SkillLevel(this, imageId);
		}
	}

	/**
	 * Finds the first pet with the same petOwnerId, shifts the later pets down inside sourceArray
	 * itself, and returns a copy one shorter. A null or one-element array gives null. For example,
	 * removing B from [A, B, C] leaves sourceArray as [A, C, C] and returns [A, C].
	 */
	public static Pet[] removePet(Pet[] sourceArray, Pet removedPet) {
		if (sourceArray == null || sourceArray.length == 1)
			return null;
		else {
			int removeIndex = 0;
			for (int i = 0; i < sourceArray.length; i++) {
				if (sourceArray[i].petOwnerId == removedPet.petOwnerId) {
					removeIndex = i;
					break;
				}
			}

			for (int i = removeIndex; i < sourceArray.length - 1; i++) {
				sourceArray[i] = sourceArray[i + 1];
			}

			Pet[] targetArray = new Pet[sourceArray.length - 1];
			System.arraycopy(sourceArray, 0, targetArray, 0,
					sourceArray.length - 1);
			return targetArray;
		}

	}

	/**
	 * Columns: 0 group, 1 number, 2 name, 3 grade, 4 description, 5 icon id, 6 base stat, 7 growth
	 * list, 8 talent, 9 title, 10 picture path. A missing section leaves the old tables in place.
	 */
	private static void parsePetTable(String loadedFile) {
		String[][] rawData = com.eldato.engine.GameUtil.parseSection(loadedFile,
				"pet_info:", "end", null, "\t");

		if (rawData != null) {
			clearCoreTables();
			petGrowths = new int[rawData.length][];

			for (int i = 0; i < rawData.length; i++) {
				petGroups = com.eldato.engine.GameUtil.appendInt(petGroups, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				petNumbers = com.eldato.engine.GameUtil.appendInt(petNumbers, com.eldato.engine.GameUtil
						.parseInt(rawData[i][1]));
				petNames = com.eldato.engine.GameUtil.appendString(petNames, rawData[i][2]);
				petGrades = com.eldato.engine.GameUtil.appendInt(petGrades, com.eldato.engine.GameUtil.parseInt(rawData[i][3]));
				petDescriptions = com.eldato.engine.GameUtil.appendString(petDescriptions, rawData[i][4]);
				petIconIds = com.eldato.engine.GameUtil.appendInt(petIconIds, com.eldato.engine.GameUtil.parseInt(rawData[i][5]));
				petBaseStats = com.eldato.engine.GameUtil.appendInt(petBaseStats, com.eldato.engine.GameUtil
						.parseInt(rawData[i][6]));
				petGrowths[i] = com.eldato.engine.GameUtil.splitInts(rawData[i][7], ",");
				petTalents = com.eldato.engine.GameUtil.appendInt(petTalents, com.eldato.engine.GameUtil.parseInt(rawData[i][8]));
				petTitles = com.eldato.engine.GameUtil.appendString(petTitles, rawData[i][9]);
				petPicPaths = com.eldato.engine.GameUtil.appendString(petPicPaths, rawData[i][10]);
			}
			DebugLog.verbose(LOG_TAG, "宠物数据-----------------进化最大阶段：" + maxStage);
		}
	}

	/**
	 * Columns: min level, max level, bonus.
	 */
	private static void parseZvalueTable(String loadedFile) {
		String[][] rawData = com.eldato.engine.GameUtil.parseSection(loadedFile,
				"pet_zvalue:", "end", null, "\t");

		if (rawData != null) {
			clearZvalueTables();

			for (int i = 0; i < rawData.length; i++) {
				zvalueMin = com.eldato.engine.GameUtil.appendInt(zvalueMin, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				zvalueMax = com.eldato.engine.GameUtil.appendInt(zvalueMax, com.eldato.engine.GameUtil
						.parseInt(rawData[i][1]));
				zvalueBonus = com.eldato.engine.GameUtil.appendInt(zvalueBonus, com.eldato.engine.GameUtil
						.parseInt(rawData[i][2]));
			}
		}
	}

	/**
	 * Columns: item id, name, picture path, hatch pet list, hatch rate list, cost.
	 */
	private static void parseEggTable(String loadedFile) {
		String[][] rawData = com.eldato.engine.GameUtil.parseSection(loadedFile,
				"pet_egg:", "end", null, "\t");

		if (rawData != null) {
			clearEggTables();
			eggHatchPets = new int[rawData.length][];
			eggHatchRates = new int[rawData.length][];
			for (int i = 0; i < rawData.length; i++) {
				eggItemIds = com.eldato.engine.GameUtil.appendInt(eggItemIds, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				eggNames = com.eldato.engine.GameUtil.appendString(eggNames, rawData[i][1]);
				eggPicPaths = com.eldato.engine.GameUtil.appendString(eggPicPaths, rawData[i][2]);
				eggHatchPets[i] = com.eldato.engine.GameUtil.splitInts(rawData[i][3], ",");
				eggHatchRates[i] = com.eldato.engine.GameUtil.splitInts(rawData[i][4], ",");
				eggCosts = com.eldato.engine.GameUtil.appendInt(eggCosts, com.eldato.engine.GameUtil.parseInt(rawData[i][5]));
			}
			DebugLog.verbose(LOG_TAG, "蛋数据-----------------");
		}
	}

	/**
	 * Columns: group, realm level, name, exp start, stat bonus list, unlock value, and growth
	 * matrix, with rows split by | and values by a comma.
	 */
	private static void parsePhaseTable(String loadedFile) {
		String[][] rawData = com.eldato.engine.GameUtil.parseSection(loadedFile,
				"pet_phase:", "end",
				null, "\t");

		if (rawData != null) {
			clearPhaseTables();
			phaseStatBonuses = new int[rawData.length][];
			phaseGrowthStats = new int[rawData.length][][];

			for (int i = 0; i < rawData.length; i++) {
				phaseGroups = com.eldato.engine.GameUtil.appendInt(phaseGroups, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				phaseLevels = com.eldato.engine.GameUtil.appendInt(phaseLevels, com.eldato.engine.GameUtil
						.parseInt(rawData[i][1]));
				phaseNames = com.eldato.engine.GameUtil.appendString(phaseNames, rawData[i][2]);
				phaseExpStarts = com.eldato.engine.GameUtil.appendInt(phaseExpStarts, com.eldato.engine.GameUtil
						.parseInt(rawData[i][3]));
				phaseStatBonuses[i] = com.eldato.engine.GameUtil.splitInts(rawData[i][4], ",");
				phaseUnlocks = com.eldato.engine.GameUtil.appendInt(phaseUnlocks, com.eldato.engine.GameUtil
						.parseInt(rawData[i][5]));
				phaseGrowthStats[i] = com.eldato.engine.GameUtil.splitIntMatrix(rawData[i][6], "|", ",");
			}

			DebugLog.verbose(LOG_TAG, "阶段数据-----------------");
			if (phaseLevels != null) {
				// maxRealm is taken from the last row, so that row is expected to hold the highest
				// level.
				maxRealm = phaseLevels[phaseLevels.length - 1];
				DebugLog.verbose(LOG_TAG, "阶段数据-----------------maxRealm=>" + maxRealm);
			}
		}
	}

	/**
	 * Columns: level, exp value, bonus.
	 */
	private static void parseExpTable(String loadedFile) {
		String[][] rawData = com.eldato.engine.GameUtil.parseSection(loadedFile,
				"pet_exp:", "end",
				null, "\t");

		if (rawData != null) {
			clearExpTables();
			for (int i = 0; i < rawData.length; i++) {
				expLevels = com.eldato.engine.GameUtil.appendInt(expLevels, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				expValues = CommonUtil.append2(
						expValues, com.eldato.engine.GameUtil.parseLong(rawData[i][1]));
				expBonuses = com.eldato.engine.GameUtil.appendInt(expBonuses, com.eldato.engine.GameUtil
						.parseInt(rawData[i][2]));
			}
			if (expLevels != null)
				maxLevel = expLevels[expLevels.length - 1];
			DebugLog.verbose(LOG_TAG, "经验数据-----------------宠物目前可升到最大等级：" + maxLevel);
		}
	}

	/**
	 * Uses Item.petSkillBooks when it is set, else the petskillbook section of /data/item.txt. The
	 * pet.txt text passed in is not read.
	 */
	private static void parseSkillBookTable(String loadedFile) {
		String[][] rawData = Item.petSkillBooks;
		if (rawData == null) {
			loadedFile = com.eldato.engine.GameUtil.loadText("/data/item.txt");
			if (loadedFile != null) {
				rawData = com.eldato.engine.GameUtil.parseSection(loadedFile, "petskillbook:",
						"end", null, "\t");
			}
		}
		if (rawData != null) {
			clearSkillTables();

			for (int i = 0; i < rawData.length; i++) {
				skillBookIds = com.eldato.engine.GameUtil.appendInt(skillBookIds, com.eldato.engine.GameUtil
						.parseInt(rawData[i][0]));
				skillBookNames = com.eldato.engine.GameUtil.appendString(skillBookNames, rawData[i][1]);
				skillBookDescriptions = com.eldato.engine.GameUtil.appendString(
						skillBookDescriptions, rawData[i][2]);
				skillBookTypes = com.eldato.engine.GameUtil.appendInt(skillBookTypes, com.eldato.engine.GameUtil
						.parseInt(rawData[i][3]));
				skillBookValues = com.eldato.engine.GameUtil.appendInt(skillBookValues, com.eldato.engine.GameUtil
						.parseInt(rawData[i][4]));
				skillBookLevels = com.eldato.engine.GameUtil.appendInt(skillBookLevels, com.eldato.engine.GameUtil
						.parseInt(rawData[i][5]));
				skillBookCosts = com.eldato.engine.GameUtil.appendInt(skillBookCosts, com.eldato.engine.GameUtil
						.parseInt(rawData[i][6]));
				skillBookSlots = com.eldato.engine.GameUtil.appendInt(skillBookSlots, com.eldato.engine.GameUtil
						.parseInt(rawData[i][7]));
				skillBookExpA = CommonUtil.append2(skillBookExpA,
						com.eldato.engine.GameUtil.parseLong(rawData[i][8]));
				skillBookExpB = CommonUtil.append2(skillBookExpB,
						com.eldato.engine.GameUtil.parseLong(rawData[i][9]));
				skillBookFlagsA = com.eldato.engine.GameUtil.appendInt(skillBookFlagsA, com.eldato.engine.GameUtil
						.parseInt(rawData[i][10]));
				skillBookFlagsB = com.eldato.engine.GameUtil.appendInt(skillBookFlagsB, com.eldato.engine.GameUtil
						.parseInt(rawData[i][11]));
				skillBookExtras = com.eldato.engine.GameUtil.appendString(skillBookExtras,
						rawData[i][12]);
			}

			DebugLog.verbose(LOG_TAG, "技能数据-----------------");
		}
	}

	/**
	 * Returns null when the pet number is unknown.
	 */
	public static String getPetDescription(int name) {
		int petIndex = findPetIndex(name);
		return petIndex >= 0 ? petDescriptions[petIndex] : null;
	}

	/**
	 * Linear search. Numbers of 0 or below, unknown numbers and an unloaded table all give -1.
	 */
	private static int findPetIndex(int petNumber) {
		if (petNumber > 0) {
			for (int i = 0; petNumbers != null && i < petNumbers.length; i++) {
				if (petNumbers[i] == petNumber) {
					return i;
				}
			}
			return -1;
		} else
			return -1;
	}

	/** The pet that goes into a battle beside the team: the main pet, or none. */
	public static CharacterData getBattlePets() {
		return getMainPetInfo();
	}

	public static CharacterData getMainPetInfo() {

		// Null without a pet list or without a current pet.
		if (GameData.getInstance().pets != null && GameData.getInstance().petCurrent != null)
			return GameData.getInstance().petCurrent.toPetInfo();
		else
			return null;
	}

	/**
	 * For example, ranges [2, 10] giving 5 and [11, 20] giving 8 return 8 for a value of 15. A
	 * value in no range gives -1.
	 */
	public int getZvalueBonus(int value) {
		int result = -1;
		for (int i = 0; zvalueMin != null && i < zvalueMin.length; i++) {
			if (zvalueMin[i] <= value && value <= zvalueMax[i]) {
				result = zvalueBonus[i];
				break;
			}
		}
		return result;
	}

	public void setCurrentLevelExp(long currentLevelExp) {
		this.currentLevelExp = currentLevelExp;
	}

	public void setName(String petName) {
		this.name = petName;
	}

	/**
	 * On the first call, wraps the text of Battle.getSkillTypeName for the base image id and
	 * caches it. Later calls return the cached lines whatever paint or width they pass.
	 */
	public String[] wrapDescription(Paint paint, int maxWidth) {
		if (descriptionLines == null)
			descriptionLines = com.eldato.engine.GameUtil.wrapText(paint,Battle.getSkillTypeName(getBaseImageId()), maxWidth);
		return descriptionLines;
	}

	/**
	 * Copies realm phase's [stat id, value] rows with each value scaled by the grade ratio; level
	 * is not used. For example, a value of 50 at grade 2 gives 50 * 130 / 100 = 65.
	 */
	public int[][] getScaledPhaseStats(int phase, int level) {
		int[][] baseStats = (int[][]) Array.newInstance(int.class,
				new int[] { phaseStats[phase - 1].length, 2 });
		for (int i = 0; i < baseStats.length; i++) {
			baseStats[i][0] = phaseStats[phase - 1][i][0];
			baseStats[i][1] = (phaseStats[phase - 1][i][1] * realmRatios[realm - 1])/100;
		}
		return baseStats;
	}

	public void setRealm(int realm) {
		this.realm = realm;
	}

	public void setNextLevelExp(long nextLevelExp) {
		this.nextLevelExp = nextLevelExp;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Loads once, so index only matters on the first call.
	 */
	public com.eldato.engine.graphics.Animation2 getPicture(int index) {
		if (picture == null) {
			picture = new com.eldato.engine.graphics.Animation2();
			picture.load(picPath, "pics", index);
		}
		return picture;
	}

	public String getName() {
		return name;
	}

	public int getAction() {
		return action;
	}

	/**
	 * Also passes the action to animation when one is set, so the drawing follows the new action.
	 */
	public void setAction(int action) {
		this.action = action;
		if (animation != null) {
			animation.setAction(action);
		}
	}

	public void setAnimation(com.eldato.engine.graphics.Animation2 animation) {
		this.animation = animation;
	}

	public void setDirection(int facing) {
		this.facing = facing;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** A pet's kind on the map is its state (7 follows its owner). */
	@Override
	public byte getKind() {
		return (byte) state;
	}

	/** The title of the pet's kind, from the pet table. */
	public String getTitle() {
		int index = findPetIndex(petNumber);
		return index >= 0 && petTitles != null && index < petTitles.length ? petTitles[index] : "";
	}

	/** The name colour of the pet's grade: white, green, blue, purple. */
	public int getNameColor() {
		int[] colors = {0xffffffff, 0xff9afc00, 0xff18a1e9, 0xffc05cf5};
		return realm >= 1 && realm <= colors.length ? colors[realm - 1] : colors[0];
	}

	/** The name shown over the pet on the map, at most maxLength characters, with its level. */
	public String getDisplayName(int maxLength) {
		String shown = name == null ? "" : name;
		if (shown.length() > maxLength) {
			shown = shown.substring(0, maxLength);
		}
		return shown + " Lv." + level;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getRealm() {
		return realm;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPicPath() {
		return picPath;
	}

	public int getBaseImageId() {
		return baseImageId;
	}

	public int getBaseStat() {
		return baseStat;
	}

	/**
	 * Sets baseImageId as well, which the avatar and description lookups use.
	 */
	public void setImageId(int imageId) {
		this.imageId = imageId;
		baseImageId = imageId;
	}

	public void setBaseStat(int baseStat) {
		this.baseStat = baseStat;
	}

	public void setStatRatio(int statRatio) {
		this.statRatio = statRatio;
	}

	public void setTalent(int talent) {
		this.talent = talent;
	}

	public void setExpBonus(int expBonus) {
		this.expBonus = expBonus;
	}

	/**
	 * Base stat plus, for each level from 2 to the current level, that level's range bonus times
	 * statRatio / 10, rounded down at each level. For example, base 100, ratio 20, level 3 and
	 * bonus 5 at levels 2 and 3 give 100 + 10 + 10 = 120.
	 */
	public int computeCurrentStat() {
		int result = getBaseStat();
		for (int level = 2; level <= this.level; level++)
			result += getZvalueBonus(level) * statRatio / 10;
		return result;
	}

	public com.eldato.engine.graphics.Image getAvatar(int index) {
		if (avatar == null) {
			// Loads /ui/ plus Battle.getSkillParam of the base image id once, then returns the
			// cached image.
			avatar = com.eldato.engine.graphics.ImageLoader.loadImage("/ui/"+Battle.getSkillParam(getBaseImageId()), index);
		}
		return avatar;
	}

	/**
	 * Same sum as computeCurrentStat, run up to level + 1, so it gives the stat after the next
	 * level-up.
	 */
	public int computeNextStat() {
		int result = getBaseStat();
		for (int level = 2; level <= this.level + 1; level++)
			result += getZvalueBonus(level) * statRatio / 10;
		return result;
	}

	/**
	 * Rebuilds collectStatBonuses on each call and returns the first value with this stat id, or 0
	 * if there is none.
	 */
	public int getStatValue(int statId) {
		int[][] stats = collectStatBonuses();
		if(statId == 7) {
			DebugLog.printIntMatrix(stats, "addValue======================================= ==>");
		}
		int result = 0;
		for (int i = 0; stats != null && i < stats.length; i++) {
			if (stats[i][0] == statId) {
				result = stats[i][1];
				break;
			}
		}
		return result;
	}

	public int getTalent() {
		return talent;
	}

	public long getCurrentLevelExp() {
		return currentLevelExp;
	}

	public long getNextLevelExp() {
		return nextLevelExp;
	}

	public int getExpBonus() {
		return expBonus;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Merges rows by stat id, scales the sums by the grade ratio, then adds the book bonuses
	 * unscaled. Returns null when nothing applies.
	 */
	public int[][] collectStatBonuses() {
		int[][] result = null;

		// sum the phase stats of every step reached so far
		for (int i = 0; i < stage; i++) {
			// Each passed realm counts maxStage times, and the current one counts stageProgress +
			// 1 times. For example, with stage 2, progress 3 and maxStage 11, realm 1 value 10
			// gives 110 and realm 2 value 20 gives 80, for 190. At grade 3 that becomes 190 * 160
			// / 100 = 304.
			for (int j = 0; i == stage - 1 ? j <= stageProgress : j < maxStage;
            j++) {
				for (int k = 0; phaseStats[i] != null && k < phaseStats[i].length; k++) {
					boolean was = false;

					for (int m = 0; result != null && m < result.length; m++) {
						if (phaseStats[i][k][0] == result[m][0]) {
							result[m][1] += phaseStats[i][k][1];
							was = true;
							break;
						}
					}

					if (!was) {
						result = com.eldato.engine.GameUtil.appendRow(result, new int[] { phaseStats[i][k][0],
								phaseStats[i][k][1] });
					}
				}
			}
		}

		for (int i = 0; result != null && i < result.length; i++) {
			result[i][1] = (result[i][1] * realmRatios[realm - 1])/100;
		}

		// add the bonuses of the equipped skill books
		for (int i = 0; equipment != null && i < equipment.length; i++) {

			// getLocation gives the book's stat id and value, which are merged like the phase
			// rows. Empty slots add nothing.
			int[] values =  equipment[i] != null ? equipment[i].getLocation() : null;
			boolean was = false;

			for (int j = 0; result != null && j < result.length; j++) {

				if (values != null && result[j][0] == values[0]) {
					result[j][1] += values[1];
					was = true;
					break;
				}
			}

			if (was == false && values != null) {
				result = com.eldato.engine.GameUtil.appendRow(result, new int[] { values[0],
						values[1] });
			}
		}

		return result;
	}

	/**
	 * Sums the exp values of the rows for levels 1 to level - 1. For example, at level 3 it adds
	 * the level 1 and level 2 rows. Rows that repeat a level each count.
	 */
	public long getTotalExpNeeded() {
		long result = 0;
		for (int level = 1; level < this.level; level++) {
			for (int j = 0; expLevels != null && j < expLevels.length; j++) {
				if (level == expLevels[j]) {
					result += expValues[j];
				}
			}
		}
		return result;
	}

	/**
	 * The bar is 150 wide and 5 high, centred on the field x, with its top 65 above the field y. A
	 * field at (400, 300) gives x 325 and y 235. Inside the bar the pet takes action 0 or 1 when
	 * its own walking action is 2 or 3 (it stops, facing the same way). Outside it, the pet steps 7 px toward the field x and toward
	 * the band in y.
	 */
	public void updateBattlePosition() {
		if (battleField != null) {
			barRect[0] = battleField.x
					- barWidth / 2;
			barRect[1] = battleField.y - 60
					- barHeight;
			barRect[2] = barWidth;
			barRect[3] = barHeight;

			if (this.x > barRect[0]
					&& this.x < barRect[0] + barRect[2]
					&& this.y >= barRect[1]
					&& this.y <= barRect[1] + barRect[3]) {
				if (getAction() == 2) {
					setAction(0);
				} else if (getAction() == 3) {
					setAction(1);
				}
			} else {
				int temp;

				temp = battleField.x;
				// Walking left is action 2 and walking right is action 3. setAction is only called
				// when the action changes.
				if (temp < this.x) {
					this.x -= 7;
					if (getAction() != 2) {
						setAction(2);
					}
				} else if (temp > this.x) {
					this.x += 7;
					if (getAction() != 3) {
						setAction(3);
					}
				}

				int yTop = barRect[1];
				int yAdjust = barRect[1]+ barRect[3];

				// Above the bar, the pet steps 7 down, or lands exactly on the bar's top when it
				// is closer than 7.
				if (this.y < yTop) {
					if (this.y + 7 <= yTop) {
						this.y += 7;
					} else {
						// The expression reduces to yTop.
						this.y = (short)(yTop - this.y + this.y);
					}
				}

				// Below the bar, the pet steps 7 up, or lands exactly on the bar's bottom edge
				// when it is closer than 7.
				if (this.y > yAdjust) {
					if (this.y - 7 >= yAdjust) {
						this.y -= 7;
					} else {
						this.y -= this.y - yAdjust;
					}
				}

			}

		}
	}
}
