/*
 * Holds one row of a member ranking, parsed by position from a server JSON array and kept with the
 * Faction it belongs to. It orders rows for Rankable lists by tier, online state and position.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.Rankable;

import org.json.JSONArray;

public class RankEntry implements Rankable {
    public int playerId;
    public long score;
    public String playerName;
    public int level;
    public int tier;
    public int power;
    public boolean online;
    public int position;
    public int winCount;
    public boolean hasBadge;
    public int titleId;
    public int stars;
    public int kills;
    public int losses;
    public int points;
    public int honor;
    /** 1 when the member signed up for the faction war. */
    public int signed;
    /** Whether the faction map shows it, and the role (model), faction rank and pet it is shown with. */
    public boolean shown;
    public int roleId;
    public int rankId;
    public int petId;
    final Faction config;
    public RankEntry(Faction bi) {
        super();
        config = bi;
    }

    public RankEntry(Faction bi, JSONArray arr) {
        config = bi;
        // Arrays shorter than 14 leave every field at its default. Indices 14 and 15 are read with
        // optInt, so a 14-element array gives 0 points and 0 honor.
        if (arr != null && arr.length() >= 14) {
            playerId = arr.optInt(0);
            score = arr.optLong(1);
            playerName = arr.optString(2);//玩家名字
            level = arr.optInt(3);//等级
            tier = arr.optInt(4);
            power = arr.optInt(5);
            online = arr.optInt(6) == 1;
            position = arr.optInt(7);
            winCount = arr.optInt(8);
            hasBadge = arr.optInt(9) == 1;
            titleId = arr.optInt(10);
            stars = arr.optInt(11);
            kills = arr.optInt(12);
            losses = arr.optInt(13);
            points = arr.optInt(14);
            honor = arr.optInt(15);
        }
    }

    @Override
    public int getSortKey() {
        // Tier outweighs everything, online adds 100,000,000 and position breaks ties: tier 1,
        // online, position 5 gives 1,100,000,005.
        return tier * 1000000000 + position + (online ? 100000000 : 0);
    }
}
