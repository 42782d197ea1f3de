/*
 * Shows a list of upgrade cells inside a 600 by 400 panel at (100, 70), and passes both drawing
 * and touches straight to that panel, so the screen paints nothing of its own. Every picture it
 * loads goes into image group 63, which getLoader also returns for the cells' icons. startAction
 * opens the city page for a menu id.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.UpgradeItem;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen of upgrade cells (UpgradeListView pages in listPanel). Pressing a cell's button starts
 * the cell's action: the city opens the page with that menu id.
 */
public class UpgradeScreen extends Widget {
    private static final int IMAGE_GROUP = 63;
    final Context context;
    boolean busy;
    int defaultColor = -1;
    Paint paint;
    Image cellImage;
    Image enableImage;
    Image disableImage;
    Image costIcon;
    Image btnImage;
    Image btnPressImage;
    Image altBtnImage;
    Image altBtnPressImage;
    Animation2 effectAnim;
    ButtonListener listPanel;
    UpgradeListView upgradeList;

    public UpgradeScreen(Context context, UpgradeItem[] items) {
        super(context);
        this.context = context;
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(15.0F);
        this.cellImage = ImageLoader.loadImage("/ui/upgrade_cell.png", IMAGE_GROUP);
        this.enableImage = ImageLoader.loadImage("/ui/upgrade_ok.png", IMAGE_GROUP);
        this.disableImage = ImageLoader.loadImage("/ui/upgrade_no.png", IMAGE_GROUP);
        this.costIcon = ImageLoader.loadImage("/ui/menu_icon_tq.png", IMAGE_GROUP);
        this.btnImage = ImageLoader.loadImage("/btn/menu_btn02.png", IMAGE_GROUP);
        this.btnPressImage = ImageLoader.loadImage("/btn/menu_btn02press.png", IMAGE_GROUP);
        this.altBtnImage = ImageLoader.loadImage("/btn/menu_btn03.png", IMAGE_GROUP);
        this.altBtnPressImage = ImageLoader.loadImage("/btn/menu_btn03press.png", IMAGE_GROUP);
        this.listPanel = new ButtonListener(context);
        this.listPanel.setSize(600, 400);
        this.listPanel.setPosition(100, 70);
        // The list view gets this screen so it can reach startAction; once added to the panel, the
        // panel draws it and gives it touches.
        this.upgradeList = new UpgradeListView(this, context, items);
        this.listPanel.addItem(this.upgradeList);
    }

    /** Image group the cell icons load into. */
    static int getLoader() {
        return IMAGE_GROUP;
    }

    void startAction(int action) {
        this.busy = true;
        // Asks the city scene to open the page for the given menu id, passing 0 for both of its
        // other arguments.
        CityScene.getInstance().openUI(action, 0, 0);
        this.busy = false;
    }

    /**
     * Overriding draw itself skips Widget's visibility check, so the panel is drawn whether or not
     * this screen is visible.
     */
    @Override
    public void draw(GL10 gl) {
        this.listPanel.draw(gl);
    }

    /**
     * Overriding onTouchEvent is enough, because Widget.onTouch forwards to it; touches that
     * UiRoot hands over with onTouch arrive here too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.listPanel.onTouchEvent(event);
    }
}
