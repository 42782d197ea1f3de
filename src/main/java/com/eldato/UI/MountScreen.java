/*
 * Runs the mount screen as one shared instance: getInstance(context) builds it, setTab fills it
 * from the own role's mount and shows it, and close hides it and drops the instance. The star,
 * advance and ride buttons lead to send, which posts one request at a time keyed by the mount's id
 * and marks it pending. While a request is pending, every touch is swallowed. draw and
 * onTouchEvent do nothing until the screen is visible.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Mount;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The mount screen, shown over the herb garden: the role's mount, its stats and the buttons to
 * raise its star (act 1601), advance it a stage (act 1602) and ride or dismount (act 1604).
 * MountResponseHandler applies the replies.
 */
public class MountScreen extends Widget {
    /**
     * The screen's pictures and the mount animation load in this image group, and getImageGroup
     * passes it to other code.
     */
    private static final int IMAGE_GROUP = 24;
    /**
     * Set by getInstance(context) and cleared by close; StatusView.refresh reads it.
     */
    private static MountScreen instance;

    /** The mount's stat lines; refresh shows them again after a change. */
    static class StatusView extends Widget {
        String[] lines;
        final Paint paint;

        StatusView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        /**
         * Rebuilds the lines from the own role's current mount; with no mount the lines are null,
         * and the view then stays visible only if shown is true.
         */
        void refresh(boolean shown) {
            this.lines = mountSnapshot(instance, GameData.getInstance().teamRoles[GameData.selfIndex].mount);
            setVisible(shown || this.lines != null);
        }

        @Override
        public void draw(GL10 gl) {
            // With null lines nothing is drawn; each line sits 22 pixels below the previous one.
            for (int i = 0; this.lines != null && i < this.lines.length; i++) {
                Graphics.getInstance(gl).drawString(gl, this.lines[i], getX(), getY() + i * 22, 20, this.paint);
            }
        }
    }

    final Context context;
    int tab;
    int menuState = 1;
    /**
     * Set only just before a request goes out: the mount's flag for an advance, or one above the
     * current level for a star raise; -1 until then.
     */
    int pendingMountId = -1;
    int pendingStar = -1;
    boolean pendingUpgrade;
    boolean upgradeStarted;
    boolean needRefresh;
    /**
     * True from the moment send posts a request; while it is true, send posts nothing and
     * onTouchEvent swallows every touch.
     */
    boolean requestPending;
    String upgradeData;
    String[] mountInfo;
    Paint paint;
    Image effectPanel;
    Image mountList;
    Image mountLevels;
    Animation2 mountAnim;
    Widget mountView;
    StatusView statusView;
    private Button2 starButton;
    private Button2 advanceButton;
    private Button2 rideButton;
    private Button2 helpButton;
    private Button2 closeButton;

    private MountScreen(Context context) {
        super(context);
        this.context = context;
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.effectPanel = ImageLoader.loadImage("/ui/mount_bg.png", IMAGE_GROUP);
        this.mountList = ImageLoader.loadImage("/btn/menu_btn_close.png", IMAGE_GROUP);
        this.mountLevels = ImageLoader.loadImage("/btn/menu_btn_closepress.png", IMAGE_GROUP);
        this.statusView = new StatusView(context, this.paint);
        this.statusView.setPosition(420, 120);
        this.starButton = button("升星", 420, 380, new UpgradeClickListener(this));
        this.advanceButton = button("进阶", 520, 380, new MountUpgradeHandler(this));
        this.rideButton = button("骑乘", 620, 380, new ReloadButtonHandler(this));
        this.helpButton = button("帮助", 620, 60, new RefreshButtonHandler(this));
        this.closeButton = button("关闭", 700, 60, new CloseButtonHandler(this));
        // mountView is the advance button itself, so that button's visibility decides whether draw
        // and onTouchEvent reach it.
        this.mountView = this.advanceButton;
    }

    private Button2 button(String text, int x, int y, ClickListener listener) {
        return MenuPage.button(this.context, text, x, y, listener);
    }

