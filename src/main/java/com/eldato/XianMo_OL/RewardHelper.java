package com.eldato.XianMo_OL;

import org.json.JSONArray;

/**
 * Puts the items a reward names into the bag: each entry of the list is [item id, count].
 */
public class RewardHelper {
    private RewardHelper() {
    }

    public static void grantItems(int origin, int type, JSONArray items) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONArray entry = items.optJSONArray(i);
            if (entry != null && entry.length() >= 2) {
                GameData.getInstance().addItem(origin, type, entry.optInt(0), entry.optInt(1));
            }
        }
    }
}
