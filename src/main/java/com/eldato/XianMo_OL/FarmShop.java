package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * The shops opened from the herb garden and the gathering screens, by shop id, with their titles:
 * /data/farm.txt, "shop:" rows (id, title, tab separated), loaded with the other tables at start.
 * Their goods stand in the city shop table (ShopTable) under the same id.
 */
public class FarmShop {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/farm.txt"), "shop:", "end", null, "\t");
    }

    /** The title of the shop, "" for a shop not listed. */
    static String titleOf(int shopId) {
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i].length > 1 && GameUtil.parseInt(rows[i][0]) == shopId) {
                return rows[i][1];
            }
        }
        return "";
    }
}