    public static MountScreen getInstance(Context context) {
        // Builds the screen on first use and again after close; later calls ignore the context
        // passed.
        if (instance == null) {
            instance = new MountScreen(context);
        }
        return instance;
    }

    public static MountScreen getInstance() {
        return instance;
    }

    /** Image group of the screen's pictures and animations. */
    static int getImageGroup() {
        return IMAGE_GROUP;
    }

    /** Opens on a tab (10: the mount's own page). */
    public void setTab(int tab) {
        this.tab = tab;
        // Each opening returns to menu state 1 and takes a fresh snapshot of the mount as it is
        // now.
        this.menuState = 1;
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        this.mountInfo = mountSnapshot(this, role.mount);
        if (role.mount != null) {
            this.mountAnim = role.getAniMount(role.mount.getId(), IMAGE_GROUP);
        }
        // The stat view is kept visible while the role rides; otherwise it shows only when there
        // is a mount.
        this.statusView.refresh(role.mountRiding);
        setVisible(true);
    }

    /** The lines the screen shows for a mount: name, level, star and stage. */
    static String[] mountSnapshot(MountScreen screen, Mount mount) {
        // Null means no mount; StatusView then has nothing to draw.
        if (mount == null) {
            return null;
        }
        return new String[]{mount.getName(), "等级：" + mount.getLevel() + "/" + mount.getMaxLevel(), "星级：" + mount.getLevel(),
                "品阶：" + mount.getStage()};
    }

    /** Raises the mount's star (act 1601). */
    void upgradeMount() {
        if (GameData.getInstance().teamRoles[GameData.selfIndex].mount == null) {
            return;
        }
        // Example: a mount at level 3 records 4 before act 1601 goes out.
        this.pendingStar = GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLevel() + 1;
        send(1601, "坐骑升星");
    }

    /** Advances the mount to its next stage (act 1602), once confirmed. */
    void commitUpgrade() {
        if (GameData.getInstance().teamRoles[GameData.selfIndex].mount == null) {
            return;
        }
        this.pendingMountId = GameData.getInstance().teamRoles[GameData.selfIndex].mount.getFlag();
        send(1602, "坐骑进阶");
    }

    /** Rides or gets off the mount (act 1604). */
    void reloadMount() {
        send(1604, "骑乘坐骑");
    }

    private void send(int act, String tag) {
        // A pending request or a missing mount drops the call without sending anything.
        if (this.requestPending || GameData.getInstance().teamRoles[GameData.selfIndex].mount == null) {
            return;
        }
        try {
            byte[] body = MenuPage.request(act, GameData.getInstance().teamRoles[GameData.selfIndex].mount.getId());
            // The flag is set before sending so a second tap cannot post again; an IOException in
            // the try clears it so the buttons work again.
            this.requestPending = true;
            NetRequest.send(act, body, new MountResponseHandler(this), tag, true);
        } catch (IOException e) {
            this.requestPending = false;
            e.printStackTrace();
        }
    }

    public void close() {
        setVisible(false);
        this.menuState = 0;
        // The next getInstance(context) then builds a new screen with fresh images and buttons.
        instance = null;
    }

    @Override
    public void draw(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        if (this.effectPanel != null) {
            this.effectPanel.drawAt(gl, 80, 40, 20);
        }
        if (this.mountAnim != null) {
            // The animation is placed at (240, 330) on every frame before it is drawn.
            this.mountAnim.setPosition(240, 330);
            this.mountAnim.draw(gl);
        }
        this.statusView.draw(gl);
        this.starButton.draw(gl);
        if (this.mountView.isVisible()) {
            this.advanceButton.draw(gl);
        }
        this.rideButton.draw(gl);
        this.helpButton.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (this.requestPending) {
            return true;
        }
        // Buttons are tried in this order, and the first one that handles the event ends the
        // search.
        Button2[] buttons = {this.closeButton, this.helpButton, this.starButton, this.rideButton};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].onTouchEvent(event)) {
                return true;
            }
        }
        if (this.mountView.isVisible()) {
            this.advanceButton.onTouchEvent(event);
        }
        // A visible screen consumes every touch, even one that hits no button.
        return true;
    }
}
