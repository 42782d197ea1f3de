/*
 * Loads a table of meridians into static column arrays and builds per-role meridian objects whose
 * nine slots each carry a level and an effect. loadMeridians() must run before any instance is
 * built: it fills the columns, then loadEffects() parses each formula, and loadById() copies a row
 * into the instance by id. syncFromServer() gives a role one meridian per row of its profession
 * and sets slot levels from a JSON object keyed by meridian id. Effect values grow linearly with
 * slot level, and totalEffect() sums them over a role's meridians for one effect type.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Meridian {

    /**
     * These are column arrays indexed by table row; loadById() finds a meridian's row by searching
     * meridianIds.
     */
    private static byte[] meridianIds;
    private static byte[] professions;
    private static String[] names;
    private static String[][] effectNames;
    private static String[][] effectFormulas;
    private static short[] roleLevels;
    private static short[] stages;
    private static int[] ranks;
    private static String[] descriptions;
    /**
     * Holds, per row and per slot, the comma-separated formula parsed into shorts: type, base
     * value, then per-level increment.
     */
    private static short[][][] effects;
    private static byte count;
    private static int[][] durations;
    public static int initCount = 0;
    private String name;
    private int requiredLevel;
    private int rank;
    private String description;
    private int requiredStage;
    private String[] effectLabels;
    private boolean active;
    private int[] durationTable;
    private short[][] effectTable;
    private int[] slotLevels;
    private int maxLevel;
    private int id;

    private Meridian(int id) {
        this.id = id;
        loadById(id);
    }

    /**
     * Each meridian contributes, from each of its nine slots whose type matches, the value at that
     * slot's current level; null entries and a null array add nothing.
     */
    public static int totalEffect(Meridian[] meridians, int effectType) {
        int total = 0;
        for (int idx = 0; meridians != null && idx < meridians.length; idx++) {
            if (meridians[idx] != null) {
                for (int slot = 0; slot < 9; slot++)   //一个经脉只能有9个effect
                {
                    if (meridians[idx].getEffectType(slot) == effectType) {
                        total += meridians[idx].calcEffectValue(slot, meridians[idx].getSlotLevel(slot));
                    }
                }
            }
        }
        return total;
    }

    /**
     * Row columns: 0 id, 1 profession, 2 name, odd 3–19 effect names, even 4–20 effect formulas,
     * 21 role level, 22 the spirit (武魂) a point's activation costs, 23 durations, 24 rank, 25 description. Every row needs at least 26
     * columns.
     */
    public static void loadMeridians() {
        String[][] rows = null;
        String text;
        if (rows == null) {
            text = GameUtil.readText("/data/meridians.txt");
            rows = GameUtil.parseTable(text, "meridians:", "end", null, "\t");
        }
        if (rows != null) {
            // The appended arrays are reset so that a reload starts empty instead of growing past
            // the previous rows.
            meridianIds = null;
            names = null;
            roleLevels = null;
            stages = null;
            professions = null;
            ranks = null;
            descriptions = null;
            // The row count is stored as a byte, so it wraps beyond 127 rows.
            count = (byte) rows.length;
            effectNames = new String[rows.length][];
            effectFormulas = new String[rows.length][];
            durations = new int[rows.length][];
            for (int idx = 0; idx < rows.length; idx++) {
                meridianIds = GameUtil.appendByte(meridianIds, GameUtil.parseByte(rows[idx][0]));
                professions = GameUtil.appendByte(professions, GameUtil.parseByte(rows[idx][1]));
                names = GameUtil.appendString(names, rows[idx][2]);
                // Both loops keep column order, so effect name k and formula k describe slot k.
                for (int col = 0; col < rows[idx].length; col++) {
                    if (col % 2 == 1 && col != 1 && col <= 19) {
                        effectNames[idx] = GameUtil.appendString(effectNames[idx], rows[idx][col]);
                    }
                }
                for (int col = 0; col < rows[idx].length; col++) {
                    if (col % 2 == 0 && col != 2 && col != 0 && col <= 20) {
                        effectFormulas[idx] = GameUtil.appendString(effectFormulas[idx], rows[idx][col]);
                    }
                }
                roleLevels = GameUtil.appendShort(roleLevels, GameUtil.parseShort(rows[idx][21]));
                stages = GameUtil.appendShort(stages, GameUtil.parseShort(rows[idx][22]));
                // Durations are split on commas, and their count fixes maxLevel as that count plus
                // 1.
                durations[idx] = GameUtil.splitInts(rows[idx][23], ",");
                ranks = GameUtil.appendInt(ranks, GameUtil.parseInt(rows[idx][24]));
                descriptions = GameUtil.appendString(descriptions, rows[idx][25]);
            }
        }
        // Effects are parsed only after the formulas exist; with zero rows, loadEffects returns
        // early and effects keeps its previous contents.
        loadEffects(count);
    }

    /**
     * Appends one meridian per table row whose profession matches the role, in table order, to any
     * array the role already holds; missing tables leave the role unchanged.
     */
    private static void addMeridians(AttributeNames role) {
        DebugLog.verbose("经脉 ", "初始化经脉pulseNameArr " + names + " professionNumArr= " + professions);
        if (meridianIds != null && professions != null) {
            for (int idx = 0; idx < meridianIds.length; idx++) {
                if (professions[idx] == role.getProfession()) {
                    if (role.meridians == null) {
                        role.meridians = new Meridian[1];
                        role.meridians[0] = new Meridian(meridianIds[idx]);
                    } else {
                        Meridian[] expanded = new Meridian[role.meridians.length + 1];
                        System.arraycopy(role.meridians, 0, expanded, 0, role.meridians.length);
                        expanded[expanded.length - 1] = new Meridian(meridianIds[idx]);
                        role.meridians = expanded;
                    }
                }
            }
        }
    }

    /**
     * Each key is expected to be a meridian id and each value an array of pairs (1-based slot
     * number, level); for example {"5":[1,3,9,1]} sets slot 0 to 3 and slot 8 to 1 of meridian 5,
     * activating it and the next meridian. Exceptions are caught and printed, and any levels
     * already set stay in place.
     */
    public static void syncFromServer(AttributeNames role, JSONObject object) {
        try {
            addMeridians(role);
            if (object == null) {
                DebugLog.verbose("经脉", "获取网络数据 空");
            } else {
                DebugLog.verbose("经脉", "网络数据经脉" + object.toString());
                for (int idx = 0; role.meridians != null && idx < role.meridians.length; idx++) {
                    JSONArray array = object.optJSONArray("" + role.meridians[idx].getId());
                    if (array != null && role.meridians[idx] != null) {
                        role.meridians[idx].setActive(true);
                        // Slot numbers in the JSON are 1-based, hence the minus one; a number
                        // outside 1 to 9 throws and ends the whole sync.
                        for (int slotIdx = 0; slotIdx < array.length(); slotIdx += 2) {
                            int optInt = array.optInt(slotIdx);
                            int optInt1 = array.optInt(slotIdx + 1);
                            role.meridians[idx].setSlotLevel(optInt - 1, optInt1);
                            // A level above 0 in the ninth slot activates the following meridian.
                            // This only happens while idx + 1 is a valid index.
                            if (idx + 1 < role.meridians.length && role.meridians[idx].getSlotLevel(8) > 0 && role.meridians[idx + 1] != null) {
                                role.meridians[idx + 1].setActive(true);
                                DebugLog.verbose("经脉", "获取网络数据，开启经脉" + (idx + 1) + " 经脉名 = " + role.meridians[idx + 1]);
                            }
                        }
                    }
                }
                DebugLog.info("经脉", "role = " + role);
                if (role != null) {
                    DebugLog.info("经脉", "pulses = " + role.meridians);
                    if (role.meridians != null) {
                        // Logs the summed bonus for each of the first 19 attribute types.
                        for (int i = 0; i < 19; i++) {
                            DebugLog.info("经脉附加属性值", AttributeNames.attributeNames[i] + totalEffect(role.meridians, i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSlotLevel(int slot, int level) {
        slotLevels[slot] = level;
    }

    /**
     * If no row matches, every field except id keeps its default, including a null slotLevels.
     */
    private void loadById(int targetId) {
        for (int idx = 0; meridianIds != null && idx < meridianIds.length; idx++) {
            if (targetId == meridianIds[idx]) {
                this.id = meridianIds[idx];
                this.name = names[idx];
                this.effectLabels = effectNames[idx];
                this.requiredStage = stages[idx];
                this.rank = ranks[idx];
                this.description = descriptions[idx];
                this.requiredLevel = roleLevels[idx];
                this.durationTable = durations[idx];
                this.effectTable = effects[idx];
                this.slotLevels = new int[9];
                // The effect calculations reject any level above durationTable.length + 1.
                this.maxLevel = durationTable.length + 1;
            }
        }
    }

    /**
     * Builds effects[row][slot] by splitting each formula on commas, in the same row order as the
     * other tables.
     */
    private static void loadEffects(int size) {
        if (size == 0) {
            return;
        }
        effects = new short[size][][];
        if (effectFormulas == null) {
            loadMeridians();
        }
        if (effectFormulas != null) {
            for (int idx = 0; idx < effectFormulas.length; idx++) {
                short[][] effect = new short[effectFormulas[idx].length][];
                for (int col = 0; col < effectFormulas[idx].length; col++) {
                    effect[col] = GameUtil.splitShorts(effectFormulas[idx][col], ",");
                }
                effects[idx] = effect;
            }
        }
    }

    /**
     * Posts one notice and stops at the first meridian whose level and spirit (武魂) requirements
     * the active role meets and which still has any slot at level 0. Nothing is posted while function
     * rects 7 of the current panel exist.
     */
    public static void promptActivation() {
        if (PowerPanel.getCurrent() != null && PowerPanel.getCurrent().getFunctionRects(7) == null && GameData.getInstance().teamRoles != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
            for (int idx = 0; GameData.getInstance().teamRoles[GameData.selfIndex].meridians != null && idx < GameData.getInstance().teamRoles[GameData.selfIndex].meridians.length; idx++) {
                if (GameData.getInstance().teamRoles[GameData.selfIndex].meridians[idx] != null && GameData.getInstance().teamRoles[GameData.selfIndex].meridians[idx].getRequiredLevel() <= GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() && GameData.getInstance().teamRoles[GameData.selfIndex].meridians[idx].getRequiredStage() <= GameData.getInstance().getSpiritExp()) {
                    // A slot at level 0 or below means the meridian is not fully opened, so one
                    // notice is enough and the method returns.
                    for (int slot = 0; slot < 9; slot++) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].meridians[idx].getSlotLevel(slot) <= 0) {
                            MessageManager2.getInstance().addNoticeSimple("经脉", "您可以激活新的<0xff9afc00>经脉</>了，快点击激活<0xff9afc00>经脉</>提升主角能力吧。", 7, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first formula value for the slot, or 0 when the table is null or the slot has no
     * formula.
     */
    public int getEffectType(int slot) {
        short type = 0;
        for (int idx = 0; effectTable != null && idx < effectTable.length; idx++) {
            if (slot == idx) {
                type = effectTable[idx][0];
                break;
            }
        }
        return type;
    }

    /**
     * The value is base plus (level - 1) times the increment; for example, formula 3,10,5 at level
     * 4 gives 10 + 3 × 5 = 25, labelled with attribute name 3. Returns null above maxLevel or when
     * the type is not an attribute index.
     */
    public String describeEffect(int slot, int level) {
        for (int idx = 0; effectTable != null && idx < effectTable.length; idx++) {
            if (slot == idx) {
                if (level > maxLevel) {
                    return null;
                }
                short effectId = effectTable[idx][0];
                int value = effectTable[idx][1];
                if (level > 1) {
                    value += (level - 1) * effectTable[idx][2];
                }
                for (int k = 0; k < AttributeNames.attributeNames.length; k++) {
                    if (effectId == k) {
                        return AttributeNames.attributeNames[k] + " +" + value;
                    }
                }
            }
        }
        return null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getId() {
        return id;
    }

    /**
     * Uses the same linear formula as describeEffect, but returns 0 for level 0 or below, for a
     * level above maxLevel, or for an unknown slot, so inactive slots add nothing to totals.
     */
    public int calcEffectValue(int slot, int level) {
        int result = 0;
        int value = 0;
        for (int idx = 0; effectTable != null && idx < effectTable.length; idx++) {
            if (slot == idx) {
                if (level > maxLevel || level <= 0) {
                    return result;
                }
                short effectId = effectTable[idx][0];
                value = effectTable[idx][1];
                if (level > 1) {
                    value += (level - 1) * effectTable[idx][2];
                }
            }
        }
        result = value;
        return result;
    }

    /**
     * Raising a slot from 0 (its activation) first takes requiredStage from the role's spirit (武魂).
     * maxLevel is not checked here. Returns false for an out-of-range slot or when slotLevels is null.
     */
    public boolean upgradeSlot(int slot) {
        boolean upgraded = false;
        int idx = 0;
        // The loop only locates the matching index; the level rises by one on each call.
        while (slotLevels != null && idx < slotLevels.length) {
            if (slot != idx) {
                idx++;
                continue;
            }
            if (slotLevels[idx] == 0) {
                // The cost is taken once, before the level moves from 0 to 1.
                GameData.getInstance().addSpiritExp(1301, 1, -requiredStage);
            }
            slotLevels[idx]++;
            upgraded = true;
            break;
        }
        return upgraded;
    }

    public int getRequiredLevel() {
        return requiredLevel;
    }

    public String getEffectLabel(int index) {
        return effectLabels[index];
    }

    /**
     * Throws for a slot outside 0 to 8, or when no row matched in loadById.
     */
    public int getSlotLevel(int slot) {
        return slotLevels[slot];
    }

    public boolean isActive() {
        return active;
    }

    public int getRequiredStage() {
        return requiredStage;
    }

    /**
     * Returns the duration entry for the current level times 60; for example, durations 10,20,30
     * at level 2 give 1200. Level 0, level maxLevel itself and a negative slot all give 0.
     */
    public long getDuration(int slot) {
        if (slot >= 0) {
            int level = slotLevels[slot];
            if (level >= 1 && level < durationTable.length + 1) {
                return durationTable[level - 1] * 60;
            }
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** The special skill the ninth point teaches (the skill numbered by rank). */
    public String getUnlockSkill() {
        return Battle.getSkillName(rank);
    }

    public int getRank() {
        return rank;
    }

    /**
     * A missing description is replaced by an empty string, which is then kept.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }
}
