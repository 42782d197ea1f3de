package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The tutorials of the functions, by function id, from /data/guide.txt ("guide:" rows, tab separated), loaded with the other tables at start.
 */
public class GuideData {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/guide.txt"), "guide:", "end", null, "\t");
    }
}
