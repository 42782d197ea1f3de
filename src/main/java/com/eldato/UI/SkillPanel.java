package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The flower escort scene (护花, city scene 25): the player escorts a flower for copper and
 * reputation, a friend may help, others may rob it. FlowerProtectListener applies the escort pushes
 * (acts 151 to 156); this scene starts escorts (act 1704), invites a helper (act 1705) and ends a
 * help (act 1706).
 */
public class SkillPanel extends Widget {
    static final String logTag = SkillPanel.class.getSimpleName() + " ";
    /** Escort times a day. */
    static final int ESCORT_TIMES = 3;

    /** The invite part of the scene: inviting is off while a helper is being asked. */
    static class EscortPanel extends Widget {
        final Button2 inviteButton;

        EscortPanel(Context context) {
            super(context);
            this.inviteButton = new Button2(context);
            this.inviteButton.setText("邀请");
        }

        void setInviteEnabled(boolean enabled) {
            this.inviteButton.setEnabled(enabled);
        }
    }

    private static SkillPanel instance;
    /** The friend who agreed to help, while the accept countdown runs. */
    static String acceptPlayerName;
    static long acceptTime = 60000L;
    static Countdown acceptTimer;
    /** The escort loading countdown raised by the act 1711 message. */
    public static Countdown countdown;
    public static boolean countdownShowing;
    public static long countdownTime = 3000L;
    /** Bonus windows, in milliseconds since the start of the server day. */
    static long bonusStart1 = 12 * 3600000L;
    static long bonusEnd1 = 14 * 3600000L;
    static long bonusStart2 = 19 * 3600000L;
    static long bonusEnd2 = 21 * 3600000L;

    final Context context;
    int resourceId;
    /** 0 alone, 1 asking a helper, 2 helped. */
    int helpState;
    /** 1 while helping a friend's escort, -1 after the help ended. */
    int helpStatus;
    int helperId;
    /** A lost rob takes lossRate tenths of the escort's rewards. */
    int lossRate = 2;
    int maxHelpTimes = 5;
    String colorName = "0xff9afc00";
    StringBuffer acceptLog;
    StringBuffer inviteLog;
    StringBuffer notifyLog;
    StringBuffer robLog;
    StringBuffer startLog;
    StringBuffer statusLog;
    EscortPanel escortPanel;
    Button2 startButton;
    Button2 closeButton;
    Paint paint;
    boolean requestPending;

    private SkillPanel(Context context) {
        super(context);
        this.context = context;
    }

    public static SkillPanel getInstance(Context context) {
        if (instance == null) {
            instance = new SkillPanel(context);
        }
        return instance;
    }

    public static SkillPanel getInstance() {
        return instance;
    }

    /** The scene the city enters: the panel that the escort pushes (getSocketListener, made at sign-in) apply to. */
    public static void create(Context context) {
        if (instance == null) {
            instance = new SkillPanel(context);
        }
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void init() {
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.escortPanel = new EscortPanel(this.context);
        this.escortPanel.inviteButton.setPosition(520, 400);
        this.escortPanel.inviteButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                invite();
                return true;
            }
        });
        this.startButton = new Button2(this.context);
        this.startButton.setText("护花");
        this.startButton.setPosition(640, 400);
        this.startButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                startEscort();
                return true;
            }
        });
        this.closeButton = new Button2(this.context);
        this.closeButton.setText("返回");
        this.closeButton.setPosition(700, 20);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
        this.escortPanel.setInviteEnabled(this.helpState == 0);
        setVisible(true);
    }

    /** The day's escort, help and rob counts start again. */
    public static void resetDaily() {
        if (instance != null) {
            instance.helpStatus = 0;
            instance.helpState = 0;
            instance.helperId = 0;
        }
        GameData.getInstance().gallantsHelpTimes = 0;
    }

    /** Reminds the player of escorts left today. */
    public static void promptUpgrade() {
        int left = ESCORT_TIMES - GameData.getInstance().escortTimes;
        if (left > 0 && GameData.getInstance().ownEscort == null) {
            MessageManager2.getInstance().addNoticeSimple("护花", "您今日还可以护花<0xff9afc00>" + left + "</>次，快去护花吧。", 25,
                    GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
        }
    }

    /** A help or an escort ended: the server closes the record logId (act 1706) and the scene starts over. */
    void finishHelp(int logId) {
        this.helpState = 0;
        this.helperId = 0;
        if (this.escortPanel != null) {
            this.escortPanel.setInviteEnabled(true);
        }
        send(1706, new int[]{logId}, "结束护花 logid=" + logId);
    }

    private void startEscort() {
        if (GameData.getInstance().escortTimes >= ESCORT_TIMES) {
            MessageBox.show("提示", "今日护花次数已用完", null);
            return;
        }
        send(1704, new int[]{this.helperId}, "开始护花");
    }

    private void invite() {
        this.helpState = 1;
        this.escortPanel.setInviteEnabled(false);
        send(1705, null, "邀请好友协助护花");
    }

    private void send(final int act, int[] args, String tag) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; args != null && i < args.length; i++) {
                out.writeInt(args[i]);
            }
            this.requestPending = true;
            NetRequest.send(act, buffer.toByteArray(), new TextListener() {
                @Override
                public void onText(int id, int status, String text) {
                    requestPending = false;
                    DebugLog.verbose(logTag, "act=" + id + ",result=" + status + "," + text);
                    if (status != 0) {
                        MessageBox.show("护花", text, null);
                        if (id == 1705) {
                            helpState = 0;
                            escortPanel.setInviteEnabled(true);
                        }
                    } else if (id == 1704) {
                        GameData.getInstance().escortTimes++;
                    }
                }
            }, tag, true);
        } catch (IOException e) {
            this.requestPending = false;
            e.printStackTrace();
        }
    }

    public ResultListener getSocketListener() {
        return new FlowerProtectListener(this);
    }

    public void close() {
        setVisible(false);
        com.eldato.XianMo_OL.CityScene.getInstance().state = 0; // back to the city
    }

    @Override
    public void draw(GL10 gl) {
        if (!isVisible() || this.paint == null) {
            return;
        }
        int left = ESCORT_TIMES - GameData.getInstance().escortTimes;
        Graphics.getInstance(gl).drawString(gl, "今日剩余护花次数：" + Math.max(left, 0), 60, 60, 20, this.paint);
        if (acceptPlayerName != null) {
            Graphics.getInstance(gl).drawString(gl, acceptPlayerName + "协助您护花", 60, 90, 20, this.paint);
        }
        this.escortPanel.inviteButton.draw(gl);
        this.startButton.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!isVisible() || this.startButton == null) {
            return false;
        }
        if (this.requestPending) {
            return true;
        }
        if (!this.closeButton.onTouchEvent(event) && !this.startButton.onTouchEvent(event)) {
            this.escortPanel.inviteButton.onTouchEvent(event);
        }
        // The scene covers the city, so every touch stays here.
        return true;
    }
}
