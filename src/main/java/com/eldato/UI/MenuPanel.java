package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * The page of a menu function that groups others: one button for each sub-function listed for it
 * in the function table (column 5, rows "id,…"). A button closes the page and opens its function
 * as the city menu does. One panel serves every such menu id; getType tells which is open.
 */
public class MenuPanel extends Widget {
    private static MenuPanel instance;
    /** Set when functions open (a level up): the buttons are built again on the next draw. */
    public static boolean refreshNeeded;

    private int type;
    private Button2[] buttons;
    private Button2 closeButton;
    private final Context context;

    private MenuPanel(Context context) {
        super(context);
        this.context = context;
    }

    /** Shows the page of menu type. */
    public static MenuPanel show(Context context, int type) {
        if (instance == null) {
            instance = new MenuPanel(context);
        }
        instance.type = type;
        instance.buttons = null;
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    public static MenuPanel getInstance() {
        if (instance == null) {
            instance = new MenuPanel(App.getInstance().getActivity());
            instance.setVisible(false);
        }
        return instance;
    }

    public int getType() {
        return this.type;
    }

    /** The open page of menu id, or null when it is not showing. */
    public Widget findWindow(int menu) {
        return isVisible() && (this.type == menu || PowerPanel.currentMenu == menu) ? this : null;
    }

    private void build() {
        int index = CommonUtil.indexOf(PowerPanel.functionIds, this.type);
        int[][] subs = index < 0 || PowerPanel.functionSubItems == null ? null : PowerPanel.functionSubItems[index];
        this.buttons = new Button2[subs == null ? 0 : subs.length];
        for (int i = 0; i < this.buttons.length; i++) {
            final int id = subs[i][0];
            int nameIndex = CommonUtil.indexOf(PowerPanel.functionIds, id);
            this.buttons[i] = new Button2(this.context);
            this.buttons[i].setText(nameIndex < 0 ? "" + id : PowerPanel.functionNames[nameIndex]);
            this.buttons[i].setSize(160, 48);
            this.buttons[i].setPosition(120 + i % 3 * 190, 120 + i / 3 * 70);
            this.buttons[i].setListener(new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    close();
                    CityScene.getInstance().openUI(id, 0, 0);
                    return true;
                }
            });
        }
        this.closeButton = new Button2(this.context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
        refreshNeeded = false;
    }

    @Override
    public void close() {
        setVisible(false);
        PowerPanel.currentMenu = getParentMenu();
        App.getInstance().getUiManager().removeWidget(this);
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (this.buttons == null || refreshNeeded) {
            build();
        }
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].draw(gl);
        }
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible() || this.buttons == null) {
            return false;
        }
        if (this.closeButton.onTouchEvent(event)) {
            return true;
        }
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i].onTouchEvent(event)) {
                return true;
            }
        }
        return true;
    }
}
