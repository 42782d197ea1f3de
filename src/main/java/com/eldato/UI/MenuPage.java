package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

/**
 * A page that a menu opens over the scene: a text paint and a close button at the top right.
 * Closing hands the menu back to the page it was opened from and lets the page go.
 */
abstract class MenuPage extends Widget {
    final Paint paint;
    final Button2 closeButton;

    MenuPage(Context context) {
        super(context);
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.closeButton = button(context, "关闭", 700, 40, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
    }

    /** An 80 x 40 button with a label at x, y. */
    static Button2 button(Context context, String text, int x, int y, ClickListener listener) {
        Button2 button = new Button2(context);
        button.setText(text);
        button.setSize(80, 40);
        button.setPosition(x, y);
        button.setListener(listener);
        return button;
    }

    /** A request's body as NetRequest sends it: act, the session key, then each number. */
    static byte[] request(int act, int... args) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeShort(act);
        out.writeUTF(GameData.userId != null ? GameData.userId : "");
        for (int i = 0; i < args.length; i++) {
            out.writeInt(args[i]);
        }
        out.flush();
        return buffer.toByteArray();
    }

    /** Drops the page's single instance, once it has closed. */
    abstract void forget();

    @Override
    public void close() {
        setVisible(false);
        PowerPanel.currentMenu = getParentMenu();
        // the bag that a page opened from (the forge page hides it) shows again with its goods now
        if (BagUI.getInstance() != null) {
            BagUI.getInstance().setVisible(true);
            BagUI.getInstance().reloadBagItems();
            BagUI.getInstance().refreshBag();
        }
        App.getInstance().getUiManager().removeWidget(this);
        forget();
    }

    /** The touches the close button leaves; the page takes them all. */
    void touchContent(MotionEvent event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (!this.closeButton.onTouchEvent(event)) {
            touchContent(event);
        }
        return true;
    }
}
