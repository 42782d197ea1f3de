package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.BattleResultView;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.FunctionIcon;
import com.eldato.UI.IconButton;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.engine.Settings;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.BaseSprite;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.LayerManager;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * 城市场景类
 */
public class CityScene {
    static CityScene instance;
    public static boolean debugMode;
    public static short frameCounter;
    static final String logTag = CityScene.class.getSimpleName() + " ";
    Animation2[] animations;// 动画数组
    byte[] buffer;
    Role targetRole;
    public WeatherEffect battleData;
    public FunctionIcon[] anims3;
    public FunctionIcon[] anims4;
    public FunctionIcon[] anims5;
    public int state;
    boolean animating;
    public boolean Ticket;
    boolean fading;
    boolean fadeIn;
    boolean extraReceived;
    int fadeLimit;
    int fadeStep;
    byte awardState;
    boolean autoWalking;
    private int menuOffsetY;
    private boolean battleOverPending;
    private boolean menuLocked;
    private boolean introRunning;
    private byte introTimer;
    private boolean announcementShown;
    private ButtonListener announcementPanel;
    private LayerManager buildingLayer;
    private LayerManager decorLayer;
    private BaseSprite targetSprite;
    public Paint paint;
    private boolean hasEnemy;
    private IconButton leaveIcon;
    private IconButton taskHead;
    private Image taskHeadText;
    private String taskHeadName;
    private Image iconTexture;
    private Image iconOverlay;
    Task npcDialogData;
    private Role focusSprite;
    private IconButton leaveButton2;
    private Animation2 stageGoAnim;
    private int hitIndex;
    private Image slowlyImage;
    Button2 background;
    Countdown hudPanel;
    public Background background2;// 大背景图片
    private boolean countingUp;
    private boolean countingDown;
    private int alphaValue;
    private boolean isDrawAlphaBg;
    public int scrollX;// 卷轴
    IconButton cornerIcon;
    private Button2 GuideTarget;
    public int scrollY;
    public LayerManager layerManager;
    public boolean bgShown;
    CopyMap battleModel;
    ButtonGroup EntoringButtonGroup;
    public int Navigator;
    UILayer battleHud;
    boolean showTalkBubble;
    public CityData cityData;
    Animation2 fxAnim;
    short[] mapSize;
    private byte menuHoldFrames2 = 75;
    public boolean enabled2 = true;
    private int buttonY = 100;
    private int buttonTop = buttonY + buttonHeight;
    private int buttonNormalY = Graphics.getHeight() / 2 - buttonHeight / 2;
    private int buttonFinalY = buttonNormalY + buttonHeight;
    public Context context;

