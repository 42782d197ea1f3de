/*
 * Loads race settings and the attribute and item tables once into static fields, and each instance
 * runs one six-lane race. The constructor derives the state midpoint, creates the lanes while
 * giving each a cumulative weight range from its attrFour, then places maxItem items along the
 * track, each with an item slot and a weighted-random owning lane. nextRandom either replays
 * presetRandoms in call order or draws fresh values, so lane creation and item placement must keep
 * their order for replays to match. advance() ticks every lane and, once all have finished,
 * notifies the listener and writes the log.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import java.text.DecimalFormat;

public abstract class RaceTrack {

    public static int trackLength;
    public static int maxForce;
    public static int oneForceFrame;
    public static int forceAddSpeed;
    public static int forceRandRange;
    public static int maxItem;
    public static int itemPosiPerc;
    public static int oneItemFrame;
    public static int itemRandRange;
    public static byte[] attrIds;
    public static String[] attrNames;
    public static short[] attrRates;
    public static byte[] attrRangeB;
    public static byte[] segmentBounds;
    public static byte[] attrRangeD;
    public static byte[] itemIds;
    public static String[] itemNames;
    public static byte[] itemA;
    public static byte[] itemSpeeds;
    public static String[] itemTexts;
    /**
     * This is fixed once at class load, so every log from one run lands in the same timestamped
     * folder.
     */
    public static String logDirectory = "/rac_log/" + Battle.formatTimestamp(System.currentTimeMillis()) + "/";
    public DecimalFormat formatter = new DecimalFormat("###0.00");
    public StringBuffer log = new StringBuffer();
    public LaneSegment[] lanes;
    public ActionCallback listener;
    public int[] positions;
    public int[] itemSlots;
    public int[] itemLanes;
    public int finishedRacers;
    public boolean finished;
    public int midpoint;
    public int randomIndex;
    public byte trackType;
    public int itemIndex;
    public int speedBonus;
    public int[] presetRandoms;

    public RaceTrack(int[] randoms, byte type, ActionCallback callback) {
        presetRandoms = randoms;
        trackType = type;
        // The midpoint sits a quarter of the way up the track type's segment bounds; for example,
        // bounds 20 and 80 give 20 + 60 / 4 = 35.
        midpoint = segmentBounds[trackType * 6] + (segmentBounds[trackType * 6 + 5] - segmentBounds[trackType * 6]) / 4;
        lanes = new LaneSegment[6];
        int offset = 0;
        // each lane gets a cumulative weight range used to pick which lane an item lands on
        for (int idx = 0; idx < lanes.length; idx++) {
            lanes[idx] = new LaneSegment((Track) this, idx + 1);
            lanes[idx].startOffset = offset;
            offset += lanes[idx].attrFour;
            lanes[idx].endOffset = offset;
        }
        listener = callback;
        positions = new int[maxItem];
        itemSlots = new int[maxItem];
        itemLanes = new int[maxItem];
        for (int idx = 0; idx < maxItem; idx++) {
            // Items are evenly spaced with jitter: trackLength 1000 and maxItem 4 give 200, 400,
            // 600 and 800, each shifted by up to itemRandRange (20 here).
            positions[idx] = trackLength / (maxItem + 1) * (idx + 1) + nextRandom(-itemRandRange, itemRandRange, "竞速道具1");
            int side;
            // A roll within itemPosiPerc picks item slots 0 to 2; otherwise slots 3 to 5 are used.
            if (nextRandom(1, 100, "竞速道具2") <= itemPosiPerc) {
                side = 0;
            } else {
                side = 1;
            }
            itemSlots[idx] = nextRandom(side * 3 + 0, side * 3 + 2, "竞速道具3");
            // A lane owns the draws in (startOffset, endOffset], so its chance matches its share
            // of attrFour; with weights 10 and 20, draw 10 picks lane 1 and draw 11 picks lane 2.
            int itemPos = nextRandom(1, offset, "竞速道具4");
            for (int laneIdx = 0; laneIdx < lanes.length; laneIdx++) {
                if (itemPos > lanes[laneIdx].startOffset && itemPos <= lanes[laneIdx].endOffset) {
                    itemLanes[idx] = lanes[laneIdx].laneId;
                    break;
                }
            }
            DebugLog.println("道具 " + idx + " 出现位置:" + positions[idx] + " 道具下标：" + itemSlots[idx] + " 使用到：" + itemLanes[idx], log);
        }
    }

    public static void writeLog(int battleId, String content) {
        FileUtil.writeText(logDirectory + battleId + ".txt", content);
    }

    public static void loadConfig() {
        // This runs only while attrIds is still null, so later calls reuse the loaded tables.
        if (attrIds == null) {
            String text = GameUtil.readText("/data/rac.txt");
            String confBlock = GameUtil.extractSection(text, "conf:", "confEnd");
            if (confBlock != null) {
                trackLength = GameUtil.getIntValue(confBlock, "length");
                maxForce = GameUtil.getIntValue(confBlock, "maxforce");
                oneForceFrame = GameUtil.getIntValue(confBlock, "oneforceframe");
                forceAddSpeed = GameUtil.getIntValue(confBlock, "forceaddspeed");
                // The jitter is a tenth of the spacing between burst points: length 1000 with
                // maxforce 4 gives 1000 / 50 = 20.
                forceRandRange = trackLength / ((maxForce + 1) * 10);
                maxItem = GameUtil.getIntValue(confBlock, "maxitem");
                itemPosiPerc = GameUtil.getIntValue(confBlock, "itemposiperc");
                oneItemFrame = GameUtil.getIntValue(confBlock, "oneitemframe");
                itemRandRange = trackLength / ((maxItem + 1) * 10);
            } else {
                DebugLog.log("读取竞速配置失败，数据为空。");
            }
            String[][] attrRows = GameUtil.parseTable(text, "attr:", "attrEnd", null, "\t");
            if (attrRows != null) {
                for (int idx = 0; idx < attrRows.length; idx++) {
                    attrIds = GameUtil.appendByte(attrIds, GameUtil.parseByte(attrRows[idx][0]));
                    attrNames = GameUtil.appendString(attrNames, attrRows[idx][1]);
                    attrRates = GameUtil.appendShort(attrRates, GameUtil.parseShort(attrRows[idx][2]));
                    attrRangeB = GameUtil.appendByte(attrRangeB, GameUtil.parseByte(attrRows[idx][3]));
                    segmentBounds = GameUtil.appendByte(segmentBounds, GameUtil.parseByte(attrRows[idx][4]));
                    attrRangeD = GameUtil.appendByte(attrRangeD, GameUtil.parseByte(attrRows[idx][5]));
                }
            } else {
                DebugLog.log("读取竞速属性数据失败，数据为空。");
            }
            String[][] itemRows = GameUtil.parseTable(text, "item:", "itemEnd", null, "\t");
            if (itemRows != null) {
                for (int idx = 0; idx < itemRows.length; idx++) {
                    itemIds = GameUtil.appendByte(itemIds, GameUtil.parseByte(itemRows[idx][0]));
                    itemNames = GameUtil.appendString(itemNames, itemRows[idx][1]);
                    itemA = GameUtil.appendByte(itemA, GameUtil.parseByte(itemRows[idx][2]));
                    itemSpeeds = GameUtil.appendByte(itemSpeeds, GameUtil.parseByte(itemRows[idx][3]));
                    itemTexts = GameUtil.appendString(itemTexts, itemRows[idx][4]);
                }
            } else {
                DebugLog.log("读取竞速道具数据失败，数据为空。");
            }
        }
    }

    /**
     * With presets, the bounds are ignored and values are taken in call order, so the array must
     * hold at least as many values as calls made.
     */
    public int nextRandom(int min, int max, String key) {
        int value;
        if (presetRandoms != null) {
            value = presetRandoms[randomIndex];
            randomIndex++;
        } else {
            value = CommonUtil.randomInt(min, max);
        }
        return value;
    }

    /**
     * Keeps the furthest whole-number position that any lane has reported.
     */
    public void recordPosition(int position) {
        if (position > speedBonus) {
            speedBonus = position;
        }
    }

    public void advance() {
        int idx = 0;
        if (!finished) {
            // Lanes tick in array order, which fixes the finish order among lanes that cross the
            // line in the same tick.
            for (int laneIdx = 0; laneIdx < lanes.length; laneIdx++) {
                lanes[laneIdx].advance();
            }
            // The callback fires once; then the presets are dumped to the log, and the log is
            // written to file 2.txt under logDirectory.
            if (finishedRacers >= lanes.length) {
                listener.onCallback(0, null);
                finished = true;
                for (; presetRandoms != null && idx < presetRandoms.length; idx++) {
                    DebugLog.print(presetRandoms[idx] + ",", log);
                }
                DebugLog.println("", log);
                writeLog(2, log.toString());
            }
        }
    }
}
