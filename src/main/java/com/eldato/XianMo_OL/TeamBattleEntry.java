package com.eldato.XianMo_OL;

/**
 * One team of the faction team battle (降妖除魔): a leader, at most one member (memberId1 below 0
 * marks the member's place empty, 0 a summoned helper), and the battle it fights. Faction.parse
 * fills the list from "tbteam"; the activity panel adds and removes teams as its requests succeed.
 */
public class TeamBattleEntry {
    public final Faction faction;
    public String title;
    public int level;
    public int teamId;
    public int leaderId;
    public String leaderName = "";
    public int leaderLevel;
    public int leaderWins;
    public int memberId1 = -1;
    public int memberId = -1;
    public String memberName = "";
    public int memberLevel = -1;
    public int memberWins;
    public int battleId;
    public String battleName = "";
    public int mapId;
    public int slotA;
    public int slotB;
    public int slotC;
    /** The battles this team may choose. */
    public int[] slotList;

    public TeamBattleEntry(Faction faction) {
        this.faction = faction;
    }

    /** The leader plus the member or helper, when there is one. */
    public int memberCount() {
        return this.memberId1 >= 0 || this.memberId > 0 ? 2 : 1;
    }
}
