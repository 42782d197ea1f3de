package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The faction war bracket (帮战): eight factions (factionIds, factionLabels) meet in round 1 as 0–4,
 * 1–5, 2–6 and 3–7 (matches 9 to 12); the winners (finalistIds[0]) meet in round 2 as 0–2 and 1–3
 * (matches 13, 14), and the last two (finalistIds[1]) in round 3 (match 15). requestBracket asks for the
 * bracket (act 2460), startBattle for the record of a match (act 2461: the two factions' line-ups,
 * rows as RankRowView reads them), assignHelper backs a faction (act 2462). Opened from the faction
 * activity panel's war button once the faction has signed up (EquipPanel), which draws it and gives
 * it the touches while it is visible.
 */
public class FactionWarPanel extends Widget {
    public static FactionWarPanel instance;
    static int[] factionIds;
    static String[] factionLabels;
    static int[][] finalistIds;
    /** When round 1 and the final rounds start (server milliseconds). */
    static long firstRoundTime;
    static long finalRoundTime;

    final Context context;
    boolean pending;
    boolean resultVisible;
    String selectedLabel;
    int viewOffsetX;
    int viewOffsetY;
    int viewedFactionId;
    int viewedIndex;
    /** The record of the match shown: rows of [name, level, job, power] (RankRowView). */
    JSONArray battleRecord;
    Image rankFrame;
    Paint rankPaint;
    private Button2 closeButton;
    /** Round 1 (matches 9 to 12), round 2 (13, 14), the final (15) and the champion; then the eight backing buttons, the help buttons and the way back from a record. */
    final Button2[] buttons = new Button2[19];
    /** The rows of the match shown, and the record they were made from. */
    final ButtonListener recordList;
    private JSONArray shownRecord;

