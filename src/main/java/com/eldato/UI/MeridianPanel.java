/*
 * Shows the main role's meridians and a 3 x 3 grid of point buttons, and sends activate, raise and
 * skill-switch requests through NetRequest with a MeridianResponseHandler bound to this page. show
 * calls build every time, so the role, meridians, images and buttons are read afresh whenever the
 * page opens. A send sets requestPending, which makes touchContent ignore everything but the close
 * button. drawFrame applies a pending actionState of 1 or 2 by raising the selected slot locally,
 * then resets it. Closing through MenuPage calls forget, which drops the single instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The meridian page (经脉, menu 7): the main role's meridians, each with nine points (slots) to
 * activate (act 1301) and raise (act 1302), and the special skill each meridian teaches, which can
 * be made the active one (act 1303). MeridianResponseHandler applies the replies.
 */
public class MeridianPanel extends MenuPage {
    /**
     * Group number handed to ImageLoader for each picture this page loads; getImageOptions returns
     * the same value.
     */
    private static final int IMAGE_GROUP = 7;
    public static MeridianPanel instance;

    final Context context;
    AttributeNames player;
    Meridian[] meridians;
    /**
     * Index into meridians of the selected meridian. drawFrame and activateMeridian use it
     * unchecked, so it must stay below meridians.length whenever that array is non-empty.
     */
    int currentIndex;
    /**
     * Selected point, 0 to 8 as the slot buttons set it. Requests send it plus one.
     */
    int slotIndex;
    /**
     * 0 means nothing to apply. drawFrame consumes 1 and 2 by raising the selected slot, then sets
     * it back to 0.
     */
    int actionState;
    int pendingMeridianId = -1;
    /**
     * True from a successful send until cleared. While true, touchContent returns at once.
     */
    boolean requestPending;
    boolean awaitingSwitch;
    boolean showSwitchEffect;
    boolean refreshSkillPanel;
    Paint textPaint;
    Graphics graphics;
    Image background;
    Image buttonImage;
    Image buttonPressImage;
    Widget effectLeft;
    Widget effectRight;
    private MeridianItem[] items;
    private Button2 activateButton;
    private Button2 upgradeButton;
    private Button2[] slotButtons;

    private MeridianPanel(Context context) {
        super(context);
        this.context = context;
    }

