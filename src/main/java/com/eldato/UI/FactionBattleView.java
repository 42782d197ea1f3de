/*
 * Shows one faction battle from a JSON payload. On the first draw it loads images and buttons,
 * parses the payload into a Battle and starts a countdown; it then plays the city's main animation
 * as a loading screen until the animation's last frame, and after that draws the Battle with name,
 * formation and level panels. onCallback, passed to the Battle as its callback and called by the
 * skip handler with result, turns outcome 1 or 2 into a lose or win choice, which makes draw add a
 * banner with confirm and compare buttons. Touches go to an open popup first, otherwise to the
 * buttons for the current choice, then to the Battle.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FactionBattleView extends Widget implements ActionCallback {
    /**
     * Owning screen: it supplies the image offset, paint and log tag, and the confirm and skip
     * handlers change its state through it.
     */
    final FactionFightUI fightUi;
    public Image titleBar;
    private Image background;
    private Image panelBg;
    private Image panelBgAlt;
    private Image winBanner;
    private Image loseBanner;
    private Image buttonPressed;
    private Image buttonNormal;
    /**
     * Created on the first draw, or reset if one already exists; after timeoutMillis it calls
     * BattleLoadListener, which enables the skip button.
     */
    private Countdown timer;
    private long timeoutMillis = 5000L;
    /**
     * phase moves from stateInit to stateLoading to stateShowing. The lose and win values are
     * stored only in choice, never in phase.
     */
    private byte stateInit = 1;
    private byte stateLoading = 2;
    private byte stateShowing = 3;
    private byte stateLoseChoice = 4;
    private byte stateWinChoice = 5;
    private byte phase;
    /**
     * Raw payload, parsed once on the first draw.
     */
    private String battleData;
    /**
     * Formation name built from playerCount; enemyCountText is built the same way from enemyCount.
     */
    private String playerCountText;
    private int playerCount;
    private int playerLevel;
    private String enemyCountText;
    private int enemyCount;
    private int enemyLevel;
    private String selfName;
    private String enemyName;
    /**
     * Stays 0 until onCallback receives 1 or 2. It selects which banner draw shows and which
     * buttons get touches.
     */
    private byte choice;
    /**
     * Read from "result" and swapped between 1 and 2 when the enemy leader's name appears in the
     * first team role's name. The skip handler passes it to onCallback.
     */
    int result;
    /**
     * Built by parseBattle. While it is null, the showing phase draws nothing.
     */
    Battle battleView;
    /**
     * Package-visible so BattleLoadListener can enable it. It is created disabled.
     */
    Button2 skipButton;
    private Button2 confirmButton;
    private Button2 compareButton;
    /**
     * Holds two ids. The selfpid comes first when it matches the player's own role; otherwise the
     * enemypid comes first. CompareBattleListener acts only when exactly two are present.
     */
    int[] mainRoleIds;
    /**
     * Compare dialog. draw clears it once isDone reports true, and while it is set it receives
     * every touch.
     */
    UiDialog popupView;

    public FactionBattleView(FactionFightUI attr, Context pContext, String strData) {
        super(pContext);
        this.fightUi = attr;
        this.battleData = strData;
        this.phase = this.stateInit;
    }

    /**
     * Returns the name of the first character whose number is 6 or less, or an empty string when
     * the array is null or nothing matches.
     */
    private String pickLeaderName(CharacterData[] characterDataBox) {
        String leaderName = "";

        for (int i = 0; characterDataBox != null && i < characterDataBox.length; ++i) {
            if (characterDataBox[i].number <= 6) {
                leaderName = characterDataBox[i].name;
                break;
            }
        }

        return leaderName;
    }

    /**
     * Builds the Battle and all panel text from the payload. A JSON parse failure is logged and
     * leaves every field at its default. Any exception during setup is printed, and fields set
     * before the exception keep their values.
     */
    private void parseBattle(String strData) {
        JSONArray enemyBox = null;
        JSONObject dataJson;
        try {
            dataJson = new JSONObject(strData);
        } catch (JSONException e) {
            DebugLog.print(fightUi.logTag + "Battle(Context context, String strData) 出现异常!");
            e.printStackTrace();
            dataJson = null;
        }

        // An unparsable or empty object skips setup entirely, so battleView stays null.
        if (dataJson != null && dataJson.length() != 0) {
            try {
                this.result = dataJson.optInt("result");
                int[] battleRandom = CommonUtil.toIntArray(dataJson, "random");
                JSONObject initdata = dataJson.getJSONObject("initdata");
                CharacterData[] enemyCharacterDataBox = ArenaScreen.parseCharacterArray(initdata.getJSONArray("enemybox"), fightUi.getOffset());
                CharacterData[] selfCharacterDataBox = ArenaScreen.parseCharacterArray(initdata.getJSONArray("selfbox"), fightUi.getOffset());
                int[] enemyPos = CommonUtil.toIntArray(initdata, "enemypos");

                // Every enemy position is shifted by 9 before it reaches Battle, so enemypos [0,
                // 4] becomes [9, 13].
                for (int i = 0; enemyPos != null && i < enemyPos.length; ++i) {
                    enemyPos[i] += 9;
                }

                int[] selfPos = CommonUtil.toIntArray(initdata, "selfpos");
                this.selfName = this.pickLeaderName(selfCharacterDataBox);
                this.enemyName = this.pickLeaderName(enemyCharacterDataBox);
                this.playerCount = dataJson.optInt("pfnum");
                this.enemyCount = dataJson.optInt("bfnum");
                this.playerLevel = dataJson.optInt("pflv");
                this.enemyLevel = dataJson.optInt("bflv");
                int int_id_self_temp = initdata.optInt("selfpid");
                int int_id_enemy_temp = initdata.optInt("enemypid");
                // The empty check matters because every string contains the empty string; without
                // it, a missing enemy leader would always trigger the swap. Only 1 and 2 are
                // swapped, so result 2 becomes 1 and any other value is kept.
                if (!this.enemyName.isEmpty() && GameData.getInstance().teamRoles[0].name.contains(this.enemyName)) {
                    if (this.result == 2) {
                        this.result = 1;
                    } else if (this.result == 1) {
                        this.result = 2;
                    }
                }

                DebugLog.verbose(fightUi.logTag, "int_id_self_temp:" + int_id_self_temp + "===>int_id_enemy_temp:" + int_id_enemy_temp);
                if (int_id_self_temp == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                    this.mainRoleIds = CommonUtil.appendInt(this.mainRoleIds, int_id_self_temp);
                    this.mainRoleIds = CommonUtil.appendInt(this.mainRoleIds, int_id_enemy_temp);
                } else {
                    this.mainRoleIds = CommonUtil.appendInt(this.mainRoleIds, int_id_enemy_temp);
                    this.mainRoleIds = CommonUtil.appendInt(this.mainRoleIds, int_id_self_temp);
                }

                DebugLog.printInts(this.mainRoleIds, "intArr_id_mainRole");
                // The counts are shown through their Formation names, not as numbers.
                this.playerCountText = (new Formation(this.playerCount)).getName();
                this.enemyCountText = (new Formation(this.enemyCount)).getName();
                DebugLog.info("获取帮派战的信息", "battleOrder = " + battleRandom + " ,enemyBox = " + enemyCharacterDataBox + ",selfBox = " + selfCharacterDataBox + ",enemyPos = " + enemyPos + ",battleSelfPos = " + selfPos);
                // Each side's pet comes from enemypet or selfpet. A missing array passes null for
                // that side's pet to Battle. enemyBox is reused for both arrays.
                CharacterData enemyCharacterData = new CharacterData();
                enemyBox = initdata.optJSONArray("enemypet");
                if (enemyBox != null) {
                    enemyCharacterData.fromJsonArray(enemyBox);
                    enemyCharacterData.description = Pet.getPetDescription(enemyCharacterData.number);
                } else {
                    enemyCharacterData = null;
                }

                CharacterData selfCharacterData = new CharacterData();
                enemyBox = initdata.optJSONArray("selfpet");
                if (enemyBox != null) {
                    selfCharacterData.fromJsonArray(enemyBox);
                    selfCharacterData.description = Pet.getPetDescription(selfCharacterData.number);
                } else {
                    selfCharacterData = null;
                }

                // Sized to the full screen, with this view as the Battle's callback.
                this.battleView = new Battle(Graphics.getWidth(), Graphics.getHeight(), selfCharacterDataBox, selfPos, selfCharacterData, enemyCharacterDataBox, enemyPos, enemyCharacterData, false, this);
                // The battle starts only when a random sequence was present.
                if (this.battleView != null && battleRandom != null) {
                    this.battleView.startBattle(battleRandom);
                }

                this.battleView.saveBattleReplay(dataJson.getJSONObject("initdata"), 1);
                // The random sequence is joined with commas, so [3, 1, 2] becomes "3,1,2", and is
                // written together with battledata to a file named from logPath, 2 and ".txt".
                StringBuffer sbOrder = new StringBuffer();

                for (int i = 0; battleRandom != null && i < battleRandom.length; ++i) {
                    sbOrder.append(battleRandom[i]);
                    if (i < battleRandom.length - 1) {
                        sbOrder.append(",");
                    }
                }

                FileUtil.writeText(this.battleView.logPath + 2 + ".txt", sbOrder.toString() + "\r\n" + dataJson.optString("battledata"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the panel, title and button images and creates the three buttons with their handlers.
     * Only the background is guarded against reloading. Skip starts disabled until the countdown
     * enables it.
     */
    private void initButtons() {
        if (this.background == null) {
            this.background = ImageLoader.load("/ui/competebg.jpg", -this.fightUi.getOffset());
        }

        this.panelBg = ImageLoader.load("/ui/menu_bg70.png", this.fightUi.getOffset());
        this.panelBgAlt = ImageLoader.load("/ui/menu_bg71.png", this.fightUi.getOffset());
        this.titleBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
        this.buttonPressed = ImageLoader.load("/btn/menu_btn01press.png", this.fightUi.getOffset());
        this.buttonNormal = ImageLoader.load("/btn/menu_btn01.png", this.fightUi.getOffset());
        this.skipButton = new Button2(this.getContext());
        this.skipButton.setImage(this.buttonNormal);
        this.skipButton.setPressImage(this.buttonPressed);
        this.skipButton.setEnabled(false);
        this.skipButton.setText("跳过");
        this.skipButton.setClickListener(new SkipBattleListener(this));
        this.confirmButton = new Button2(this.getContext());
        this.confirmButton.setImage(this.buttonNormal);
        this.confirmButton.setPressImage(this.buttonPressed);
        this.confirmButton.setText("确定");
        this.confirmButton.setClickListener(new ConfirmBattleListener(this));
        this.compareButton = new Button2(this.getContext());
        this.compareButton.setImage(this.buttonNormal);
        this.compareButton.setPressImage(this.buttonPressed);
        this.compareButton.setText("对比");
        this.compareButton.setClickListener(new CompareBattleListener(this));
    }

    /**
     * Outcome 1 plays soundA and selects the lose choice; outcome 2 plays soundB and selects the
     * win choice. Any other value changes nothing.
     */
    @Override
    public void onCallback(int i, String s) {

        if (i == 1) {
            App.getInstance().playSound(GameData.soundA, 100, false);
            this.choice = this.stateLoseChoice;
        } else if (i == 2) {
            App.getInstance().playSound(GameData.soundB, 100, false);
            this.choice = this.stateWinChoice;
        }

    }

    /**
     * The phase checks run in sequence within one call, so the init branch falls straight into the
     * loading branch in the same frame.
     */
    @Override
    public void draw(GL10 gl) {
        if (this.phase == this.stateInit) {
            this.initButtons();
            // With a main animation, the first frame shows it from frame 0, stretched to the
            // screen. For an 800-wide screen and a 400-wide animation the horizontal scale is 2.0.
            // A random battle sound is then started, looping.
            if (CityScene.getInstance().mainAnim != null) {
                CityScene.getInstance().mainAnim.setFrame(0);
                short[] mianDraw = CityScene.getInstance().mainAnim.getBounds();
                if (mianDraw != null) {
                    short mainW = mianDraw[2];
                    short mainH = mianDraw[3];
                    float mainScaleW = (float) Graphics.getWidth() / (float) mainW;
                    float mainScaleH = (float) Graphics.getHeight() / (float) mainH;
                    CityScene.getInstance().mainAnim.drawScaled(gl, mainScaleW, mainScaleH);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }

                CityScene.getInstance().drawWaitText(gl, "加载中", false);
                App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length - 1)], 100, true);
            }

            // Parsing happens after the loading frame has been drawn, within the same draw call.
            this.parseBattle(this.battleData);
            if (this.timer == null) {
                this.timer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), this.timeoutMillis, new BattleLoadListener(this));
                DialogManager.getInstance().add(this.timer);
            } else {
                this.timer.reset(this.timeoutMillis);
            }

            this.phase = this.stateLoading;
        }

        // Loading lasts until the looping animation reaches its last frame. With 30 frames, the
        // phase switches once getFrame returns 29, and the frame is reset to 0 for later use.
        if (this.phase == this.stateLoading && CityScene.getInstance().mainAnim != null) {
            short[] mianDraw = CityScene.getInstance().mainAnim.getBounds();
            if (mianDraw != null) {
                short mainW = mianDraw[2];
                short mainH = mianDraw[3];
                float mainScaleW = (float) Graphics.getWidth() / (float) mainW;
                float mainScaleH = (float) Graphics.getHeight() / (float) mainH;
                CityScene.getInstance().mainAnim.drawScaled(gl, mainScaleW, mainScaleH);
            } else {
                CityScene.getInstance().mainAnim.draw(gl);
            }

            CityScene.getInstance().mainAnim.setLoop(true);
            if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                this.phase = this.stateShowing;
                CityScene.getInstance().mainAnim.setFrame(0);
            }

            CityScene.getInstance().drawWaitText(gl, "加载中", true);
        }

        if (this.phase == this.stateShowing && this.battleView != null) {
            // Units are updated only when the frame counter is even, so they advance at half the
            // draw rate.
            if (CityScene.frameCounter % 2 == 0) {
                this.battleView.updateAllUnits();
            }

            if (this.background != null) {
                this.background.draw(gl, 0, 0, 20);
            }

            if (this.panelBg != null) {
                this.panelBg.draw(gl, 0, 0, 20);
            }

            this.titleBar.draw(gl, Graphics.getWidth() / 2, 0, 17);
            this.fightUi.paint.setColor(-1);
            // Round 0 is shown as round 1.
            Graphics.create(gl).drawText(gl, "第" + (this.battleView.round == 0 ? 1 : this.battleView.round) + "回合", Graphics.getWidth() / 2, this.titleBar.getHeight() / 2, 3, this.fightUi.paint);
            this.fightUi.paint.setColor(-1);
            if (this.panelBgAlt != null) {
                this.panelBgAlt.draw(gl, Graphics.getWidth(), 0, 24);
            }

            this.fightUi.paint.setTextSize(13.0F);
            this.fightUi.paint.setColor(-1447870);
            // Names sit 63 pixels in from each screen edge and 7 pixels above the panel's vertical
            // middle. The formation and level lines go one text height lower.
            Graphics.create(gl).drawText(gl, this.selfName, this.getX() + 63, this.getY() + this.panelBg.getHeight() / 2 - 7, 6, this.fightUi.paint);
            Graphics.create(gl).drawText(gl, this.enemyName, Graphics.getWidth() - 63, this.getY() + this.panelBg.getHeight() / 2 - 7, 10, this.fightUi.paint);
            this.fightUi.paint.setTextSize(12.0F);
            this.fightUi.paint.setColor(-2442679);
            int textHight = GameUtil.getTextHeight(this.fightUi.paint);
            // Shows the formation name, then the level, then the "级" suffix.
            Graphics.create(gl).drawText(gl, this.playerCountText + this.playerLevel + "级", this.getX() + 63, this.getY() + this.panelBg.getHeight() / 2 + textHight - 5, 6, this.fightUi.paint);
            Graphics.create(gl).drawText(gl, this.enemyCountText + this.enemyLevel + "级", Graphics.getWidth() - 63, this.getY() + this.panelBg.getHeight() / 2 + textHight - 5, 10, this.fightUi.paint);
            this.fightUi.paint.setTextSize(14.0F);
            this.fightUi.paint.setColor(-1);
            this.battleView.drawFrame(gl);
            this.fightUi.paint.setTextSize(15.0F);
            // Keeps the skip button in the bottom-right corner every frame.
            this.skipButton.setPosition(Graphics.getWidth() - this.skipButton.getWidth(), Graphics.getHeight() - this.skipButton.getHeight());
            this.skipButton.draw(gl);
            // Banners are loaded on first use. Confirm sits right of centre and compare one button
            // width left of centre. With 100-wide buttons on an 800-wide screen, confirm is at x
            // 450 and compare at x 250, both 35 pixels above the banner's lower half minus half a
            // button height.
            if (this.choice == this.stateWinChoice) {
                if (this.winBanner == null) {
                    this.winBanner = ImageLoader.load("/ui/menu_bg68.png", this.fightUi.getOffset());
                }

                if (this.winBanner != null) {
                    this.winBanner.draw(gl, Graphics.getWidth() / 2, Graphics.getHeight() / 2, 3);
                }

                int mainX = Graphics.getWidth() / 2 + this.confirmButton.getWidth() / 2;
                int localY = Graphics.getHeight() / 2 + this.winBanner.getHeight() / 2 - this.confirmButton.getHeight() / 2 - 35;
                this.confirmButton.setPosition(mainX, localY);
                this.confirmButton.draw(gl);
                int subX = Graphics.getWidth() / 2 - this.confirmButton.getWidth() * 3 / 2;
                this.compareButton.setPosition(subX, localY);
                this.compareButton.draw(gl);
            } else if (this.choice == this.stateLoseChoice) {
                if (this.loseBanner == null) {
                    this.loseBanner = ImageLoader.load("/ui/menu_bg67.png", this.fightUi.getOffset());
                }

                this.loseBanner.draw(gl, Graphics.getWidth() / 2, Graphics.getHeight() / 2, 3);

                int mainX = Graphics.getWidth() / 2 + this.confirmButton.getWidth() / 2;
                int mainY = Graphics.getHeight() / 2 + this.loseBanner.getHeight() / 2 - this.confirmButton.getHeight() / 2 - 35;
                this.confirmButton.setPosition(mainX, mainY);
                this.confirmButton.draw(gl);
                int x = Graphics.getWidth() / 2 - this.confirmButton.getWidth() * 3 / 2;
                this.compareButton.setPosition(x, mainY);
                this.compareButton.draw(gl);
            }

            // The popup is drawn over everything else and dropped once it reports done.
            if (this.popupView != null) {
                this.popupView.draw(gl);
                if (this.popupView.isDone()) {
                    this.popupView = null;
                }
            }
        }

    }

    /**
     * Before a choice exists, only the skip button can take the touch; after one, confirm is tried
     * before compare. A touch no button takes goes to the Battle. The method always reports the
     * touch as handled.
     */
    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        if (this.popupView != null) {
            if (this.popupView.handleTouch(motionEvent)) {
            }
        } else if ((this.choice != this.stateLoseChoice && this.choice != this.stateWinChoice
                ? this.skipButton != null && this.skipButton.handleTouch(motionEvent)
                : this.confirmButton != null && this.confirmButton.handleTouch(motionEvent) || this.compareButton != null && this.compareButton.handleTouch(motionEvent))
                || this.battleView != null && this.battleView.onTouch(motionEvent)) {
        }

        return true;
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void close() {
    }
}
