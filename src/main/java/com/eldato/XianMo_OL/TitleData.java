package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The titles (称号) a role can hold, from /data/title.txt ("title:" rows, tab separated), loaded with the other tables at start.
 */
public class TitleData {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/title.txt"), "title:", "end", null, "\t");
    }
}
