/*
 * Keeps one faction's state, filled from server JSON by parse or from the short array form by
 * parseBrief, beside static tables that loadFactionData reads from data files. loadFactionData
 * reads factionmap.txt for the map and level-up costs, factionactivity.txt for the activities and
 * team battles, and facteambattle.txt for the sprites. It does this only while mapName is empty.
 * parse depends on those tables: buildLevelInfos sizes its list from activityIds, and team-battle
 * rows look up names and maps by battle id. The static helpers getLvUpExp, donate and refreshNpcs
 * work on the faction of the player's own role, GameData.teamRoles[selfIndex].
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.BossCountdownPanel;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.EquipPanel;
import com.eldato.UI.FactionTurnPanel;
import com.eldato.UI.PhaseTimerPanel;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Faction {
    /**
     * Parallel tables of team-battle sprites, one slot per row of the sprite section.
     * loadFactionData fills them in reverse file order, and the same index in spriteIds gives the
     * sprite's id.
     */
    public static String[] spriteNames;
    public static int[] spriteTypes;
    public static String[] spriteHeads;
    public static int[] spriteLevels;
    public static int[] spriteHp;
    public static int[] spriteAtk;
    public static int[] spriteDef;
    public static int[] spriteSpeed;
    public static int[] spriteSkill1;
    public static int[] spriteSkill2;
    public static int[] spriteSkill3;
    public static int[] spriteSkill4;
    public static int[] spriteAttr1;
    public static int[] spriteAttr2;
    public static int[] spriteAttr3;
    public static int[] spriteAttr4;
    public static int[] spriteAttr5;
    public static int[] spriteAttr6;
    public static int[] spriteAttr7;
    public static int[] spriteAttr8;
    public static int[] spriteAttr9;
    public static int[] spriteAttr10;
    public static int[] spriteAttr11;
    public static int[] spriteAttr12;
    public static int[] spriteAttr13;
    public static int[] spriteAttr14;
    public static int[] spriteAttr15;

    /**
     * Level-up costs from the lvupexp section, where lvUpExps[i] is the exp spent at level
     * lvUpLevels[i].
     */
    public static byte[] lvUpLevels;
    public static int[] lvUpExps;
    public int id;
    public String name;
    public String leaderName;
    public int level;
    /**
     * Set only by parseBrief. getMemberCount prefers it to the members list when it is above 0.
     */
    private int memberLimit;
    public String enterText;
    public String exitText;
    /**
     * parse replaces this list only when the JSON has "mem", building each entry from one row
     * array.
     */
    public RankEntry[] members;
    /**
     * Read only when the player's post is above 0; otherwise the list from an earlier parse stays.
     */
    public RankRecord[] applyers;
    public int ranking;
    /**
     * Buildings and skills from the "bu" and "sk" rows. An entry is null where its row is not an
     * array.
     */
    private FactionBuilding[] sprites;
    private FactionSkill[] slots;
    /**
     * Activity tables from factionactivity.txt. Ids, names, descriptions, times, icons and rewards
     * grow one entry per row. Requirements, positions, extras and tip lists are sized to the row
     * count and keep null where the file holds "0".
     */
    static int[] activityIds;
    static String[] activityNames;
    static int[][] activityReqs;
    static String[] activityDescs;
    static int[] activityTimes;
    static String[] activityIcons;
    static int[][] activityRewards;
    /**
     * Also the guard for loadFactionData: the files are read only while this is empty.
     */
    public static String mapName;
    public static String mapMusic;
    public static int[] enterPos;
    public static int[][] npcPos;
    static int[][] activityPos;
    static int[][] activityExtra;
    static String[][] activityTipsList;
    /**
     * Team-battle tables in reverse file order. The same index in each of them, and in
     * teamBattlePositions, belongs to one battle, and parse looks battles up here by id.
     */
    public static int[] teamBattleIds;
    public static String[] teamBattleNames;
    public static int[] teamBattleMapIds;
    public static int[] teamBattleRewards;
    public static String[] teamBattleTitles;
    public static int[] teamBattleTimes;
    public static int[][][] teamBattlePositions;
    public static String[] teamBattleDescs;
    public static String[] teamBattleIconsTxt;
    public static String[] teamBattleTexts;
    public static String[] teamBattleBgs;
    public static String[] teamBattleTips;
    /**
     * The sprite-section rows as parsed, kept beside the column tables.
     */
    public static String[][] spriteRows;
    public static int[] spriteIds;
    public int exp;
    public int signupState;
    public ScheduledActivity[] levelInfos;
    public TeamBattleEntry[] teamBattles;
    /** The player's post in the faction (2 leader, 1 vice leader, 0 member). */
    public int myRole;
    /** Ore (矿石) the faction holds for raising its buildings. */
    public int ore;
    /** Members who signed up for the faction war. */
    public int[] joinedIds;

    /**
     * Returns the exp cost listed for level lv, or 0 when lv is not in the table. With rows (1,
     * 500) and (2, 1200), getLvUpExp(2) is 1200 and getLvUpExp(5) is 0.
     */
    public static int getLvUpExp(int lv){
        int index = CommonUtil.indexOf( lvUpLevels, lv );
        int exp = 0;
        if(index>=0){
            exp = lvUpExps[index];
        }
        return exp;
    }
    /**
     * Raises the own faction one level by spending the cost listed for lv, which the caller passes
     * rather than faction.level. It returns false and changes nothing when the cost is 0 or the
     * exp is short. For example, exp 1500 and cost 1200 leave exp 300 and level + 1.
     */
    public static boolean donate(int lv) {
        int exp = getLvUpExp( lv );
        boolean ok = false;
        if ( exp > 0 ) {
            // The own role's faction must be non-null here.
            int tmp = GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.exp;
            if ( tmp >= exp ) {
                GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.exp = tmp-exp;
                GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.level ++;
                ok = true;
                // Once the role is loaded and the faction is at level 2 or above, the boss, flip
                // and phase timers restart from their stored end times minus the server time.
                if(GameData.getInstance().isRoleLoaded()
                        && GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.level>=2){

                    BossMapScreen.scheduleSecondWave();
                    BossCountdownPanel.setCountdown(GameData.getInstance().teamRoles[GameData.selfIndex].bossCooldownEnd-GameData.getServerTime());
                    FactionTurnPanel.startCooldown(GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime-GameData.getServerTime());
                    // The phase timers restart only while the final deadline is still ahead.
                    if(EquipPanel.finalDeadline>GameData.getServerTime()){

                        PhaseTimerPanel.setFirstCountdown(EquipPanel.firstDeadline-GameData.getServerTime());
                        PhaseTimerPanel.setSecondCountdown(EquipPanel.secondDeadline-GameData.getServerTime());
                        PhaseTimerPanel.setFinalCountdown(EquipPanel.finalDeadline-GameData.getServerTime());
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Scans the given array and skips null slots. Returns the first index whose playerId matches,
     * or -1.
     */
    public int indexOfMember( RankEntry[] members, int memberId ) {
        for ( int i = 0; members != null && i < members.length; i++ )
            if( members[i] != null && members[i].playerId == memberId ) return i;
        return -1;
    }

    /**
     * Returns the first member with this id, or null when members is null or has no match.
     */
    public RankEntry findMember( int memberId ) {
        if(members != null) {
            for( int i=0; i<members.length; i++ )
                if ( members[i].playerId == memberId )
                    return members[i];
        }
        return null;
    }

    /**
     * Enables each activity of the own faction whose isAvailable() is true. It never disables any.
     */
    public static void refreshNpcs() {
        if ( GameData.getInstance().teamRoles[ GameData.selfIndex ].faction != null ) {
            for ( int i = 0; GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.levelInfos != null && i < GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.levelInfos.length; i++ ) {
                if ( GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.levelInfos[ i ] != null && GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.levelInfos[ i ].isAvailable() ) {
                    GameData.getInstance().teamRoles[ GameData.selfIndex ].faction.levelInfos[ i ].enabled = true;
                }
            }
        }
    }

    public void buildLevelInfos() {
        // Builds one ScheduledActivity per activity id, in table order. activityIds must already
        // be loaded by loadFactionData.
        levelInfos = new ScheduledActivity[ activityIds.length ];
        for ( int i = 0; i < levelInfos.length; i++ ) levelInfos[ i ] = new ScheduledActivity( this, activityIds[ i ] );
    }

    public static void loadFactionData() {
        // Once a map value has been read, later calls do nothing.
        if ( CommonUtil.isEmpty( mapName ) ) {
            String fname = "/data/factionmap.txt";
            String text = GameUtil.readText(fname);
            mapName = GameUtil.readValue(text, "map");
            mapMusic = GameUtil.readValue( text, "music" );
            enterPos = GameUtil.readIntArray( text,"enterpos" );
            npcPos = GameUtil.readIntMatrix( text, "npcpos:", "end", null);
            // The cost arrays restart from null and grow one row at a time, so they hold only this
            // file's rows. Levels are parsed as bytes.
            String[][] rows = GameUtil.parseSections( text, "lvupexp:", "end", null, "\t" );
            if(rows!=null){
                lvUpLevels = null;
                lvUpExps = null;
                for ( int i = 0; i < rows.length; i++ ) {
                    lvUpLevels = GameUtil.appendByte( lvUpLevels , GameUtil.parseByte(rows[i][0]) );
                    lvUpExps = GameUtil.appendInt( lvUpExps , GameUtil.parseInt(rows[i][1]) );
                }
            }

            fname = "/data/factionactivity.txt";
            text = GameUtil.readText(fname);
            // Activity columns are 0 id, 1 name, 2 requirement list, 3 description, 4 time, 5
            // icon, 6 reward list, 7 position, 8 extra, 9 tips split on "|". The lists split on
            // commas.
            rows = GameUtil.parseSections( text, "activity:", "end", null, "\t" );
            if (rows != null) {
                activityReqs = new int[ rows.length ][];
                activityPos = new int[ rows.length ][];
                activityExtra = new int[ rows.length ][];
                activityTipsList = new String[ rows.length ][];
                activityIds = null;
                activityNames = null;
                activityDescs = null;
                activityTimes = null;
                activityIcons = null;
                activityRewards = null;
                for ( int i = 0; i < rows.length; i++ ) {
                    activityIds = GameUtil.appendInt(activityIds, GameUtil.parseInt(rows[i][0]));
                    activityNames = GameUtil.appendString(activityNames, rows[i][1]);
                    if (!rows[i][2].equals("0")) activityReqs[i] = GameUtil.splitInts(rows[i][2], ",");
                    activityDescs = GameUtil.appendString(activityDescs, rows[i][3]);
                    activityTimes = GameUtil.appendInt(activityTimes, GameUtil.parseInt(rows[i][4]));
                    activityIcons = GameUtil.appendString(activityIcons, rows[i][5]);
                    activityRewards = GameUtil.appendRow(activityRewards, GameUtil.splitInts(rows[i][6], ","));
                    if (!rows[i][7].equals("0")) activityPos[i] = GameUtil.splitInts(rows[i][7], ",");
                    if (!rows[i][8].equals("0")) activityExtra[i] = GameUtil.splitInts(rows[i][8], ",");
                    if (!rows[i][9].equals("0")) activityTipsList[i] = GameUtil.splitStrings(rows[i][9], "|");
                }
            }

            // The team-battle section comes from the same factionactivity.txt text. If the section
            // is missing, the previous tables stay in place.
            rows = GameUtil.parseSections( text, "teambattle:", "end", null, "\t" );
            if ( rows != null ) {
                teamBattlePositions = new int[ rows.length ][][];
                teamBattleIds = null;
                teamBattleNames = null;
                teamBattleMapIds = null;
                teamBattleRewards = null;
                teamBattleTitles = null;
                teamBattleTimes = null;
                teamBattleDescs = null;
                teamBattleIconsTxt = null;
                teamBattleTexts = null;
                teamBattleBgs = null;
                teamBattleTips = null;
                // Rows are read from last to first, so the file's last row gets index 0. Positions
                // are stored at length-1-i to match; with three rows, i = 2 goes to index 0.
                for ( int i=teamBattlePositions.length-1;i>=0;i-- ) {
                    teamBattleIds = GameUtil.appendInt( teamBattleIds, GameUtil.parseInt(rows[i][0]) );
                    teamBattleNames = GameUtil.appendString( teamBattleNames, rows[i][1] );
                    teamBattleMapIds = GameUtil.appendInt( teamBattleMapIds, GameUtil.parseInt(rows[i][2]) );
                    teamBattleRewards = GameUtil.appendInt( teamBattleRewards, GameUtil.parseInt(rows[i][3]) );
                    teamBattleTitles = GameUtil.appendString( teamBattleTitles, rows[i][4] );
                    teamBattleTimes = GameUtil.appendInt( teamBattleTimes, GameUtil.parseInt(rows[i][5]) );
                    // Positions are split into rows on "|" and into values on ",".
                    teamBattlePositions[ teamBattlePositions.length-1-i ] = GameUtil.splitIntMatrix(rows[i][6], "|", ",");
                    teamBattleDescs = GameUtil.appendString(teamBattleDescs, rows[i][7]);
                    teamBattleIconsTxt = GameUtil.appendString( teamBattleIconsTxt, rows[i][8] );
                    teamBattleTexts = GameUtil.appendString(teamBattleTexts, rows[i][9]);
                    teamBattleBgs = GameUtil.appendString(teamBattleBgs, rows[i][10]);
                    teamBattleTips = GameUtil.appendString(teamBattleTips, rows[i][11]);
                }
            }

            fname = "/data/facteambattle.txt";
            text = GameUtil.readText(fname);
            // Sprites come from facteambattle.txt and are also read last row first, so their index
            // order is reversed like the team battles.
            spriteRows = GameUtil.parseSections( text, "sprite:", "spriteEnd", null, "\t" );
            if ( spriteRows != null ) {
                spriteIds = null;
                spriteNames = null;
                spriteTypes = null;
                spriteHeads = null;
                spriteLevels = null;
                spriteHp = null;
                spriteAtk = null;
                spriteDef = null;
                spriteSpeed = null;
                spriteSkill1 = null;
                spriteSkill2 = null;
                spriteSkill3 = null;
                spriteSkill4 = null;
                spriteAttr1 = null;
                spriteAttr2 = null;
                spriteAttr3 = null;
                spriteAttr4 = null;
                spriteAttr5 = null;
                spriteAttr6 = null;
                spriteAttr7 = null;
                spriteAttr8 = null;
                spriteAttr9 = null;
                spriteAttr10 = null;
                spriteAttr11 = null;
                spriteAttr12 = null;
                spriteAttr13 = null;
                spriteAttr14 = null;
                spriteAttr15 = null;
                for ( int i=spriteRows.length-1;i>=0;i-- ) {
                    spriteIds = GameUtil.appendInt( spriteIds, GameUtil.parseInt(spriteRows[i][0]) );
                    spriteNames = GameUtil.appendString( spriteNames, spriteRows[i][1] );
                    spriteTypes = GameUtil.appendInt( spriteTypes, GameUtil.parseInt(spriteRows[i][2]) );
                    spriteHeads = GameUtil.appendString( spriteHeads, spriteRows[i][3]  );
                    spriteLevels = GameUtil.appendInt( spriteLevels, GameUtil.parseInt(spriteRows[i][4]) );
                    spriteHp = GameUtil.appendInt( spriteHp, GameUtil.parseInt(spriteRows[i][5]) );
                    spriteAtk = GameUtil.appendInt( spriteAtk, GameUtil.parseInt(spriteRows[i][6]) );
                    spriteDef = GameUtil.appendInt( spriteDef, GameUtil.parseInt(spriteRows[i][7]) );
                    spriteSpeed = GameUtil.appendInt( spriteSpeed, GameUtil.parseInt(spriteRows[i][8]) );
                    spriteSkill1 = GameUtil.appendInt( spriteSkill1, GameUtil.parseInt(spriteRows[i][9]) );
                    spriteSkill2 = GameUtil.appendInt( spriteSkill2, GameUtil.parseInt(spriteRows[i][10]) );
                    spriteSkill3 = GameUtil.appendInt( spriteSkill3, GameUtil.parseInt(spriteRows[i][11]) );
                    spriteSkill4 = GameUtil.appendInt( spriteSkill4, GameUtil.parseInt(spriteRows[i][12]) );
                    spriteAttr1 = GameUtil.appendInt( spriteAttr1, GameUtil.parseInt(spriteRows[i][13]) );
                    spriteAttr2 = GameUtil.appendInt( spriteAttr2, GameUtil.parseInt(spriteRows[i][14]) );
                    spriteAttr3 = GameUtil.appendInt( spriteAttr3, GameUtil.parseInt(spriteRows[i][15]) );
                    spriteAttr4 = GameUtil.appendInt( spriteAttr4, GameUtil.parseInt(spriteRows[i][16]) );
                    spriteAttr5 = GameUtil.appendInt( spriteAttr5, GameUtil.parseInt(spriteRows[i][17]) );
                    spriteAttr6 = GameUtil.appendInt( spriteAttr6, GameUtil.parseInt(spriteRows[i][18]) );
                    spriteAttr7 = GameUtil.appendInt( spriteAttr7, GameUtil.parseInt(spriteRows[i][19]) );
                    spriteAttr8 = GameUtil.appendInt( spriteAttr8, GameUtil.parseInt(spriteRows[i][20]) );
                    spriteAttr9 = GameUtil.appendInt( spriteAttr9, GameUtil.parseInt(spriteRows[i][21]) );
                    spriteAttr10 = GameUtil.appendInt( spriteAttr10, GameUtil.parseInt(spriteRows[i][22]) );
                    spriteAttr11 = GameUtil.appendInt( spriteAttr11, GameUtil.parseInt(spriteRows[i][23]) );
                    spriteAttr12 = GameUtil.appendInt( spriteAttr12, GameUtil.parseInt(spriteRows[i][24]) );
                    spriteAttr13 = GameUtil.appendInt( spriteAttr13, GameUtil.parseInt(spriteRows[i][25]) );
                    spriteAttr14 = GameUtil.appendInt( spriteAttr14, GameUtil.parseInt(spriteRows[i][26]) );
                    spriteAttr15 = GameUtil.appendInt( spriteAttr15, GameUtil.parseInt(spriteRows[i][27]) );
                }
            }
        }
    }


    /**
     * Missing keys give "" or 0. Members are replaced only when "mem" is present. leaderName comes
     * from the last member with tier 2. Applyers are read only for a player whose factionRank is
     * above 0.
     */
    public void parse( AttributeNames player, JSONObject obj ) {
        if ( obj != null ) {
            this.name = obj.optString( "name" );
            this.level = obj.optInt( "lv" );
            this.exp = obj.optInt( "exp" );
            this.enterText = obj.optString( "in" );
            this.exitText = obj.optString( "out" );
            this.signupState = obj.optInt("signup");
            this.myRole = obj.optInt("post");
            if (player != null) {
                // The post is copied to the player before the applyer check below, so that check
                // uses this parse's value.
                player.factionRank = this.myRole;
            }
            this.ore = obj.optInt("ore");
            JSONArray joined = obj.optJSONArray("joined");
            // After parse joinedIds is never null: an absent list gives an empty array.
            this.joinedIds = new int[joined == null ? 0 : joined.length()];
            for (int j = 0; j < this.joinedIds.length; j++) {
                this.joinedIds[j] = joined.optInt(j);
            }
            JSONArray rows = obj.optJSONArray( "mem" );
            if ( rows != null ) {
                members = new RankEntry[ rows.length() ];
                for ( int r = 0; r < members.length; r++ ) {
                    members[r] = new RankEntry( this, rows.optJSONArray( r ) );
                    if(members[r].tier==2) leaderName = members[r].playerName;
                }
            }
            if ( player != null && player.factionRank > 0 ) {
                rows = obj.optJSONArray( "applyer" );
                if ( rows != null ) {
                    applyers = new RankRecord[ rows.length() ];
                    for ( int r = 0; r < applyers.length; r++ )
                        applyers[r] = new RankRecord( this, rows.optJSONArray( r ) );
                }
            }
            // Buildings ("bu": [type, level] rows) and skills ("sk": [id, level] rows), when sent.
            JSONArray buildingRows = obj.optJSONArray( "bu" );
            if ( buildingRows != null ) {
                sprites = new FactionBuilding[ buildingRows.length() ];
                for ( int b = 0; b < sprites.length; b++ ) {
                    JSONArray row = buildingRows.optJSONArray( b );
                    // optInt gives 0 for a missing value, so a short row builds with 0 fields.
                    sprites[b] = row == null ? null : new FactionBuilding( row.optInt( 0 ), row.optInt( 1 ) );
                }
            }
            JSONArray skillRows = obj.optJSONArray( "sk" );
            if ( skillRows != null ) {
                slots = new FactionSkill[ skillRows.length() ];
                for ( int k = 0; k < slots.length; k++ ) {
                    JSONArray row = skillRows.optJSONArray( k );
                    slots[k] = row == null ? null : new FactionSkill( row.optInt( 0 ), row.optInt( 1 ) );
                }
            }
            // Rebuilt on every parse from the static activity tables.
            buildLevelInfos();
            JSONArray teamArray = obj.optJSONArray( "tbteam" );
            // teamBattles is replaced only by a non-empty list; an absent or empty list keeps the
            // earlier entries.
            if(teamArray!=null&&teamArray.length()>0){
                teamBattles = new TeamBattleEntry[teamArray.length()];
                for ( int i=0; i<teamBattles.length; i++ ){
                    // each team row holds leader id, member id and battle id
                    JSONArray row = teamArray.optJSONArray(i);
                    // Every team gets the fixed title and level 1 before its row is read.
                    teamBattles[i] = new TeamBattleEntry(this);
                    teamBattles[i].title = "降妖除魔";
                    teamBattles[i].level = 1;
                    for(int m=0;row!=null&&m<row.length();m++){
                        if(m==0){
                            teamBattles[i].leaderId = row.optInt(m);
                            // Wins, name and level are copied only when the leader is found in
                            // members.
                            if(members!=null&&indexOfMember(members,teamBattles[i].leaderId)!=-1){
                                teamBattles[i].leaderWins = members[indexOfMember(members,teamBattles[i].leaderId)].winCount;
                                teamBattles[i].leaderName = members[indexOfMember(members,teamBattles[i].leaderId)].playerName;
                                teamBattles[i].leaderLevel = members[indexOfMember(members,teamBattles[i].leaderId)].level;
                            }
                        }else if(m==1){
                            // A member id of 0 or less leaves the member slot unset.
                            if(row.optInt(m)>0){
                                teamBattles[i].memberId = row.optInt(m);
                                if(teamBattles[i].memberId!=0&&members!=null&&indexOfMember(members,teamBattles[i].memberId)!=-1){
                                    teamBattles[i].memberWins = members[indexOfMember(members,teamBattles[i].memberId)].winCount;
                                    teamBattles[i].memberName = members[indexOfMember(members,teamBattles[i].memberId)].playerName;
                                    teamBattles[i].memberLevel = members[indexOfMember(members,teamBattles[i].memberId)].level;
                                }
                            }
                        }else if(m==2){
                            teamBattles[i].battleId = row.optInt(m);
                            // Looks the battle id up in the static tables. Name and map are set
                            // only when both tables exist, with "" for a null name, and an unknown
                            // id leaves them unset.
                            for(int n=0;teamBattleIds!=null&&n<teamBattleIds.length;n++){
                                if(teamBattleIds[n]==teamBattles[i].battleId){
                                    if(teamBattleNames!=null&&teamBattleMapIds!=null){
                                        if(teamBattleNames[n]!=null){
                                            teamBattles[i].battleName = teamBattleNames[n];
                                        }else teamBattles[i].battleName = "";
                                        teamBattles[i].mapId = teamBattleMapIds[n];
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            DebugLog.verbose("帮派组队战","teamObject = "+teamArray);
        }
    }

    public void parseBrief( JSONArray obj ) {
        // Reads the short form by position: id, name, leader name, level, member limit, exit text.
        // For example, [7, "A", "B", 3, 12, "bye"] gives id 7 and memberLimit 12, and missing
        // trailing values read as 0 or "".
        if ( obj != null ) {
            int i = 0;
            this.id = obj.optInt( i++ );
            this.name = obj.optString( i++ );
            this.leaderName = obj.optString( i++ );
            this.level = obj.optInt( i++ );
            this.memberLimit = obj.optInt( i++ );
            this.exitText = obj.optString( i++ );
        }
    }

    public FactionBuilding[] getSprites() {
        return sprites;
    }

    public FactionSkill[] getSlots() {
        return slots;
    }

    public int getMaxMembers() {
        // A fixed cap that does not depend on level.
        return 20;
    }

    public int getMemberCount() {
        // memberLimit wins when above 0, so a brief of 12 gives 12 whatever members holds.
        // Otherwise this is the members list length, or 0 without a list.
        return memberLimit > 0 ? memberLimit : (members != null? members.length:0);
    }
}
