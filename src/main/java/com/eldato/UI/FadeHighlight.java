/*
 * Draws a floating highlight icon for PowerPanel and runs its animation. Once visible is set, each
 * draw call renders the texture and advances the cycle: pulse the scale, hold at 1.0 for a second,
 * then rise while fading out. At the end of the cycle it hides itself and resets its fields for
 * the next showing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class FadeHighlight {
    public boolean visible;
    final PowerPanel owner;
    /**
     * Starts false, so the first showing skips the grow phase and settles at 1.0 right away. After
     * each reset it is true, so later showings grow to maxAlpha before shrinking.
     */
    private boolean fadingIn;
    private Image texture;
    /**
     * Despite its name, this is passed as both scale factors of the draw; alphaValue is the
     * opacity.
     */
    private float alpha;
    private float alphaStep;
    private float maxAlpha;
    private int alphaValue;
    private int minAlpha;
    private int offsetY;
    private int fadeSpeed;
    private boolean finished;
    private long startTime;

    public FadeHighlight(PowerPanel powerPanel) {
        this.owner = powerPanel;
        this.alpha = 0.5f;
        this.alphaStep = 0.1f;
        this.maxAlpha = 1.4f;
        this.alphaValue = 255;
        this.minAlpha = 0;
        this.fadeSpeed = 15;
        this.texture = ImageLoader.load("/ui/menu_icon_tl02.png", PowerPanel.getLimit());
    }

    /**
     * i and i2 give the draw position; offsetY is subtracted from the y value, so the icon lifts
     * as it grows.
     */
    final void draw(GL10 gl10, int i, int i2) {
        // With no texture loaded, nothing is drawn and the cycle never advances.
        if (this.visible && this.texture != null) {
            this.texture.draw(gl10, 0, 0, this.texture.getWidth(), this.texture.getHeight(), 0, i, i2 - this.offsetY, 3, this.alphaValue, this.alpha, this.alpha);
            if (this.fadingIn) {
                this.alpha += this.alphaStep;
                if (this.alpha >= this.maxAlpha) {
                    this.fadingIn = false;
                }
            } else {
                this.alpha -= this.alphaStep;
                // When shrinking reaches 1.0 it is clamped there. The hold timer starts once, and
                // after 1000 ms the rise-and-fade phase begins.
                if (this.alpha <= 1.0d) {
                    this.alpha = 1.0f;
                    if (this.startTime == 0) {
                        this.startTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - this.startTime >= 1000) {
                        this.finished = true;
                    }
                }
            }
            if (this.finished) {
                if (CityScene.frameCounter % 1 == 0) {
                    this.offsetY += 2;
                }
                // Each frame lifts the icon 2 px and lowers opacity by 15. From 255, opacity
                // reaches 0 after 17 frames; offsetY passes 35 at 36, after 18 frames.
                this.alphaValue -= this.fadeSpeed;
                if (this.alphaValue <= this.minAlpha) {
                    this.alphaValue = this.minAlpha;
                }
                // All phase fields go back to their start values, and fadingIn is set true for the
                // next showing.
                if (this.offsetY > 35) {
                    this.offsetY = 35;
                    this.finished = false;
                    this.visible = false;
                    this.fadingIn = true;
                    this.offsetY = 0;
                    this.alphaValue = 255;
                    this.startTime = 0;
                }
            }
        }
    }
}
