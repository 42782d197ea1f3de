package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * The login rewards: the reward of each login day from /data/logina.txt ("login:" rows: day,
 * rewards), the days whose reward was already taken ("logina" of the role data) and the liveness
 * (活跃度) entries of the day ("liveness").
 */
public class LoginReward {
    static String[][] rows;
    static int[] claimedDays = new int[0];
    static JSONArray liveness;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/logina.txt"), "login:", "end", null, "\t");
    }

    public static void setClaimed(int[] days) {
        claimedDays = days != null ? days : new int[0];
    }

    public static void setLiveness(JSONArray entries) {
        liveness = entries;
    }
}
