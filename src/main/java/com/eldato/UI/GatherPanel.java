/*
 * Draws the soul stone count, the list of equipment and the two seal levels of the selected piece.
 * Taps on the left half choose a piece. The buttons call gather, quickGather or seal, and each
 * funnels into send. send lets only one request out at a time. ReplyListener clears that guard
 * first, then updates the stones, gold and seal values in GameData from the JSON reply.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.graphics.Graphics;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The soul seal of equipment (印魂, menu 4, opened by PowerPanel.openPageByType): soul stones
 * (GameData.equipSoulStuffs, kind 1) are gathered, once or ten times at a go (quickGatherCheck), for gatherCost gold each time (0:
 * a gather runs at once); a piece's two seal attributes (SealTouchListener, SealTouchListener2) are
 * raised with them, each level at Equipment.getSealCost. The shop button opens the stone shop (19
 * for panelType 1, else 10).
 */
class GatherPanel extends MenuPage {
    static final String TAG = GatherPanel.class.getSimpleName() + " ";
    /** Requests: gather soul stones (count), seal (equipment id, seal slot 1 or 2). */
    static final int ACT_GATHER = 2611;
    static final int ACT_SEAL = 2612;
    /** Whether a paid gather or a ten-times gather asks before it runs. */
    static boolean askGather = true;
    static boolean askQuickGather = true;
    static int panelType;
    static GatherPanel instance;

    int gatherCost;
    CheckBox quickGatherCheck;
    IconButton sealButton1;
    IconButton sealButton2;
    private Button2 gatherButton;
    private Button2 shopButton;
    private Equipment[] equipments;
    private int selected;
    /**
     * Set from the moment a request is sent until its reply arrives; while it is set, send drops
     * every new request, whichever button asked.
     */
    private boolean sending;

    private GatherPanel(Context context) {
        super(context);
        this.quickGatherCheck = new CheckBox(context);
        this.quickGatherCheck.setText("10次采集");
        this.gatherButton = new Button2(context);
        this.gatherButton.setText("采集");
        this.gatherButton.setClickListener(new CollectClickListener(this));
        this.sealButton1 = new IconButton(context);
        this.sealButton1.setText("印魂一");
        this.sealButton1.setTouchListener(new SealTouchListener(this));
        this.sealButton2 = new IconButton(context);
        this.sealButton2.setText("印魂二");
        this.sealButton2.setTouchListener(new SealTouchListener2(this));
        this.shopButton = new Button2(context);
        this.shopButton.setText("商店");
        this.shopButton.setClickListener(new ShopButtonListener(this));
        this.equipments = Equipment.getAll();
    }

    public static GatherPanel show(Context context) {
        if (instance == null) {
            instance = new GatherPanel(context);
        }
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    @Override
    void forget() {
        instance = null;
    }

    /** The piece whose seals are shown, or null without equipment. */
    Equipment getSelectedEquipment() {
        if (this.equipments == null || this.selected < 0 || this.selected >= this.equipments.length) {
            return null;
        }
        return this.equipments[this.selected];
    }

    /**
     * A single gather sends count 1; quickGather sends 10 in one request.
     */
    void gather() {
        send(ACT_GATHER, new int[] { 1 });
    }

    void quickGather() {
        send(ACT_GATHER, new int[] { 10 });
    }

    /** Raises seal slot (1 or 2) of equipment by one level. */
    void seal(Equipment equipment, int slot) {
        send(ACT_SEAL, new int[] { equipment.getId(), slot });
    }

    private void send(int act, int[] args) {
        if (this.sending) {
            return;
        }
        try {
            // The body is built before the flag is raised, so if building it throws, the panel is
            // not left blocked.
            byte[] body = MenuPage.request(act, args);
            this.sending = true;
            // The args go with the listener because a seal reply carries no equipment id or slot;
            // ReplyListener reads them back from args[0] and args[1].
            NetRequest.send(act, body, new ReplyListener(args), TAG + act, true);
        } catch (IOException e) {
            this.sending = false;
            e.printStackTrace();
        }
    }

    @Override
    public void drawFrame(GL10 gl) {
        int w = Graphics.getScreenWidth();
        int h = Graphics.getScreenHeight();
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, 0, 0, w, h, 0xe0182018);
        // The count shown is the stock of soul stone kind 1, the same kind the replies add to and
        // take from.
        g.drawText(gl, "魂石：" + GameData.getInstance().getEquipSoulStuffCount(1), 20, 20, 0xffffff00, 0xff000000, 20, this.paint);
        for (int i = 0; this.equipments != null && i < this.equipments.length; i++) {
            int color = i == this.selected ? 0xffffc000 : 0xffffffff;
            g.drawText(gl, this.equipments[i].getName(), 20, 60 + i * 30, color, 0xff000000, 20, this.paint);
        }
        Equipment e = getSelectedEquipment();
        int[][] seals = e != null ? e.getSealAttrs() : null;
        // Only the first two seal entries are drawn. Each needs at least three numbers: index 1 is
        // the level and index 2 the bonus value.
        for (int i = 0; seals != null && i < seals.length && i < 2; i++) {
            if (seals[i] != null && seals[i].length > 2) {
                g.drawText(gl, "印魂" + (i + 1) + "：" + seals[i][1] + "级 +" + seals[i][2], w / 2, 100 + i * 70, 0xff9afc00, 0xff000000, 20, this.paint);
            }
        }
        place(this.sealButton1, w - 140, 100, gl);
        place(this.sealButton2, w - 140, 170, gl);
        place(this.quickGatherCheck, w / 2, h - 140, gl);
        place(this.gatherButton, w / 2, h - 80, gl);
        place(this.shopButton, w / 2 + 120, h - 80, gl);
        this.closeButton.draw(gl);
    }

