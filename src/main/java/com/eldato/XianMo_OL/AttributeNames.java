/*
 * Loads the partner templates and the quality, profession and level tables from /data/partners.txt
 * into shared static arrays on first use. It then builds roles either from one template row or
 * from a server JSON object laid over that row. The stat getters start from the stats array and
 * add, as each one applies, level, meridian, god-general, pill, training, passive-skill,
 * equipment, set, spirit, pet, faction-building, conversion, formation and privilege parts. Each
 * getter appends one labelled line to detailLines, and maxHp clears that list first, so getPower
 * collects a full breakdown. upgrade spends gained experience against the lvupexp table one level
 * at a time and, for the current role, raises notices and unlocks. Static helpers look up names,
 * heads and rank tables by partner number, and grow or shrink role arrays by one slot.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LevelUpPanel;
import com.eldato.UI.MenuPanel;
import com.eldato.UI.PrivilegeConfig;
import com.eldato.UI.ShopPanel;
import com.eldato.engine.Rankable;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Graphics;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scene role that holds one partner template's base values plus the state the server sends for
 * it. The static part holds the parsed tables that every instance shares. The instance part holds
 * the role's level, experience, equipment, spirits, pills, training and faction data, and the stat
 * getters compute from these.
 */
public class AttributeNames extends SceneRole implements Rankable
{
    /**
     * Template tables from the data: section, one entry per row. All of them are indexed alike by
     * the row number that indexOfPartner returns. ids also acts as the marker for whether
     * loadPartnerData has already run.
     */
    public static int[] ids;
    public static byte[] professionCodes;
    public static String[] modelPaths;
    public static String[] titles;
    public static byte[] genderCodes;
    /**
     * Set by isAllowRecruit to the first check that failed. A passing check does not clear it, so
     * read it only right after a false result.
     */
    public static String recruitFailReason;
    private static String[] names;
    private static byte[] typeCodes;
    private static int[] baseHpList;
    private static int[] baseForceList;
    private static int[] baseSkillList;
    private static int[] baseMagicList;
    private static int[] baseSpeedList;
    private static int[] baseCritList;
    private static int[] baseToughList;
    private static int[] baseHitList;
    private static int[] baseDodgeList;
    private static int[] baseDestroyList;
    private static int[] baseBlockingList;
    private static int[] baseKillList;
    private static int[] prestigeReqList;
    private static int[] moneyReqList;
    private static int[] skillNums;
    /**
     * Columns 21 to 23 of the data rows. A missing or "0" cell leaves the entry null.
     */
    private static String[] alias1List;
    private static String[] alias2List;
    private static String[] headNames;
    private static int[] recruitStages;
    /**
     * Column 25, split on commas. Its first three numbers become tier3Skill, tier5Skill and
     * tier8Skill in loadFromTemplate.
     */
    private static int[][] extraIdLists;
    private static int[] initialLevels;
    private static int[] initialCities;
    private static int[] initialRanks;
    /**
     * Per-rank skill tables for ranks 2 to 8, from columns 29 to 35. An entry is null where the
     * cell is "-1" or where the row has 42 or fewer cells. getSkillSet picks one by phase.
     */
    private static short[][][] skillSets2;
    private static short[][][] skillSets3;
    private static short[][][] skillSets4;
    private static short[][][] skillSets5;
    private static short[][][] skillSets6;
    private static short[][][] skillSets7;
    private static short[][][] skillSets8;
    /**
     * Per-rank effect tables for ranks 2 to 8, from columns 36 to 42, with the same null rules as
     * the skill tables. getEffectSet reads them.
     */
    private static int[][][] effectSets2;
    private static int[][][] effectSets3;
    private static int[][][] effectSets4;
    private static int[][][] effectSets5;
    private static int[][][] effectSets6;
    private static int[][][] effectSets7;
    private static int[][][] effectSets8;
    /**
     * The quality: section. qualityCodes gets an entry only for rows whose fourth cell exists and
     * is not "0", so its positions need not line up with qualityIds.
     */
    private static int[] qualityIds;
    private static String[] qualityNames;
    private static long[] qualityExp;
    private static int[] qualityCodes;
    /**
     * The profession: section, matched against a role's profession byte with GameUtil.indexOf.
     */
    private static int[] professionIds;
    private static String[] professionNames;
    private static byte[] professionTypes;
    private static String[] professionTitles;
    /**
     * Columns 4 to 10 of the profession rows, one table for each stat index from 7 to 13.
     * getProfessionBonusLevel reads cell 0 as the level step and cell 1 as the amount each step
     * adds.
     */
    private static int[][] profStats1;
    private static int[][] profStats2;
    private static int[][] profStats3;
    private static int[][] profStats4;
    private static int[][] profStats5;
    private static int[][] profStats6;
    private static int[][] profStats7;
    /**
     * Every cell from column 20 onward of each profession row. getLevelBonus reads one cell per
     * ten-level band to build maxHp's level part.
     */
    private static int[][] profBonusRows;
    /**
     * The lvupexp: section: a level and the experience needed to leave it, kept at matching
     * positions.
     */
    private static int[] lvUpLevels;
    private static long[] lvUpExps;
    private static final String TAG = AttributeNames.class.getSimpleName() + " ";
    /**
     * The length of stats. It matches the 19 labels in attributeNames, so a stat index means the
     * same thing in both.
     */
    private static byte attrCount = 19;
    public static String[] attributeNames;
    public static int[] defaultAttrIds;
    /**
     * True when the JSON's onlinestate is 1.
     */
    public boolean online;
    public boolean expGained;
    public boolean levelChanged;
    public int jjcRanking;
    public int jjcWinning;
    /** Cross-server contest: the edition signed up for and the reward's bonus level. */
    public int edition;
    public int rewardBonusLevel;
    /** Cross-server contest: signed up, in which area (0 to 3), the preliminary score and points, the knockout rank. */
    public boolean joined;
    public int joinedArea;
    public int prelimScore;
    public int points;
    public int knockoutRank;
    public Faction faction;
    public int[] bonusSlots;
    public int factionId;
    public int extraTag;
    public int extraPoints;
    public int trainingSlotA;
    public int trainingSlotB;
    public int[] partnerList;
    /**
     * The privilege buff of the owner role. The hp and skill getters read it only while buffTime
     * has not been reached.
     */
    public int buffId;
    public long buffTime;
    public Pet pet;
    /** The mount the role has (its table id) and what it adds. */
    public int mountId;
    public int mountValue;
    /** The camp (阵营) the role stands in. */
    public int campId;
    /** Ids of the functions opened for the role. */
    public int[] openedFunctions;
    /** The special skill (绝招) in use, taught by a meridian. */
    public int equippedSkill;
    /** The special moves that ranks 3, 5 and 8 (godPhase) open, from the template's extra ids. */
    public int tier3Skill;
    public int tier5Skill;
    public int tier8Skill;
    /** The role in its faction: post, merit (功勋), contribution, score, rank and when it joined. */
    public int merit;
    public int contribution;
    public int factionScore;
    public int factionRank;
    public long joinTime;
    public int kills;
    /** Battles won and lost, as the faction's member list shows them. */
    public int winCount;
    public int losses;
    /** The faction (or member) picked in the faction window. */
    public int selectedId;
    /** Joined the faction war (1), and a team battle's reward waits. */
    public int joinFlag;
    public boolean rewardReady;
    /** When the faction flip game and the faction boss may be played again (server time). */
    public long nextFlipTime;
    public long bossCooldownEnd;
    public String[] detailLines;
    public String factionName;
    public int position;
    public int factionGx;
    public int factionCon;
    /** The role's faction in the mine war's faction ranking, once known. */
    public com.eldato.UI.MineRankEntry rankEntry;
    public boolean factionBattle;
    public boolean factionWelfare;
    public int factionIncense;
    public int cleanAmount;
    public long cleanCooling;
    public long happyCooling;
    public long facJoinTime;
    public int joinStatus;
    public int mountLevel;
    public boolean mountRiding;
    public Mount mount;
    public Animation2 normalAnim;
    public Animation2 mountAnim;
    /**
     * The role whose faction, passive skills, formations and buff feed this role's stats. The
     * non-fixed stat getters dereference it directly, so it must be set before they run. A role
     * that is its own owner also gets the flat privilege additions in maxHp, skillAttack and
     * skillDefense.
     */
    public AttributeNames ownerPartner;
    /**
     * Passive skills read through ownerPartner, so a partner gets its owner's set. Null entries
     * are skipped.
     */
    public HeartMethod[] passiveSkills;
    public int[] extraStats;
    public Farm farm;
    public Formation[] formations;
    /**
     * Passed to Meridian.totalEffect with a stat index by every getter except angerValue.
     */
    public Meridian[] meridians;
    public boolean heritage;
    public boolean toHeritage;
    public boolean special;
    /**
     * When above 0, getPower returns this value instead of computing one.
     */
    public int fixedPower;
    /** The role data's extra value and its time, as the server sends them. */
    public int extraValue;
    public long extraTime;
    /** Another player's looks on a boss map, as the map's row sends them: body and weapon. */
    public int bodyId;
    public int weaponId;
    /** The factions the role asked to join, while it has none. */
    public int[] appliedFactionIds;
    /** The office held (its level, 0 for none, and id) and the charge type of the role. */
    public int officeLevel;
    public int officeId;
    public int chargeType;
    /** What the role did today; the server day's rollover clears it. */
    public boolean dailyGiftTaken;
    public boolean dailyWorshipDone;
    public int dailyDonateTimes;
    public int dailyHelpTimes;
    public int modeTimes;
    public int fightTimes;
    public int buyTimes;
    /** The style of its picture, as the other-player list sends it (setStyle). */
    public int picStyle;
    /** Its skill bar: function 32 opens every locked slot. */
    public SkillBar skillBar;
    /** A status the server sets on the role (value) and when it ends (server time). */
    public int statusValue;
    public long statusEndTime;
    /** The role's spirit points. */
    public int spirit;
    public DailyQuest dailyQuest;
    public final DailyQuest.Count dailyStats = new DailyQuest.Count();
    /** The tower grade of a tower partner. */
    public int grade;
    private int cityId;
    private byte sex;
    private byte type;
    private byte profession;
    private long exp;
    /**
     * The JSON's "hp". getBattleMaxHp uses it in place of maxHp when it is above 0.
     */
    private int hpOverride;
    /**
     * A value of 0 or less stands for full health: getCurrentHp then computes maxHp.
     */
    private int currentHp;
    /**
     * Training additions read from trainingaddforce, trainingaddskill and trainingaddmagic.
     * forceValue, skillValue and magicValue add them one to one.
     */
    private int trainForce;
    /**
     * Read from ranforce, ranskill and ranmagic and exposed by getters. No getter in this class
     * adds them to a stat.
     */
    private int ranForce;
    private int trainSkill;
    private int ranSkill;
    private int trainMagic;
    private int ranMagic;
    public String title;
    private int prestigeReq;
    private int moneyReq;
    private int recruitStage;
    public int ranState;
    public int trainAm1;
    public int trainAm2;
    public int skillNum;
    public int initialLevel;
    public int initialCity;
    public int initialRank;
    public String alias2Str;
    public String headName;
    /**
     * When true, the stat getters skip every bonus. forceValue, skillValue, magicValue, speedWith
     * and maxHp return the template table value, and the other getters return their stats entry
     * unchanged. getRecruitableList sets it on each role it builds.
     */
    public boolean fixedFlag;
    private int level = 1;
    /**
     * One base value per stat index. loadFromTemplate fills indices 0 and 7 to 17, and
     * setDataFromJson sets 18 to 50.
     */
    private int[] stats = new int[AttributeNames.attrCount];
    /**
     * getPlainMaxHp returns this instead of computing when it is 0 or above. -1 means no override.
     */
    private int maxHpOverride = -1;
    /**
     * Six equipment slots, filled from the JSON arrays eq0 to eq5.
     */
    public Equipment[] equips = new Equipment[6];
    public byte godPhase = 1;
    /**
     * Eight spirit slots, filled from spiritpos1 to spiritpos8. Their values feed the stat
     * getters, angerValue and totalSpiritValue.
     */
    public Spirit[] spirits = new Spirit[8];
    public int capA = 50;
    public int capB = 10;
    /**
     * Turned off by the attack and defense getters while they call forceValue, skillValue or
     * magicValue for a conversion. This keeps those nested calls from adding a second detail line.
     */
    private boolean recordDetail = true;
    /**
     * Pill counts per pill slot, six slots each. fm feeds forceValue, sm feeds skillValue and mm
     * feeds magicValue. Categories 1, 2 and 3 in getPillTotal and the transfer methods map to them
     * in that order.
     */
    public int[] fmCounts;
    public int[] mmCounts;
    public int[] smCounts;
    /**
     * The JSON object the second constructor was given. getJson returns it as is.
     */
    private JSONObject json;

