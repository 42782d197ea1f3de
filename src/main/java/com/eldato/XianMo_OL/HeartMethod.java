package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A heart method (心法): a passive skill of a role that adds to its attributes as it rises in level.
 * The kinds come from the "heartmethod:" table of /data/skill.txt: id, name, role level that opens
 * it, attribute, value added per level, see (阅历) an upgrade costs per level. The main role has one of
 * each kind, its level taken from the role data ("talent": levels in table order, 0 for one not opened).
 */
public class HeartMethod {
    private static int[][] rows;
    private static String[] names;
    /** The kinds' ids, in table order. */
    public static int[] types = new int[0];

    public final int id;
    public int level;
    /** Whether the role has opened it (only an opened method can be upgraded). */
    public boolean unlocked;

    public HeartMethod(AttributeNames owner, int type, JSONObject playerJO) {
        this.id = type;
        JSONArray levels = playerJO != null ? playerJO.optJSONArray("talent") : null;
        this.level = levels != null ? levels.optInt(type - 1) : 0;
        this.unlocked = this.level > 0;
    }

    public static void loadConfig() {
        rows = null;
        load();
    }

    private static void load() {
        if (rows != null) {
            return;
        }
        String text = GameUtil.readText("/data/skill.txt");
        String[][] table = text == null ? null : GameUtil.parseSection(text, "heartmethod:", "end", null, "\t");
        rows = new int[table == null ? 0 : table.length][];
        names = new String[rows.length];
        types = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            names[i] = table[i][1];
            rows[i] = new int[]{GameUtil.parseInt(table[i][0]), GameUtil.parseInt(table[i][2]), GameUtil.parseInt(table[i][3]),
                    GameUtil.parseInt(table[i][4]), table[i].length > 5 ? GameUtil.parseInt(table[i][5]) : 0};
            types[i] = rows[i][0];
        }
    }

    private int[] row() {
        load();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == this.id) {
                return rows[i];
            }
        }
        return null;
    }

    public String getName() {
        load();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == this.id) {
                return names[i];
            }
        }
        return "";
    }

    /** The role level that opens it. */
    public int getRequiredLevel() {
        int[] row = row();
        return row != null ? row[1] : 0;
    }

    /** The see (阅历) its next level costs: the table's sixth column, per level reached. */
    public int getUpgradeCost() {
        int[] row = row();
        return row != null ? row[4] * this.level : 0;
    }

    /** What this method adds to attribute at its level. */
    public int getAttributeBonus(int attribute) {
        int[] row = row();
        return row != null && row[2] == attribute ? row[3] * this.level : 0;
    }

    /** True when the role's level is exactly the one that opens some heart method. */
    public static boolean hasNewUnlocked(AttributeNames role) {
        load();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][1] == role.getLevel()) {
                return true;
            }
        }
        return false;
    }

    /** The role's first opened heart method, or null when it has opened none. */
    public static HeartMethod getMentalSkill(AttributeNames role) {
        for (int i = 0; role != null && role.passiveSkills != null && i < role.passiveSkills.length; i++) {
            if (role.passiveSkills[i] != null && role.passiveSkills[i].unlocked) {
                return role.passiveSkills[i];
            }
        }
        return null;
    }
}
