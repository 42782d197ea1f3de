package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.RaceOverlay;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The race as the scene shows it: the six lanes of RaceTrack drawn as runners, one row a lane,
 * with each runner's number and name, the arrow over the staked lane, and the item a lane picks
 * up shown on the overlay.
 */
public class Track extends RaceTrack {

    /** The lanes as drawn, the same objects as lanes. */
    public LaneSegment[] runners;
    /** The furthest cell reached by any runner. */
    public int leadPosition;
    private final int width;
    private final int height;
    private final Animation2[][] anims;
    private final String[][] names;
    private RaceOverlay overlay;
    private Paint paint;
    private int[] playerNums;
    private int stakedLane = -1;
    private Animation2 stakeArrow;
    private int shownItems;

    public Track(int[] randoms, byte type, int width, int height, RaceListener listener, Animation2[][] anims,
            String[][] names) {
        super(randoms, type, listener);
        this.width = width;
        this.height = height;
        this.anims = anims;
        this.names = names;
        runners = lanes;
    }

    public void setOverlay(RaceOverlay overlay) {
        this.overlay = overlay;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /** The player number (1-based row of the race names) of each lane. */
    public void setPlayerNums(int[] playerNums) {
        this.playerNums = playerNums;
    }

    /** stake[0] is the 0-based lane the player staked on; the arrow is drawn over it. */
    public void setStake(int[] stake, Animation2 arrow) {
        if (stake != null && stake.length > 0) {
            stakedLane = stake[0];
        }
        stakeArrow = arrow;
    }

    /** The y of a lane's row, the runner's feet. */
    int rowY(int lane) {
        return height * 2 / 5 + height / 10 * lane;
    }

    /** Runs one frame: the lanes advance, the runners follow, and a new item is announced. */
    public void update() {
        advance();
        for (int lane = 0; lane < runners.length; lane++) {
            runners[lane].update();
            if (runners[lane].progress > leadPosition) {
                leadPosition = runners[lane].progress;
            }
        }
        while (shownItems < itemIndex) {
            int lane = itemLanes[shownItems] - 1;
            if (overlay != null && itemNames != null && itemSlots[shownItems] < itemNames.length && lane >= 0) {
                overlay.show(lane + 1 + "\u53f7 " + itemNames[itemSlots[shownItems]], width / 2, height / 5, 45);
            }
            shownItems++;
        }
    }

    public void draw(GL10 gl) {
        for (int lane = 0; lane < runners.length; lane++) {
            int x = runners[lane].getX();
            int y = rowY(lane);
            if (anims != null && lane < anims.length && anims[lane] != null && anims[lane][0] != null) {
                anims[lane][0].setPosition(x, y);
                anims[lane][0].draw(gl);
                anims[lane][0].nextFrame(true);
            }
            if (paint != null && playerNums != null && names != null && lane < playerNums.length
                    && playerNums[lane] > 0 && playerNums[lane] <= names.length) {
                Graphics.get(gl).drawString(gl, lane + 1 + "\u53f7 " + names[playerNums[lane] - 1][1], x, y + 4, -1,
                        -16777216, 1, 17, paint);
            }
            if (lane == stakedLane && stakeArrow != null) {
                stakeArrow.setPosition(x, y - height / 10);
                stakeArrow.draw(gl);
                stakeArrow.nextFrame(true);
            }
        }
        if (overlay != null) {
            overlay.draw(gl);
        }
    }
}
