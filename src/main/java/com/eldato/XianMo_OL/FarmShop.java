package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The goods of the herb garden's shop, from /data/farm.txt ("shop:" rows, tab separated), loaded with the other tables at start.
 */
public class FarmShop {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/farm.txt"), "shop:", "end", null, "\t");
    }
}