    private FactionWarPanel(Context context) {
        super(context);
        this.context = context;
        this.rankPaint = GameUtil.createPaint();
        this.rankPaint.setTextSize(16.0F);
        this.rankFrame = ImageLoader.loadImage("/ui/faction_row.png", 55);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new CloseWindowListener2(this));
        ClickListener[] listeners = {new StartBattle1Listener(this), new StartBattle2Listener(this), new StartBattle3Listener(this),
                new StartBattle4Listener(this), new StartTeamBattle1Listener(this), new StartTeamBattle2Listener(this),
                new StartTeamBattle3Listener(this), new PreviewTeamBattle3Listener(this), new SelectHelper1Listener(this),
                new SelectHelper2Listener(this), new SelectHelper3Listener(this), new SelectHelper4Listener(this),
                new SelectHelper5Listener(this), new SelectHelper6Listener(this), new SelectHelper7Listener(this),
                new SelectHelper8Listener(this), new OpenMenu55Listener(this), null, new ClosePanelListener2(this)};
        String[] texts = {"对阵", "对阵", "对阵", "对阵", "第二轮", "第二轮", "决赛", "冠军", "助威", "助威", "助威", "助威", "助威", "助威", "助威", "助威", "说明", "助威说明", "返回"};
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i] = new Button2(context);
            this.buttons[i].setText(texts[i]);
            if (listeners[i] != null) {
                this.buttons[i].setListener(listeners[i]);
            }
        }
        this.buttons[17].setTouchListener(new OpenMenu51TouchListener(this));
        // round 1 between the pairs' names, round 2 and the final below them; each name has its backing button
        for (int i = 0; i < 4; i++) {
            this.buttons[i].setPosition(360, 95 + i * 60);
            this.buttons[8 + i].setPosition(240, 95 + i * 60);
            this.buttons[12 + i].setPosition(640, 95 + i * 60);
        }
        this.buttons[4].setPosition(120, 350);
        this.buttons[5].setPosition(240, 350);
        this.buttons[6].setPosition(360, 350);
        this.buttons[7].setPosition(480, 350);
        this.buttons[16].setPosition(40, 40);
        this.buttons[17].setPosition(120, 40);
        this.buttons[18].setPosition(600, 420);
        this.recordList = new ButtonListener(context);
        this.recordList.setSize(this.rankFrame == null ? 440 : this.rankFrame.getWidth(), 300);
        this.recordList.setPosition(120, 90);
    }

    /** Shows the bracket (made once, kept with its statics); BattleResultCallback asks for it again and sets the stages' countdowns. */
    public static FactionWarPanel open(Context context) {
        if (instance == null) {
            instance = new FactionWarPanel(context);
        }
        instance.resetView();
        instance.resultVisible = false;
        instance.setVisible(true);
        new BattleResultCallback().onCallback(0, null);
        return instance;
    }

    /** The rows of the record (or none, for a faction through without a match) as the list shows them. */
    private void showRecord() {
        this.shownRecord = this.battleRecord;
        this.recordList.clearItems();
        for (int i = 0; this.battleRecord != null && i < this.battleRecord.length(); i++) {
            if (this.battleRecord.optJSONArray(i) != null) {
                this.recordList.addItem(new RankRowView(this, this.context, this.battleRecord.optJSONArray(i)));
            }
        }
    }

    /** Asks for the bracket; the reply fills the statics. */
    static void requestBracket() {
        send(2460, null, new TextListener() {
            @Override
            public void onText(int act, int status, String text) {
                if (status != 0) {
                    return;
                }
                try {
                    applyBracket(new JSONObject(text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "帮战对阵");
    }

    /** {"ids": [8 ids], "labels": [8 names], "finals": [[4 ids], [2 ids]], "t1": ms, "t2": ms}. */
    static void applyBracket(JSONObject obj) {
        JSONArray ids = obj.optJSONArray("ids");
        JSONArray labels = obj.optJSONArray("labels");
        factionIds = new int[ids == null ? 0 : ids.length()];
        factionLabels = new String[factionIds.length];
        for (int i = 0; i < factionIds.length; i++) {
            factionIds[i] = ids.optInt(i);
            factionLabels[i] = labels == null ? "" : labels.optString(i);
        }
        JSONArray finals = obj.optJSONArray("finals");
        finalistIds = new int[finals == null ? 0 : finals.length()][];
        for (int r = 0; r < finalistIds.length; r++) {
            JSONArray row = finals.optJSONArray(r);
            finalistIds[r] = new int[row == null ? 0 : row.length()];
            for (int i = 0; i < finalistIds[r].length; i++) {
                finalistIds[r][i] = row.optInt(i);
            }
        }
        firstRoundTime = obj.optLong("t1", firstRoundTime);
        finalRoundTime = obj.optLong("t2", finalRoundTime);
    }

    /** Shows the record of match index (round 1 to 3) between factions a and b. */
    void startBattle(int a, int b, int round, int index) {
        if (this.pending) {
            return;
        }
        this.pending = true;
        this.viewedFactionId = a;
        this.viewedIndex = index;
        send(2461, new int[]{a, b, round, index}, new TextListener() {
            @Override
            public void onText(int act, int status, String text) {
                pending = false;
                if (status != 0) {
                    MessageBox.showMessage("帮战", text, null);
                    return;
                }
                try {
                    battleRecord = new JSONArray(text);
                    resultVisible = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "帮战战报 " + a + "-" + b);
    }

    /** Backs faction id for the coming round. */
    void assignHelper(int id) {
        send(2462, new int[]{id}, new TextListener() {
            @Override
            public void onText(int act, int status, String text) {
                MessageBox.showMessage("帮战", status == 0 ? "助威成功" : text, null);
            }
        }, "帮战助威 " + id);
    }

    private static void send(int act, int[] args, TextListener listener, String tag) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; args != null && i < args.length; i++) {
                out.writeInt(args[i]);
            }
            DebugLog.verbose("帮战", tag);
            NetRequest.send(act, buffer.toByteArray(), listener, tag, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Back from a match record to the bracket. */
    void resetView() {
        this.battleRecord = null;
        this.viewOffsetX = 0;
        this.viewOffsetY = 0;
        this.viewedIndex = 0;
    }

    @Override
    public void close() {
        setVisible(false);
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.getInstance(gl);
        if (this.resultVisible) {
            if (this.shownRecord != this.battleRecord) {
                showRecord();
            }
            if (this.battleRecord == null) {
                g.drawString(gl, labelOf(this.viewedFactionId) + " 轮空晋级", 120, 100, 20, this.rankPaint);
            }
            this.recordList.draw(gl);
            this.buttons[18].draw(gl);
        } else {
            for (int i = 0; factionLabels != null && i < factionLabels.length; i++) {
                g.drawString(gl, factionLabels[i], 120 + i / 4 * 400, 100 + i % 4 * 60, 20, this.rankPaint);
            }
            if (this.selectedLabel != null) {
                g.drawString(gl, "已助威：" + this.selectedLabel, 120, 400, 20, this.rankPaint);
            }
            for (int i = 0; i < 18; i++) {
                this.buttons[i].draw(gl);
            }
        }
        this.closeButton.draw(gl);
    }

    /** The name of a faction of the bracket. */
    static String labelOf(int id) {
        for (int i = 0; factionIds != null && i < factionIds.length; i++) {
            if (factionIds[i] == id) {
                return factionLabels[i];
            }
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (this.closeButton.onTouchEvent(event) || this.pending) {
            return true;
        }
        if (this.resultVisible) {
            if (!this.buttons[18].onTouchEvent(event)) {
                this.recordList.onTouchEvent(event);
            }
            return true;
        }
        for (int i = 0; i < 18; i++) {
            if (this.buttons[i].onTouchEvent(event)) {
                return true;
            }
        }
        return true;
    }
}