    public static MeridianPanel show(Context context) {
        if (instance == null) {
            instance = new MeridianPanel(context);
        }
        instance.build();
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    /** Image group of the page's pictures. */
    static int getImageOptions() {
        return IMAGE_GROUP;
    }

    private void build() {
        this.player = GameData.getInstance().teamRoles[GameData.selfIndex];
        // A role without meridians gets an empty array, so later length checks need no null test.
        // drawFrame and touchContent then skip their meridian parts.
        this.meridians = this.player.meridians == null ? new Meridian[0] : this.player.meridians;
        this.textPaint = GameUtil.createPaint();
        this.textPaint.setTextSize(15.0F);
        this.background = ImageLoader.loadImage("/ui/meridian_item.png", IMAGE_GROUP);
        this.buttonImage = ImageLoader.loadImage("/btn/menu_btn02.png", IMAGE_GROUP);
        this.buttonPressImage = ImageLoader.loadImage("/btn/menu_btn02press.png", IMAGE_GROUP);
        this.effectLeft = new Widget(this.context);
        this.effectRight = new Widget(this.context);
        this.activateButton = button(this.context, "激活", 480, 420, new MeridianActivateClick(this));
        this.upgradeButton = button(this.context, "升级", 580, 420, new MeridianUpgradeClick(this));
        this.slotButtons = new Button2[9];
        for (int i = 0; i < this.slotButtons.length; i++) {
            final int slot = i;
            // Slots sit in a 3 x 3 grid with 90 pixels between them. Index 4 goes to x 130, y 210
            // and is labelled 5.
            this.slotButtons[i] = button(this.context, "" + (i + 1), 40 + i % 3 * 90, 120 + i / 3 * 90, new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    // Only the selection changes here; nothing is sent until activate or upgrade
                    // is pressed.
                    slotIndex = slot;
                    return true;
                }
            });
        }
        refreshPanels();
    }

    /** Rebuilds the skill entries after a point changed. */
    void refreshPanels() {
        this.items = new MeridianItem[this.meridians.length];
        for (int i = 0; i < this.meridians.length; i++) {
            this.items[i] = new MeridianItem(this, this.context, this.meridians[i].getRank(), this.meridians[i].getName(),
                    this.meridians[i].getId());
            // Entries stack down by the background image's height plus 6, so background must be
            // loaded before this runs, as build does.
            this.items[i].setPosition(340, 90 + i * (this.background.getHeight() + 6));
        }
    }

    /** Activates the selected point of the selected meridian (act 1301). */
    void activateMeridian() {
        // Needs a non-empty meridians array; touchContent only passes button touches when there is
        // one. The slot goes out counted from 1, so slotIndex 0 is sent as 1.
        send(1301, new int[]{this.meridians[this.currentIndex].getId(), this.slotIndex + 1}, "激活穴位");
    }

    /** Raises point slot (counted from 1) of meridian id (act 1302). */
    void requestUpgrade(int meridianId, int slot) {
        send(1302, new int[]{meridianId, slot}, "升级穴位");
    }

    /** Makes the skill of meridian id the active special skill (act 1303). */
    static void requestSwitchSkill(MeridianPanel panel, int meridianId) {
        panel.send(1303, new int[]{meridianId}, "切换绝招");
    }

    private void send(int act, int[] args, String tag) {
        try {
            // MenuPage.request builds the body from the act, the session key and each number.
            // requestPending is set only after that succeeds, so an IOException leaves touches
            // open.
            byte[] body = request(act, args);
            this.requestPending = true;
            NetRequest.send(act, body, new MeridianResponseHandler(this), tag, true);
        } catch (IOException e) {
            this.requestPending = false;
            e.printStackTrace();
        }
    }

    @Override
    void forget() {
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        this.graphics = Graphics.getInstance(gl);
        if (this.actionState == 1) {
            // A point was activated (act 1301): it takes level 1 here, and only then may the next
            // request go, since the reply leaves requestPending set.
            this.meridians[this.currentIndex].upgradeSlot(this.slotIndex);
            this.actionState = 0;
            this.requestPending = false;
        } else if (this.actionState == 2) {
            // A point was raised (act 1302).
            this.meridians[this.currentIndex].upgradeSlot(this.slotIndex);
            // Unlike state 1, this branch does not clear requestPending. In the code shown,
            // touches stay blocked until something else clears it.
            this.actionState = 0;
        }
        for (int i = 0; i < this.slotButtons.length; i++) {
            // Each frame marks only the button at slotIndex as selected, so the highlight follows
            // clicks with no further state.
            this.slotButtons[i].setSelected(i == this.slotIndex);
            this.slotButtons[i].draw(gl);
        }
        // Guarded because currentIndex 0 is still out of range when the role has no meridians.
        if (this.meridians.length > 0) {
            Meridian meridian = this.meridians[this.currentIndex];
            this.graphics.drawString(gl, meridian.getName() + "  " + (this.slotIndex + 1) + "穴 Lv." + meridian.getSlotLevel(this.slotIndex),
                    120, 400, 20, this.textPaint);
        }
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            this.items[i].draw(gl);
        }
        this.activateButton.draw(gl);
        this.upgradeButton.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    void touchContent(MotionEvent event) {
        if (this.requestPending) {
            return;
        }
        // Activate and upgrade both index meridians[currentIndex], so they only take touches when
        // there is a meridian. They get first claim, then the slots, then the skill entries.
        if (this.meridians.length > 0 && (this.activateButton.onTouchEvent(event) || this.upgradeButton.onTouchEvent(event))) {
            return;
        }
        for (int i = 0; i < this.slotButtons.length; i++) {
            if (this.slotButtons[i].onTouchEvent(event)) {
                return;
            }
        }
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            // The first entry that takes the touch ends the search.
            if (this.items[i].onTouch(event)) {
                return;
            }
        }
    }
}
