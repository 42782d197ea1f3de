/*
 * Builds the record of one activity from the static config tables of LotteryScreen, matched by id.
 * The constructor loads the tables if they are absent and copies the matching row. It builds one
 * boss character whose stats grow with the run count in mode 2, turns the time rules into
 * millisecond offsets with each round's start and end, and formats the weekday text. Other classes
 * change the public fields afterwards: ActivityPanel reads hidden and the timers to pick an image,
 * and StartTimerListener and CancelTimerListener set sessionActive, busy and hidden and clear the
 * timers.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.engine.Rankable;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

public class ActivityInfo implements Rankable {
    public String backgroundPath;
    public String iconPath;
    public String detailPath;
    public String nameText;
    public String tipText;
    public String[] timeRules;
    public boolean unlocked;
    public int id;
    public int level;
    public int mode;
    public int stageCount;
    public int type;
    public int[] weights;
    public int[][] rewardTable;
    /**
     * Run count taken from the timesTable row whose first column is id; it stays 0 when no row of
     * at least two columns matches.
     */
    public int times;
    public boolean busy;
    /**
     * True when this activity's mFlags row has 0 in its second column; CancelTimerListener sets it
     * back to false.
     */
    public boolean hidden;
    public String fileKey;
    public Image imageNormal;
    public Image imageHover;
    public Image imageDisabled;
    public CharacterData[] products;
    public String title;
    public String extraText;
    /**
     * While set, ActivityPanel draws the normal image even for a hidden activity;
     * CancelTimerListener removes it from the DialogManager and clears it.
     */
    public Countdown pendingTimer;
    /**
     * Together with hidden, this selects the hover image and tag icon in ActivityPanel;
     * StartTimerListener removes it from the DialogManager and clears it.
     */
    public Countdown hintTimer;
    public String pendingTag;
    public boolean enabled;
    /**
     * Set to true by StartTimerListener and to false by CancelTimerListener.
     */
    public boolean sessionActive;
    /**
     * Image keys of the normal and disabled images; the text "0" means that image is not loaded
     * and its field stays null.
     */
    public String rawKey;
    public String rawKey2;
    public String weekdayText;
    public String[] itemNames;
    public int[] winSteps;
    /**
     * Base maxHp of the boss before mode-2 scaling; offsetA to offsetC hold its base attack,
     * defense and speed, so the scaling is computed from these saved values, not from the
     * character's current ones.
     */
    public long startBase;
    public int offsetA;
    public int offsetB;
    public int offsetC;
    public long startFixed;
    /**
     * Start of the first round in milliseconds, equal to firstDelay once time rules exist.
     */
    public long cycleStart;
    /**
     * Spacing between round starts in ms, a minute count from the rules times 60000; in mode 1 it
     * is the length of the single round.
     */
    public long stepDelay;
    public long firstDelay;
    /**
     * Length of each round in ms; only mode 2 reads it from the rules, so in other modes it stays
     * 0 and the round loop lists nothing.
     */
    public long tailDelay;
    /**
     * End of the window in ms; no listed round may end after it.
     */
    public long secondDelay;
    public long baseTime;
    public long startTime;
    public long endTime;
    /**
     * Parallel arrays: entry i of startTimes and endTimes bound round i; outside mode 1 both stay
     * null when no round fits.
     */
    public long[] endTimes;
    public long[] startTimes;
    public int[] stepCounts;
    public short[] shortRules;
    public int[] rateRules;
    final LotteryScreen owner;
    /** The boss scene of the activity: its name, map, where the role and the boss stand, the boss. */
    public String name;
    public String mapKey;
    public String mapName;
    public int[] rolePos;
    public short[] bossArea;
    public String aniPath;
    public int monsterId;
    public int[][] bossData;
    public int[] enemyPos;
    public String music;
    public int soundId;
    /** 1 for an activity of a single round (mode 1). */
    public int kind;
    /** Where the boss scene was entered from (1 the activities screen). */
    public int entrySource;
    /** Counts down the round under way; finished is set when it ends. */
    public Countdown activityTimer;
    public boolean finished;
    /** Fights made in the boss scene, and whether a fight's reward is due. */
    public int attackCount;
    public boolean rewardFlag;

    public ActivityInfo(LotteryScreen owner0, int activityId) {
        owner = owner0;
        stageCount = 0;
        id = activityId;
        // The tables are static and shared by every activity, so they are loaded on first use
        // only.
        if(LotteryScreen.ids == null) {
            LotteryScreen.loadConfig();
        }

        // index stays -1 when id has no row, and then every field copied from a row keeps its
        // default.
        int index = -1;
        for(int typeIndex = 0; true; ++typeIndex) {
            if(LotteryScreen.ids == null || typeIndex >= LotteryScreen.ids.length) {
                break;
            } else if(id == LotteryScreen.ids[typeIndex]) {
                index = typeIndex;
                break;
            }
        }

        if(index >= 0) {
            title = LotteryScreen.titles[index];
            this.type = LotteryScreen.types[index];
            level = LotteryScreen.levels[index];
            mode = LotteryScreen.modes[index];
            // Cloned so that the weekday shift below does not alter the shared config array.
            weights = LotteryScreen.weightArrays[index] == null ? null : LotteryScreen.weightArrays[index].clone();
            // Shift each configured weekday back by one, wrapping into 1..7
            if(weights != null && weights[0] != 0) {
                for(int typeIndex = 0; true; ++typeIndex) {
                    if(typeIndex >= weights.length) {
                        break;
                    }

                    // Example: a configured 1 becomes 0 and then 7, a configured 3 becomes 2.
                    --weights[typeIndex];
                    if(weights[typeIndex] > 0) {
                        continue;
                    }

                    weights[typeIndex] += 7;
                }
            }

            timeRules = LotteryScreen.timeRuleArrays[index];
            rewardTable = LotteryScreen.rewardTables[index];
            iconPath = LotteryScreen.iconPaths[index];
            detailPath = LotteryScreen.detailPaths[index];
            backgroundPath = LotteryScreen.backgroundPaths[index];
            tipText = LotteryScreen.tipTexts[index];
            nameText = LotteryScreen.nameTexts[index];
            fileKey = LotteryScreen.fileKeys[index];
            products = new CharacterData[1];
            products[0] = new CharacterData(LotteryScreen.charNumber, this.type);
            if(products[0] != null) {
                long baseHp = products[0].maxHp;
                startBase = baseHp;
                startFixed = baseHp;
                offsetA = products[0].attack;
                offsetB = products[0].defense;
                offsetC = products[0].speed;
                products[0].fixedStats = true;
            }

            rawKey = LotteryScreen.imageNormals[index];
            if(!rawKey.equals("0")) {
                imageNormal = ImageLoader.loadImage(rawKey, LotteryScreen.getImageMode());
                imageHover = ImageLoader.loadHoverImage(rawKey, LotteryScreen.getImageMode(), true);
            }

            rawKey2 = LotteryScreen.imageDisabled[index];
            if(!rawKey2.equals("0")) {
                imageDisabled = ImageLoader.loadImage(rawKey2, LotteryScreen.getImageMode());
            }

            // Rows of timesTable are (id, run count); null rows and rows shorter than two are
            // skipped, and the first match wins.
            for(int typeIndex = 0; LotteryScreen.timesTable != null && typeIndex < LotteryScreen.timesTable.length; ++typeIndex) {
                if(LotteryScreen.timesTable[typeIndex] != null && LotteryScreen.timesTable[typeIndex].length > 1 && id == LotteryScreen.timesTable[typeIndex][0]) {
                    times = LotteryScreen.timesTable[typeIndex][1];
                    break;
                }
            }

            // Scale the character's stats by how many times the activity has been run
            if(products[0] != null && mode == 2) {
                // Example with times 4: maxHp = startBase + 3 × timeStep + 1 × extraStep, hp is
                // set to that, and attack, defense and speed each gain 9000. The extraStep part
                // counts only from the fourth run, since (times - 3) must be positive.
                products[0].maxHp = startBase + ((times - 1) * LotteryScreen.timeStep);
                int bonus = (times - 3) * LotteryScreen.extraStep;
                if(bonus > 0) {
                    products[0].maxHp = products[0].maxHp + (long) bonus;
                }

                products[0].hp = products[0].maxHp;
                bonus = (times - 1) * 3000;
                products[0].attack = offsetA + bonus;
                products[0].defense = offsetB + bonus;
                products[0].speed = bonus + offsetC;
            }

            // Rows of mFlags are (id, flag); a flag of 0 hides the activity, any other value shows
            // it.
            for(int typeIndex = 0; LotteryScreen.mFlags != null && typeIndex < LotteryScreen.mFlags.length; ++typeIndex) {
                if(LotteryScreen.mFlags[typeIndex] != null && LotteryScreen.mFlags[typeIndex].length > 1 && id == LotteryScreen.mFlags[typeIndex][0]) {
                    hidden = LotteryScreen.mFlags[typeIndex][1] != 0 ? false : true;
                    break;
                }
            }
        }

        if(timeRules != null) {
            // Rule 0 goes through parseTimeToSeconds and is scaled to ms; mode 2 then reads the
            // window end, the minutes between rounds and the minutes per round, while other modes
            // read only the minutes between rounds.
            firstDelay = CommonUtil.parseTimeToSeconds(timeRules[0]) * 1000L;
            if(mode == 2) {
                if(timeRules.length > 1) {
                    secondDelay = CommonUtil.parseTimeToSeconds(timeRules[1]) * 1000L;
                }

                if(timeRules.length > 2) {
                    stepDelay = GameUtil.parseInt(timeRules[2]) * 60000;
                }

                if(timeRules.length > 3) {
                    tailDelay = GameUtil.parseInt(timeRules[3]) * 60000;
                }

            }
            else {
                if(timeRules.length > 1) {
                    stepDelay = GameUtil.parseInt(timeRules[1]) * 60000;
                }

                secondDelay = cycleStart + tailDelay;
            }

            cycleStart = firstDelay;
        }

        endTimes = null;
        startTimes = null;
        long currentValue = cycleStart;
        long endValue = tailDelay + currentValue;
        // Collect the start and end of every round that fits inside the window
        while(stepDelay > 0 && tailDelay > 0 && currentValue >= firstDelay && endValue <= secondDelay) {
            startTimes = CommonUtil.append2(startTimes, currentValue);
            endTimes = CommonUtil.append2(endTimes, endValue);
            currentValue += stepDelay;
            endValue = tailDelay + currentValue;
        }

        // Mode 1 replaces the list with one round from cycleStart lasting stepDelay, e.g.
        // cycleStart 3,600,000 and stepDelay 1,800,000 give the round 3,600,000 to 5,400,000.
        if(mode == 1) {
            startTimes = new long[]{cycleStart};
            endTimes = new long[]{cycleStart + stepDelay};
        }

        // The arrays among these are the same objects for every activity, unlike weights, which is
        // cloned.
        enabled = LotteryScreen.enabledFlags;
        extraText = LotteryScreen.extraTexts;
        stepCounts = LotteryScreen.stepCounts;
        winSteps = LotteryScreen.winSteps;
        shortRules = LotteryScreen.shortRules;
        rateRules = LotteryScreen.rateRules;
        // Boss-scene fields: the name and monster come from this activity's row, and kind repeats
        // mode.
        name = nameText;
        monsterId = type;
        kind = mode;
        mapKey = LotteryScreen.mapKey;
        mapName = LotteryScreen.mapName;
        rolePos = LotteryScreen.rolePos;
        bossArea = LotteryScreen.bossArea;
        aniPath = LotteryScreen.aniPath;
        bossData = LotteryScreen.bossData;
        enemyPos = LotteryScreen.enemyPos;
        music = LotteryScreen.music;
        soundId = LotteryScreen.soundId;
        weekdayText = "";
        // Weekdays are listed only when the first entry is non-zero; each shifted entry indexes
        // weekNames from 0, so 7 reads weekNames[6]. The first name gets the 每周 prefix and later
        // ones are joined with 、.
        if(weights != null && weights[0] != 0) {
            for(int typeIndex = 0; typeIndex < weights.length; ++typeIndex) {
                if(weekdayText.equals("")) {
                    weekdayText = weekdayText + "每周" + owner0.weekNames[weights[typeIndex] - 1];
                }
                else {
                    weekdayText = weekdayText + "、" + owner0.weekNames[weights[typeIndex] - 1];
                }
            }
        }
    }

    /**
     * The Rankable id is the activity id given to the constructor.
     */
    @Override
    public int getId() {
        return id;
    }
}
