/*
 * Parses one ranking row from a server JSON array by position (id, name, level, vip, score,
 * streak) and sorts by score.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.Rankable;

import org.json.JSONArray;

// 单条排行项
public class RankRecord implements Rankable {
    public int itemId;
    public String nickname;
    public int level;
    public int vip;
    public long score;
    public int streak;
    final Faction config;
    public RankRecord(Faction bi, JSONArray jsonObject) {
        config = bi;
        if (jsonObject != null) {
            itemId = jsonObject.optInt(0);
            nickname = jsonObject.optString(1);
            level = jsonObject.optInt(2);
            vip = jsonObject.optInt(3);
            score = jsonObject.optLong(4);
            streak = jsonObject.optInt(5);
        }
    }

    @Override
    public int getSortKey() {
        // The long score is cast to int, so only its low 32 bits count for sorting.
        return (int) score;
    }
}
