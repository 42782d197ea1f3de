package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One talent (天赋) of a role. The talent types and their names come from /data/talent.txt
 * ("talent:" rows: type, name); a role has one talent of each type, its level taken from the role
 * data ("talent": levels in type order, a type not listed at level 0).
 */
public class Talent {
    public static int[] types = new int[0];
    static String[] names = new String[0];

    final AttributeNames owner;
    final int type;
    int level;

    public Talent(AttributeNames owner, int type, JSONObject playerJO) {
        this.owner = owner;
        this.type = type;
        JSONArray levels = playerJO != null ? playerJO.optJSONArray("talent") : null;
        this.level = levels != null ? levels.optInt(type - 1) : 0;
    }

    public static void loadConfig() {
        String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/talent.txt"), "talent:", "end", null, "\t");
        int n = rows != null ? rows.length : 0;
        types = new int[n];
        names = new String[n];
        for (int i = 0; i < n; i++) {
            types[i] = GameUtil.parseInt(rows[i][0]);
            names[i] = rows[i].length > 1 ? rows[i][1] : "";
        }
    }
}
