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
 * bracket (act 2460), startBattle for the record of a match (act 2461), assignHelper backs a
 * faction (act 2462).
 */
public class FactionWarPanel extends Widget {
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
    /** The record of the match shown: rows of [faction, result, faction, score]. */
    JSONArray battleRecord;
    Image rankFrame;
    Paint rankPaint;
    private Button2 closeButton;

    private FactionWarPanel(Context context) {
        super(context);
        this.context = context;
        this.rankPaint = GameUtil.createPaint();
        this.rankPaint.setTextSize(16.0F);
        this.rankFrame = ImageLoader.loadImage("/ui/factionwar_frame.png", 55);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new CloseWindowListener2(this));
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
        if (this.resultVisible && this.battleRecord != null) {
            for (int i = 0; i < this.battleRecord.length(); i++) {
                JSONArray row = this.battleRecord.optJSONArray(i);
                if (row != null) {
                    g.drawString(gl, row.optString(0) + " " + row.optString(1) + " " + row.optString(2) + " " + row.optString(3),
                            120 + this.viewOffsetX, 100 + i * 26 + this.viewOffsetY, 20, this.rankPaint);
                }
            }
        } else {
            for (int i = 0; factionLabels != null && i < factionLabels.length; i++) {
                g.drawString(gl, factionLabels[i], 120 + i / 4 * 400, 100 + i % 4 * 60, 20, this.rankPaint);
            }
            if (this.selectedLabel != null) {
                g.drawString(gl, "已助威：" + this.selectedLabel, 120, 400, 20, this.rankPaint);
            }
        }
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        this.closeButton.onTouchEvent(event);
        return true;
    }
}
