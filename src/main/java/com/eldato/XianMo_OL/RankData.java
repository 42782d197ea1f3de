package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The ranks (军衔) and what each asks, from /data/rank.txt ("rank:" rows, tab separated), loaded with the other tables at start.
 */
public class RankData {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/rank.txt"), "rank:", "end", null, "\t");
    }
}
