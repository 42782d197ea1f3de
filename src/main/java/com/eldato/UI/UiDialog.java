package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;


import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * A popup panel that a screen draws over itself (calling draw and onTouch) until it is done: a
 * tap outside the panel closes it, a tap inside goes to the panel's own handling.
 */
public class UiDialog extends Widget {

    /** The text paint of the comparison popups (loadConfig makes it). */
    static Paint paint;

    /** The two sides of a comparison: the own team first, the opponent's second. */
    AttributeNames[] selfTeam;
    AttributeNames[] enemyTeam;
    int enemyRoleId;
    /** The image group the opponent's roles load into. */
    int windowId;

    public UiDialog(Context context) {
        super(context);
    }

    public static void loadConfig() {
        paint = GameUtil.createPaint(Paint.Style.FILL, 18.0F);
    }

    /**
     * The popup comparing two roles after a fight: the own team (the local player's, selfRoleId
     * names its main role) beside the opponent's, which is asked from the server with act 325
     * (player information) and shown once it arrives. A tap outside closes it.
     */
    public static UiDialog create(Context context, int selfRoleId, int enemyRoleId, int windowId) {
        UiDialog dialog = new UiDialog(context);
        dialog.enemyRoleId = enemyRoleId;
        dialog.windowId = windowId;
        GameData data = GameData.getInstance();
        if (data.teamRoles != null && data.teamRoles.length > 0 && data.teamRoles[GameData.selfIndex].getId() == selfRoleId) {
            dialog.selfTeam = data.teamRoles;
        }
        int w = Graphics.getWidth() * 2 / 3;
        int h = Graphics.getHeight() / 2;
        dialog.setSize(w, h);
        dialog.setPosition((Graphics.getWidth() - w) / 2, (Graphics.getHeight() - h) / 2);
        dialog.requestEnemy();
        return dialog;
    }

    /** The comparison popup of the chat's spar: the role beside its sparring partner. */
    public static UiDialog show(Context context, int selfRoleId, int enemyRoleId, int windowId) {
        return create(context, selfRoleId, enemyRoleId, windowId);
    }

    private void requestEnemy() {
        try {
            NetRequest.send(325, MenuPage.request(325, enemyRoleId), new CompareListener(this), "发送对比请求 act = 325,玩家ID  = " + enemyRoleId, true);
        } catch (Exception e) {
            e.printStackTrace();
            setClosed(true);
        }
    }

    /** Takes the reply to act 325: its team becomes the opponent's side. */
    static final class CompareListener implements TextListener {
        final UiDialog owner;

        CompareListener(UiDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onText(int id, int status, String text) {
            DebugLog.print("UiDialog 对比 act=" + id + ",result=" + status);
            if (id != 325) {
                return;
            }
            if (status != 0 || text == null || text.length() == 0) {
                owner.setClosed(true);
                return;
            }
            try {
                owner.enemyTeam = GameData.setTeamDataByJson(new JSONObject(text), owner.windowId);
            } catch (Exception e) {
                e.printStackTrace();
                owner.setClosed(true);
            }
        }
    }

    private static int teamPower(AttributeNames[] team) {
        int power = 0;
        for (int i = 0; team != null && i < team.length; i++) {
            power += team[i].getPower();
        }
        return power;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (paint == null) {
            loadConfig();
        }
        Graphics g = Graphics.getInstance(gl);
        int x = getX();
        int y = getY();
        int w = getWidth();
        g.fillRect(gl, x, y, w, getHeight(), 0xcc000000);
        g.drawRect(gl, x, y, w, getHeight(), 0xffc8a050);
        int left = x + w / 4;
        int right = x + w * 3 / 4;
        int line = (int) paint.getTextSize() + 12;
        int top = y + 16;
        paint.setColor(0xffffef00);
        g.drawString(gl, "对比", x + w / 2, top, 17, paint);
        if (enemyTeam == null) {
            paint.setColor(-1);
            g.drawString(gl, "加载中", x + w / 2, top + line * 2, 17, paint);
            return;
        }
        String[] labels = {"", "等级", "战力", "伙伴", "总战力"};
        String[][] sides = new String[2][];
        AttributeNames[][] teams = {selfTeam, enemyTeam};
        for (int s = 0; s < 2; s++) {
            AttributeNames[] team = teams[s];
            AttributeNames lead = team != null && team.length > 0 ? team[0] : null;
            sides[s] = new String[] {lead != null ? lead.name : "", lead != null ? "" + lead.getLevel() : "",
                    lead != null ? "" + lead.getPower() : "", "" + (team != null ? team.length : 0), "" + teamPower(team)};
        }
        for (int i = 0; i < labels.length; i++) {
            int rowY = top + line * (i + 1);
            paint.setColor(0xffc8a050);
            g.drawString(gl, labels[i], x + w / 2, rowY, 17, paint);
            paint.setColor(-1);
            g.drawString(gl, sides[0][i], left, rowY, 17, paint);
            g.drawString(gl, sides[1][i], right, rowY, 17, paint);
        }
    }

    public boolean isDone() {
        return isClosed();
    }

    public boolean isFinished() {
        return isClosed();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (isClosed()) {
            return false;
        }
        if (!contains((int) event.getX(), (int) event.getY())) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                setClosed(true);
            }
            return true;
        }
        super.handleTouch(event);
        return true;
    }
}
