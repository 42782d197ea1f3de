package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The faction fights page (帮派战, the activity panel's kind 7): the faction ranking (act 2454), the
 * rounds fought (act 2453), the records of a round (act 2455, rows {name, result, opponent,
 * points}) and the replay of one fight (act 2456). FactionFightHttpListener applies the replies and
 * FactionFightPushListener the records pushed while the page is open. state 1 shows the page, 2 a
 * replay.
 */
public class FactionFightUI extends Widget {
    static final String logTag = FactionFightUI.class.getSimpleName() + " ";
    private static final int IMAGE_GROUP = 31;
    static FactionFightUI instance;
    /** The factions in ranking order. */
    static int[] orderIds;
    static JSONArray rankList;
    /** Replies kept by name, for the views that parse them later. */
    private static final HashMap<String, String> cache = new HashMap<String, String>();

    final Context context;
    int state = 1;
    boolean busy;
    boolean listReady;
    boolean recordsReady;
    boolean refreshPending;
    int winCount;
    int loseCount;
    int lastValue;
    int maxIndex = -1;
    int pageIndex;
    int pageSize = 10;
    String[][] records;
    Paint paint;
    Image buttonNormal;
    Image buttonPressed;
    ButtonListener panel;
    Widget pendingView;
    FactionBattleView battleView;
    private Button2 closeButton;

    private FactionFightUI(Context context) {
        super(context);
        this.context = context;
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.buttonNormal = ImageLoader.loadImage("/btn/menu_btn02.png", IMAGE_GROUP);
        this.buttonPressed = ImageLoader.loadImage("/btn/menu_btn02press.png", IMAGE_GROUP);
        this.panel = new ButtonListener(context);
        this.panel.setSize(560, 320);
        this.panel.setPosition(120, 110);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
    }

    /** Opens the page and asks for the ranking; its reply asks for the rounds (refresh). */
    public static FactionFightUI open(Context context) {
        instance = new FactionFightUI(context);
        instance.send(2454, null, null);
        return instance;
    }

    /** Image group of the page's pictures. */
    int getOffset() {
        return IMAGE_GROUP;
    }

    static void cacheData(String key, String text) {
        cache.put(key, text);
    }

    static String getCachedData(String key) {
        return cache.get(key);
    }

    /** Ranking rows: [faction id, name, score]; the ids give orderIds. */
    static void loadRankList(JSONArray rows) {
        rankList = rows;
        orderIds = new int[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            orderIds[i] = row == null ? rows.optInt(i) : row.optInt(0);
        }
    }

    /** Records that came by push (source 2) or in a reply (1) replace the shown ones. */
    static void loadRecords(JSONArray rows, int source) {
        if (instance == null) {
            return;
        }
        instance.records = new String[rows.length()][];
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row != null && row.length() >= 4) {
                String result = row.optInt(1) == 1 ? "战胜了" : row.optInt(1) == 2 ? "惜败于" : "";
                instance.records[i] = new String[]{row.optString(0), result, row.optString(2), String.valueOf(row.optInt(3))};
            }
        }
        instance.buildRecords(source);
    }

    /** The rounds fought: asks for the records of the last one. */
    static void applyRecordList(FactionFightUI ui, JSONArray rounds) {
        if (rounds.length() > 0) {
            ui.send(2455, new int[]{rounds.optInt(rounds.length() - 1), 0, ui.pageSize}, null);
        }
    }

    /** Plays the fight worth points (act 2456). */
    static void startReplay(FactionFightUI ui, int points) {
        ui.send(2456, new int[]{points}, null);
    }

    /** Asks again for what the page shows. */
    public void refresh() {
        this.listReady = false;
        send(2453, null, null);
    }

    /** Rebuilds the record rows; source 1 is a reply, 2 a push. */
    void buildRecords(int source) {
        this.panel.clearItems();
        for (int i = 0; this.records != null && i < this.records.length; i++) {
            if (this.records[i] != null) {
                this.panel.addItem(new FactionFightRecordView(this, this.context, this.records[i], i));
            }
        }
        this.refreshPending = false;
        DebugLog.verbose(logTag, "记录 " + (this.records == null ? 0 : this.records.length) + " 条，来源 " + source);
    }

    void refreshRecords() {
        buildRecords(2);
    }

    private void send(int act, int[] args, String tag) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; args != null && i < args.length; i++) {
                out.writeInt(args[i]);
            }
            this.busy = true;
            FactionFightHttpListener listener = new FactionFightHttpListener(this);
            if (act == 2455 && args != null) {
                listener.pageIndex = args[1];
                listener.pageSize = args[2];
            }
            NetRequest.send(act, buffer.toByteArray(), listener, tag == null ? "帮派战 act=" + act : tag, true);
        } catch (IOException e) {
            this.busy = false;
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        setVisible(false);
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (this.state == 2 && this.battleView != null) {
            this.battleView.draw(gl);
            return;
        }
        Graphics.getInstance(gl).drawString(gl, "胜：" + this.winCount + "  负：" + this.loseCount, 120, 80, 20, this.paint);
        if (this.refreshPending && this.pendingView == null) {
            refreshRecords();
        }
        this.panel.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (this.state == 2 && this.battleView != null) {
            return this.battleView.onTouch(event);
        }
        if (this.busy || this.closeButton.onTouchEvent(event)) {
            return true;
        }
        this.panel.onTouchEvent(event);
        return true;
    }
}
