package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The free gifts offered and when, from /data/freegift.txt ("gift:" rows, tab separated), loaded with the other tables at start.
 */
public class FreeGift {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/freegift.txt"), "gift:", "end", null, "\t");
    }
}