    private void place(Widget widget, int x, int y, GL10 gl) {
        // A widget whose width is still 0 gets 100×50. The position is set every frame, so the
        // layout follows the screen size.
        if (widget.getWidth() <= 0) {
            widget.setSize(100, 50);
        }
        widget.setPosition(x, y);
        widget.draw(gl);
    }

    @Override
    void touchContent(MotionEvent event) {
        if (this.sealButton1.onTouch(event) || this.sealButton2.onTouch(event) || this.quickGatherCheck.onTouch(event)
                || this.gatherButton.onTouch(event) || this.shopButton.onTouch(event)) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && this.equipments != null) {
            // Rows start at y 60 and are 30 px high: y 125 gives (125 − 60) / 30 = 2, the third
            // piece. Division truncates toward zero, so y from 31 to 59 also gives row 0.
            int row = ((int) event.getY() - 60) / 30;
            if (event.getX() < Graphics.getScreenWidth() / 2 && row >= 0 && row < this.equipments.length) {
                this.selected = row;
            }
        }
    }

    /**
     * Replies: a gather {"stones": got, "cost": gold paid}; a seal {"level", "value", "stones":
     * stones paid} for the slot asked.
     */
    final class ReplyListener implements TextListener {
        final int[] args;

        ReplyListener(int[] args) {
            this.args = args;
        }

        @Override
        public void onText(int act, int status, String text) {
            // Cleared before anything else, so an error reply or a bad JSON text still lets the
            // next request through.
            sending = false;
            DebugLog.verbose(TAG, "act=" + act + ",status=" + status + ",text=" + text);
            if (status != 0) {
                // The city scene may take over network errors; only when it declines does the text
                // appear in an alert.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(text)) {
                    return;
                }
                MessageBox.showAlert("提示", text, null);
                return;
            }
            try {
                JSONObject o = new JSONObject(text);
                if (act == ACT_GATHER) {
                    int stones = o.optInt("stones");
                    GameData.getInstance().addEquipSoulStuff(act, 1, 1, stones);
                    // The gold paid is reported by the server and deducted by passing its
                    // negative.
                    GameData.getInstance().addCoin(act, 1, -o.optInt("cost"));
                    MessageBox.showTip("采集", "获得魂石" + stones + "个", null);
                } else if (act == ACT_SEAL) {
                    Equipment e = Equipment.findEquipmentById(this.args[0]);
                    // The seal slot was sent as 1 or 2, so 1 is taken off for the 0-based seal
                    // array; a slot past the array's end is skipped.
                    int slot = this.args[1] - 1;
                    if (e != null && e.getSealAttrs() != null && slot < e.getSealAttrs().length) {
                        e.getSealAttrs()[slot][1] = o.optInt("level");
                        e.getSealAttrs()[slot][2] = o.optInt("value");
                    }
                    // The stones spent on a seal are taken off kind 1 whether or not the piece was
                    // found.
                    GameData.getInstance().addEquipSoulStuff(act, 1, 1, -o.optInt("stones"));
                    MessageBox.showTip("印魂", "印魂成功！", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