    /**
     * Builds a role from the template row of partnerNum. An animSize of -100 skips loading the
     * walk animation. The pill arrays get six zeros because the template load leaves them null,
     * and getPillTotal and the transfer methods read their length without a null check.
     */
    public AttributeNames(final int partnerNum, final int roleType, final int animSize) {
        this.moveType = 1;
        this.setRoleType((byte) roleType);
        this.loadFromTemplate(partnerNum, animSize);
        if (this.fmCounts == null) {
            this.fmCounts = new int[6];
        }
        if (this.mmCounts == null) {
            this.mmCounts = new int[6];
        }
        if (this.smCounts == null) {
            this.smCounts = new int[6];
        }
    }

    /**
     * Builds a role from a server JSON object: the template row named by "num" is copied first,
     * then the JSON's fields go over it. Any exception is printed and swallowed, so a bad object
     * yields a partly filled role. In that case the pill arrays are set only if setDataFromJson
     * got as far as them.
     */
    public AttributeNames(final JSONObject json, final int roleType, final int animSize) {
        try {
            this.json = json;
            this.moveType = 1;
            this.setRoleType((byte) roleType);
            this.setDataFromJson(json, animSize);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a partner number to its template's profession code, then that code to the profession
     * table's name. Returns "" when either lookup fails. indexOfPartner loads every section first,
     * so the profession table is ready by the second lookup.
     */
    public static String getProfessionName(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        if (id >= 0) {
            final int pid = GameUtil.indexOf(AttributeNames.professionIds, AttributeNames.professionCodes[id]);
            if (pid >= 0) {
                return AttributeNames.professionNames[pid];
            }
        }
        return "";
    }

    /**
     * Looks the profession id up directly. It does not call loadPartnerData, so the tables must
     * already be loaded.
     */
    public static String getProfessionNameById(final int id) {
        final int pid = GameUtil.indexOf(AttributeNames.professionIds, id);
        return (pid >= 0) ? AttributeNames.professionNames[pid] : "";
    }

    /**
     * The title of a profession id, or "" when unknown. Like getProfessionNameById, it needs the
     * tables loaded beforehand.
     */
    public static String getProfessionTitle(final int id) {
        final int pid = GameUtil.indexOf(AttributeNames.professionIds, id);
        return (pid >= 0) ? AttributeNames.professionTitles[pid] : "";
    }

    /**
     * Finds the experience needed to leave a level by scanning the lvupexp rows in order. It
     * returns 0 for a level of 0 or below and for a level the table lacks, and upgrade treats that
     * 0 as the level cap. Example: with rows (1, 100) and (2, 150), level 2 gives 150 and level 3
     * gives 0.
     */
    public static long getLvUpExp(final int level) {
        loadPartnerData();
        long exp = 0L;
        for (int i = 0; level > 0 && AttributeNames.lvUpLevels != null && i < AttributeNames.lvUpLevels.length; ++i) {
            if (AttributeNames.lvUpLevels[i] == level) {
                exp = AttributeNames.lvUpExps[i];
                break;
            }
        }
        return exp;
    }

    /**
     * Parses /data/partners.txt into the static tables. The only guard is ids being null, so the
     * file is read only while that holds. Four sections, each closed by "end" and split on tabs,
     * are read in turn: data:, quality:, profession: and lvupexp:. If the data: section gives no
     * rows, ids stays null and the next call reads the whole file again.
     */
    public static void loadPartnerData() {
        if (AttributeNames.ids == null) {
            final String data = GameUtil.readResource("/data/partners.txt");
            // Each row is one template, and its row number is the index that all the parallel
            // arrays share.
            final String[][] rows = GameUtil.readSection(data, "data:", "end", null, "\t");
            if (rows != null) {
                // Arrays assigned by row index are sized up front. The columns present on every
                // row are appended one row at a time. Both ways end with one entry per row.
                AttributeNames.alias1List = new String[rows.length];
                AttributeNames.alias2List = new String[rows.length];
                AttributeNames.headNames = new String[rows.length];
                AttributeNames.extraIdLists = new int[rows.length][];
                AttributeNames.genderCodes = new byte[rows.length];
                AttributeNames.initialLevels = new int[rows.length];
                AttributeNames.initialCities = new int[rows.length];
                AttributeNames.initialRanks = new int[rows.length];
                AttributeNames.skillSets2 = new short[rows.length][][];
                AttributeNames.skillSets3 = new short[rows.length][][];
                AttributeNames.skillSets4 = new short[rows.length][][];
                AttributeNames.skillSets5 = new short[rows.length][][];
                AttributeNames.skillSets6 = new short[rows.length][][];
                AttributeNames.skillSets7 = new short[rows.length][][];
                AttributeNames.skillSets8 = new short[rows.length][][];
                AttributeNames.effectSets2 = new int[rows.length][][];
                AttributeNames.effectSets3 = new int[rows.length][][];
                AttributeNames.effectSets4 = new int[rows.length][][];
                AttributeNames.effectSets5 = new int[rows.length][][];
                AttributeNames.effectSets6 = new int[rows.length][][];
                AttributeNames.effectSets7 = new int[rows.length][][];
                AttributeNames.effectSets8 = new int[rows.length][][];
                for (int r = 0; r < rows.length; ++r) {
                    // ids grows here inside the loop, so it becomes non-null with the first row
                    // and blocks any later reload.
                    AttributeNames.ids = GameUtil.appendInt(AttributeNames.ids, GameUtil.parseInt(rows[r][0]));
                    AttributeNames.names = GameUtil.appendString(AttributeNames.names, rows[r][1]);
                    AttributeNames.typeCodes = GameUtil.appendByte(AttributeNames.typeCodes, GameUtil.parseByte(rows[r][2]));
                    AttributeNames.professionCodes = GameUtil.appendByte(AttributeNames.professionCodes, GameUtil.parseByte(rows[r][3]));
                    AttributeNames.modelPaths = GameUtil.appendString(AttributeNames.modelPaths, rows[r][4]);
                    AttributeNames.titles = GameUtil.appendString(AttributeNames.titles, rows[r][5]);
                    AttributeNames.baseHpList = GameUtil.appendInt(AttributeNames.baseHpList, GameUtil.parseInt(rows[r][6]));
                    AttributeNames.baseForceList = GameUtil.appendInt(AttributeNames.baseForceList, GameUtil.parseInt(rows[r][7]));
                    AttributeNames.baseSkillList = GameUtil.appendInt(AttributeNames.baseSkillList, GameUtil.parseInt(rows[r][8]));
                    AttributeNames.baseMagicList = GameUtil.appendInt(AttributeNames.baseMagicList, GameUtil.parseInt(rows[r][9]));
                    AttributeNames.baseSpeedList = GameUtil.appendInt(AttributeNames.baseSpeedList, GameUtil.parseInt(rows[r][10]));
                    AttributeNames.baseCritList = GameUtil.appendInt(AttributeNames.baseCritList, GameUtil.parseInt(rows[r][11]));
                    AttributeNames.baseToughList = GameUtil.appendInt(AttributeNames.baseToughList, GameUtil.parseInt(rows[r][12]));
                    AttributeNames.baseHitList = GameUtil.appendInt(AttributeNames.baseHitList, GameUtil.parseInt(rows[r][13]));
                    AttributeNames.baseDodgeList = GameUtil.appendInt(AttributeNames.baseDodgeList, GameUtil.parseInt(rows[r][14]));
                    AttributeNames.baseDestroyList = GameUtil.appendInt(AttributeNames.baseDestroyList, GameUtil.parseInt(rows[r][15]));
                    AttributeNames.baseBlockingList = GameUtil.appendInt(AttributeNames.baseBlockingList, GameUtil.parseInt(rows[r][16]));
                    AttributeNames.baseKillList = GameUtil.appendInt(AttributeNames.baseKillList, GameUtil.parseInt(rows[r][17]));
                    AttributeNames.prestigeReqList = GameUtil.appendInt(AttributeNames.prestigeReqList, GameUtil.parseInt(rows[r][18]));
                    AttributeNames.moneyReqList = GameUtil.appendInt(AttributeNames.moneyReqList, GameUtil.parseInt(rows[r][19]));
                    AttributeNames.skillNums = GameUtil.appendInt(AttributeNames.skillNums, GameUtil.parseInt(rows[r][20]));
                    // Optional columns: a missing or "0" cell leaves the null or zero default in
                    // place.
                    if (rows[r].length > 21 && !rows[r][21].equals("0")) {
                        AttributeNames.alias1List[r] = rows[r][21];
                    }
                    if (rows[r].length > 22 && !rows[r][22].equals("0")) {
                        AttributeNames.alias2List[r] = rows[r][22];
                    }
                    if (rows[r].length > 23 && !rows[r][23].equals("0")) {
                        AttributeNames.headNames[r] = rows[r][23];
                    }
                    // Column 24 is read without a length check, so every data row needs at least
                    // 25 cells.
                    AttributeNames.recruitStages = GameUtil.appendInt(AttributeNames.recruitStages, GameUtil.parseInt(rows[r][24]));
                    if (rows[r].length > 25 && !rows[r][25].equals("0")) {
                        AttributeNames.extraIdLists[r] = GameUtil.splitInts(rows[r][25], ",");
                    }
                    if (rows[r].length > 26 && !rows[r][26].equals("0")) {
                        AttributeNames.genderCodes[r] = GameUtil.parseByte(rows[r][26]);
                    }
                    if (rows[r].length > 27) {
                        AttributeNames.initialLevels[r] = GameUtil.parseInt(rows[r][27]);
                    }
                    if (rows[r].length > 28) {
                        AttributeNames.initialCities[r] = GameUtil.parseInt(rows[r][28]);
                    }
                    // initialRanks comes from column 43 and needs 44 cells. The skill and effect
                    // columns below need 43 cells.
                    if (rows[r].length > 43) {
                        AttributeNames.initialRanks[r] = GameUtil.parseInt(rows[r][43]);
                    }
                    // Columns 29 to 35 are skill tables for ranks 2 to 8, and 36 to 42 are effect
                    // tables for the same ranks. "-1" marks a rank with no table. Cells are parsed
                    // with '|' and ',' as the two separators.
                    if (rows[r].length > 42) {
                        if (!rows[r][29].equals("-1")) {
                            AttributeNames.skillSets2[r] = GameUtil.splitShortTable(rows[r][29], "|", ",");
                        }
                        if (!rows[r][30].equals("-1")) {
                            AttributeNames.skillSets3[r] = GameUtil.splitShortTable(rows[r][30], "|", ",");
                        }
                        if (!rows[r][31].equals("-1")) {
                            AttributeNames.skillSets4[r] = GameUtil.splitShortTable(rows[r][31], "|", ",");
                        }
                        if (!rows[r][32].equals("-1")) {
                            AttributeNames.skillSets5[r] = GameUtil.splitShortTable(rows[r][32], "|", ",");
                        }
                        if (!rows[r][33].equals("-1")) {
                            AttributeNames.skillSets6[r] = GameUtil.splitShortTable(rows[r][33], "|", ",");
                        }
                        if (!rows[r][34].equals("-1")) {
                            AttributeNames.skillSets7[r] = GameUtil.splitShortTable(rows[r][34], "|", ",");
                        }
                        if (!rows[r][35].equals("-1")) {
                            AttributeNames.skillSets8[r] = GameUtil.splitShortTable(rows[r][35], "|", ",");
                        }
                        if (!rows[r][36].equals("-1")) {
                            AttributeNames.effectSets2[r] = GameUtil.splitIntTable(rows[r][36], "|", ",");
                        }
                        if (!rows[r][37].equals("-1")) {
                            AttributeNames.effectSets3[r] = GameUtil.splitIntTable(rows[r][37], "|", ",");
                        }
                        if (!rows[r][38].equals("-1")) {
                            AttributeNames.effectSets4[r] = GameUtil.splitIntTable(rows[r][38], "|", ",");
                        }
                        if (!rows[r][39].equals("-1")) {
                            AttributeNames.effectSets5[r] = GameUtil.splitIntTable(rows[r][39], "|", ",");
                        }
                        if (!rows[r][40].equals("-1")) {
                            AttributeNames.effectSets6[r] = GameUtil.splitIntTable(rows[r][40], "|", ",");
                        }
                        if (!rows[r][41].equals("-1")) {
                            AttributeNames.effectSets7[r] = GameUtil.splitIntTable(rows[r][41], "|", ",");
                        }
                        if (!rows[r][42].equals("-1")) {
                            AttributeNames.effectSets8[r] = GameUtil.splitIntTable(rows[r][42], "|", ",");
                        }
                    }
                }
            }
            // Quality rows hold an id, a name, an experience value and an optional code.
            final String[][] qRows = GameUtil.readSection(data, "quality:", "end", null, "\t");
            if (qRows != null) {
                for (int i = 0; i < qRows.length; ++i) {
                    AttributeNames.qualityIds = GameUtil.appendInt(AttributeNames.qualityIds, GameUtil.parseByte(qRows[i][0]));
                    AttributeNames.qualityNames = GameUtil.appendString(AttributeNames.qualityNames, qRows[i][1]);
                    AttributeNames.qualityExp = GameUtil.appendLong(AttributeNames.qualityExp, GameUtil.parseLong(qRows[i][2]));
                    if (qRows[i].length > 3 && !qRows[i][3].equals("0")) {
                        AttributeNames.qualityCodes = GameUtil.appendInt(AttributeNames.qualityCodes, GameUtil.parseByte(qRows[i][3]));
                    }
                }
            }
            // profBonusRows is sized to the profession row count before the loop, so each row
            // index can collect its own bonus cells.
            final String[][] profRows = GameUtil.readSection(data, "profession:", "end", null, "\t");
            if (profRows != null) {
                AttributeNames.profBonusRows = new int[profRows.length][];
                for (int j = 0; j < profRows.length; ++j) {
                    AttributeNames.professionIds = GameUtil.appendInt(AttributeNames.professionIds, GameUtil.parseByte(profRows[j][0]));
                    AttributeNames.professionNames = GameUtil.appendString(AttributeNames.professionNames, profRows[j][1]);
                    AttributeNames.professionTypes = GameUtil.appendByte(AttributeNames.professionTypes, GameUtil.parseByte(profRows[j][2]));
                    AttributeNames.professionTitles = GameUtil.appendString(AttributeNames.professionTitles, profRows[j][3]);
                    // Seven comma lists follow, one for each stat index from 7 to 13 in that
                    // order. getProfessionBonusLevel reads them.
                    AttributeNames.profStats1 = GameUtil.appendRow(AttributeNames.profStats1, GameUtil.splitInts(profRows[j][4], ","));
                    AttributeNames.profStats2 = GameUtil.appendRow(AttributeNames.profStats2, GameUtil.splitInts(profRows[j][5], ","));
                    AttributeNames.profStats3 = GameUtil.appendRow(AttributeNames.profStats3, GameUtil.splitInts(profRows[j][6], ","));
                    AttributeNames.profStats4 = GameUtil.appendRow(AttributeNames.profStats4, GameUtil.splitInts(profRows[j][7], ","));
                    AttributeNames.profStats5 = GameUtil.appendRow(AttributeNames.profStats5, GameUtil.splitInts(profRows[j][8], ","));
                    AttributeNames.profStats6 = GameUtil.appendRow(AttributeNames.profStats6, GameUtil.splitInts(profRows[j][9], ","));
                    AttributeNames.profStats7 = GameUtil.appendRow(AttributeNames.profStats7, GameUtil.splitInts(profRows[j][10], ","));
                    // Cells 11 to 19 are skipped. Everything from cell 20 onward becomes that
                    // profession's bonus cells, one per ten-level band.
                    for (int c = 20; c < profRows[j].length; ++c) {
                        AttributeNames.profBonusRows[j] = GameUtil.appendInt(AttributeNames.profBonusRows[j], GameUtil.parseInt(profRows[j][c]));
                    }
                }
            }
            // Level-to-experience rows. The experience cell goes through parseInt before it is
            // stored as a long, so each value must fit in an int.
            final String[][] expRows = GameUtil.readSection(data, "lvupexp:", "end", null, "\t");
            if (expRows != null) {
                for (int k = 0; k < expRows.length; ++k) {
                    AttributeNames.lvUpLevels = GameUtil.appendInt(AttributeNames.lvUpLevels, GameUtil.parseInt(expRows[k][0]));
                    AttributeNames.lvUpExps = GameUtil.appendLong(AttributeNames.lvUpExps, GameUtil.parseInt(expRows[k][1]));
                }
                // The equipment level cap is one above the last level listed; for example, a last
                // row for level 99 gives 100. This relies on the lvupexp rows ending with the
                // highest level and on at least one row being present.
                Equipment.maxLevel = AttributeNames.lvUpLevels[AttributeNames.lvUpLevels.length - 1] + 1;
            }
        }
    }

    /**
     * The experience of a quality id, or 0 when unknown. The quality table is not loaded here, so
     * loadPartnerData must have run first.
     */
    public static long getQualityExp(final int quality) {
        final int index = GameUtil.indexOf(AttributeNames.qualityIds, quality);
        return (index >= 0) ? AttributeNames.qualityExp[index] : 0L;
    }

    /**
     * Builds a mount animation path from the walking animation's path. It takes the part before
     * the first '.' and appends "rd0", the index and ".av". Example: "/role/hero.av" with index 3
     * gives "/role/herord03.av". Returns null when there is no walking animation or it has no
     * path.
     */
    private String getMountAniPath(final int index) {
        String mountPath = null;
        if (this.normalAnim != null) {
            final String self = this.normalAnim.getPath();
            if (!GameUtil.isEmpty(self)) {
                final String[] args = Pattern.compile("[.]").split(self);
                if (args != null) {
                    mountPath = args[0] + "rd0" + index + ".av";
                    DebugLog.traceCall(TAG, "getMountAniPath", this.name + " 坐骑AV路径=" + mountPath);
                }
            }
        }
        return mountPath;
    }

    /**
     * Loads the tables if needed, then scans ids in order. Partner numbers of 0 or below and
     * numbers not listed give -1. A number that appears twice resolves to its first row.
     */
    private static int indexOfPartner(final int partnerNum) {
        loadPartnerData();
        for (int i = 0; partnerNum > 0 && AttributeNames.ids != null && i < AttributeNames.ids.length; ++i) {
            if (AttributeNames.ids[i] == partnerNum) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Growth-by-level bonus for stat indices 7 to 13 (crit to kill), read from the profession's
     * profStats row. For every full step of growth[0] levels it adds growth[1]. Any other index
     * gives 0, so the attack, defense, speed, force, skill and magic getters get nothing from it.
     * Example: growth {5, 3} at level 23 gives 23 / 5 = 4 steps, 12 in all. A step of 0 adds
     * nothing.
     */
    private int getProfessionBonusLevel(final int attrIndex) {
        int total = 0;
        // Index 7 reads profStats1, 8 reads profStats2, and so on up to 13, which reads
        // profStats7.
        if (attrIndex >= 7 && attrIndex <= 13) {
            final int id = GameUtil.indexOf(AttributeNames.professionIds, this.profession);
            if (id >= 0) {
                int[] growth = null;
                if (attrIndex == 7) {
                    growth = AttributeNames.profStats1[id];
                }
                else if (attrIndex == 8) {
                    growth = AttributeNames.profStats2[id];
                }
                else if (attrIndex == 9) {
                    growth = AttributeNames.profStats3[id];
                }
                else if (attrIndex == 10) {
                    growth = AttributeNames.profStats4[id];
                }
                else if (attrIndex == 11) {
                    growth = AttributeNames.profStats5[id];
                }
                else if (attrIndex == 12) {
                    growth = AttributeNames.profStats6[id];
                }
                else if (attrIndex == 13) {
                    growth = AttributeNames.profStats7[id];
                }
                if (growth[0] != 0) {
                    // Adding growth[1] once per step comes to steps times growth[1].
                    for (int steps = this.level / growth[0], i = 1; i <= steps; ++i) {
                        total += growth[1];
                    }
                }
            }
        }
        return total;
    }

    /**
     * The head image path of the first template row with this gender and profession code, or ""
     * when none matches.
     */
    public static String getHeadPath(final int sexCode, final int professionCode) {
        final int idx = indexOfHead(sexCode, professionCode);
        return (idx != -1 && AttributeNames.headNames != null && idx < AttributeNames.headNames.length)
                ? "/rolehead/" + AttributeNames.headNames[idx] : "";
    }

    /**
     * Collects the templates open for recruiting at a stage and builds a role for each one. With
     * exactStage only rows whose stage equals the given stage qualify; otherwise any stage at or
     * below it qualifies, and -1 never does. Example: stages {1, 3, -1, 2} and stage 2 pick rows 0
     * and 3, or just row 3 when exactStage is set. Returns null when nothing qualifies.
     */
    public static AttributeNames[] getRecruitableList(final int stage, final int arg2, final boolean exactStage) {
        AttributeNames[] list = null;
        DebugLog.verbose(AttributeNames.TAG, "getAllowRecruitList", "招募阶段" + stage);
        loadPartnerData();
        int[] found = null;
        for (int i = 0; AttributeNames.recruitStages != null && i < AttributeNames.recruitStages.length; ++i) {
            if (exactStage) {
                if (AttributeNames.recruitStages[i] != -1 && AttributeNames.recruitStages[i] == stage) {
                    found = GameUtil.appendInt(found, AttributeNames.ids[i]);
                }
            }
            else if (AttributeNames.recruitStages[i] != -1 && AttributeNames.recruitStages[i] <= stage) {
                found = GameUtil.appendInt(found, AttributeNames.ids[i]);
            }
        }
        for (int i = 0; found != null && i < found.length; ++i) {
            // animSize -100 skips the animation load. fixedFlag then makes this role's stats the
            // template's own.
            final AttributeNames partner = new AttributeNames(found[i], 1, -100);
            partner.fixedFlag = true;
            list = appendPartner(list, partner);
        }
        DebugLog.verbose(AttributeNames.TAG, "getAllowRecruitList", "可招募伙伴数量" + ((list != null) ? list.length : 0));
        return list;
    }

    /**
     * Returns a new array one slot longer with partner at the end, or a one-element array when
     * array is null. The old array is not changed, so callers must keep the returned one.
     */
    public static AttributeNames[] appendPartner(AttributeNames[] array, final AttributeNames partner) {
        if (array == null) {
            array = new AttributeNames[] { partner };
        }
        else {
            final AttributeNames[] array2 = new AttributeNames[array.length + 1];
            System.arraycopy(array, 0, array2, 0, array.length);
            array2[array2.length - 1] = partner;
            array = array2;
        }
        return array;
    }

    /**
     * maxHp's level part, built from the profession's bonus cells. The first ten-level band pays
     * row[0] nine times, and each later full band pays its own cell ten times. The leftover levels
     * of the current band pay row[level / 10] each. Example: row {10, 12, 15} at level 25 gives
     * 10*9 + 12*10 + 15*5 = 285. The row needs level / 10 cells, plus one more when the level is
     * not a multiple of ten.
     */
    private int getLevelBonus() {
        int total = 0;
        final int id = GameUtil.indexOf(AttributeNames.professionIds, this.profession);
        if (id >= 0) {
            final int index = this.level / 10;
            for (int stage = 1; stage <= index; ++stage) {
                if (stage > 1) {
                    total += AttributeNames.profBonusRows[id][stage - 1] * 10;
                }
                else {
                    total += AttributeNames.profBonusRows[id][stage - 1] * 9;
                }
            }
            if (this.level % 10 > 0) {
                total += AttributeNames.profBonusRows[id][index] * (this.level % 10);
            }
        }
        return total;
    }

    /**
     * The head image's file name of a partner template, "" when no template row matches.
     */
    public static String headFileName(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0 && AttributeNames.headNames != null && id < AttributeNames.headNames.length) ? AttributeNames.headNames[id] : "";
    }

    /**
     * The battle sprite (model) of a partner template, as a battle's CharacterData describes its
     * units; null when no template row matches.
     */
    public static String descriptionOf(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0 && AttributeNames.modelPaths != null && id < AttributeNames.modelPaths.length) ? AttributeNames.modelPaths[id] : null;
    }

    /**
     * Loads a template's head picture at the given size. Returns null when the partner or its head
     * name is missing or empty.
     */
    public static Image loadRoleHead(final int partnerNum, final int size) {
        Image image = null;
        final int id = indexOfPartner(partnerNum);
        if (id >= 0) {
            final String head = AttributeNames.headNames[id];
            if (head != null && !head.equals("")) {
                image = ImageLoader.load("/rolehead/" + head, size);
            }
        }
        return image;
    }

    /**
     * Removes the first element that is the same object as partner (==) and returns a copy one
     * slot shorter. The shift happens inside the passed array, so that array ends with null in its
     * last slot: [A, B, C] minus B leaves the caller's array as [A, C, null] and returns [A, C]. A
     * null partner, a null array or no match returns the array unchanged.
     */
    public static AttributeNames[] removePartner(AttributeNames[] array, final AttributeNames partner) {
        if (partner != null) {
            boolean found = false;
            for (byte index = 0; array != null && index < array.length; ++index) {
                if (found) {
                    if (index < array.length - 1) {
                        array[index] = array[index + 1];
                    }
                    else {
                        array[index] = null;
                    }
                }
                else if (array[index] == partner) {
                    array[index] = (index < array.length - 1) ? array[index + 1] : null;
                    found = true;
                }
            }
            if (found) {
                final AttributeNames[] array2 = new AttributeNames[array.length - 1];
                System.arraycopy(array, 0, array2, 0, array.length - 1);
                array = array2;
            }
        }
        return array;
    }

    /**
     * The skill table of a template for rank (godPhase) 2 to 8. Returns null for other phases,
     * unknown partners and ranks without a table. It looks the number up in ids without loading,
     * so loadPartnerData must have run.
     */
    public static short[][] getSkillSet(final int partnerNum, final int phase) {
        final int id = GameUtil.indexOf(AttributeNames.ids, partnerNum);
        short[][] array;
        if (id >= 0) {
            if (phase == 2) {
                array = AttributeNames.skillSets2[id];
            }
            else if (phase == 3) {
                array = AttributeNames.skillSets3[id];
            }
            else if (phase == 4) {
                array = AttributeNames.skillSets4[id];
            }
            else if (phase == 5) {
                array = AttributeNames.skillSets5[id];
            }
            else if (phase == 6) {
                array = AttributeNames.skillSets6[id];
            }
            else if (phase == 7) {
                array = AttributeNames.skillSets7[id];
            }
            else if (phase == 8) {
                array = AttributeNames.skillSets8[id];
            }
            else {
                array = null;
            }
        }
        else {
            array = null;
        }
        return array;
    }

    /**
     * The same lookup as getSkillSet, over the effect tables of ranks 2 to 8. Returns null in
     * every other case.
     */
    public static int[][] getEffectSet(final int partnerNum, final int phase) {
        final int id = GameUtil.indexOf(AttributeNames.ids, partnerNum);
        if (id >= 0) {
            if (phase == 2) {
                return AttributeNames.effectSets2[id];
            }
            if (phase == 3) {
                return AttributeNames.effectSets3[id];
            }
            if (phase == 4) {
                return AttributeNames.effectSets4[id];
            }
            if (phase == 5) {
                return AttributeNames.effectSets5[id];
            }
            if (phase == 6) {
                return AttributeNames.effectSets6[id];
            }
            if (phase == 7) {
                return AttributeNames.effectSets7[id];
            }
            if (phase == 8) {
                return AttributeNames.effectSets8[id];
            }
        }
        return null;
    }

    /**
     * Copies one template row into this role; an unknown partner number leaves every field at its
     * default. Base stats go into stats by index: 0 hp, 7 to 13 crit, tough, hit, dodge, destroy,
     * blocking and kill, 14 speed, 15 force, 16 skill and 17 magic. These indices follow the order
     * of attributeNames. Indices 1 to 6 and 18 are not set here.
     */
    private void loadFromTemplate(final int partnerNum, final int animSize) {
        final int row = indexOfPartner(partnerNum);
        if (row >= 0) {
            this.setNum(AttributeNames.ids[row]);
            this.name = AttributeNames.names[row];
            this.setType(AttributeNames.typeCodes[row]);
            this.setProfession(AttributeNames.professionCodes[row]);
            this.modelPath = AttributeNames.modelPaths[row];
            this.title = AttributeNames.titles[row];
            this.stats[15] = AttributeNames.baseForceList[row];
            this.stats[16] = AttributeNames.baseSkillList[row];
            this.stats[17] = AttributeNames.baseMagicList[row];
            this.stats[0] = AttributeNames.baseHpList[row];
            this.stats[7] = AttributeNames.baseCritList[row];
            this.stats[8] = AttributeNames.baseToughList[row];
            this.stats[9] = AttributeNames.baseHitList[row];
            this.stats[10] = AttributeNames.baseDodgeList[row];
            this.stats[11] = AttributeNames.baseDestroyList[row];
            this.stats[12] = AttributeNames.baseBlockingList[row];
            this.stats[13] = AttributeNames.baseKillList[row];
            this.stats[14] = AttributeNames.baseSpeedList[row];
            this.setPrestigeReq(AttributeNames.prestigeReqList[row]);
            this.setMoneyReq(AttributeNames.moneyReqList[row]);
            this.setRecruitStage(AttributeNames.recruitStages[row]);
            this.setSex(AttributeNames.genderCodes[row]);
            this.skillNum = AttributeNames.skillNums[row];
            this.initialLevel = AttributeNames.initialLevels[row];
            this.initialCity = AttributeNames.initialCities[row];
            this.initialRank = AttributeNames.initialRanks[row];
            this.alias1 = AttributeNames.alias1List[row];
            this.alias2Str = AttributeNames.alias2List[row];
            this.headName = AttributeNames.headNames[row];
            final int[] moves = AttributeNames.extraIdLists[row];
            // The first three extra ids become the rank moves. Example: ids {7, 9} set tier3Skill
            // 7, tier5Skill 9 and tier8Skill 0.
            this.tier3Skill = moves != null && moves.length > 0 ? moves[0] : 0;
            this.tier5Skill = moves != null && moves.length > 1 ? moves[1] : 0;
            this.tier8Skill = moves != null && moves.length > 2 ? moves[2] : 0;
            // -100 is the value getRecruitableList passes when it wants no animation loaded.
            if (animSize != -100) {
                this.normalAnim = this.loadAnim(animSize);
                this.setAnimation(this.normalAnim);
            }
            this.moveType = 1;
        }
    }

    /**
     * Walks the gender and profession columns together and stops at the end of the shorter one.
     * The first row matching both codes wins.
     */
    private static int indexOfHead(final int sexCode, final int professionCode) {
        for (int i = 0; AttributeNames.genderCodes != null && i < AttributeNames.genderCodes.length && AttributeNames.professionCodes != null && i < AttributeNames.professionCodes.length; ++i) {
            if (sexCode == AttributeNames.genderCodes[i] && professionCode == AttributeNames.professionCodes[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the name lookups, these return null for an unknown partner, and also when the
     * template cell was "0".
     */
    public static String getAlias1(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.alias1List[id] : null;
    }

    public static String getAlias2(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.alias2List[id] : null;
    }

    /**
     * The template's title, or null for an unknown partner number.
     */
    public static String getTitleName(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.titles[id] : null;
    }

    /**
     * The xxxValue methods call the matching getter without the formation part. Only the maxHp
     * breakdown clears detailLines, so each of these still appends a line.
     */
    public int blockingValue() {
        return this.blockingWith(false);
    }

    public byte getProfession() {
        return this.profession;
    }

    /** The head picture of this role: its row among the head images (by sex and profession), -1 for none. */
    public int getAvatar() {
        return indexOfHead(this.getSex(), this.getProfession());
    }

    public int speedValue() {
        return this.speedWith(false);
    }

    /**
     * Counts the slots holding an active piece of the given set. Empty slots are skipped.
     */
    public int countSetEquips(final int setId) {
        int result = 0;
        for (int index = 0; this.equips != null && index < this.equips.length; ++index) {
            if (this.equips[index] != null && this.equips[index].isActive() && this.equips[index].getSetId() == setId) {
                ++result;
            }
        }
        return result;
    }

    public int toughValue() {
        return this.toughWith(false);
    }

    /**
     * The template skill count of a partner number, or 0 when unknown. The role's own skillNum can
     * differ after setDataFromJson.
     */
    public int getBaseSkillNum(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.skillNums[id] : 0;
    }

    /**
     * The skill stat (index 16): template base, meridians, god-general bonus, sm pills, training,
     * the pet of the self role and faction buildings. The level part is 0, because
     * getProfessionBonusLevel counts only indices 7 to 13. The detail line is added only while
     * recordDetail is true, and skillAttack and skillDefense turn it off around their calls. A
     * fixed role returns its template skill instead.
     */
    public int skillValue() {
        int result;
        if (!this.fixedFlag) {
            final int base = this.stats[16];
            String detail = "skill 基础:" + base;
            final int levelAdd = this.getProfessionBonusLevel(16);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 16);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 16);
            int total = base + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            int pillAdd = 0;
            // Each pill slot j taken n times adds baseValues[j], then 5 less for each further
            // pill. Example: a base of 100 and three pills give 100 + 95 + 90 = 285.
            for (int j = 0; this.smCounts != null && j < this.smCounts.length; ++j) {
                for (int i = 0; i < this.smCounts[j]; ++i) {
                    pillAdd = Pill.baseValues[j] - i * 5 + pillAdd;
                }
            }
            total += pillAdd;
            detail = detail + " 丹药:" + pillAdd;
            total += this.trainSkill;
            detail = detail + " 培养:" + this.trainSkill;
            detail = detail + " 心法:0";
            detail = detail + " 装备:0";
            detail = detail + " 套装:0";
            detail = detail + " 精魄:0";
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            // The current pet counts only for the role whose id matches the team's self role,
            // teamRoles[selfIndex].
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(16);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            int buildingAdd = 0;
            // Each faction building slot with a sprite adds its effect on stat 16. The effect is
            // computed from the running total, so pills, training and pet all feed into it.
            for (int i = 0; this.ownerPartner.faction != null && this.ownerPartner.faction.getSlots() != null && i < this.ownerPartner.faction.getSlots().length; ++i) {
                if (this.ownerPartner.faction.getSprites()[i] != null) {
                    buildingAdd += this.ownerPartner.faction.getSlots()[i].getEffect(16, total);
                }
            }
            result = total + buildingAdd;
            detail = detail + " 帮派建筑技能:" + buildingAdd;
            detail = detail + " 转换:0";
            detail = detail + " 阵型:0";
            detail = detail + " 至尊特权主角加成:0";
            if (this.recordDetail) {
                this.detailLines = GameUtil.appendString(this.detailLines, detail);
            }
        }
        else {
            result = this.getBaseSkill(this.getNum());
        }
        return result;
    }

    public int destroyValue() {
        return this.destroyWith(false);
    }

    /** What the mount of table id mountId adds to the stat of type type. */
    public int computeMountValue(final int mountId, final int type) {
        // Uses the role's own mount when its id matches; otherwise it builds a fresh Mount from
        // the id. This way another mount's value can be shown without changing the owned one.
        return this.mount == null || this.mount.getId() != mountId ? new Mount(mountId).getValueByType(type) : this.mount.getValueByType(type);
    }

    public int getWinCount() {
        return this.winCount;
    }

    public int getLosses() {
        return this.losses;
    }

    /** The kind of stone that raises the role's rank (godPhase): rank 2's, which every rank takes; 0 if none. */
    public int getStoneType() {
        // getSkillSet does not load the tables, so the rank 2 lookup needs them loaded already.
        final short[][] need = getSkillSet(this.getNum(), 2);
        return need != null && need.length > 0 ? need[0][0] : 0;
    }

    public void setActiveSkill(final int skillId) {
        this.equippedSkill = skillId;
    }

    /** Rides the mount or gets off it (setMountRiding). */
    public void setMountOpen(final boolean open) {
        this.setMountRiding(open);
    }

    /**
     * Combat power: hp / 4, plus normal and magic attack, plus a third of skill attack, plus 70
     * percent of the defenses, where skill defense counts for a third. Every part includes
     * formations. Example: hp 4000, attacks 300, 200 and 600, defenses 200, 100 and 300 give 1000
     * + 300 + 200 + 200 + (200 + 100 + 100) * 70 / 100 = 1980. maxHp runs first and clears
     * detailLines, so the breakdown starts with it.
     */
    public int getPower() {
        return (this.fixedPower <= 0)
                ? this.maxHp(true, false) / 4 + this.commonAttack(true) + this.magicAttack(true) + this.skillAttack(true) / 3
                  + (this.commonDefense(true) + this.magicDefense(true) + this.skillDefense(true) / 3) * 70 / 100
                : this.fixedPower;
    }

    public void setPrestigeReq(final int prestigeReq) {
        this.prestigeReq = prestigeReq;
    }

    public String getTitle() {
        return this.title;
    }

    public void setMoneyReq(final int moneyReq) {
        this.moneyReq = moneyReq;
    }

    /**
     * The anger stat (index 18): its stats value, which setDataFromJson sets to 50, plus spirits
     * and the self role's pet. Unlike the force, skill and magic getters, it appends its detail
     * line whatever recordDetail is. It also has no fixedFlag branch.
     */
    public int angerValue() {
        int petAdd = 0;
        final int base = this.stats[18];
        String detail = "mom 基础:" + base;
        detail = detail + " 等级:0";
        detail = detail + " 经脉:0";
        detail = detail + " 神将:0";
        detail = detail + " 至尊特权活动加成:0";
        detail = detail + " 丹药:0";
        detail = detail + " 培养:0";
        detail = detail + " 心法:0";
        detail = detail + " 装备:0";
        detail = detail + " 套装:0";
        int spiritAdd = 0;
        for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
            if (this.spirits[k] != null) {
                spiritAdd += this.spirits[k].getAttrValue(18);
            }
        }
        int total = base + spiritAdd;
        detail = detail + " 精魄:" + spiritAdd;
        detail = detail + " 鼓舞:0";
        if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
            if (GameData.getInstance().petCurrent != null) {
                petAdd = GameData.getInstance().petCurrent.getStatValue(18);
            }
            total += petAdd;
        }
        detail = detail + " 宠物:" + petAdd;
        detail = detail + " 帮派建筑技能:0";
        detail = detail + " 转换:0";
        detail = detail + " 阵型:0";
        detail = detail + " 至尊特权主角加成:0";
        this.detailLines = GameUtil.appendString(this.detailLines, detail);
        return total;
    }

    public void setRecruitStage(final int recruitStage) {
        this.recruitStage = recruitStage;
    }

    public byte getSex() {
        return this.sex;
    }

    public void setTrainForce(final int trainForce) {
        this.trainForce = trainForce;
    }

    public int getCityId() {
        return this.cityId;
    }

    public void setTrainSkill(final int trainSkill) {
        this.trainSkill = trainSkill;
    }

    public void setTrainMagic(final int trainMagic) {
        this.trainMagic = trainMagic;
    }

    /**
     * The profession name of this role's own profession byte. The tables must be loaded, since the
     * id lookup does not load them.
     */
    public String getOwnProfessionName() {
        return getProfessionNameById(this.profession);
    }

    public void setRanForce(final int ranForce) {
        this.ranForce = ranForce;
    }

    public int getPrestigeReq() {
        return this.prestigeReq;
    }

    public void setRanSkill(final int ranSkill) {
        this.ranSkill = ranSkill;
    }

    public int getMoneyReq() {
        return this.moneyReq;
    }

    public void setRanMagic(final int ranMagic) {
        this.ranMagic = ranMagic;
    }

    public int getRecruitStage() {
        return this.recruitStage;
    }

    public int getTrainForce() {
        return this.trainForce;
    }

    /**
     * The pill bonus of one category: 1 for the force pills (fmCounts), 2 for the skill pills
     * (smCounts), 3 for the magic pills (mmCounts), and 0 for any other category. It is the same
     * sum that forceValue, skillValue and magicValue add. Example: two pills in a slot with base
     * 80 give 80 + 75 = 155.
     */
    public int getPillTotal(final int category) {
        int total;
        if (category == 1) {
            total = 0;
            for (byte i = 0; i < this.fmCounts.length; ++i) {
                for (byte j = 0; j < this.fmCounts[i]; ++j) {
                    total = Pill.baseValues[i] - j * 5 + total;
                }
            }
        }
        else if (category == 2) {
            total = 0;
            for (byte i = 0; i < this.smCounts.length; ++i) {
                for (byte j = 0; j < this.smCounts[i]; ++j) {
                    total = Pill.baseValues[i] - j * 5 + total;
                }
            }
        }
        else if (category == 3) {
            total = 0;
            for (byte i = 0; i < this.mmCounts.length; ++i) {
                for (byte j = 0; j < this.mmCounts[i]; ++j) {
                    total = Pill.baseValues[i] - j * 5 + total;
                }
            }
        }
        else {
            total = 0;
        }
        return total;
    }

    public int getTrainSkill() {
        return this.trainSkill;
    }

    /**
     * Experience still missing to reach targetLevel from the current level and exp. It returns 0
     * when the target is not above the current level. Example: at level 3 with 40 exp, a target of
     * 5 needs getLvUpExp(3) + getLvUpExp(4) - 40.
     */
    public long getLvUpNeedExp(final int targetLevel) {
        int lv = 1;
        long current = 0L;
        DebugLog.verbose(TAG, "getRoleLvUpNeedExp", "lv ==>" + targetLevel + " getLv()==>" + this.getLevel());
        if (targetLevel > this.getLevel()) {
            long max = 0L;
            // max sums what levels 1 to targetLevel - 1 need, and current sums what levels 1 to
            // level - 1 needed. The difference minus the exp already held is what remains.
            for (int i = 1; i < targetLevel; i++) {
                max += getLvUpExp(i);
            }
            for (; lv < this.getLevel(); lv++) {
                current += getLvUpExp(lv);
            }
            final long need = max - current - this.getExp();
            DebugLog.verbose(TAG, "getRoleLvUpNeedExp", "exp_Max(lv) ==>" + max + " exp_Cur==>" + current);
            current = need;
        }
        return current;
    }

    public int getTrainMagic() {
        return this.trainMagic;
    }

    /**
     * Training value by category: 1 force, 2 skill, 3 magic, and 0 for anything else. These are
     * the same category numbers the pill methods use.
     */
    public int getTrainValue(final int category) {
        int value = 0;
        if (category == 1) {
            value = this.getTrainForce();
        }
        else if (category == 2) {
            value = this.getTrainSkill();
        }
        else if (category == 3) {
            value = this.getTrainMagic();
        }
        return value;
    }

    public int getRanForce() {
        return this.ranForce;
    }

    public int getRanSkill() {
        return this.ranSkill;
    }

    public int getRanMagic() {
        return this.ranMagic;
    }

    /**
     * Compares template numbers, not role ids, so any team role built from the same template
     * counts as a match.
     */
    public boolean isInTeam() {
        boolean inTeam = false;
        for (byte i = 0; GameData.getInstance().teamRoles != null && i < GameData.getInstance().teamRoles.length; ++i) {
            if (this.getNum() == GameData.getInstance().teamRoles[i].getNum()) {
                inTeam = true;
                break;
            }
        }
        return inTeam;
    }

    /**
     * Checks the recruit rules in order and stops at the first that fails: team size against
     * maxPartners, reputation against prestigeReq, then money against moneyReq. That failure's
     * text goes into recruitFailReason. A full team is reported even when the reputation and money
     * would also fall short.
     */
    public boolean isAllowRecruit() {
        boolean allowed = false;
        if (GameData.getInstance().teamRoles.length >= GameData.getInstance().maxPartners) {
            recruitFailReason = "招募人数达上限";
            DebugLog.verbose(TAG, "isAllowRecruit", "招募人数达上限");
        }
        else {
            final int prestige = this.getPrestigeReq();
            if (GameData.getInstance().getReputation() < prestige) {
                recruitFailReason = "声望不够";
                DebugLog.verbose(TAG, "isAllowRecruit", "声望不够");
            }
            else {
                final int money = this.getMoneyReq();
                if (GameData.getInstance().getMoney() < money) {
                    recruitFailReason = "钱不够";
                    DebugLog.verbose(TAG, "isAllowRecruit", "钱不够");
                }
                else {
                    allowed = true;
                }
            }
        }
        return allowed;
    }

    /**
     * The sum of getRankValue over the filled spirit slots. Empty slots add nothing.
     */
    public int totalSpiritValue() {
        int total = 0;
        for (int i = 0; i < this.spirits.length; ++i) {
            if (this.spirits[i] != null) {
                total += this.spirits[i].getRankValue();
            }
        }
        return total;
    }

    /**
     * The bonus target would gain by inheriting this role's pills of one category. full passes on
     * all the counts; otherwise half, rounded down. For each slot only the count above what target
     * already holds is added, priced from target's own count onward. Example: this role holds 7,
     * half gives 3, target holds 1, so 2 pills worth (base - 5) + (base - 10) are added.
     */
    public int getPillTransferValue(final int category, final AttributeNames target, final boolean full) {
        final int rate = full ? 100 : 50;
        int amount = 0;
        if (category == 1) {
            for (byte index = 0; index < this.fmCounts.length; ++index) {
                final int count = this.fmCounts[index] * rate / 100 - target.fmCounts[index];
                if (count > 0) {
                    for (int j = target.fmCounts[index]; j < target.fmCounts[index] + count; ++j) {
                        amount += Pill.baseValues[index] - j * 5;
                    }
                }
            }
        }
        else if (category == 2) {
            for (byte index = 0; index < this.smCounts.length; ++index) {
                final int count = this.smCounts[index] * rate / 100 - target.smCounts[index];
                if (count > 0) {
                    for (int j = target.smCounts[index]; j < target.smCounts[index] + count; ++j) {
                        amount += Pill.baseValues[index] - j * 5;
                    }
                }
            }
        }
        else if (category == 3) {
            for (byte index = 0; index < this.mmCounts.length; ++index) {
                final int count = this.mmCounts[index] * rate / 100 - target.mmCounts[index];
                if (count > 0) {
                    for (int j = target.mmCounts[index]; j < target.mmCounts[index] + count; ++j) {
                        amount += Pill.baseValues[index] - j * 5;
                    }
                }
            }
        }
        return amount;
    }

    /**
     * What taking this pill would add now: the pill's limit minus 5 for each pill of that slot
     * already taken. Example: limit 100 with 4 taken gives 80. The effect's first value picks the
     * category, 1 to 3, and pill indices start at 1.
     */
    public int getDanyaoValue(final Pill pill) {
        int amount = 0;
        if (pill.getEffect() != null) {
            final int index = pill.getIndex();
            final int categoryId = pill.getEffect()[0];
            final int limit = pill.getEffect()[1];
            int[] counts = null;
            if (categoryId == 1) {
                counts = this.fmCounts;
            }
            else if (categoryId == 2) {
                counts = this.smCounts;
            }
            else if (categoryId == 3) {
                counts = this.mmCounts;
            }
            final int count = counts[index - 1];
            DebugLog.verbose(TAG, "getDanyaoValue", "valueMax==>" + limit + "  count =>" + count);
            amount = limit - count * 5;
        }
        return amount;
    }

    /**
     * The training this role would gain from source. For force, skill and magic it takes source's
     * training, at 100 percent when mode is 1 and 50 percent otherwise, minus this role's own, and
     * counts only positive differences. Example: source force 300 at 50 percent is 150; with 100
     * of its own, this role gains 50 for force.
     */
    public int getTrainTransferValue(final AttributeNames source, final int mode) {
        int total = 0;
        if (source != null) {
            int rate = 50;
            if (mode == 1) {
                rate = 100;
            }
            for (int i = 0; i < 3; ++i) {
                final int diff = source.getTrainValue(i + 1) * rate / 100 - this.getTrainValue(i + 1);
                if (diff > 0) {
                    total += diff;
                }
            }
        }
        return total;
    }

    /**
     * Normal attack (index 1): template base, meridians, god-general bonus, the owner's passive
     * skills, equipment, set pieces, spirits, the self role's pet and a conversion from force.
     * With withFormation it also adds the active formation's percent. The level part is 0, as for
     * every index outside 7 to 13. A fixed role gets stats[1] with none of these added.
     */
    public int commonAttack(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[1];
        String detail = "commonAtk 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(1);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 1);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 1);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(1);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(1, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 1);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(1);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(1);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            // recordDetail is off only for the nested forceValue call, so its breakdown line does
            // not land among this one's.
            this.recordDetail = false;
            // The conversion is 10 percent of force times level. Example: force 200 at level 30
            // gives 200 * 30 * 10 / 100 = 600.
            final int converted = this.forceValue() * this.getLevel() * 10 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 1);
                    if (rate > 0) {
                        // The formation percent applies to the total with the conversion already
                        // in it. Example: 1000 at 8 percent adds 80.
                        formationAdd = total * rate / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    /**
     * Maximum hp (index 0) and the start of a stat breakdown. It clears detailLines, so the lines
     * later getters append follow this one. The level part comes from getLevelBonus, not from
     * getProfessionBonusLevel. withActivity adds the owner's privilege percent, and a role that is
     * its own owner also gets a flat privilege add at the end. A fixed role returns its template
     * hp.
     */
    public int maxHp(final boolean withFormation, final boolean withActivity) {
        int privilegeAdd = 0;
        this.detailLines = null;
        int total;
        if (!this.fixedFlag) {
            final int base = this.stats[0];
            // The role's name and a line break open the first detail line of the breakdown.
            String detail = this.name + "\r\nmaxHp 基础:" + base;
            final int levelAdd = this.getLevelBonus();
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 0);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 0);
            total = base + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            int activityAdd = 0;
            // The activity percent applies only while the owner's buff has not expired, and it
            // works on the total so far. Example: 20 percent of 5000 adds 1000.
            if (withActivity && this.ownerPartner.buffId > 0 && !GameData.getInstance().isTimeReached(this.ownerPartner.buffTime)) {
                final int percent = GameUtil.parseInt(PrivilegeConfig.getValue(this.ownerPartner.buffId, 1));
                if (percent > 0) {
                    activityAdd = percent * total / 100;
                }
                total += activityAdd;
            }
            detail = detail + " 至尊特权活动加成:" + activityAdd;
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(0);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(0, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 0);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(0);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(0);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            int buildingAdd = 0;
            for (int i = 0; this.ownerPartner.faction != null && this.ownerPartner.faction.getSlots() != null && i < this.ownerPartner.faction.getSlots().length; ++i) {
                if (this.ownerPartner.faction.getSprites()[i] != null) {
                    // Each building's effect is computed from the total so far, which already
                    // holds the activity, equipment, spirit and pet parts.
                    buildingAdd += this.ownerPartner.faction.getSlots()[i].getEffect(0, total);
                }
            }
            total += buildingAdd;
            detail = detail + " 帮派建筑技能:" + buildingAdd;
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                int formationAdd = 0;
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 0);
                    if (rate > 0) {
                        formationAdd = rate * total / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            // Only a role that is its own owner gets this flat privilege add, from the comma list
            // under key 6. Example: "500,80,60" adds 500 here, 80 in skillAttack and 60 in
            // skillDefense.
            if (this.ownerPartner.buffId > 0 && !GameData.getInstance().isTimeReached(this.ownerPartner.buffTime) && this.ownerPartner == this) {
                final int[] values = GameUtil.splitInts(PrivilegeConfig.getValue(this.ownerPartner.buffId, 6), ",");
                if (values != null && values.length >= 1) {
                    privilegeAdd = values[0];
                }
                total += privilegeAdd;
            }
            detail = detail + " 至尊特权主角加成:" + privilegeAdd;
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        else {
            total = this.getBaseHp(this.getNum());
        }
        return total;
    }

    public void setMaxHpOverride(final int maxHpOverride) {
        this.maxHpOverride = maxHpOverride;
    }

    public void setExp(final long exp) {
        this.exp = exp;
    }

    /**
     * Fills the role from a server JSON object on top of its template row. Most opt calls fall
     * back to the template value or the current value, so a missing key keeps that value. The pill
     * arrays are rebuilt from fm1 to fm6, sm1 to sm6 and mm1 to mm6, with 0 for any missing key.
     */
    public void setDataFromJson(final JSONObject object, final int animSize) {
        this.loadFromTemplate(object.optInt("num"), animSize);
        this.setId(object.optInt("id"));
        this.name = object.optString("name", this.name);
        DebugLog.verbose(TAG, "setDataByJson", "name=" + this.name);
        // Role types 6 and 1 get a rendered name image in different colours. Type 6 uses animSize
        // as the last argument and type 1 uses 10; other types get none.
        if (this.getRoleType() == 6) {
            this.nameImage = Graphics.createTextImage(this.name, -11560193, -12183031, 2, 255, MainView.getInstance().font, animSize);
        }
        else if (this.getRoleType() == 1) {
            this.nameImage = Graphics.createTextImage(this.name, -65536, -12183031, 2, 255, MainView.getInstance().font, 10);
        }
        this.setSex((byte) object.optInt("sex", this.sex));
        this.setProfession((byte) object.optInt("prof", this.profession));
        final int lv = object.optInt("lv", this.level);
        DebugLog.verbose(TAG, "setDataByJson", "lv=" + lv);
        this.setLevel(lv);
        // Anger (index 18) starts at 50 for every role read from JSON.
        this.stats[18] = 50;
        this.setSkillNum(object.optInt("skillnum", this.skillNum));
        this.setCityId(object.optInt("citynum", this.cityId));
        this.setPosition(object.optInt("x", this.mapX), object.optInt("y", this.mapY));
        this.setExp(object.optLong("exp", this.getExp()));
        this.setHpOverride(object.optInt("hp"));
        this.jjcRanking = object.optInt("jjcranking");
        this.jjcWinning = object.optInt("jjcwinning");
        // Equipment comes from the arrays eq0 to eq5, one per slot. Each piece is told its owner's
        // id, which setId set a few steps earlier.
        for (byte i = 0; this.equips != null && i < this.equips.length; ++i) {
            final JSONArray array = object.optJSONArray("eq" + i);
            DebugLog.verbose(TAG, "setDataByJson", "jsonArray_equip=" + array);
            if (array != null) {
                DebugLog.verbose(TAG, "setDataByJson", "i=" + i);
                this.equips[i] = new Equipment(array, 0, 0);
                DebugLog.verbose(TAG, "setDataByJson", "equips[" + i + "]=" + this.equips[i]);
                this.equips[i].setOwnerId(this.getId());
            }
        }
        // Cleared first so that the appends build exactly six entries per array.
        this.fmCounts = null;
        this.smCounts = null;
        this.mmCounts = null;
        for (byte i = 1; i <= 6; ++i) {
            this.fmCounts = GameUtil.appendInt(this.fmCounts, object.optInt("fm" + i));
            this.smCounts = GameUtil.appendInt(this.smCounts, object.optInt("sm" + i));
            this.mmCounts = GameUtil.appendInt(this.mmCounts, object.optInt("mm" + i));
        }
        this.ranState = object.optInt("ranstate");
        this.ranForce = object.optInt("ranforce");
        this.ranSkill = object.optInt("ranskill");
        this.ranMagic = object.optInt("ranmagic");
        this.trainForce = object.optInt("trainingaddforce");
        this.trainSkill = object.optInt("trainingaddskill");
        this.trainMagic = object.optInt("trainingaddmagic");
        this.trainAm1 = object.optInt("trainam1");
        this.trainAm2 = object.optInt("trainam2");
        // spiritpos1 to spiritpos8 fill spirits[0] to spirits[7]. A slot whose key is missing
        // keeps what it had.
        for (int i = 1; this.spirits != null && i <= this.spirits.length; ++i) {
            final JSONArray array = object.optJSONArray("spiritpos" + i);
            if (array != null) {
                this.spirits[i - 1] = new Spirit(array);
            }
        }
        this.online = object.optInt("onlinestate") == 1;
        // A missing godphase key gives rank 1.
        this.godPhase = (byte) object.optInt("godphase", 1);
        this.factionId = object.optInt("factionid");
        this.factionName = object.optString("factionname", "无");
        this.position = object.optInt("position");
        this.factionCon = object.optInt("factioncon");
        this.factionGx = object.optInt("factiongx");
        // The faction merit (功勋) that the skill page shows and faction skills cost.
        this.contribution = this.factionGx;
        this.factionBattle = object.optInt("facteambattle") == 1;
        this.factionWelfare = object.optInt("factionwelfare") == 1;
        this.factionIncense = object.optInt("factionincense");
        this.happyCooling = object.optLong("happycoolingtime");
        // When the faction flip game (翻翻乐) may be played again, as the flip panel and the city read it.
        this.nextFlipTime = this.happyCooling;
        this.cleanAmount = object.optInt("cleanamount");
        this.cleanCooling = object.optLong("cleancoolingtime");
        this.facJoinTime = object.optLong("facjointime");
        // When the role joined its faction, as getJoinDays reads it.
        this.joinTime = this.facJoinTime;
        this.joinStatus = object.optInt("joinstatus");
        this.heritage = object.optInt("heritage") == 1;
        this.toHeritage = object.optInt("toheritage") == 1;
    }

    /**
     * Adds gained experience and levels the role up as many times as the lvupexp table allows.
     * When the current role levels, it also raises notices, sets the level-up flags and runs the
     * unlock checks. Returns true and asks the menu to refresh when at least one level was gained.
     * source chooses the log label, and for 1 to 3 it also chooses the level-up flag.
     */
    public boolean upgrade(final long gained, final int source) {
        DebugLog.verbose(TAG, "upgrade", this.name + "\u83b7\u5f97\u7ecf\u9a8c" + gained);
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u524d\u7ecf\u9a8c" + this.exp);
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u524d\u7b49\u7ea7" + this.level);
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u524d\u8840" + this.getCurrentHp());
        String reason = "";
        if (source == 0) {
            reason = "\u5176\u5b83+" + gained;
        }
        else if (source == 1) {
            reason = "\u505a\u4efb\u52a1+" + gained;
        }
        else if (source == 2) {
            reason = "\u526f\u672c\u4e2d\u6218\u6597\u80dc\u5229+" + gained;
        }
        else if (source == 3) {
            reason = "\u6253\u5750+" + gained;
        }
        else if (source == 4) {
            reason = "\u526f\u672c\u901a\u5173\u5956\u52b1+" + gained;
        }
        else if (source == 5) {
            reason = "\u526f\u672c\u626b\u8361+" + gained;
        }
        else if (source == 6) {
            reason = "\u7ecf\u9a8c\u6c60\u5206\u914d+" + gained;
        }
        else if (source == 7) {
            reason = "\u798f\u5229\u5956\u52b1+" + gained;
        }
        // record keeps the experience from before the gain, so the log entry written after the
        // loop shows both before and after.
        final String record = reason + "\uff0c" + this.name + "\u83b7\u5f97\u524d\uff1a" + this.exp;
        this.exp += gained;
        // leaderLevelUp is cleared on every call and set again only when the current role gains a
        // level. The block after the loop runs only in that case.
        MainView.getInstance().leaderLevelUp = false;
        this.expGained = true;
        boolean leveled = false;
        // Example: exp 90 plus 50 is 140; level 1 needs 100, leaving 40 at level 2. If level 2
        // needs 150, the loop stops there.
        while (true) {
            final long need = this.getCurrentLvUpExp();
            DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u9700\u8981\u7684\u7ecf\u9a8c" + need);
            // A level with no lvupexp row, so a need of 0, is the cap. Experience is zeroed and
            // the loop stops.
            if (need <= 0L) {
                this.exp = 0L;
                break;
            }
            if (this.exp < need) {
                break;
            }
            // getCurrentLvUpExp is read again before the level rises, so it is the same need that
            // was just compared.
            this.exp -= this.getCurrentLvUpExp();
            this.level++;
            this.levelChanged = true;
            if (GameData.getInstance().isCurrentRole(this)) {
                MainView.getInstance().leaderLevelUp = true;
                // Levels 10 to 80 in steps of ten bring a gift notice, and levels 30 to 90 in
                // steps of ten bring a spirit slot notice. Level 40 gives both.
                if (this.level % 10 == 0 && this.level <= 80) {
                    MessageManager2.getInstance().addNoticeSimple("\u5f00\u542f\u793c\u5305",
                            "\u4eb2\uff0c\u606d\u559c\u60a8\u5f00\u542f" + this.level
                            + "\u7ea7\u65b0\u624b\u793c\u5305<img>/itemicon/giftico_01.png</>|\u5feb\u53bb<img>/ui/menu_icon02.png</>\u754c\u9762\u5f00\u542f\u793c\u5305\uff0c\u83b7\u53d6\u4e30\u539a\u793c\u7269\u5427\u3002",
                            2, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                }
                if (this.level % 10 == 0 && this.level >= 30 && this.level <= 90) {
                    MessageManager2.getInstance().addNoticeSimple("\u88c5\u5907\u7cbe\u9b44",
                            "\u606d\u559c\u60a8\uff01\u5f00\u653e\u4e86\u65b0\u7684<0xff9afc00>\u7cbe\u9b44\u683c</>\uff01| |\u5feb\u53bb\u7ed9\u60a8\u7684\u4eba\u7269\u88c5\u5907\u66f4\u591a\u7684\u7cbe\u9b44\u5427\u3002",
                            13, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                }
                // Each soul slot whose required level equals the self role's current level gets an
                // opening notice.
                for (byte b = 0; Equipment.soulSlots != null && b < Equipment.soulSlots.length; b++) {
                    final int slot = Equipment.soulSlots[b][0];
                    final String slotName = Equipment.slotNames[slot];
                    final int soulLevel = Equipment.getSoulLevel(slot);
                    DebugLog.verbose(TAG, "upgrade",
                            "\u68c0\u6d4b" + slotName + "\u662f\u5426\u5f00\u542f\u5370\u9b42,\u9700\u8981\u7b49\u7ea7" + soulLevel);
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() == soulLevel) {
                        MessageManager2.getInstance().addNoticeSimple("\u5f00\u542f" + slotName + "\u5370\u9b42",
                                "\u606d\u559c\u60a8\u5f00\u542f\u4e86" + slotName
                                + "\u5370\u9b42\uff0c\u5feb\u6253\u5f00\u4eba\u7269\u754c\u9762\uff0c\u70b9\u88c5\u5907\uff0c\u70b9\u201c\u5370\u9b42\u201d\u6309\u94ae\u7ed9\u60a8\u7684\u88c5\u5907\u5370\u9b42\u6765\u63d0\u5347\u60a8\u7684\u80fd\u529b\u5427\u3002",
                                1, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                    }
                }
                // The flag records which kind of source raised the current role's level. Sources 0
                // and 4 to 7 set none.
                if (source == 1) {
                    MainView.getInstance().levelUpByTask = true;
                }
                else if (source == 2) {
                    MainView.getInstance().levelUpByBattle = true;
                }
                else if (source == 3) {
                    MainView.getInstance().levelUpBySitting = true;
                }
                // The alert check, the level-up panel and the privilege update run once for each
                // level gained, with the new level.
                GameData.checkAlerts(1);
                LevelUpPanel.onLevelUp(this.level);
                PrivilegeConfig.notifyUpdate(3, null, 0);
            }
            leveled = true;
        }
        ActionLogger.logToFile("\u52a0\u7ecf\u9a8c", 0, 0, record + "\u83b7\u5f97\u540e\uff1a" + this.exp);
        DebugLog.verbose(TAG, "upgrade", "--------------");
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u540e\u7ecf\u9a8c" + this.exp);
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u540e\u7b49\u7ea7" + this.level);
        DebugLog.verbose(TAG, "upgrade", "\u5347\u7ea7\u540e\u8840" + this.getCurrentHp());
        // The follow-up below runs once per call, after every level has been applied.
        if (MainView.getInstance().leaderLevelUp) {
            DebugLog.verbose(TAG, "upgrade", "\u6709\u4e3b\u89d2\u5347\u7ea7\uff0c\u7b49\u7ea7=" + this.level);
            // The new passive skill notice is skipped while menu window 6 is already open.
            if (HeartMethod.hasNewUnlocked(this) && MenuPanel.getInstance().findWindow(6) == null) {
                MessageManager2.getInstance().addNoticeSimple("\u5f00\u542f\u65b0\u7684\u5fc3\u6cd5",
                        "\u606d\u559c\u4f60\u9886\u609f\u4e86\u65b0\u7684\u5fc3\u6cd5\uff0c\u5feb\u53bb\u5fc3\u6cd5\u754c\u9762\u67e5\u770b\u5347\u7ea7\u5427\u3002|\u6ce8\uff1a\u5fc3\u6cd5\u754c\u9762\u5de6\u53f3\u62d6\u62fd\u53ef\u8fdb\u884c\u7ffb\u9875\u3002",
                        6, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
            }
            // Keeps the self role's row in its faction member list at its new level. The row is
            // found by matching player id.
            if (GameData.getInstance().hasFaction()) {
                final AttributeNames leader = GameData.getInstance().teamRoles[GameData.selfIndex];
                final int leaderId = leader.id;
                for (int i = 0; i < leader.faction.members.length; i++) {
                    if (leaderId == leader.faction.members[i].playerId) {
                        leader.faction.members[i].level = leader.level;
                        break;
                    }
                }
            }
            boolean formationUnlocked = false;
            // Every formation whose level requirement is now met unlocks, and one notice covers
            // them all.
            for (int i = 0; this.formations != null && i < this.formations.length; i++) {
                if (this.formations[i] != null && !this.formations[i].unlocked && this.getLevel() >= this.formations[i].getLevelRequirement()) {
                    this.formations[i].unlocked = true;
                    formationUnlocked = true;
                }
            }
            if (formationUnlocked) {
                MessageManager2.getInstance().addNoticeSimple("\u5f00\u542f\u65b0\u7684\u9635\u6cd5",
                        "\u606d\u559c\u60a8\u5f00\u542f\u4e86\u65b0\u7684\u9635\u6cd5\uff0c\u5feb\u70b9\u51fb<img>/ui/menu_icon04.png</>\u6392\u5c06\u5e03\u9635\u5427\u3002",
                        5, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
            }
            // Equipment in state 0 has its soul unlocked once the self role has reached that
            // slot's soul level.
            final Equipment[] list = Equipment.listByState(0);
            for (int i = 0; list != null && i < list.length; i++) {
                final int soulLevel = Equipment.getSoulLevel(list[i].getSlot());
                DebugLog.verbose(TAG, "upgrade",
                        "\u68c0\u6d4b\u88c5\u5907" + i
                        + "\u662f\u5426\u5f00\u542f\u5370\u9b42,\u9700\u8981\u7b49\u7ea7" + soulLevel);
                if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= soulLevel) {
                    list[i].soulUnlocked = true;
                }
            }
            MainView.getInstance().refreshHud();
        }
        if (leveled) {
            MenuPanel.refreshNeeded = true;
            return true;
        }
        return false;
    }

    /**
     * Magic attack (index 5). It follows the same order of parts as commonAttack, except that its
     * conversion comes from magicValue: 10 percent of magic times level. Example: magic 150 at
     * level 20 gives 300. The formation percent applies to the total after the conversion.
     */
    public int magicAttack(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[5];
        String detail = "magicAtk 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(5);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 5);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 5);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(5);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(5, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 5);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(5);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(5);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            // Off only while magicValue runs, so its line does not mix into this breakdown.
            this.recordDetail = false;
            final int converted = this.magicValue() * this.getLevel() * 10 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 5);
                    if (rate > 0) {
                        formationAdd = total * rate / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public void setType(final byte type) {
        this.type = type;
    }

    public void setCurrentHp(final int currentHp) {
        this.currentHp = currentHp;
    }

    public int getBaseHp(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.baseHpList[id] : 0;
    }

    /**
     * Skill attack (index 3). Its conversion comes from skillValue, at 10 percent of skill times
     * level. A role that is its own owner and has an unexpired buff also gets the second value of
     * the privilege's key 6 list, added after the formation.
     */
    public int skillAttack(final boolean withFormation) {
        int privilegeAdd = 0;
        int total = this.stats[3];
        String detail = "skillAtk 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(3);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 3);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 3);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(3);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(3, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 3);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(3);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(3);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            this.recordDetail = false;
            final int converted = this.skillValue() * this.getLevel() * 10 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                int formationAdd = 0;
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 3);
                    if (rate > 0) {
                        formationAdd = rate * total / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            // The flat add needs at least two values in the list; with fewer it adds 0.
            if (this.ownerPartner.buffId > 0 && !GameData.getInstance().isTimeReached(this.ownerPartner.buffTime) && this.ownerPartner == this) {
                final int[] values = GameUtil.splitInts(PrivilegeConfig.getValue(this.ownerPartner.buffId, 6), ",");
                if (values != null && values.length >= 2) {
                    privilegeAdd = values[1];
                }
                total += privilegeAdd;
            }
            detail = detail + " 至尊特权主角加成:" + privilegeAdd;
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    /**
     * Days since facJoinTime, after GameUtil.toTimestamp converts it, counting the join day as 1.
     * Example: 30 hours later gives 30 / 24 + 1 = 2.
     */
    public long getFactionDays() {
        return (GameData.getServerTime() - GameUtil.toTimestamp(this.facJoinTime)) / 1000L / 60L / 60L / 24L + 1L;
    }

    /**
     * Loads the mount animation for index at the given size. Returns null for an index of 0 or
     * below and when no path can be built. It asks the VM to collect garbage after each load.
     */
    public Animation2 getAniMount(final int index, final int size) {
        Animation2 anim = null;
        if (index > 0) {
            final String mountPath = this.getMountAniPath(index);
            DebugLog.traceCall(TAG, "getAni_Mount", this.name + " 坐骑AV路径=" + mountPath);
            if (!GameUtil.isEmpty(mountPath)) {
                anim = new Animation2();
                anim.load(mountPath, "pics", size);
                anim.setPlayMode(1);
                System.gc();
            }
        }
        return anim;
    }

    public void setProfession(final byte profession) {
        this.profession = profession;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Crit (index 7), with a level part from profStats1. Unlike the attack and defense getters,
     * the formation's slot bonus is added as a flat value, not as a percent. It has no conversion
     * part, and a fixed role gets stats[7] unchanged.
     */
    public int critWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[7];
        String detail = "crit 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(7);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 7);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 7);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(7);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(7, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 7);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(7);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(7);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 7);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public void setSex(final byte sex) {
        this.sex = sex;
    }

    public int commonAttackValue() {
        return this.commonAttack(false);
    }

    /**
     * Battle hp: the server's hp when it is above 0; otherwise maxHp with the formation included.
     */
    public int getBattleMaxHp(final boolean withActivity) {
        return (this.hpOverride <= 0) ? this.maxHp(true, withActivity) : this.hpOverride;
    }

    /**
     * Rankable's level is the role's level.
     */
    @Override
    public int currentLevel() {
        return this.getLevel();
    }

    public int magicAttackValue() {
        return this.magicAttack(false);
    }

    /**
     * Plain hp, without the formation: maxHpOverride when it is 0 or above, otherwise a computed
     * maxHp.
     */
    public int getPlainMaxHp(final boolean withActivity) {
        return (this.maxHpOverride < 0) ? this.maxHp(false, withActivity) : this.maxHpOverride;
    }

    public int skillAttackValue() {
        return this.skillAttack(false);
    }

    /**
     * Normal defense (index 2). Its conversion takes 7 percent of force times level, where the
     * attack uses 10. Example: force 200 at level 30 gives 420. The formation percent applies
     * after the conversion.
     */
    public int commonDefense(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[2];
        String detail = "commonDef 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(2);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 2);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 2);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(2);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(2, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 2);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(2);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(2);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            this.recordDetail = false;
            final int converted = this.forceValue() * this.getLevel() * 7 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 2);
                    if (rate > 0) {
                        formationAdd = total * rate / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public int getBaseForce(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.baseForceList[id] : 0;
    }

    /**
     * Magic defense (index 6). Its conversion takes 7 percent of magic times level. Example: magic
     * 150 at level 20 gives 210. It has no privilege add.
     */
    public int magicDefense(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[6];
        String detail = "magicDef 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(6);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 6);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 6);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(6);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(6, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 6);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(6);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(6);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            this.recordDetail = false;
            final int converted = this.magicValue() * this.getLevel() * 7 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 6);
                    if (rate > 0) {
                        formationAdd = total * rate / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public int getBaseSkill(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.baseSkillList[id] : 0;
    }

    /**
     * Skill defense (index 4). Its conversion takes 7 percent of skill times level. A role that is
     * its own owner with an unexpired buff also gets the third value of the privilege's key 6
     * list, and needs three values for it.
     */
    public int skillDefense(final boolean withFormation) {
        int privilegeAdd = 0;
        int total = this.stats[4];
        String detail = "skillDef 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(4);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 4);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 4);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(4);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(4, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 4);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(4);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(4);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            this.recordDetail = false;
            final int converted = this.skillValue() * this.getLevel() * 7 / 100;
            this.recordDetail = true;
            total += converted;
            detail = detail + " 转换:" + converted;
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                int formationAdd = 0;
                if (activeFormation != null) {
                    final int rate = activeFormation.getSlotBonus(this.id, 4);
                    if (rate > 0) {
                        formationAdd = rate * total / 100;
                    }
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            if (this.ownerPartner.buffId > 0 && !GameData.getInstance().isTimeReached(this.ownerPartner.buffTime) && this.ownerPartner == this) {
                final int[] values = GameUtil.splitInts(PrivilegeConfig.getValue(this.ownerPartner.buffId, 6), ",");
                if (values != null && values.length >= 3) {
                    privilegeAdd = values[2];
                }
                total += privilegeAdd;
            }
            detail = detail + " 至尊特权主角加成:" + privilegeAdd;
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public int getBaseMagic(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.baseMagicList[id] : 0;
    }

    /**
     * Dodge (index 10), with a level part from profStats4. The formation bonus is added flat, and
     * there is no conversion.
     */
    public int dodgeWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[10];
        String detail = "dodge 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(10);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 10);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 10);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(10);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(10, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 10);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(10);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(10);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 10);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public int getBaseSpeed(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.baseSpeedList[id] : 0;
    }

    /**
     * Hit (index 9), with a level part from profStats3. The formation bonus is added flat, as in
     * crit.
     */
    public int hitWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[9];
        String detail = "hit 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(9);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 9);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 9);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(9);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(9, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 9);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(9);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(9);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 9);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    /**
     * Kill (index 13), with a level part from profStats7. It follows crit's pattern, and a fixed
     * role gets stats[13] unchanged.
     */
    public int killWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[13];
        String detail = "kill 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(13);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 13);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 13);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(13);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(13, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 13);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(13);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(13);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 13);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public String getPartnerName(final int partnerNum) {
        final int id = indexOfPartner(partnerNum);
        return (id >= 0) ? AttributeNames.names[id] : "";
    }

    public int critValue() {
        return this.critWith(false);
    }

    /**
     * Blocking (index 12), with a level part from profStats6. The formation bonus is added flat.
     */
    public int blockingWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[12];
        String detail = "blocking 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(12);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 12);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 12);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(12);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(12, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 12);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(12);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(12);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 12);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public void setFixedPower(final int fixedPower) {
        this.fixedPower = fixedPower;
    }

    /**
     * Speed (index 14). It gets no level part, because index 14 is outside
     * getProfessionBonusLevel's range. The formation bonus is added flat. A fixed role returns the
     * template's table speed, not stats[14].
     */
    public int speedWith(final boolean withFormation) {
        int formationAdd = 0;
        int total;
        if (!this.fixedFlag) {
            final int base = this.stats[14];
            String detail = "speed 基础:" + base;
            final int levelAdd = this.getProfessionBonusLevel(14);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 14);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 14);
            total = base + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(14);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(14, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 14);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(14);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(14);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 14);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        else {
            total = this.getBaseSpeed(this.getNum());
        }
        return total;
    }

    public long getExp() {
        return this.exp;
    }

    public int commonDefenseValue() {
        return this.commonDefense(false);
    }

    /**
     * Tough (index 8), with a level part from profStats2. The formation bonus is added flat.
     */
    public int toughWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[8];
        String detail = "tough 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(8);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 8);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 8);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(8);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(8, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 8);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(8);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(8);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 8);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public int magicDefenseValue() {
        return this.magicDefense(false);
    }

    /**
     * Destroy (index 11), with a level part from profStats5. The formation bonus is added flat.
     */
    public int destroyWith(final boolean withFormation) {
        int formationAdd = 0;
        int total = this.stats[11];
        String detail = "destroy 基础:" + total;
        if (!this.fixedFlag) {
            final int levelAdd = this.getProfessionBonusLevel(11);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 11);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 11);
            total = total + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            detail = detail + " 丹药:0";
            detail = detail + " 培养:0";
            int heartAdd = 0;
            for (int i = 0; this.ownerPartner.passiveSkills != null && i < this.ownerPartner.passiveSkills.length; ++i) {
                if (this.ownerPartner.passiveSkills[i] != null) {
                    heartAdd += this.ownerPartner.passiveSkills[i].getAttributeBonus(11);
                }
            }
            total += heartAdd;
            detail = detail + " 心法:" + heartAdd;
            int equipAdd = 0;
            for (byte j = 0; this.equips != null && j < this.equips.length; ++j) {
                if (this.equips[j] != null) {
                    equipAdd += this.equips[j].getAttributeBonus(11, this);
                }
            }
            total += equipAdd;
            detail = detail + " 装备:" + equipAdd;
            final int setAdd = SuitData.countEquippedSuitPieces(this, 11);
            total += setAdd;
            detail = detail + " 套装:" + setAdd;
            int spiritAdd = 0;
            for (byte k = 0; this.spirits != null && k < this.spirits.length; ++k) {
                if (this.spirits[k] != null) {
                    spiritAdd += this.spirits[k].getAttrValue(11);
                }
            }
            total += spiritAdd;
            detail = detail + " 精魄:" + spiritAdd;
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(11);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            detail = detail + " 帮派建筑技能:0";
            detail = detail + " 转换:0";
            if (withFormation) {
                final Formation activeFormation = Formation.findActive(this.ownerPartner);
                if (activeFormation != null) {
                    formationAdd = activeFormation.getSlotBonus(this.id, 11);
                    total += formationAdd;
                }
                detail = detail + " 阵型:" + formationAdd;
            }
            detail = detail + " 至尊特权主角加成:0";
            this.detailLines = GameUtil.appendString(this.detailLines, detail);
        }
        return total;
    }

    public void setHpOverride(final int hpOverride) {
        this.hpOverride = hpOverride;
    }

    public int skillDefenseValue() {
        return this.skillDefense(false);
    }

    public void setId(final int id) {
        this.id = id;
    }

    /** The VIP level of a player's role, as a team list shows it. */
    public int vip;

    public void setVip(final int vip) {
        this.vip = vip;
    }

    /**
     * Switches between riding and walking. On mounting, the mount animation is rebuilt from the
     * mount's id at the walking animation's group size.
     */
    public void setMountRiding(final boolean mountRiding) {
        this.mountRiding = mountRiding;
        if (mountRiding && this.mount != null && this.normalAnim != null) {
            // the role on the mount it rides now: its own animation with "rd0" and the mount's id
            this.mountAnim = this.getAniMount(this.mount.getId(), this.normalAnim.getGroup());
        }
        // If no mount animation could be built, the role falls back to base speed and its walking
        // animation, and the mount is set inactive. mountRiding still stays true in that case.
        if (this.mountRiding && this.mount != null && this.mountAnim != null) {
            // Riding speed is the scene's base speed plus the mount's speed value.
            this.setSpeed(SceneRole.baseSpeed + this.mount.getSpeedValue());
            this.setAnimation(this.mountAnim);
            if (this.mount != null) {
                this.mount.setActive(true);
            }
            DebugLog.traceCall(TAG, "setMountRiding", this.name + " 骑乘后的速度=" + (int) this.getSpeed());
        }
        else {
            this.setSpeed(SceneRole.baseSpeed);
            this.setAnimation(this.normalAnim);
            if (this.mount != null) {
                this.mount.setActive(false);
            }
            DebugLog.traceCall(TAG, "setMountRiding", this.name + " 不骑乘的速度=" + (int) this.getSpeed());
        }
    }

    public int dodgeValue() {
        return this.dodgeWith(false);
    }

    public void setSkillNum(final int skillNum) {
        this.skillNum = skillNum;
    }

    /**
     * The force stat (index 15): template base, meridians, god-general bonus, fm pills, training,
     * the self role's pet and faction buildings. The level part is 0. commonAttack and
     * commonDefense call it with recordDetail off so that only their own lines appear. A fixed
     * role returns its template force.
     */
    public int forceValue() {
        int buildingIndex = 0;
        int result;
        if (!this.fixedFlag) {
            final int base = this.stats[15];
            String detail = "force 基础:" + base;
            final int levelAdd = this.getProfessionBonusLevel(15);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 15);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 15);
            int total = base + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            int pillAdd = 0;
            for (int j = 0; this.fmCounts != null && j < this.fmCounts.length; ++j) {
                for (int i = 0; i < this.fmCounts[j]; ++i) {
                    pillAdd = Pill.baseValues[j] - i * 5 + pillAdd;
                }
            }
            total += pillAdd;
            detail = detail + " 丹药:" + pillAdd;
            total += this.trainForce;
            detail = detail + " 培养:" + this.trainForce;
            detail = detail + " 心法:0";
            detail = detail + " 装备:0";
            detail = detail + " 套装:0";
            detail = detail + " 精魄:0";
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(15);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            int buildingAdd = 0;
            // The loop index is declared outside the loop, but it starts at 0 on each call.
            for (; this.ownerPartner.faction != null && this.ownerPartner.faction.getSlots() != null && buildingIndex < this.ownerPartner.faction.getSlots().length; buildingIndex++) {
                if (this.ownerPartner.faction.getSprites()[buildingIndex] != null) {
                    buildingAdd += this.ownerPartner.faction.getSlots()[buildingIndex].getEffect(15, total);
                }
            }
            result = total + buildingAdd;
            detail = detail + " 帮派建筑技能:" + buildingAdd;
            detail = detail + " 转换:0";
            detail = detail + " 阵型:0";
            detail = detail + " 至尊特权主角加成:0";
            if (this.recordDetail) {
                this.detailLines = GameUtil.appendString(this.detailLines, detail);
            }
        }
        else {
            result = this.getBaseForce(this.getNum());
        }
        return result;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public int hitValue() {
        return this.hitWith(false);
    }

    /**
     * Loads the small head from alias2Str under /rolehead/. An empty name keeps the image loaded
     * earlier, which may be null.
     */
    public Image loadHeadImage(final int size) {
        if (this.alias2Str != null && !this.alias2Str.equals("")) {
            this.headImage = ImageLoader.load("/rolehead/" + this.alias2Str, size);
        }
        return this.headImage;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Loads the big head from headName. The cached variant below goes through
     * ImageLoader.loadCached instead.
     */
    public Image loadBigHeadImage(final int size) {
        if (this.headName != null && !this.headName.equals("")) {
            this.bigHeadImage = ImageLoader.load("/rolehead/" + this.headName, size);
        }
        return this.bigHeadImage;
    }

    public int killValue() {
        return this.killWith(false);
    }

    public Image loadBigHeadImageCached(final int size) {
        if (this.headName != null && !this.headName.equals("")) {
            this.bigHeadImage = ImageLoader.loadCached("/rolehead/" + this.headName, size, true);
        }
        return this.bigHeadImage;
    }

    /** The day of the role in its faction: 1 on the day it joined, 2 the next day and so on. */
    public long getJoinDays() {
        return (GameData.getServerTime() - this.joinTime) / 86400000L + 1;
    }

    public int getLevel() {
        return this.level;
    }

    /** Milliseconds left of the timed status the server pushed (act 17); 0 once it is over. */
    public long getRemainTime() {
        return Math.max(0L, this.statusEndTime - GameData.getServerTime());
    }

    /** The [stat id, value] rows that the role's pet adds to it, or null without a pet. */
    public int[][] getSkillTable() {
        return this.pet != null ? this.pet.collectStatBonuses() : null;
    }

    /**
     * The main-screen head is named from the template number. Example: number 3 gives
     * "/rolehead/menu_mainhead03.png".
     */
    public Image loadMainHeadImage(final int size) {
        final String head = "menu_mainhead0" + this.getNum();
        return (head != null) ? ImageLoader.load("/rolehead/" + head + ".png", size) : null;
    }

    /**
     * The magic stat (index 17): template base, meridians, god-general bonus, mm pills, training,
     * the self role's pet and faction buildings. magicAttack and magicDefense call it with
     * recordDetail off. A fixed role returns its template magic.
     */
    public int magicValue() {
        int buildingIndex = 0;
        int result;
        if (!this.fixedFlag) {
            final int base = this.stats[17];
            String detail = "magic 基础:" + base;
            final int levelAdd = this.getProfessionBonusLevel(17);
            detail = detail + " 等级:" + levelAdd;
            final int meridianAdd = Meridian.totalEffect(this.meridians, 17);
            detail = detail + " 经脉:" + meridianAdd;
            final int god = ShopPanel.getGodGeneralBonus(this, 17);
            int total = base + levelAdd + meridianAdd + god;
            detail = detail + " 神将:" + god;
            detail = detail + " 至尊特权活动加成:0";
            int pillAdd = 0;
            for (int j = 0; this.mmCounts != null && j < this.mmCounts.length; ++j) {
                for (int i = 0; i < this.mmCounts[j]; ++i) {
                    pillAdd = Pill.baseValues[j] - i * 5 + pillAdd;
                }
            }
            total += pillAdd;
            detail = detail + " 丹药:" + pillAdd;
            total += this.trainMagic;
            detail = detail + " 培养:" + this.trainMagic;
            detail = detail + " 心法:0";
            detail = detail + " 装备:0";
            detail = detail + " 套装:0";
            detail = detail + " 精魄:0";
            detail = detail + " 鼓舞:0";
            int petAdd = 0;
            if (this.id == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                if (GameData.getInstance().petCurrent != null) {
                    petAdd = GameData.getInstance().petCurrent.getStatValue(17);
                }
                total += petAdd;
            }
            detail = detail + " 宠物:" + petAdd;
            int buildingAdd = 0;
            for (; this.ownerPartner.faction != null && this.ownerPartner.faction.getSlots() != null && buildingIndex < this.ownerPartner.faction.getSlots().length; buildingIndex++) {
                if (this.ownerPartner.faction.getSprites()[buildingIndex] != null) {
                    buildingAdd += this.ownerPartner.faction.getSlots()[buildingIndex].getEffect(17, total);
                }
            }
            result = total + buildingAdd;
            detail = detail + " 帮派建筑技能:" + buildingAdd;
            detail = detail + " 转换:0";
            detail = detail + " 阵型:0";
            detail = detail + " 至尊特权主角加成:0";
            if (this.recordDetail) {
                this.detailLines = GameUtil.appendString(this.detailLines, detail);
            }
        }
        else {
            result = this.getBaseMagic(this.getNum());
        }
        return result;
    }

    /**
     * Loads the walking animation when modelPath ends with ".av", checked without regard to case;
     * otherwise it returns null. Example: "hero.av" loads "/role/hero.av", while "/npc/a.AV" loads
     * as given.
     */
    public Animation2 loadAnim(final int size) {
        Animation2 anim;
        if (this.modelPath != null && !this.modelPath.equals("") && this.modelPath.toLowerCase().endsWith(".av")) {
            anim = new Animation2();
            // bare file names live in the /role/ folder
            if (this.modelPath != null && this.modelPath.indexOf("/") < 0) {
                anim.load("/role/" + this.modelPath, "pics", size);
            }
            else {
                anim.load(this.modelPath, "pics", size);
            }
            anim.setPlayMode(1);
        }
        else {
            anim = null;
        }
        return anim;
    }

    /**
     * Calling maxHp for the fallback resets detailLines as a side effect.
     */
    public int getCurrentHp() {
        return (this.currentHp > 0) ? this.currentHp : this.maxHp(false, false);
    }

    public void setRank(final int rank) {
        this.rankId = rank;
    }

    public void setStyle(final int style) {
        this.picStyle = style;
    }

    /** Its picture under /battle/: the file name of its model (the part after the last '/'). */
    public String getBattlePic() {
        // Example: "/role/hero.av" gives "hero.av". A name with no '/' is returned whole.
        return this.modelPath == null ? null : this.modelPath.substring(this.modelPath.lastIndexOf('/') + 1);
    }

    public void setGrade(final int grade) {
        this.grade = grade;
    }

    /**
     * 0 at the cap, which upgrade reads as no further level.
     */
    public long getCurrentLvUpExp() {
        return getLvUpExp(this.level);
    }

    public void setCityId(final int cityId) {
        this.cityId = cityId;
    }

    static {
        // Stat labels in index order from 0 to 18, the same indices that stats and the stat
        // getters use. defaultAttrIds lists indices 2 to 7.
        AttributeNames.attributeNames = new String[] { "生命", "普通攻击", "普通防御", "绝技攻击", "绝技防御", "法术攻击", "法术防御", "暴击", "韧性", "命中", "闪避", "破击", "格挡", "必杀", "速度", "武力", "绝技", "法术", "怒气" };
        AttributeNames.defaultAttrIds = new int[] { 2, 3, 4, 5, 6, 7 };
    }
}
