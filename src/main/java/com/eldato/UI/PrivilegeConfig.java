package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The privilege (特权) and buff table of /data/privilege.txt ("privilege:" rows, id first): what a
 * role's buff adds is read from its row by column. notifyUpdate records that something the
 * privileges depend on changed (3: the role's level), so the privilege page reads again.
 */
public class PrivilegeConfig {
    private static String[][] rows;
    /** The last change told (0 none). */
    static int pendingUpdate;

    /** Column column of privilege id's row, or "0" when there is none. */
    public static String getValue(int id, int column) {
        if (rows == null) {
            String text = GameUtil.readText("/data/privilege.txt");
            rows = text == null ? new String[0][] : GameUtil.parseSection(text, "privilege:", "end", null, "\t");
            if (rows == null) {
                rows = new String[0][];
            }
        }
        for (int i = 0; i < rows.length; i++) {
            if (GameUtil.parseInt(rows[i][0]) == id && column < rows[i].length) {
                return rows[i][column];
            }
        }
        return "0";
    }

    public static void notifyUpdate(int kind, Object data, int value) {
        pendingUpdate = kind;
    }
}
