package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * A heart method (心法): a passive skill of a role that adds to its attributes as it rises in level.
 * The kinds come from the "heartmethod:" table of /data/skill.txt: id, name, role level that opens
 * it, attribute, value added per level, see (阅历) an upgrade costs per level.
 */
public class HeartMethod {
    private static int[][] rows;
    private static String[] names;

    public final int id;
    public int level = 1;
    /** Whether the role has opened it (only an opened method can be upgraded). */
    public boolean unlocked;

    public HeartMethod(int id) {
        this.id = id;
    }

    private static void load() {
        if (rows != null) {
            return;
        }
        String text = GameUtil.readText("/data/skill.txt");
        String[][] table = text == null ? null : GameUtil.parseSection(text, "heartmethod:", "end", null, "\t");
        rows = new int[table == null ? 0 : table.length][];
        names = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            names[i] = table[i][1];
            rows[i] = new int[]{GameUtil.parseInt(table[i][0]), GameUtil.parseInt(table[i][2]), GameUtil.parseInt(table[i][3]),
                    GameUtil.parseInt(table[i][4]), table[i].length > 5 ? GameUtil.parseInt(table[i][5]) : 0};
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

    /** The role's first heart method, or null when it has none. */
    public static HeartMethod getMentalSkill(AttributeNames role) {
        return role == null || role.passiveSkills == null || role.passiveSkills.length == 0 ? null : role.passiveSkills[0];
    }
}
