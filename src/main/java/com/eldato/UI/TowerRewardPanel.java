/*
 * Panel that lists per-floor rewards from NpcTaskMenu.rewardTable under a title, with a close
 * button. Images and the button are created on the first draw after construction or reset, which
 * moves state from STATE_INIT to STATE_READY; the background is centred on screen and every row is
 * laid out relative to it. Clicking the button hides and disables the panel, and touches are
 * always consumed.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class TowerRewardPanel extends Widget implements ClickListener {
    final InventoryScreen inventoryScreen;
    private byte STATE_INIT = (byte) 0;
    private byte STATE_READY = (byte) 1;
    private Image background;
    private Image closeIcon;
    private Image closePressIcon;
    private Button2 menu;
    /**
     * Top-left corner of the centred background; stays 0 if the background fails to load, in which
     * case draw shows nothing.
     */
    private int originX;
    private int originY;
    private byte state;

    TowerRewardPanel(InventoryScreen inventoryScreen, Context context) {
        super(context);
        this.inventoryScreen = inventoryScreen;
        // Starting in STATE_INIT defers image loading and button creation to the first draw.
        reset();
    }

    private void initialize() {
        loadImages();
        createMenu();
        this.state = this.STATE_READY;
    }

    private void loadImages() {
        this.background = ImageLoader.load("/ui/bpzbg05.png", -NpcTaskMenu.getButtonSize());
        this.closeIcon = ImageLoader.load("/btn/menu_close.png", NpcTaskMenu.getButtonSize());
        this.closePressIcon = ImageLoader.load("/btn/menu_closepress.png", NpcTaskMenu.getButtonSize());
        if (this.background != null) {
            // Centring example: a 480-wide screen and a 300-wide background give originX = (480 -
            // 300) / 2 = 90.
            this.originX = (Graphics.getWidth() - this.background.getWidth()) / 2;
            this.originY = (Graphics.getHeight() - this.background.getHeight()) / 2;
        }
    }

    private void createMenu() {
        this.menu = new Button2(getContext());
        this.menu.setPressImage(this.closePressIcon);
        this.menu.setNormalImage(this.closeIcon);
        this.menu.setListener(this);
    }

    /**
     * Forces images and the button to be recreated on the next draw.
     */
    public void reset() {
        this.state = this.STATE_INIT;
    }

    @Override
    public void draw(GL10 gl) {
        if (this.state == this.STATE_INIT) {
            // Initialization runs at most once per reset, since initialize sets state to
            // STATE_READY.
            initialize();
        }
        // State is already READY even when the background failed to load, so a missing background
        // leaves the panel blank without retrying.
        if (this.state == this.STATE_READY && this.background != null) {
            this.background.draw(gl, this.originX, this.originY, 20);
            int startX = this.originX + (this.background.getWidth() / 2);
            int startY = this.originY + 16;
            Graphics.getRenderer(gl).drawText(gl, "众生塔奖励", startX, startY, -256, this.inventoryScreen.resources.textSize, 3, this.inventoryScreen.resources.paint);
            // The close button sits at the background's top-right corner, its right edge flush
            // with the background's.
            this.menu.setPosition((this.originX + this.background.getWidth()) - this.closeIcon.getWidth(), this.originY);
            this.menu.draw(gl);
            int i = 0;
            // Column offsets come from the widest expected labels: offsetX1 fits a two-digit floor
            // label, offsetX2 an icon plus a nine-digit amount, each with 15 of padding.
            int offsetX1 = CommonUtil.measureText(this.inventoryScreen.resources.paint, "第10层") + 15;
            int offsetX2 = this.inventoryScreen.resources.iconOne.getWidth() + CommonUtil.measureText(this.inventoryScreen.resources.paint, "100000000") + 15;
            while (NpcTaskMenu.rewardTable != null && i < NpcTaskMenu.rewardTable.length) {
                String layerString = "第" + (i + 1) + "层      ";
                int color = -1;
                // currentLevel is 1-based and rows are 0-based, so row currentLevel - 1 is
                // highlighted; the last floor gets another colour, and the current floor wins when
                // both apply.
                if (i == this.inventoryScreen.resources.currentLevel - 1) {
                    color = -2684926;
                } else if (i == NpcTaskMenu.rewardTable.length - 1) {
                    color = -1116662;
                }
                // Row i starts at originY + 70 + i * (rowHeight + 15); with rowHeight 20, row 2
                // starts at originY + 140.
                startY = (this.inventoryScreen.resources.rowHeight + 15) * i;
                int startX2 = (this.originX + 50) + 0;
                startY = (this.originY + 70) + startY;
                this.inventoryScreen.resources.paint.setColor(color);
                Graphics.getRenderer(gl).drawText(gl, layerString, startX2, startY, 20, this.inventoryScreen.resources.paint);
                // After the last floor's label the paint goes back to the colour used for ordinary
                // rows.
                if (i == NpcTaskMenu.rewardTable.length - 1) {
                    this.inventoryScreen.resources.paint.setColor(-1);
                }
                int[][] rewardsArray = NpcTaskMenu.rewardTable[i];
                // Each entry is [kind, amount], and only kinds 1 and 2 are drawn. The first two
                // entries get their own columns; a third or later entry is drawn at the row's left
                // edge.
                for (int j = 0; rewardsArray != null && j < rewardsArray.length; j++) {
                    int[] rewards = rewardsArray[j];
                    if (rewards != null && rewards.length > 1) {
                        int reward = rewards[0];
                        int number = rewards[1];
                        int x = startX2;
                        if (j == 0) {
                            x = startX2 + offsetX1;
                        } else if (j == 1) {
                            x = startX2 + (offsetX1 + offsetX2);
                        }
                        if (reward == 1) {
                            // The icon is placed at the row's vertical middle, and the amount
                            // starts 5 to the right of the icon.
                            this.inventoryScreen.resources.iconOne.draw(gl, x, this.inventoryScreen.resources.rowHeight / 2 + startY, 6);
                            x += this.inventoryScreen.resources.iconOne.getWidth() + 5;
                            this.inventoryScreen.resources.paint.setColor(-256);
                            // The amount uses its own colour, then the paint is reset so later
                            // labels are unaffected.
                            Graphics.getRenderer(gl).drawText(gl, number + "", x, startY, 20, this.inventoryScreen.resources.paint);
                            this.inventoryScreen.resources.paint.setColor(-1);
                        } else if (reward == 2) {
                            this.inventoryScreen.resources.iconTwo.draw(gl, x, this.inventoryScreen.resources.rowHeight / 2 + startY, 6);
                            x += this.inventoryScreen.resources.iconTwo.getWidth() + 5;
                            this.inventoryScreen.resources.paint.setColor(-256);
                            Graphics.getRenderer(gl).drawText(gl, number + "", x, startY, 20, this.inventoryScreen.resources.paint);
                            this.inventoryScreen.resources.paint.setColor(-1);
                        }
                    }
                }
                i++;
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While input is locked, touches are swallowed without reaching the close button.
        if (this.inventoryScreen.resources.inputLocked) {
            return true;
        }
        if (this.menu != null && this.menu.onTouch(ev)) {
            return true;
        }
        return true;
    }

    @Override
    public boolean onClick(Widget view) {
        // Closing only hides and disables the panel; the method returns false whichever view was
        // clicked.
        if (view == this.menu) {
            setVisible(false);
            setEnabled(false);
        }
        return false;
    }

    @Override
    public void onRecycle() {
    }
}
