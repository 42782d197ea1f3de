/*
 * Plays back a cross-server contest battle inside the contest view, with every step driven from
 * draw through a byte state that moves from loading to loaded to battle. The first draw loads
 * images and buttons and parses the server JSON into a Battle that reports results to this
 * screen's onCallback. It also starts a countdown whose callback reveals the skip button. The
 * loaded stage loops the city scene's main animation until its last frame. The battle stage then
 * updates units, paints the header and both sides' names, and overlays a win or lose panel once an
 * outcome is set. Touches go to the confirm or skip button first and fall through to the battle.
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

class BattleScreen2 extends Widget implements ActionCallback {
    /**
     * Contest view hosting this screen; its paint is shared for all text drawn here, and its state
     * and battleScreen fields are what the confirm listener resets.
     */
    final CrossServerContestView owner;
    
    public Image titleBar;
    private Image backgroundImage;
    private Image menuBackground;
    private Image menuBackgroundSide;
    private Image resultBackgroundA;
    private Image resultBackgroundB;
    private Image pressedButtonImage;
    private Image buttonImage;
    
    /**
     * Package-visible so BattleCallback can show it; created hidden in initAssets and receives
     * touches only until an outcome is set.
     */
    Button2 skipButton;
    private Button2 confirmButton;

    /**
     * Countdown length in milliseconds before the skip button appears; also used to reset an
     * existing countdown.
     */
    private long timeoutMillis = 5000L;
    /**
     * Instance fields used as constants; WIN and LOSE double as the values of outcome, whose
     * default of 0 means no result yet.
     */
    private byte STATE_LOADING = 1;
    private byte STATE_LOADED = 2;
    private byte STATE_BATTLE = 3;
    private byte STATE_WIN = 4;
    private byte STATE_LOSE = 5; 
    private byte outcome;
    /**
     * Only draw advances this, always forward from loading to loaded to battle; nothing moves it
     * back.
     */
    private byte state;

    private String battleData;
    private String playerTitle;
    private String battleTitle;
    private String selfName;
    private String enemyName;
    
    com.eldato.XianMo_OL.Battle battleField;
    /**
     * True unless the player's first team role name equals enemyName; it decides which result code
     * counts as a win and which side's positions get the offset.
     */
    private boolean selfAttacksFirst = true;
    /**
     * Raw result field from the server JSON, 0 when absent; the skip listener passes it on as a
     * result code.
     */
    int result;

    private int playerFrameCount;
    private int battleFrameCount;
    private int playerLevel;
    private int battleLevel;
    /**
     * Holds the two role ids built in parseBattleData, and stays null if parsing fails before that
     * step.
     */
    private int[] mainRoleIds;

    /**
     * Countdown dialog created on the first load; a later load only resets it with timeoutMillis.
     */
    private com.eldato.XianMo_OL.Countdown loader;

    public BattleScreen2(CrossServerContestView crossServerContestView, Context context, String data) {
        super(context);
        this.owner = crossServerContestView;
        battleData = data;
        // Parsing and asset loading wait until the first draw.
        state = STATE_LOADING;
    }

    /**
     * Returns the name of the first entry whose number is at most 6, or an empty string when the
     * box is null, empty or has no such entry; numbers {8, 3, 5} yield the second entry's name.
     */
    private String pickNameFromBox(CharacterData[] box) {
        String name = "";
        for (int i = 0; box != null && i < box.length; i++) {
            if (box[i].number <= 6) {
                name = box[i].name;
                break;
            }
        }
        return name;
    }
    
    /**
     * A malformed string is only logged and leaves battleField null, so the battle stage draws
     * nothing; any later exception is swallowed and the fields already set are kept.
     */
    private void parseBattleData(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            DebugLog.print(CrossServerContestView.logTag + "Battle(Context context, String strData) 出现异常!");
            e.printStackTrace();
            json = null;
        }
        // An empty object is handled like a parse failure and builds nothing.
        if (json != null && json.length() != 0) {
            try {
                result = json.optInt("result");
                // The random array is the action order given to startBattle and written to the log
                // file.
                int[] battleOrder = CommonUtil.toIntArray(json, "random");
                JSONObject jsonObject = json.getJSONObject("initdata");

                CharacterData[] enemyBox = ArenaScreen.parseCharacterArray(jsonObject.getJSONArray("enemybox"), CrossServerContestView.getImageSize());
                CharacterData[] selfBox = ArenaScreen.parseCharacterArray(jsonObject.getJSONArray("selfbox"), CrossServerContestView.getImageSize());
                int[] enemyPos = CommonUtil.toIntArray(jsonObject, "enemypos");
                int[] selfPos = CommonUtil.toIntArray(jsonObject, "selfpos");
                selfName = pickNameFromBox(selfBox);
                enemyName = pickNameFromBox(enemyBox);
                playerFrameCount = json.optInt("pfnum");
                battleFrameCount = json.optInt("bfnum");
                playerLevel = json.optInt("pflv");
                battleLevel = json.optInt("bflv");
                int id_self_temp = jsonObject.optInt("selfpid");
                int id_enemy_temp = jsonObject.optInt("enemypid");
                DebugLog.verbose(CrossServerContestView.logTag, "int_id_self_temp:" + id_self_temp + "===>int_id_enemy_temp:" + id_enemy_temp);
                // When selfpid matches the current player's role id it goes first, otherwise
                // enemypid goes first, so the two ids are always appended in one of these two
                // orders.
                if (id_self_temp == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                    mainRoleIds = CommonUtil.appendInt(mainRoleIds, id_self_temp);
                    mainRoleIds = CommonUtil.appendInt(mainRoleIds, id_enemy_temp);
                } else {
                    mainRoleIds = CommonUtil.appendInt(mainRoleIds, id_enemy_temp);
                    mainRoleIds = CommonUtil.appendInt(mainRoleIds, id_self_temp);
                }
                DebugLog.printInts(mainRoleIds, "intArr_id_mainRole");
                // Titles come from Formation names for the pfnum and bfnum values, and pflv and
                // bflv are shown as levels beside them.
                playerTitle = new Formation(playerFrameCount).getName();
                battleTitle = new Formation(battleFrameCount).getName();
                DebugLog.info("获取跨服战的信息", "battleOrder = " + battleOrder + " ,enemyBox = " + enemyBox + ",selfBox = " + selfBox +
                        ",enemyPos = " + enemyPos + ",battleSelfPos = " + selfPos);
                // A pet is optional: without its array the side's pet is handed to Battle as null.
                CharacterData enemyPet = new CharacterData();
                JSONArray enemyPetArray = jsonObject.optJSONArray("enemypet");
                if (enemyPetArray != null) {
                    enemyPet.fromJsonArray(enemyPetArray);
                    enemyPet.description = Pet.getPetDescription(enemyPet.number);
                } else {
                    enemyPet = null;
                }
                CharacterData selfPet = new CharacterData();
                JSONArray selfPetArray = jsonObject.optJSONArray("selfpet");
                if (selfPetArray != null) {
                    selfPet.fromJsonArray(selfPetArray);
                    selfPet.description = Pet.getPetDescription(selfPet.number);
                } else {
                    selfPet = null;
                }
                // The side that is not the player's own gets its positions offset by 9
                if (GameData.getInstance().teamRoles[0].name.equals(enemyName)) {
                    // Marks the player as the enemy side, which flips how onCallback reads result
                    // codes and swaps the name columns in draw.
                    selfAttacksFirst = false;
                    // Worked case: selfPos {0, 1, 2} becomes {9, 10, 11}, changed in place before
                    // Battle receives the array.
                    for (int i = 0; selfPos != null && i < selfPos.length; i++) {
                        int[] positions = selfPos;
                        int index = i;
                        positions[index] = positions[index] + 9;
                    }
                    DebugLog.printInts(selfPos, "自己的站位=====================");
                } else {
                    for (int i = 0; enemyPos != null && i < enemyPos.length; i++) {
                        int[] positions = enemyPos;
                        int index = i;
                        positions[index] = positions[index] + 9;
                    }
                    DebugLog.printInts(enemyPos, "敌人的站位=====================");
                }
                
                // Passing this makes onCallback the receiver of the battle's result codes.
                battleField = new Battle(Graphics.getWidth(), Graphics.getHeight(), selfBox, selfPos, selfPet, enemyBox, enemyPos, enemyPet, false, this);
                // Without an order the battle is built but startBattle is not called.
                if (battleField != null && battleOrder != null) {
                    battleField.startBattle(battleOrder);
                }
                // The replay is saved from initdata even when battleOrder is null.
                battleField.saveBattleReplay(json.getJSONObject("initdata"), 1);
                // Log text is the order joined by commas, a CRLF, then battledata; order {3, 1, 2}
                // gives "3,1,2" followed by CRLF and that string.
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; battleOrder != null && i < battleOrder.length; i++) {
                    buffer.append(battleOrder[i]);
                    if (i < battleOrder.length - 1) {
                        buffer.append(",");
                    }
                }
                FileUtil.writeText(battleField.logPath + "2.txt", buffer.toString() + "\r\n" + json.optString("battledata"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only the background survives repeated calls; the other images are reloaded and both buttons
     * recreated, and draw calls this once at the start of the loading stage.
     */
    private void initAssets() {
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage("/ui/competebg.jpg", -CrossServerContestView.getImageSize());
        }
        menuBackground = ImageLoader.loadImage("/ui/menu_bg70.png", CrossServerContestView.getImageSize());
        menuBackgroundSide = ImageLoader.loadImage("/ui/menu_bg71.png", CrossServerContestView.getImageSize());
        titleBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
        pressedButtonImage = ImageLoader.loadImage("/btn/menu_btn01press.png", CrossServerContestView.getImageSize());
        buttonImage = ImageLoader.loadImage("/btn/menu_btn01.png", CrossServerContestView.getImageSize());
        
        skipButton = new Button2(getHost());
        skipButton.setNormalImage(buttonImage);
        skipButton.setPressedImage(pressedButtonImage);
        // Stays hidden until the countdown fires BattleCallback.
        skipButton.setVisible(false);
        skipButton.setText("跳过");
        skipButton.setClickListener(new SkipClickListener(this));
        
        confirmButton = new Button2(getHost());
        confirmButton.setNormalImage(buttonImage);
        confirmButton.setPressedImage(pressedButtonImage);
        confirmButton.setText("确定");
        confirmButton.setClickListener(new ConfirmClickListener(this));
    }

    // Result codes 1 and 2 are read the other way round when the player fights from the enemy side
    @Override
    public void onCallback(int code, String message) {
        // With the player on the self side, code 1 plays the win sound and sets STATE_WIN; on the
        // enemy side the same code sets STATE_LOSE. Codes other than 1 and 2 leave outcome
        // unchanged.
        if (selfAttacksFirst) {
            if (code == 1) {
                App.getInstance().playSound(GameData.soundWin, 100, false);
                outcome = STATE_WIN;
            } else if (code == 2) {
                App.getInstance().playSound(GameData.soundLose, 100, false);
                outcome = STATE_LOSE;
            }
        } else if (code == 1) {
            App.getInstance().playSound(GameData.soundLose, 100, false);
            outcome = STATE_LOSE;
        } else if (code == 2) {
            App.getInstance().playSound(GameData.soundWin, 100, false);
            outcome = STATE_WIN;
        }
    }

    /**
     * The stage blocks are not exclusive, so the frame that finishes loading also draws the loaded
     * stage, and the frame that enters battle also draws the battle.
     */
    @Override
    public void draw(GL10 gl) {
        if (state == STATE_LOADING) {
            initAssets();
            // The loading frame shows the main animation at frame 0 with a loading text and starts
            // a randomly picked music track on loop; without the animation neither the picture nor
            // the music appears.
            if (CityScene.getInstance().mainAnim != null) {
                CityScene.getInstance().mainAnim.setFrame(0);
                short[] bounds = CityScene.getInstance().mainAnim.getBounds();
                if (bounds != null) {
                    short width = bounds[2];
                    short height = bounds[3];
                    // Stretches the animation to the screen using its bounds width and height;
                    // bounds 400 by 240 on an 800 by 480 screen give a scale of 2.0 on both axes.
                    float scaleX = ((float) Graphics.getWidth()) / ((float) width);
                    float scaleY = ((float) Graphics.getHeight()) / ((float) height);
                    CityScene.getInstance().mainAnim.drawScaled(gl, scaleX, scaleY);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", false);
                App.getInstance().playSound(GameData.musicIds[CommonUtil.randomInt(0, GameData.musicIds.length - 1)], 100, true);
            }
            // Parsing runs inside this draw call, so this frame lasts until the JSON is read and
            // the log file is written.
            parseBattleData(battleData);
            // A countdown exists only after the first load, so later loads reuse it instead of
            // showing a second dialog.
            if (loader == null) {
                loader = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), timeoutMillis, new BattleCallback(this));
                DialogManager.getInstance().show(loader);
            } else {
                loader.reset(timeoutMillis);
            }
            state = STATE_LOADED;
        }
        // Advancing depends on mainAnim; while it is null the state stays at loaded.
        if (state == STATE_LOADED && CityScene.getInstance().mainAnim != null) {
            short[] bounds = CityScene.getInstance().mainAnim.getBounds();
            if (bounds != null) {
                short width = bounds[2];
                short height = bounds[3];
                float scaleX = ((float) Graphics.getWidth()) / ((float) width);
                float scaleY = ((float) Graphics.getHeight()) / ((float) height);
                CityScene.getInstance().mainAnim.drawScaled(gl, scaleX, scaleY);
            } else {
                CityScene.getInstance().mainAnim.draw(gl);
            }
            CityScene.getInstance().mainAnim.setLoop(true);
            // Reaching the last frame, for example frame 29 of 30, starts the battle and rewinds
            // the animation for later use.
            if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                state = STATE_BATTLE;
                CityScene.getInstance().mainAnim.setFrame(0);
            }
            CityScene.getInstance().drawWaitText(gl, "加载中", true);
        }
        
        if (state == STATE_BATTLE && battleField != null) {
            // Units advance only on even frame counts, so at half the draw rate.
            if (CityScene.frameCounter % 2 == 0) {
                battleField.updateAllUnits();
            }
            
            if (backgroundImage != null) {
                backgroundImage.draw(gl, 0, 0, 20);
            }
            
            if (menuBackground != null) {
                menuBackground.draw(gl, 0, 0, 20);
            }
            
            titleBar.draw(gl, Graphics.getWidth() / 2, 0, 17);
            
            owner.paint.setColor(-1);
            // Round 0, before any round has been counted, is shown as round 1.
            Graphics.getUtil(gl).drawGlText(gl, "第" + (battleField.round == 0 ? 1 : battleField.round) + "回合", Graphics.getWidth() / 2, titleBar.getHeight() / 2, 3, owner.paint);
            
            owner.paint.setColor(-1);
            if (menuBackgroundSide != null) {
                menuBackgroundSide.draw(gl, Graphics.getWidth(), 0, 24);
            }
            
            owner.paint.setTextSize(13.0F);
            owner.paint.setColor(-1447870);
            
            // When the player is on the enemy side, the names and titles swap columns so the
            // player's own side stays on the left. This check uses equals, like the one in
            // parseBattleData.
            if (GameData.getInstance().teamRoles[0].name.equals(enemyName)) {
                Graphics.getUtil(gl).drawGlText(gl, enemyName, getX() + 63, getY() + menuBackground.getHeight() / 2 - 7, 6, owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, selfName, Graphics.getWidth() - 63, getY() + menuBackground.getHeight() / 2 - 7, 10, owner.paint);
                owner.paint.setTextSize(12.0F);
                owner.paint.setColor(-2442679);
                // The level line sits one font height below the name line and is built from the
                // title, the level and the level suffix.
                int fontHeight = GameUtil.getFontHeight(owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, battleTitle + battleLevel + "级", getX() + 63, getY() + menuBackground.getHeight() / 2 + fontHeight - 5, 6, owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, playerTitle + playerLevel + "级", Graphics.getWidth() - 63, getY() + menuBackground.getHeight() / 2 + fontHeight - 5, 10, owner.paint);
            } else {
                Graphics.getUtil(gl).drawGlText(gl, selfName, getX() + 63, getY() + menuBackground.getHeight() / 2 - 7, 6, owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, enemyName, Graphics.getWidth() - 63, getY() + menuBackground.getHeight() / 2 - 7, 10, owner.paint);
                owner.paint.setTextSize(12.0F);
                owner.paint.setColor(-2442679);
                int fontHeight = GameUtil.getFontHeight(owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, playerTitle + playerLevel + "级", getX() + 63, getY() + menuBackground.getHeight() / 2 + fontHeight - 5, 6, owner.paint);
                Graphics.getUtil(gl).drawGlText(gl, battleTitle + battleLevel + "级", Graphics.getWidth() - 63, getY() + menuBackground.getHeight() / 2 + fontHeight - 5, 10, owner.paint);
            }

            owner.paint.setTextSize(14.0F);
            owner.paint.setColor(-1);
            battleField.draw(gl);
            owner.paint.setTextSize(15.0F);
            // The skip button is pinned to the bottom-right corner again on every frame.
            skipButton.setPosition(Graphics.getWidth() - skipButton.getWidth(), Graphics.getHeight() - skipButton.getHeight());
            skipButton.draw(gl);
            
            // The result panel overlays the battle once onCallback sets an outcome, and its image
            // is loaded the first time it is needed.
            if (outcome == STATE_LOSE) {
                if (resultBackgroundA == null) {
                    resultBackgroundA = ImageLoader.loadImage("/ui/menu_bg68.png", CrossServerContestView.getImageSize());
                }
                if (resultBackgroundA != null) {
                    resultBackgroundA.draw(gl, Graphics.getWidth() / 2, Graphics.getHeight() / 2, 3);
                }
                // The confirm button is centred horizontally and placed 35 pixels above the
                // panel's lower edge, less half its own height; with screen height 480, panel
                // height 200 and button height 40, y = 240 + 100 - 20 - 35 = 285.
                int x = (Graphics.getWidth() / 2) - (confirmButton.getWidth() / 2);
                int y = ((Graphics.getHeight() / 2) + (resultBackgroundA.getHeight() / 2)) - (confirmButton.getHeight() / 2) - 35;
                confirmButton.setPosition(x, y);
                confirmButton.draw(gl);
            } else if (outcome == STATE_WIN) {
                if (resultBackgroundB == null) {
                    resultBackgroundB = ImageLoader.loadImage("/ui/menu_bg67.png", CrossServerContestView.getImageSize());
                }
                resultBackgroundB.draw(gl, Graphics.getWidth() / 2, Graphics.getHeight() / 2, 3);
                int x = (Graphics.getWidth() / 2) - (confirmButton.getWidth() / 2);
                int y = ((Graphics.getHeight() / 2) + (resultBackgroundB.getHeight() / 2)) - (confirmButton.getHeight() / 2) - 35;
                confirmButton.setPosition(x, y);
                confirmButton.draw(gl);
            }
        }
    }

    /**
     * Empty, because all setup happens in the first draw.
     */
    @Override
    public void onShow() {
    }

    /**
     * After an outcome only the confirm button sees the touch first, and before that only the skip
     * button; anything they leave unhandled goes to the battle, and the event is always reported
     * as consumed.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled;
        if (outcome == STATE_WIN || outcome == STATE_LOSE) {
            handled = confirmButton != null && confirmButton.onTouch(event);
        } else {
            handled = skipButton != null && skipButton.onTouch(event);
        }
        if (!handled && battleField != null) {
            battleField.onTouch(event);
        }
        return true;
    }

    /**
     * Empty, so the images, buttons and countdown are left as they are when the screen closes.
     */
    @Override
    public void close() {
    }
}