    private void drawItemQueue(GL10 gl) {
        int y = 110;
        if (anims3 != null) {
            int rowHeight = menuHoldFrames2 + PowerPanel.iconSpacing;
            boolean animate;
            if (!introRunning) {
                animate = false;
            } else {
                // introTimer counts frames and is held at 10. The lesson check and the sliding
                // start only on the tenth intro frame and after.
                introTimer++;// 动画执行完成，开始检查是否有剧情或引导
                if (introTimer < 10) {
                    animate = false;
                } else {
                    introTimer = 10;
                    // 检查需要执行剧情或引导
                    if (getInstance().currentLesson != null && getInstance().lessonPending
                            && (getInstance().currentLesson.openType() == 2
                                    || getInstance().currentLesson.openType() == 5)) {
                        FunctionIcon f5 = PowerPanel.getCurrent()
                                .findFunction(getInstance().currentLesson.functionId);
                        if (f5 != null && f5.state == 2) // 功能已开启
                        {
                            PowerPanel.getCurrent().setFunctionOpen(
                                    getInstance().currentLesson.id, true);
                            PowerPanel.getCurrent().setFunctionOpen(
                                    getInstance().currentLesson.functionId, true);
                            // With a tutorial the lesson stays current and the guide starts.
                            // Without one it is dropped so the next lesson can take its place.
                            if (getInstance().currentLesson.hasTutorial) {
                                DebugLog.verboseCall(logTag,
                                        "checkStartTeachIng", "有教学，打开教学g");
                                GuideManager
                                        .start(getInstance().currentLesson.id);
                                getInstance().currentLesson.waiting = false;
                                getInstance().teachingActive = true;
                            } else { // 如果没教学，就不管，等着下一个课程
                                getInstance().currentLesson = null;
                            }
                            // The menu lock is released and lessonPending cleared only when the
                            // function was found open; otherwise the check repeats on every later
                            // intro frame.
                            menuLocked = false;// 放开锁定
                            getInstance().lessonPending = false;
                        }
                    }
                    animate = true;
                }
            }
            if (animate) {
                // 图标逐格上移，隐藏的图标在前面的图标移开后显示
                for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                    int rowY = 110 + i2 * rowHeight;
                    // Visible icons slide; hidden ones are skipped here and only drawn once
                    // something sets revealed on them.
                    if (!getInstance().anims3[i2].hidden) {
                        if (getInstance().anims3[i2].slotShift > 0) {
                            // The icon is drawn slotShift rows above its own slot, pushed down by
                            // offset, so it moves up by 10 px per frame until it reaches the row
                            // above. For example, with iconSpacing 5 the row is 80 px and one slot
                            // takes 8 frames.
                            int shiftedY = (i2 - getInstance().anims3[i2].slotShift) * rowHeight + 110
                                    + getInstance().anims3[i2].offset;
                            getInstance().anims3[i2].offset += 10;
                            // A full row has been covered: the hidden icon in the slot the moving
                            // icon is leaving towards is revealed, and one slot of the remaining
                            // shift is used up.
                            if (getInstance().anims3[i2].offset >= rowHeight) {
                                if (i2 - 1 < getInstance().anims3.length
                                        && getInstance().anims3[i2 - 1].slotShift <= 0
                                        && i2 - getInstance().anims3[i2].slotShift < getInstance().anims3.length
                                        && getInstance().anims3[i2 - getInstance().anims3[i2].slotShift].hidden) {
                                    getInstance().anims3[i2 - getInstance().anims3[i2].slotShift].revealed = true;
                                }
                                getInstance().anims3[i2].slotShift--;
                                getInstance().anims3[i2].offset = 0;
                                // Clamped so a shift never goes negative, which would move the
                                // icon below its own slot on later frames.
                                if (getInstance().anims3[i2].slotShift <= 0) {
                                    getInstance().anims3[i2].slotShift = 0;
                                }
                            }
                            getInstance().anims3[i2].draw(gl, 5, shiftedY);
                        } else {
                            getInstance().anims3[i2].draw(gl, 5, rowY);
                        }
                    } else {
                        // The last icon is revealed only after every other icon is visible, so it
                        // always appears last.
                        if (i2 == getInstance().anims3.length - 1) {
                            boolean othersShown = true;
                            for (int j = 0; j < getInstance().anims3.length - 1; j++) {
                                if (getInstance().anims3[j].hidden) {
                                    othersShown = false;
                                    break;
                                }
                            }
                            if (othersShown) {
                                getInstance().anims3[i2].revealed = true;
                            }
                        }
                        if (getInstance().anims3[i2].revealed) {
                            getInstance().anims3[i2].draw(gl, 5, rowY);
                        }
                    }
                }
                // The intro ends only when no icon is hidden and none still has a pendingEffect.
                // Until then this method keeps returning early from the animated path.
                boolean finished = true;
                for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                    if (getInstance().anims3[i2].hidden) {
                        finished = false;
                        break;
                    }
                    if (getInstance().anims3[i2].pendingEffect != null) {
                        finished = false;
                        break;
                    }
                }
                if (finished) {
                    introRunning = false;
                }
                return;
            }
            // Once the intro is over, hidden icons take no row and the visible ones are packed
            // downwards from y = 110.
            for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                if (!getInstance().anims3[i2].hidden) {
                    getInstance().anims3[i2].draw(gl, 5, y);
                    y += rowHeight;
                }
            }
        }
    }

    private void drawSprites(GL10 gl) {
        try {
            if (layerManager == null) {
                return;
            }
            // With Ticket set, the boss views get their target role (while not battle ready)
            // instead of the other players being updated.
            if (Ticket) {
                if (!this.isBattleReady()) {
                    if (Navigator == -5) {
                        Role role = this.findRoleByIdAndKind(-1, 5);
                        if (BossMapScreen.getCurrent() != null) {
                            BossMapScreen.getCurrent().setTarget(role);
                        }
                    } else if (Navigator == -6) {
                        Role role = this.findRoleByIdAndKind(-10000, 5);
                        if (FieldBossView.getCurrent() != null) {
                            FieldBossView.getCurrent().setTarget(role);
                        }
                    }
                }
            } else {
                updateOtherPlayers();
            }

            // layerManager is re-checked on each pass because a sprite action inside the loop can
            // change the scene.
            for (int i = 0; layerManager != null
                    && layerManager.sprites != null
                    && i < layerManager.sprites.length; i++) {
                BaseSprite temp = layerManager.sprites[i];
                if (temp == null) {
                    continue;
                }

                // 锁定时不显示种类为3、5、6的角色
                if (isLocked() && temp.category == 1) {
                    byte k = ((Role) layerManager.sprites[i]).getKind();
                    if (k == 3 || k == 5 || k == 6) {
                        continue;
                    }
                }

                if (temp.category == 1 && temp.model != null) {
                    boolean draw = true;
                    if (temp instanceof ChaseSprite) {
                        ((ChaseSprite) temp).update();
                    } else if (temp instanceof EventNpc) {
                        if (((EventNpc) temp).drawsItself) {
                            // Scroll is removed before a self-drawing NPC and restored right
                            // after. The two translations must stay paired, or every later sprite
                            // draws shifted.
                            gl.glTranslatef(-scrollX, -scrollY, 0);
                            ((EventNpc) temp).drawSelf(gl);
                            gl.glTranslatef(scrollX, scrollY, 0);
                            // Self-drawn and overlay NPCs skip the shared frame advance below.
                            continue;
                        }
                        // Only the first set state flag is acted on in a frame, in the order
                        // walking, talking, appearing, vanishing, overlay.
                        if (((EventNpc) temp).walking) {
                            ((EventNpc) temp).walk();
                        } else if (((EventNpc) temp).talking) {
                            ((EventNpc) temp).talk();
                        } else if (((EventNpc) temp).appearing) {
                            ((EventNpc) temp).appear();
                        } else if (((EventNpc) temp).vanishing) {
                            ((EventNpc) temp).vanish();
                        } else if (((EventNpc) temp).overlay) {
                            gl.glTranslatef(-scrollX, -scrollY, 0);
                            ((EventNpc) temp).drawOverlay(gl);
                            gl.glTranslatef(scrollX, scrollY, 0);
                            continue;
                        }
                    } else if (((Role) temp).getKind() == 7) {
                        ((Pet) temp).follow();
                    } else if (((Role) temp).pathing && ((Role) temp).hasArrived() && (Role) temp == GameData
                            .getInstance().players[GameData.currentIndex]) {// 主角寻路到达后处理目标精灵
                        // Runs only for the current player when pathing has arrived. targetSprite
                        // is handled once and then cleared, so arriving again does nothing until a
                        // new target is set.
                        if (targetSprite != null) {
                            if (targetSprite instanceof NpcTask) {
                                int taskNo = ((NpcTask) targetSprite)
                                        .getNumber();
                                DebugLog.verboseCall(
                                        logTag,
                                        "doSpriteAction",
                                        "num="
                                                + taskNo
                                                + ",GameData.fubenNpcNumber="
                                                + GameData.fubenNpcNumber
                                                + ",GameData.fuben2NpcNumber="
                                                + GameData.fuben2NpcNumber);
                                if (taskNo == GameData.fubenNpcNumber) {
                                    openGeneralCopyMap(
                                            cityData.getNumber(),
                                            0);
                                } else if (taskNo == GameData.fuben2NpcNumber) {
                                    // 精英副本NPC,在功能开启中查询精英副本的功能，是否开启过
                                    int[][] aa = PowerPanel
                                            .getCurrent()
                                            .getFunctionRects(18);
                                    // A null result lets the player into the elite copy. If the
                                    // first entry starts with 1, its second value is the required
                                    // level. Anything else counts as not open yet.
                                    if (aa == null) {
                                        enterDungeon(
                                                cityData
                                                        .getNumber(),
                                                0);
                                    } else if (aa.length > 0
                                            && aa[0].length >= 2
                                            && aa[0][0] == 1) {
                                        MessageBox
                                                .show("提示",
                                                        "精英副本"
                                                                + aa[0][1]
                                                                + "级开启",
                                                        null);
                                    } else {
                                        MessageBox
                                                .show("提示",
                                                        "精英副本暂未开启",
                                                        null);
                                    }

                                } else {
                                    // 点击接NPC，进行任务信息判断
                                    String tar = ((NpcTask) targetSprite)
                                            .getTaskText();
                                    // An NPC with no task text opens no dialog.
                                    if (tar != null && !tar.equals("")) {
                                        DebugLog.verboseCall(
                                                logTag,
                                                "doSpriteAction",
                                                "openDialog");
                                        enterCity((NpcTask) targetSprite);
                                    }

                                }
                            } else if (targetSprite instanceof Sprite) {

                            }

                            targetSprite = null;
                        }
                        autoWalking = false;
                        // focusSprite has to be set whenever a path can end here, because it is
                        // hidden without a null check.
                        focusSprite.setVisible(false);
                    }
                    // 模型中已有对应rd0部件时直接播放下一帧
                    if (temp instanceof Sprite
                            && (temp.model
                                    .getType() == 2 || temp.model
                                    .getType() == 3)) {
                        // The part of the sprite name before the first dot plus "rd0" is looked up
                        // in the model, e.g. "tree.png" gives "treerd0".
                        String s = ((Sprite) temp).spriteData.getName();
                        String[] parts;
                        String bone;
                        if (!CommonUtil.isEmpty(s) && (parts = Pattern.compile("[.]").split(s)) != null) {
                            bone = parts[0] + "rd0";
                        } else {
                            bone = "";
                        }
                        if (temp.model.resource.names
                                .indexOf(bone) >= 0) {
                            // When that part exists the model advances every frame, instead of
                            // only on every third frame as below.
                            draw = false;
                            temp.model.nextFrame(true);
                        }
                    }

                    if (draw && frameCounter % 3 == 0) {
                        temp.model.nextFrame(true);
                    }

                }
            }

            // Depth sorting runs on every third frame only, so draw order can lag by up to two
            // frames after a move.
            if (frameCounter % 3 == 0) {
                buildingLayer.sort();
                layerManager.sort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int nextSerial() {

        // Returns the current value and then increments it, so the first call gives the counter's
        // starting value. Needs instance to be set.
        return instance.serialCounter++;
    }

    private void addSpritesOf(int kind) {
        BaseSprite[] sprites = battleModel.getSpritesOf(kind);
        for (int i = 0; layerManager != null && sprites != null && i < sprites.length; i++, i = (short) i) {
            layerManager.addSprite(sprites[i]);
        }
    }

    private void drawDebugLabel(GL10 gl) {
        try {
            if (Settings.debug) {
                String s = "";
                // Inside a copy the copy number and name are shown; otherwise the city's, or an
                // empty label when no city is loaded.
                if (bgShown == true && battleModel != null) {
                    s = "副本" + battleModel.getNumber() + battleModel.getName();
                } else {
                    if (cityData != null) {
                        s = "城市" + cityData.getNumber() + cityData.getName();
                    }

                }

                Graphics.get(gl).drawString(gl, s,
                        Graphics.getWidth() / 2, Graphics.getHeight() / 2, 17,
                        paint);
                // Both sides come to buttonHeight (buttonTop minus buttonY, and buttonFinalY minus
                // buttonNormalY), so this outlines a square starting at x = buttonY, vertically
                // centred on the screen.
                Graphics.get(gl).fillRect(gl, this.buttonY, this.buttonNormalY, this.buttonTop - this.buttonY,
                        this.buttonFinalY - this.buttonNormalY, 0xffff0000, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setObjCopyMapNum(int num) {
        DebugLog.verboseCall(logTag, "setObjCopyMapNum", "设置进入的目标副本为"
                + num);
        // The target copy number is stored in menuOffsetY.
        menuOffsetY = num;
    }

    private void drawLayers2(GL10 gl) {

        try {
            // The layers are drawn back to front: big background, buildings, then the sorted
            // sprite layer. This happens only in debug.
            if (Settings.debug) {
                if (background2 != null) {
                    background2.draw(gl);
                }
                if (buildingLayer != null) {
                    buildingLayer.draw(gl);
                }
                if (layerManager != null) {
                    layerManager.draw(gl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void endAnimation(int state) {
        DebugLog.verboseCall(logTag, "endAnimation", "淡入淡出阶段=" + state + ",refurbishType="
                + (int) awardState);

        // State 0 is the phase in which the fade bars cover the screen, so the map is rebuilt here
        // while it is hidden. Any other state is the bars opening again.
        if (state == 0) {
            recoverMap();
            // awardState 1 puts the player back at the copy's start point with the normal NPC
            // kinds shown.
            if (awardState == 1) {
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 5, true, false);
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(12);
                // battleModel must still be set here, since the start and exit positions are read
                // from it.
                GameData.getInstance().players[GameData.currentIndex].setPosition(battleModel.startPos[0],
                        battleModel.startPos[1]);
                GameData.getInstance().players[GameData.currentIndex]
                        .pathing = false;
                GameData.getInstance().players[GameData.currentIndex].setState(1);
                GameData.getInstance().players[GameData.currentIndex]
                        .setVisible(true);

                centerView(GameData.getInstance().players[GameData.currentIndex].posX,
                        GameData.getInstance().players[GameData.currentIndex].posY,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
            } else if (awardState == 2) {
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 1, false, false);
                setNpcVisible((byte) 7, false, false);
                addSpritesOf(2);
                EventNpc temp = null;
                if ((temp = (EventNpc) findPlayerAt(1, 4)) != null) {
                    centerView(temp.posX, temp.posY, Graphics.getWidth(), Graphics.getHeight());
                }
                executeEndEvent();
            } else if (awardState == 3) {
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(12);
                ImageLoader.purgeGroup(18);
                // awardState 3 puts the player 180 px to the left of the copy exit.
                GameData.getInstance().players[GameData.currentIndex]
                        .setPosition(battleModel.exitPos[0] - 180,
                                battleModel.exitPos[1]);
                GameData.getInstance().players[GameData.currentIndex]
                        .pathing = false;
                GameData.getInstance().players[GameData.currentIndex].setState(1);
                GameData.getInstance().players[GameData.currentIndex]
                        .setVisible(true);

                centerView(GameData.getInstance().players[GameData.currentIndex].posX,
                        GameData.getInstance().players[GameData.currentIndex].posY,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
                hasEnemy = false;
            } else if (awardState == 4) {
                for (int b2 = 0; layerManager.sprites != null
                        && b2 < layerManager.sprites.length; b2++) {
                    BaseSprite temp = layerManager.sprites[b2];
                    if (temp == null)
                        continue;
                    if (temp.category == 1) {
                        Role role = (Role) temp;
                        if (role.getKind() == 4) {
                            DebugLog.verboseCall(logTag, "endAnimation", "前"
                                    + b2
                                    + "=编号" + role.getNumber());
                        }
                    }
                }

                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 3, true, false);
                setNpcVisible((byte) 6, true, false);
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(11);
                ImageLoader.purgeGroup(18);
                for (int b3 = 0; layerManager.sprites != null
                        && b3 < layerManager.sprites.length; b3++) {
                    BaseSprite temp = layerManager.sprites[b3];
                    if (temp == null)
                        continue;
                    if (temp.category == 1) {
                        Role role = (Role) temp;
                        if (role.getKind() == 4) {
                            DebugLog.verboseCall(logTag, "endAnimation", "后"
                                    + b3
                                    + "=编号" + role.getNumber());
                        }
                    }
                }
                GameData.getInstance().players[GameData.currentIndex].setPosition(cityData
                        .getSpawnPoint()[0], cityData.getSpawnPoint()[1]);
                GameData.getInstance().players[GameData.currentIndex].pathing = false;
                GameData.getInstance().players[GameData.currentIndex].setState(1);
                GameData.getInstance().players[GameData.currentIndex]
                        .setVisible(true);
                centerView(GameData.getInstance().players[GameData.currentIndex].posX,
                        GameData.getInstance().players[GameData.currentIndex].posY,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
            }
        } else {
            // After the bars open, awardState 3 finishes the battle fade and leaves
            // battleOverPending set for a later frame.
            if (awardState == 3) {
                finishBattleFade();
                battleOverPending = true;
            } else {
                if (awardState == 4) {
                    // If an announcement panel exists, applying the pending battle waits for it;
                    // otherwise it and the task guide happen now.
                    if (announcementPanel != null) {
                        announcementShown = true;
                    } else {
                        applyPendingBattle();
                        enableTaskGuide();
                    }
                }
            }
        }

    }

    private void drawEffects(GL10 gl) {

        boolean flag = false;
        // buffer[b] holds how many plays remain for animations[b]; both arrays use the same
        // indices.
        for (int b = 0; animations != null && b < animations.length; b++, b = (byte) b) {
            if (animations[b] == null) {
                continue;
            }
            animations[b].draw(gl);
            // Frames advance on even frameCounter values only, so effects play at half the draw
            // rate.
            if (frameCounter % 2 == 0) {
                if (animations[b].getFrame() < animations[b].getFrameCount() - 1) {
                    animations[b].nextFrame(false);
                } else if (buffer[b] <= 1) {
                    animations[b].setVisible(false);
                    animations[b] = null;
                    battleHud.sendEvent(2, 3);
                } else {
                    buffer[b]--;
                    animations[b].setFrame(0);
                }
            }
            flag = true;
        }
        // Once every slot is empty, both arrays are dropped together.
        if (animations != null && !flag) {
            buffer = null;
            animations = null;
        }
    }

    private void openBattleOverUI(int i) {
        if (background != null) {
            background.setVisible(false);
            hudPanel.setFinished(true);
        }

        DebugLog.verboseCall(logTag, "openBattleOverUI", "打开战斗后界面" + i);

        // battleModel must be set; it is passed to the result view and its type is read below.
        BattleResultView.open(context, GameData.getInstance().buildTeam(GameData.getInstance().players),
                battleModel, i);
        if (battleModel.getType() == 1 && i == 3) {
            FunctionOpener.trigger(23, 1, 1, true);
        }
        // The return menu is taken before currentMenu is switched to 34, so closing the result
        // view goes back to the menu that was open.
        BattleResultView.getInstance().setReturnMenu(PowerPanel.currentMenu);

        App.getInstance().getUiManager().show(BattleResultView.getInstance());
        PowerPanel.currentMenu = 34;
        DebugLog.verboseCall(logTag, "openBattleOverUI", "打开战斗后界面完成" + i);
    }

    private void drawFade(GL10 gl) {
        if (fading) {
            if (slowlyImage == null) {
                slowlyImage = ImageLoader.load(
                        "/sys/slowly.png", 18);
            }
            if (slowlyImage != null) {
                // One extra column covers the remainder when the width is not a multiple of the
                // strip width, e.g. 800 / 128 = 6 plus 1 gives 7 strips.
                int columns = Graphics.getWidth() / slowlyImage.getWidth()
                        + 1;
                for (int i2 = 0; i2 < columns; i2++) {
                    slowlyImage.draw(gl, i2 * slowlyImage.getWidth(), hitIndex
                            + slowlyImage.getHeight() / 2,
                            20);
                    // The bottom strip is the same image drawn with transform 3, placed hitIndex
                    // up from the bottom edge.
                    slowlyImage.drawRegion(gl,
                            0,
                            0,
                            slowlyImage.getWidth(),
                            slowlyImage.getHeight(),
                            3,
                            i2 * slowlyImage.getWidth(),
                            Graphics.getHeight() - hitIndex
                                    - slowlyImage.getHeight() / 2,
                            20, 0xFF, 1.0, 1.0);
                }
                // The solid black bars stop half a strip short of hitIndex so the strip image
                // covers the border between bar and scene.
                Graphics.get(gl).fillRect(
                        gl, 0, 0, Graphics.getWidth(), hitIndex
                                - slowlyImage.getHeight() / 2, 0xff000000, false);
                Graphics.get(gl)
                        .fillRect(
                                gl,
                                0,
                                Graphics.getHeight() - hitIndex + slowlyImage.getHeight()
                                        / 2, Graphics.getWidth(),
                                Graphics.getHeight(), 0xff000000,
                                false);
            } else {
                Graphics.get(gl).fillRect(gl, 0, 0, Graphics.getWidth(), hitIndex,
                        0xff000000, false);
                Graphics.get(gl).fillRect(gl, 0, Graphics.getHeight() - hitIndex,
                        Graphics.getWidth(), Graphics.getHeight(), 0xff000000, false);
            }
            // The bars close by fadeStep per frame until hitIndex reaches fadeLimit. They can
            // overshoot by less than one step, e.g. step 20 and limit 250 stop at 260.
            if (fadeIn) {
                if (hitIndex < fadeLimit) {
                    hitIndex += fadeStep;
                } else {
                    // Event (0, 4) is sent once the bars are closed. They then stay shut until
                    // extraReceived is set.
                    fadeIn = false;
                    battleHud.sendEvent(0, 4);
                }
            } else if (extraReceived) {
                // Opening mirrors closing and can end below 0 by less than one step. Event (0, 4)
                // is sent again when it is done.
                if (hitIndex > 0) {
                    hitIndex -= fadeStep;
                } else {
                    extraReceived = false;
                    fading = false;
                    battleHud.sendEvent(0, 4);
                }
            }
        }
    }

    private void drawTaskHead(GL10 gl) {
        // Without a leave icon x stays past the right edge and the function icons start at y = 8.
        int x = Graphics.getWidth() + 15;
        int y = 8;
        int leftX = Graphics.getWidth() - 8;
        if (leaveIcon != null) {
            x = Graphics.getWidth() - leaveIcon.getWidth()
                    + 15;
            leaveIcon.setPosition(x, -15);
            if (taskHead != null && taskHead.isVisible()) {
                // The task head is centred inside the leave icon frame, and the frame is drawn
                // over it.
                taskHead.setPosition(leaveIcon.getX()
                                + (leaveIcon.getWidth() - taskHead.getWidth()) / 2,
                        leaveIcon.getY()
                                + (leaveIcon.getHeight() - taskHead.getHeight()) / 2);
                taskHead.draw(gl);
                leaveIcon.draw(gl);
                // The name texture is made once and reused; taskHeadText must be reset to null
                // whenever taskHeadName changes.
                if (taskHeadText == null) {
                    if (!CommonUtil.isEmpty(taskHeadName)) {
                        DebugLog.verboseCall(logTag, "drawTaskHead",
                                "texture_taskHeadName 1111");
                        taskHeadText = Graphics.createTextImage(
                                taskHeadName, -983296, -12183031,
                                2, 0xFF,
                                paint, 11);
                    }
                }
                taskHeadText.draw(
                        gl,
                        taskHead.getX() + taskHead.getWidth()
                                / 2,
                        taskHead.getY()
                                + taskHead.getHeight() - 3,
                        33);
                if (npcDialogData != null) {
                    if (!npcDialogData.isLevelReached()) {
                        // The level requirement sits just above the name text, in red, only while
                        // the level is not reached.
                        int ymm = taskHead.getY() + taskHead.getHeight()
                                - 3 - taskHeadText.getHeight() - 2;

                        paint.setColor(0xffff0000);
                        Graphics.get(gl).drawString(
                                gl,
                                "需" + npcDialogData.requiredLevel + "级",
                                taskHead.getX() + taskHead.getWidth()
                                        / 2, ymm, 33, paint);
                    }

                }
            } else if (iconTexture != null && iconOverlay != null) {
                x = Graphics.getWidth() - 5 - iconTexture.getWidth();
                iconTexture.draw(gl, x, 5, 20);
                iconOverlay.draw(gl, x + iconTexture.getWidth() / 2,
                        5 + iconTexture.getWidth() / 2, 3);
            }
            // The function icons below start 15 px above the leave icon's bottom edge, right
            // aligned 8 px from the screen edge.
            y = leaveIcon.getY() + leaveIcon.getHeight() - 15;
        }
        if(PowerPanel.getCurrent()!=null){
            FunctionIcon function = PowerPanel.getCurrent()
                    .findFunction(8);
            if (function != null) {
                function.draw(gl, leftX - function.getWidth(), y);
                FunctionIcon function2 = PowerPanel.getCurrent().findFunction(62);
                if (function2 != null) {
                    // Function 62 is drawn only when function 8 exists, one icon height plus
                    // iconSpacing lower and 3 px further right.
                    function2.draw(gl, leftX - function2.getWidth() + 3,
                            y + PowerPanel.iconSpacing + function2.getHeight());
                }
            }
        }

    }

    private boolean advanceFadeIn(int step) {
        // Each call adds step while counting up. It returns true once, on the call that reaches
        // 0xff, and fade-in is stopped there.
        if (countingUp) {
            alphaValue += step;
            if (alphaValue >= 0xff) {
                alphaValue = 0xff;
                stopAlphaFadeIn();
                return true;
            }
        }
        return false;
    }

    private void drawLeaveCopy(GL10 gl) {
        // Only shown inside a copy, and not while the alpha background or the battle HUD is on
        // screen.
        if (bgShown == false || isDrawAlphaBg) {
            return;
        }
        if (battleHud != null && battleHud.shown) {
            return;
        }
        if (battleModel != null && battleModel.getType() == 2 && cornerIcon != null) {
            cornerIcon.setPosition(16, 16);
            cornerIcon.draw(gl);
        }
        if (leaveButton2 != null) {

            // leaveIcon has to exist whenever leaveButton2 does; it is positioned here and serves
            // as the frame the button is centred in.
            leaveIcon.setPosition(Graphics.getWidth() - leaveIcon.getWidth() + 15, -15);
            leaveButton2.setPosition(leaveIcon.getX() + (leaveIcon.getWidth() - leaveButton2.getWidth())
                            / 2,
                    leaveIcon.getY() + (leaveIcon.getHeight() - leaveButton2.getHeight()) / 2);
            leaveButton2.draw(gl);
            leaveIcon.draw(gl);
            Graphics.get(gl).drawString(gl, "离开副本",
                    leaveButton2.getX() + leaveButton2.getWidth() / 2, leaveButton2.getY()
                            + leaveButton2.getHeight() - 3, -983296, -12183031,
                    33, paint);
        }
        // The stage-go arrow shows while waves remain, is loaded only once, and runs at half the
        // draw rate.
        if (battleModel != null && battleModel.getWave() < battleModel.getWaveCount()) {// 当前波数小于总波数
            if (stageGoAnim == null) {
                stageGoAnim = new Animation2();
                stageGoAnim
                        .load("/sys/stage_go.av", "pics", 10);
            }
            if (stageGoAnim != null) {
                stageGoAnim.setPosition(Graphics.getWidth() - 150,
                        Graphics.getHeight() / 2);
                stageGoAnim.draw(gl);
                if (frameCounter % 2 == 0) {
                    stageGoAnim.nextFrame(true);
                }
            }
        }

        drawBattleReport(gl);
    }

    private boolean advanceFadeOut(int step) {
        // This mirrors advanceFadeIn: it returns true once, on the call that reaches 0, and stops
        // the fade-out there.
        if (countingDown) {
            alphaValue -= step;
            if (alphaValue <= 0) {
                alphaValue = 0;
                stopAlphaFadeOut();
                return true;
            }
        }
        return false;
    }
}
