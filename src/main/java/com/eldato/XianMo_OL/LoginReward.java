package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * The login rewards: the reward of each login day from /data/logina.txt ("login:" rows: day,
 * rewards) and the liveness (活跃度) entries of the day ("liveness"); the days whose reward was
 * already taken are SignIn's (setClaimed).
 */
public class LoginReward {
    static String[][] rows;
    static JSONArray liveness;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/logina.txt"), "login:", "end", null, "\t");
    }

    public static void setLiveness(JSONArray entries) {
        liveness = entries;
    }
}
