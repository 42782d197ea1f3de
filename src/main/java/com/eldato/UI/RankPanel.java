package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The ranking lists and their titles, from /data/ranklist.txt ("rank:" rows, tab
 * separated), loaded with the other tables at start.
 */
public class RankPanel {
    static String[][] rows;

    /** The screen of function 74 that the city draws: the tower's (NpcTaskMenu). */
    public static NpcTaskMenu getInstance() {
        return NpcTaskMenu.getInstance();
    }

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/ranklist.txt"), "rank:", "end", null, "\t");
    }
}
