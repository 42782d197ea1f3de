/*
 * Draws its own animation for a fixed number of frames and then hands drawing over to the chained
 * nextSprite. draw counts frames only while the sprite is both running and visible. Otherwise it
 * rewinds both animations and shows its own frame 1. updateFrame starts whichever animation is
 * current and restarts the cycle when nextSprite reaches its last frame. nextSprite must be set
 * before either method is called.
 */
package com.eldato.UI;

import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedSprite extends Animation2 implements Rankable {
    public String name;
    public String description;
    public Image normalImage;
    public Image hoverImage;
    public String iconPath;
    public byte type;
    /**
     * Frames drawn since the last reset. Values 0 to 29 select this sprite, and 30 or more select
     * nextSprite.
     */
    private int frameCounter;
    Animation2 nextSprite;
    int angle;
    int length;
    boolean visible;
    boolean running;

    int frameCount;
    int frameIndex;

    @Override
    public void draw(GL10 gl, int x, int y, double angle, double delta) {
        // for the first 30 frames this sprite is drawn, then the next one takes over
        if(running && visible) {
            if(frameCounter < 30) {
                setFrame(1);
                super.draw(gl, x, y, angle, delta);
            } else {
                nextSprite.setFrame(1);
                nextSprite.draw(gl, x, y, angle, delta);
            }
            frameCounter++;
        } else{
            frameCounter = 0;
            nextSprite.setIndex(0);
            setFrame(1);
            setIndex(0);
            super.draw(gl, x, y, angle, delta);
        }
    }

    public void updateFrame() {
        if(running && visible) {
            if(frameCounter < 30) {
                setRunning(true);
            } else {
                nextSprite.setRunning(true);
                if(nextSprite.getFrameIndex() == nextSprite.getFrameCount() - 1){
                    frameCounter = 0;
                    nextSprite.setIndex(0);
                }
            }
        }
    }

    @Override
    public int getOffsetY() {
        // The y component of a vector of length `length` at `angle` degrees. For example, length
        // 10 at 30 degrees gives 10 * 0.5 = 5.
        return (int)(length * Math.sin(Math.PI * angle / 180.0));
    }
}
