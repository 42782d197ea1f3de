/*
 * Simulates one racer on the track it is given. The constructor rolls four grades, maps each grade
 * to rows of the RaceTrack tables and draws four base attributes, then a signed state modifier for
 * speed and burst. Every draw goes through the track's nextRandom, so the order of the draws must
 * stay fixed for preset sequences to replay. advance() runs one tick: it builds this tick's speed
 * from base, state, burst boost and item effects, moves the racer, and records its finish order on
 * reaching trackLength. Lanes share the track's itemIndex and finishedRacers counters.
 */
package com.eldato.XianMo_OL;

public abstract class Lane {
    public static String[] gradeNames = {"-", "D", "C", "B", "A", "S"};
    public int tickCount;
    public int laneId;
    public boolean finished;
    public int finishOrder;
    public Track track;
    public int burstCount;
    public double position;
    public int cell;
    public int boostFrames;
    public double itemSpeed;
    public int startOffset;
    public int endOffset;
    public int burstChance;
    public int stateValue;
    public int distanceToBurst;
    public int stateBurst;
    public double baseSpeed;
    public double speed;
    public int itemFrames;
    public String gradeC;
    public String gradeB;
    public String gradeA;
    public String gradeD;
    public double stateSpeed;
    public int attrFour;

    public Lane(Track trackRef, int laneSlot) {
        track = trackRef;
        laneId = laneSlot;
        int gradeIndexA = trackRef.nextRandom(1, 5, "属性下标1");
        int gradeIndexB = trackRef.nextRandom(1, 5, "属性下标2");
        int gradeIndexC = trackRef.nextRandom(1, 5, "属性下标3");
        int gradeIndexD = trackRef.nextRandom(1, 5, "属性下标4");
        gradeA = gradeNames[gradeIndexA];
        gradeB = gradeNames[gradeIndexB];
        gradeC = gradeNames[gradeIndexC];
        gradeD = gradeNames[gradeIndexD];
        // Each track type owns six consecutive table entries, and a grade draws between entries
        // row - 1 and row; for example, trackType 1 with index 3 gives row 9, bounded by entries 8
        // and 9.
        int rowA = gradeIndexA + trackRef.trackType * 6;
        int rowB = gradeIndexB + trackRef.trackType * 6;
        int rowC = gradeIndexC + trackRef.trackType * 6;
        int rowD = gradeIndexD + trackRef.trackType * 6;
        baseSpeed = trackRef.nextRandom(RaceTrack.attrRates[rowA - 1], RaceTrack.attrRates[rowA], "属性1") / 100.0F;
        burstChance = trackRef.nextRandom(RaceTrack.attrRangeB[rowB - 1], RaceTrack.attrRangeB[rowB], "属性2");
        stateValue = trackRef.nextRandom(RaceTrack.segmentBounds[rowC - 1], RaceTrack.segmentBounds[rowC], "属性3");
        attrFour = trackRef.nextRandom(RaceTrack.attrRangeD[rowD - 1], RaceTrack.attrRangeD[rowD], "属性4");
        DebugLog.println(laneSlot + "号位 四项基础属性：" + trackRef.formatter.format(baseSpeed) + "," + burstChance + "," + stateValue + "," + attrFour, trackRef.log);
        // The bound shrinks as stateValue grows: stateValue 40 allows 0 to 17, so up to 0.17
        // speed, and a value below midpoint turns that into a penalty.
        stateSpeed = trackRef.nextRandom(0, (100 - stateValue) / 5 + 5, "状态速度") / 100.0F;
        if (stateValue < trackRef.midpoint) {
            stateSpeed = -stateSpeed;
        }
        stateBurst = trackRef.nextRandom(0, (100 - stateValue) / 5 + 5, "状态爆发");
        if (stateValue < trackRef.midpoint) {
            stateBurst = -stateBurst;
        }
        DebugLog.println(laneSlot + "号位 " + "状态值：" + stateValue + " 对比值：" + trackRef.midpoint + " 状态：" + (stateValue > trackRef.midpoint ? true : false) + " 影响速度：" + trackRef.formatter.format(stateSpeed) + " 影响爆发：" + stateBurst, trackRef.log);
    }

    public void advance() {
        if (!finished) {
            tickCount++;
            speed = baseSpeed + stateSpeed;
            // distanceToBurst starts at 0, so the first qualifying tick only schedules the first
            // burst point without rolling; after that, each crossing rolls once until maxForce
            // rolls have been made.
            if (burstCount < RaceTrack.maxForce && distanceToBurst < position) {
                if (distanceToBurst > 0) {
                    int roll = track.nextRandom(1, 100, "计算爆发1");
                    // Only a successful roll adds boost frames, but every crossing counts toward
                    // burstCount.
                    if (roll <= burstChance + stateBurst) {
                        boostFrames += RaceTrack.oneForceFrame;
                    }
                    burstCount++;
                    DebugLog.println(laneId + "号位 " + distanceToBurst + "距离处 爆发 结果：" + roll + "/" + (burstChance + stateBurst) + " " + (roll < burstChance) + " 加速：" + track.formatter.format(RaceTrack.forceAddSpeed / 10.0F), track.log);
                }
                // Burst points are spread evenly with jitter: trackLength 1000 and maxForce 4 give
                // 200, 400, 600 and 800, each moved by up to forceRandRange.
                distanceToBurst = RaceTrack.trackLength / (RaceTrack.maxForce + 1) * (burstCount + 1) + track.nextRandom(-RaceTrack.forceRandRange, RaceTrack.forceRandRange, "计算爆发2");
            }
            if (boostFrames > 0) {
                speed += RaceTrack.forceAddSpeed / 10.0F;
                boostFrames--;
            }
            // Items are consumed strictly in order, so the current item waits until its assigned
            // lane passes it and blocks later items until then; taking an item replaces any item
            // effect still running.
            if (track.itemIndex < track.positions.length && track.positions[track.itemIndex] < position && laneId == track.itemLanes[track.itemIndex]) {
                itemSpeed = RaceTrack.itemSpeeds[track.itemSlots[track.itemIndex]] / 10.0F;
                itemFrames = RaceTrack.oneItemFrame;
                DebugLog.println(laneId + "号位 " + track.positions[track.itemIndex] + "距离处 道具 结果： 速度影响：" + track.formatter.format(itemSpeed), track.log);
                track.itemIndex++;
            }
            if (itemFrames > 0) {
                speed += itemSpeed;
                itemFrames--;
            }
            position += speed;
            // The shared counter hands out finish order in the order the lanes are ticked, and
            // boosts are cleared so speed returns to base plus state.
            if (position >= RaceTrack.trackLength) {
                position = RaceTrack.trackLength;
                track.finishedRacers++;
                finishOrder = track.finishedRacers;
                boostFrames = 0;
                itemFrames = 0;
                speed = baseSpeed + stateSpeed;
                finished = true;
                DebugLog.println("到达终点 编号：" + laneId + " 名次：" + finishOrder, track.log);
            }
            // The whole-number position goes to the track, which keeps only the largest one
            // reported.
            cell = (int) position;
            track.recordPosition(cell);
        }
    }
}
