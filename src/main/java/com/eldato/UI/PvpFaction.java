package com.eldato.UI;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * The faction battle (帮派战): its rounds from /data/factionbattle.txt ("round:" rows, tab
 * separated), the battle state of the role data ("factionbattle") and the factions taking part
 * ("initfactions").
 */
public class PvpFaction {
    static String[][] rounds;
    static JSONArray battleData;
    static JSONArray factions;

    public static void loadConfig() {
        rounds = GameUtil.parseSection(GameUtil.readText("/data/factionbattle.txt"), "round:", "end", null, "\t");
    }

    public static void setBattleData(JSONArray data) {
        battleData = data;
    }

    public static void setFactions(JSONArray list) {
        factions = list;
    }
}
