package com.eldato.XianMo_OL;

/**
 * One lane of a drawn race: the lane's logic (Lane) plus where its runner is shown. The runner
 * keeps going past the finish line at its last speed, so the scene can wait until every runner
 * has left the screen's finish area.
 */
public class LaneSegment extends Lane {

    /** Frames per second of the game loop, which turns ticks into the finish time shown. */
    static final float TICKS_PER_SECOND = 30.0F;
    /** Whole cells reached on the track, from 0 to RaceTrack.trackLength. */
    public int progress;
    /** Seconds from the start to the finish, set once the lane has finished. */
    public float finishTime;
    /** Distance run past the finish line. */
    private double overrun;

    public LaneSegment(Track track, int laneSlot) {
        super(track, laneSlot);
    }

    /** Follows the lane's logic for this frame. */
    public void update() {
        if (finished) {
            if (finishTime == 0.0F) {
                finishTime = tickCount / TICKS_PER_SECOND;
            }
            overrun += speed;
        }
        progress = cell;
    }

    /** The runner's x on the track, past trackLength once it has finished. */
    public int getX() {
        return (int) (position + overrun);
    }
}
