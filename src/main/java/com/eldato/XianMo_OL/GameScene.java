package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.ActivityInfo;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.LoadingText;
import com.eldato.UI.MessageBox;
import com.eldato.UI.Popup;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.ShopPanel;
import com.eldato.UI.Widget;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Screen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class GameScene {
    static GameScene instance;
    public static boolean debugMode;
    public static short frameCounter;
    static final String logTag = GameScene.class.getSimpleName() + " ";
    byte[] buffer;
    boolean appearing;
    public Battle battle;
    public Widget[] anims1;
    public Widget[] anims2;
    public Widget[] anims3;
    public int state;
    public CityEvent autoPath;
    boolean appearStarted;
    public int[] awardCounts;
    public int[] addedPlayerIds;
    public boolean battleActive;
    boolean changeMapByOrder;
    public boolean battleRunning;
    private boolean battleOverPending;
    private LoadingText loadingDialog;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private boolean announcementShown;
    private ButtonListener announcementPanel;
    private Paint boldPaint;
    private boolean isSuspended;
    private com.eldato.engine.TileLayer bgLayer;
    private com.eldato.engine.TileLayer groundLayer;
    private int bgOffsetX;
    private com.eldato.engine.graphics.SpriteLayer buildingLayer;
    private com.eldato.engine.graphics.SpriteLayer decorLayer;
    byte loadStage;
    private int returnX;
    private int returnY;
    private int returnDir;
    boolean isModal;
    int loadStep;
    private int pendingTaskId;
    int routeRegion;
    int routeFrom;
    int routeTo;
    int routeCurrent;
    private boolean appearPlaying;
    private com.eldato.engine.graphics.Animation appearAni;
    WorldMap overlay;
    private boolean hasTaskTarget;
    private Task currentTask;
    public Paint paint;
    private boolean hasEnemy;
    private String announcementTitle;
    private com.eldato.engine.graphics.Animation announceBg;
    private com.eldato.engine.graphics.Animation announceArrow;
    private ActivityInfo everydayBossInfo;
    boolean isFindingPath;
    private int itemCopyNo;
    com.eldato.engine.SceneData sceneData;
    public com.eldato.engine.TileLayer background2;
    private int fixedCameraX;
    private int fixedCameraY;
    boolean copyEntered;
    boolean copyPending;
    boolean isSaving;
    BaseTask completedTask;
    NpcTask taskNpc;
    private boolean isEffectPlaying;
    private com.eldato.engine.graphics.Animation animRoleLevel;
    private com.eldato.engine.graphics.Animation animLevelUp;
    private boolean countingUp;
    private int alphaValue;
    private boolean isDrawAlphaBg;
    private boolean showingText;
    private String[] textLines;
    private long startTime;
    private long endTime;
    private long holdTime;
    private long elapsedTime;
    private byte textStep;
    private boolean isDrawAlphaFading;
    public int scrollX;
    private String[] scrollLines;
    boolean copyFlag;
    private Popup popup;
    private int[] timerValues;
    public int scrollY;
    public com.eldato.engine.graphics.SpriteLayer layerManager;
    public boolean bgShown;
    CopyMap battleModel;
    ChaseSprite enemyInfo;
    BattleHud battleHud;
    boolean pendingUpdate;
    public CityData cityData;
    short[] pathData;
    boolean followingTarget;
    byte targetType;
    com.eldato.engine.graphics.Sprite targetSprite;
    short appearX;
    short appearY;
    int followSpeed;
    boolean cameraArrived = true;
    private int lineSpacing = 4;
    private int alphaFadeStep = 5;
    private byte textStyle = 2;
    public short[] walkArea = {100, 300, 1500, 140};
    public Context context;

    public void returnCopyMap(int result) {
        battleRunning = false;
        // Switch the music back to the copy's track, since the battle has ended.
        App.getInstance().playMusic(battleModel.copyId, 100, true);
        DebugLog.debug(logTag, "returnCopyMap",
                "战斗结束返回副本，战斗结果=" + result);
        if (result == 1) {// 战斗胜利
            // All waves are killed. The task node update and the function unlocks below run only
            // in this case, not after a partial win.
            if (battleModel.getKillCount() >= battleModel.getKillTotal()) {
                if (battleModel != null && battleModel.isCleared()) {
                    DebugLog.debug(logTag, "returnCopyMap",
                            "战斗胜利，副本所有波怪杀完，开始执行战斗后事件");
                    instance.afterBattleMode = 2;
                    finish();
                } else {
                    DebugLog.debug(logTag, "returnCopyMap",
                            "战斗胜利，副本所有波怪杀完，无事件掉宝箱");
                    // The role reappears 180 to the left of the copy's spawn point, facing
                    // direction 1. The view is recentred on it before the chest animation starts.
                    GameData.getInstance().maps[GameData.currentMapIndex].setPosition(battleModel.spawnPos[0] - 180, battleModel.spawnPos[1]);
                    GameData.getInstance().maps[GameData.currentMapIndex].hidden = false;
                    GameData.getInstance().maps[GameData.currentMapIndex].setDirection(1);
                    centerView(GameData.getInstance().maps[GameData.currentMapIndex].posX,
                            GameData.getInstance().maps[GameData.currentMapIndex].posY, Screen.getWidth(), Screen.getHeight());
                    loadBoxAnim();
                    // Holds the battle-over flow open until the chest is handled. State 0 returns
                    // control to the map.
                    battleOverPending = true;
                    // 宠物跟到角色身边
                    if (getInstance().layerManager != null && getInstance().layerManager.sprites != null) {
                        // Moves the current role's pet 50 up and left of the role. Only the first
                        // matching kind 7 sprite is moved.
                        for (int i = 0; i < getInstance().layerManager.sprites.length; i++) {
                            ButtonGroup sprite = (ButtonGroup) getInstance().layerManager.sprites[i];
                            if (sprite.getKind() == 7 && ((Pet) sprite).owner.getRoleId() == GameData.getInstance().maps[GameData.currentMapIndex].getRoleId()) {
                                Pet pet = GameData.getInstance().currentPet;
                                ((ButtonGroup) getInstance().layerManager.sprites[i]).setPosition(
                                        GameData.getInstance().maps[GameData.currentMapIndex].posX - 50,
                                        GameData.getInstance().maps[GameData.currentMapIndex].posY - 50);
                                break;
                            }
                        }
                    }
                    state = 0;
                }

                //副本结束，更新游戏内的任务的期待节点
                Task.taskManager.completeCopyMap(battleModel.getId());
                // Status 2 unlocks two entries under function 16.
                if (battleModel.getStatus() == 2) {
                    FunctionOpener.unlock(16, 1, 1, true);
                    FunctionOpener.unlock(16, 1, 2, true);
                }

            } else {
                DebugLog.debug(logTag, "returnCopyMap", "isDrawAlphaBg=" + isDrawAlphaBg);
                DebugLog.debug(logTag, "returnCopyMap", "eventBattle=" + hasEnemy);
                DebugLog.debug(logTag, "returnCopyMap", "战斗胜利，杀了" + (int) battleModel.getKillCount() + "波怪");
                // A battle started by an event ends through finish() with afterBattleMode 1. The
                // flag is cleared afterwards, so the next win in this copy does not finish again.
                if (hasEnemy) {
                    instance.afterBattleMode = 1;
                    finish();
                    hasEnemy = false;
                } else {
                    GameData.getInstance().maps[GameData.currentMapIndex].hidden = false;
                    GameData.getInstance().maps[GameData.currentMapIndex].setDirection(1);
                    PowerPanel.getInstance().refresh();
                    state = 0;
                }
            }

            // The chasing enemy that started this battle is hidden and its item removed after
            // every win, whether or not the copy is cleared.
            if (enemyInfo != null) {
                enemyInfo.setVisible(false);
                removeGoodsById(enemyInfo.itemId);
                enemyInfo = null;
            }

        } else {// 战斗失败
            DebugLog.debug(logTag, "returnCopyMap", "战斗失败");
            if (hasEnemy) {
                instance.afterBattleMode = 1;
                finish();
                hasEnemy = false;
            } else {
                // After a loss the role is placed 150 to the left of the enemy's original spot,
                // keeping its y, so the two are apart when control returns.
                GameData.getInstance().maps[GameData.currentMapIndex].setPosition(enemyInfo.originPos[0] - 150,
                        GameData.getInstance().maps[GameData.currentMapIndex].posY);
                GameData.getInstance().maps[GameData.currentMapIndex].hidden = false;
                GameData.getInstance().maps[GameData.currentMapIndex].setDirection(1);
                centerView(GameData.getInstance().maps[GameData.currentMapIndex].posX,
                        GameData.getInstance().maps[GameData.currentMapIndex].posY, Screen.getWidth(), Screen.getHeight());
                PowerPanel.getInstance().refresh();
                if (getInstance().layerManager != null && getInstance().layerManager.sprites != null) {
                    for (int i = 0; i < getInstance().layerManager.sprites.length; i++) {
                        ButtonGroup sprite = (ButtonGroup) getInstance().layerManager.sprites[i];
                        if (sprite.getKind() == 7 && ((Pet) sprite).owner.getRoleId() == GameData.getInstance().maps[GameData.currentMapIndex].getRoleId()) {
                            Pet pet = GameData.getInstance().currentPet;
                            ((ButtonGroup) getInstance().layerManager.sprites[i]).setPosition(
                                    GameData.getInstance().maps[GameData.currentMapIndex].posX - 50,
                                    GameData.getInstance().maps[GameData.currentMapIndex].posY - 50);
                            break;
                        }
                    }
                }
                state = 0;
            }
        }
    }

    public void centerView(int x, int y, int w, int h) {
        // Put x, y at the screen centre, then clamp so the view never leaves the map. Example: x
        // 300 on an 800 wide screen gives 300 - 400 = -100, clamped to 0.
        this.scrollX = x - w / 2;
        this.scrollY = y - h / 2;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        } else if (this.scrollX > this.background2.getWidth() - w) {
            this.scrollX = this.background2.getWidth() - w;
            // A map narrower than the screen makes width minus w negative, so the view is pinned
            // to 0 instead.
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
        } else if (this.scrollY > this.background2.getHeight() - h) {
            this.scrollY = this.background2.getHeight() - h;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }

        // 远景层按比例滚动
        if (this.bgLayer != null) {
            // The far layer scrolls in proportion to the map. When the camera is at the right edge
            // of the map, it is also at the right edge of the far layer. Example: map 2000 wide,
            // far layer 1200, screen 800, scrollX 600 gives 600 * 400 / 1200 = 200.
            this.bgOffsetX = this.scrollX * (this.bgLayer.getWidth() - w) / (this.background2.getWidth() - w);
            this.bgLayer.setViewport(this.bgOffsetX, 0, w, h);
        }

        if (this.buildingLayer != null) {
            // The building layer reuses the far layer's horizontal offset with y fixed at 0, so it
            // moves with the far layer rather than with the map. It stays at offset 0 when there
            // is no far layer.
            this.buildingLayer.setViewport(this.bgOffsetX, 0, w, h);
        }

        if (this.background2 != null) {
            this.background2.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.groundLayer != null) {
            this.groundLayer.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.layerManager != null) {
            this.layerManager.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.decorLayer != null) {
            this.decorLayer.setViewport(this.scrollX, this.scrollY, w, h);
        }

    }

    public void openNormalShop(int shopType, NpcTask npc) {
        DebugLog.debug(logTag, "openShop", "打开普通商店界面");
        ShopPanel.open(this.context, shopType, npc);
        // Map resources are released and all copy flags cleared before the shop is shown. State 0
        // is the plain map state.
        this.releaseResources();
        this.copyEntered = false;
        this.copyPending = false;
        this.copyFlag = false;
        this.state = 0;

        PowerPanel.getInstance().hide();
        // The shop receives the panel that was current before it opened, and only then is
        // currentPanel replaced by the shop type.
        ShopPanel.panel.setType(PowerPanel.currentPanel);
        App.getInstance().getRenderer().showPanel(ShopPanel.panel);
        PowerPanel.currentPanel = shopType;
    }

    public void beginTaskMove(int taskId, Task task) {
        releaseResources();// 释放资源
        loadStep = 0;
        // The listener is installed after releaseResources() and with loadStep reset to 0, so
        // loading starts from step 0 for the move.
        App.getInstance().getGameView().setLoadListener(new MoveListener(this));

        // During a battle the position and direction go to the menu fields, otherwise to the
        // return fields. This keeps an active battle's saved spot apart from the map return point.
        if (this.battleActive) {
            this.menuX = GameData.getInstance().maps[GameData.currentMapIndex].posX;
            this.menuY = GameData.getInstance().maps[GameData.currentMapIndex].posY;
            this.menuWidth = GameData.getInstance().maps[GameData.currentMapIndex].avatar.getDirection();
        } else {
            this.returnX = GameData.getInstance().maps[GameData.currentMapIndex].posX;
            this.returnY = GameData.getInstance().maps[GameData.currentMapIndex].posY;
            this.returnDir = GameData.getInstance().maps[GameData.currentMapIndex].avatar.getDirection();
        }

        this.pendingTaskId = taskId;
        if (task != null) {
            // hasTaskTarget is only ever set here, never cleared. A null task leaves the previous
            // value.
            this.hasTaskTarget = true;
        }

        PowerPanel.getInstance().setState(38, false);
        this.resetStatus();
    }

    public void openPowerTimer(long powerTimerTime) {
        // The timer runs only below maxPower. An existing timer is reset instead of adding a
        // second one to ShutterListener. At or above max the running timer is cancelled.
        if (GameData.getInstance().getPower() < GameData.maxPower) {
            if (GameData.getInstance().powerTimer == null) {
                GameData.getInstance().powerTimer = new Countdown(Objects.requireNonNull(ShutterListener.getInstance()), powerTimerTime, new CountdownListener(this));
                ShutterListener.getInstance().add(GameData.getInstance().powerTimer);
            } else {
                GameData.getInstance().powerTimer.reset(powerTimerTime);
            }
            DebugLog.debug(logTag, "openPowerAddTime", "开启半小时加体力时间倒计时" + CommonUtil.formatClock(powerTimerTime));
        } else {
            if (GameData.getInstance().powerTimer != null) {
                GameData.getInstance().powerTimer.cancel(true);
            }
            DebugLog.debug(logTag, "openPowerAddTime", "关闭半小时加体力时间倒计时");
        }
    }

    public void setOverlayAndReset(ActivityInfo activityInfo) {
        this.everydayBossInfo = activityInfo;
        // State -6 is entered after the activity info is stored, so it can read the info on entry.
        this.enterSceneState((byte) -6);
    }

    public void startCopyBattle(CopyMap copyMap) {
        this.loadStep = 0;
        App.getInstance().getGameView().setLoadListener(new StartBattleListener(this));
        this.returnX = GameData.getInstance().maps[GameData.currentMapIndex].posX;
        this.returnY = GameData.getInstance().maps[GameData.currentMapIndex].posY;
        this.returnDir = GameData.getInstance().maps[GameData.currentMapIndex].avatar.getDirection();
        this.battleModel = copyMap;
        // The copy starts at status 0. Status 2 is what later unlocks functions in returnCopyMap.
        this.battleModel.setStatus(0);
    }

    public void findPathByTask(Task task) {
        DebugLog.debug(logTag, "findPathByTask", "任务“" + task.name + "”寻路");
        if (task != null) {
            this.currentTask = task;
            int[] targetArray = task.getNextTarget();
            DebugLog.debugArray(logTag, "findPathByTask", targetArray, "寻路数据");
            if (targetArray != null) {
                // The first entry picks how the rest of the array is read. For 1, entry 1 is a
                // city id and entry 2 an npc. For 2, entry 2 is a copy map number and the npc is
                // taskNpcId. For 3, entry 1 is a copy id. For 4 and 5, fixed npcs are used.
                if (targetArray[0] == 1) {
                    int object = targetArray[1];
                    int target = targetArray[2];
                    // The target is in this city, so the role walks straight to the kind 3 sprite.
                    // If no such sprite is found, nothing happens.
                    if (object == this.cityData.getId()) {
                        ButtonGroup sprite = this.findPlayerAt(target, 3);
                        if (sprite != null) {
                            this.walkTo(0, 0, sprite, null);
                        }
                    } else {
                        int[] taskTarget = this.currentTask.getNextTarget();
                        this.routeRegion = WorldMap.getRegion(taskTarget[1]);
                        int sceneRegion = WorldMap.getRegion(this.cityData.getId());
                        // For the same region, the route starts from this city. For another
                        // region, routeFrom is 0, and routeCurrent is still this city.
                        if (this.routeRegion == sceneRegion) {
                            this.routeFrom = this.cityData.getId();
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        } else {
                            this.routeFrom = 0;
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        }
                        this.beginTaskMove(this.cityData.getId(), task);
                    }
                } else if (targetArray[0] == 2) {
                    int object = targetArray[1];
                    this.setObjCopyMapNum(targetArray[2]);
                    if (object == this.cityData.getId()) {
                        ButtonGroup sprite = this.findPlayerAt(GameData.taskNpcId, 3);
                        if (sprite != null) {
                            this.walkTo(0, 0, sprite, null);
                        }
                    } else {
                        int[] taskTarget = this.currentTask.getNextTarget();
                        this.routeRegion = WorldMap.getRegion(taskTarget[1]);
                        int sceneRegion = WorldMap.getRegion(this.cityData.getId());
                        if (this.routeRegion == sceneRegion) {
                            this.routeFrom = this.cityData.getId();
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        } else {
                            this.routeFrom = 0;
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        }
                        this.beginTaskMove(this.cityData.getId(), task);
                    }
                } else if (targetArray[0] == 3) {
                    // A null result lets the copy be entered. Otherwise, if the first rect starts
                    // with 1, its second value is shown as the required level.
                    int[][] functionRects = PowerPanel.getInstance().getFunctionRects(18);
                    if (functionRects == null) {
                        int copyId = targetArray[1];
                        this.setObjCopyMapNum(targetArray[2]);
                        // The copy list is fetched first when loading has progressed and the copy
                        // is still locked. isFindingPath makes the reply continue the path search.
                        if (this.getLoadStep() > 0 && !CopyMap.isUnlocked(copyId)) {
                            this.isFindingPath = true;
                            this.sendGetCopyMapList(copyId, 2, false, 2);
                        } else {
                            this.enterDungeon(copyId, 0);
                        }
                    } else if (functionRects.length > 0 && functionRects[0].length >= 2 && functionRects[0][0] == 1) {
                        MessageBox.show("提示", "精英副本" + functionRects[0][1] + "级开启", null);
                    } else {
                        MessageBox.show("提示", "精英副本暂未开启", null);
                    }
                } else if (targetArray[0] == 4) {
                    ButtonGroup sprite = this.findPlayerAt(GameData.recruitNpcNumber, 3);
                    if (sprite != null) {
                        this.walkTo(0, 0, sprite, null);
                    }
                } else if (targetArray[0] == 5) {
                    ButtonGroup sprite = this.findPlayerAt(GameData.npcDialogData, 3);
                    if (sprite != null) {
                        this.walkTo(0, 0, sprite, null);
                    }
                }
            }
        }
    }

    public void findPathByItem(Item item) {
        this.itemCopyNo = item.getTargetCopyNo();
        short copyId = CopyMap.getCopyId(this.itemCopyNo);
        DebugLog.debug(logTag, "itemFindPath", "材料目标副本编号=" + this.itemCopyNo);
        // A copy number of 0 or below skips the list request and opens directly.
        if (this.itemCopyNo > 0 && !CopyMap.canEnter(copyId)) {
            this.isFindingPath = true;
            this.sendGetCopyMapList(copyId, 1, false, 2);
        } else {
            this.openGeneralCopyMap(copyId, 1);
        }

    }

    public void sendCompleteTask(BaseTask task, NpcTask npc) {
        if (task != null && npc != null) {
            try {
                // The task, npc and saving flag are stored before sending, for the reply handler
                // to read.
                this.isSaving = true;
                this.completedTask = task;
                this.taskNpc = npc;
                ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                DataOutputStream out2 = new DataOutputStream(out1);
                // Request 703 body: the short 703, the player name as modified UTF-8 with a 2-byte
                // length (empty when null), then the int task id.
                out2.writeShort(703);
                out2.writeUTF(GameData.playerName != null ? GameData.playerName : "");
                out2.writeInt(task.getTaskId());
                String message = "发送向NPC" + npc.getName() + "交任务" + task.getTaskId();
                DebugLog.debug(logTag, "sendCompleteTask", message);
                NetRequest.send(703, out1.toByteArray(), new NumberUtil(this), message, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addScrollInfo(String str) {
        // Empty strings are ignored, so they never take a scroll slot.
        if (!CommonUtil.isEmpty(str)) {
            this.scrollLines = GameUtil.appendString(this.scrollLines, str);
            DebugLog.info(logTag, "addScrollInfo", "string=" + str.length() + "," + str);
        }
    }

    public void showText(String text, long startTime, long endTime, int fadeStep, long holdTime, int style, boolean
            fading) {
        this.showingText = true;
        this.countingUp = true;
        this.alphaValue = 0;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alphaFadeStep = fadeStep;
        this.holdTime = holdTime;
        this.textStep = 0;
        this.textStyle = (byte) style;
        this.isDrawAlphaFading = fading;
        // Lines break at "|" and wrap at 40 less than the screen width. Alpha starts at 0 and
        // counts up.
        this.textLines = GameUtil.wrapText(this.paint, text, "|", Screen.getWidth() - 40);
        this.elapsedTime = 0L;
    }

    public void loadMap(String bgPath, String background2Path, String groundPath, String layerPath, String
            buildingPath, String decorPath, int splitLevel) {
        App.getInstance().getRenderer().clearBackground();
        this.background2 = null;
        this.bgLayer = null;
        this.groundLayer = null;
        App.getInstance().getRenderer().clearGround();
        // On an ordered map change the sprite layer object is kept and only its contents are
        // cleared, while the building and decor layers are removed. Otherwise the sprite layer is
        // dropped and rebuilt at the null check below.
        if (!this.changeMapByOrder) {
            this.layerManager = null;
            App.getInstance().getRenderer().clearSprites();
        } else {
            App.getInstance().getRenderer().removeLayer(this.buildingLayer);
            App.getInstance().getRenderer().removeLayer(this.decorLayer);
            if (this.layerManager != null) {
                DebugLog.debug(logTag, "loadMap", "换地图前的精灵数量为" + this.layerManager.sprites.length);
                this.layerManager.clear();
                DebugLog.debug(logTag, "loadMap", "换地图前的精灵数量为" + this.layerManager.sprites.length);
            }
        }

        this.scrollX = 0;
        this.scrollY = 0;
        this.bgOffsetX = 0;

        if (bgPath != null && !bgPath.equals("")) {
            this.bgLayer = App.getInstance().getRenderer().loadBackground(bgPath, splitLevel);
        } else {
            this.bgLayer = null;
        }

        // The building and decor layers are always new objects, even when no file is given. They
        // are only added to the renderer when loaded.
        this.buildingLayer = new com.eldato.engine.graphics.SpriteLayer();
        if (buildingPath != null && !buildingPath.equals("") && this.buildingLayer != null) {
            this.buildingLayer.load("/building/" + buildingPath + ".dat", "/sprite/", "/sprite/pics");
            App.getInstance().getRenderer().addBuildingLayer(this.buildingLayer);
        }

        if (background2Path != null && !background2Path.equals("")) {
            this.background2 = App.getInstance().getRenderer().loadMapLayer(background2Path, splitLevel);
            // If the map defines no area 2, the walking area falls back to the field's default.
            this.walkArea = this.background2.getArea(2);
            DebugLog.debugArray(logTag, "loadMap", this.walkArea, "周围玩家行走区域");
            if (this.walkArea == null) {
                this.walkArea = new short[]{100, 300, 1500, 140};
            }
        } else {
            this.background2 = null;
        }

        if (groundPath != null && !groundPath.equals("")) {
            this.groundLayer = App.getInstance().getRenderer().loadGroundLayer(groundPath, splitLevel);
        } else {
            this.groundLayer = null;
        }

        this.decorLayer = new com.eldato.engine.graphics.SpriteLayer();
        if (decorPath != null && !decorPath.equals("") && this.decorLayer != null) {
            this.decorLayer.load("/building/" + decorPath + ".dat", "/sprite/", "/sprite/pics");
            App.getInstance().getRenderer().addDecorLayer(this.decorLayer);
        }

        if (this.layerManager == null) {
            this.layerManager = new com.eldato.engine.graphics.SpriteLayer();
            App.getInstance().getRenderer().addSpriteLayer(this.layerManager);
        }

        if (this.layerManager != null && layerPath != null && !layerPath.equals("")) {
            this.layerManager.load("/building/" + layerPath + ".dat", "/sprite/", "/sprite/pics");
        }

        if (this.battleHud != null) {
            // After every map load the HUD is reset to mode 2, 3.
            this.battleHud.setMode(2, 3);
        }

    }

    public void drawMap(GL10 gl) {
        if (!App.getInstance().getGameView().isLoading(0) && !this.isSuspended) {
            try {
                if (!this.isModal) {
                    if (this.state != 0 && this.state != 33) {
                        if (this.state == 38) {
                            if (this.overlay != null) {
                                this.overlay.update();
                            }
                        } else if (this.state == -1 && this.battle != null) {
                            // Battle units advance only on even frames and only once loadStage has
                            // moved past 0 and 1. The building and sprite layers animate on every
                            // third frame.
                            if (this.loadStage != 0 && this.loadStage != 1 && frameCounter % 2 == 0) {
                                this.battle.updateAllUnits();
                            }
                            if (frameCounter % 3 == 0) {
                                this.buildingLayer.update();
                                this.layerManager.update();
                            }
                            this.refreshAfterDelay();
                        }
                    } else {
                        // The camera takes the scripted path when an auto path exists, or when the
                        // background is shown inside a copy that has started or been cleared.
                        // Otherwise it just follows the current map role.
                        if (this.autoPath != null || this.bgShown && this.battleModel != null
                                && (this.battleModel.isStarted() || this.battleModel.isCleared())) {
                            short targetPosX = GameData.getInstance().maps[GameData.currentMapIndex].posX;
                            short targetPosY = GameData.getInstance().maps[GameData.currentMapIndex].posY;
                            byte facingX = GameData.getInstance().maps[GameData.currentMapIndex].getFacing();
                            byte facingY = GameData.getInstance().maps[GameData.currentMapIndex].getFacing();
                            // A kind 4 sprite with id 1 replaces the role as the camera target and
                            // supplies the speed. followingTarget can still override both.
                            EventNpc npc = (EventNpc) this.findPlayerAt(1, 4);// 目标NPC
                            int speedY;
                            int speedX;
                            if (npc != null) {
                                targetPosX = npc.posX;
                                targetPosY = npc.posY;
                                speedX = npc.getFacing();
                                speedY = npc.getFacing();
                            } else {
                                speedY = facingY;
                                speedX = facingX;
                            }

                            // 镜头跟随指定目标
                            if (this.followingTarget) {
                                if (this.followSpeed > 0) {
                                    speedX = this.followSpeed;
                                    speedY = this.followSpeed;
                                }

                                if (this.targetType == 0) {
                                    targetPosX = this.appearX;
                                    targetPosY = this.appearY;
                                } else if (this.targetType == 1) {
                                    targetPosX = this.targetSprite.posX;
                                    targetPosY = this.targetSprite.posY;
                                }
                            }

                            // While the appear effect runs, the camera stays on the fixed point.
                            // moveCamera is not called.
                            if (this.appearStarted) {
                                this.centerView(this.fixedCameraX, this.fixedCameraY, Screen.getWidth(), Screen.getHeight());
                            } else if (this.moveCamera(targetPosX, targetPosY, speedX, speedY,
                                    Screen.getWidth(), Screen.getHeight()) && !this.cameraArrived) {
                                this.followSpeed = 0;
                                this.cameraArrived = true;
                                if (this.appearing) {
                                    if (this.appearAni != null) {
                                        this.appearPlaying = true;
                                    }
                                } else {
                                    this.battleHud.setMode(0, 8);
                                }
                            }
                        } else {
                            this.moveCamera(GameData.getInstance().maps[GameData.currentMapIndex].posX,
                                    GameData.getInstance().maps[GameData.currentMapIndex].posY,
                                    GameData.getInstance().maps[GameData.currentMapIndex].getFacing(),
                                    GameData.getInstance().maps[GameData.currentMapIndex].getFacing(),
                                    Screen.getWidth(), Screen.getHeight());
                        }

                        this.drawSprites(gl);
                        if (this.battleHud != null && !this.isDrawAlphaBg) {
                            this.battleHud.update();
                        }

                        //寻路
                        if (frameCounter % 2 == 0) {
                            Task.taskManager.update();
                            this.updateTaskGuide2();
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    public void drawEffect(GL10 gl, int x, int y) {
        if (this.isEffectPlaying && this.animLevelUp != null) {
            this.animLevelUp.setPosition(x, y);
            this.animLevelUp.draw(gl);
            // The level-up animation advances on even frames only. On its last frame it rewinds to
            // 0 and stops playing.
            if (frameCounter % 2 == 0) {
                this.animLevelUp.nextFrame(false);
            }

            if (this.animLevelUp.getFrame() >= this.animLevelUp.getFrameCount() - 1) {
                this.animLevelUp.setFrame(0);
                this.isEffectPlaying = false;
            }
        }

    }

    public void drawWaitText(GL10 gl, String txt, boolean isLoading) {
        if (!isLoading) {
            this.paint.setTextSize(16.0F);
            // The horizontal position is based on the width of the fixed string "联网中...", not on
            // txt, so other texts are not centred exactly. The text size is set to 16 only for
            // this call and then restored to GameData.textSize.
            Screen.getGraphics(gl).drawText(gl, txt + "...", Screen.getWidth() / 2 - GameUtil.stringWidth
                            (this.paint, "联网中...") / 2, Screen.getHeight() - 100,
                    -856448, -16777216, 20, this.paint);
            this.paint.setTextSize(GameData.textSize);
        } else {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingText(Objects.requireNonNull(App.getInstance().getGameView()));
                this.loadingDialog.setText(txt);
            } else {
                this.loadingDialog.setText(txt);
            }

            // The dialog is always non-null here, since it is created just above.
            if (this.loadingDialog != null) {
                this.paint.setTextSize(16.0F);
                Screen.getGraphics(gl).drawText(gl, this.loadingDialog.getText(), Screen.getWidth() / 2 - GameUtil.stringWidth
                        (this.paint, "联网中...") / 2, Screen.getHeight() - 100, -856448, -16777216, 20, this.paint);
                this.paint.setTextSize(GameData.textSize);
            }
        }

    }

    public void setAnnouncement(JSONArray json) {
        DebugLog.debug(logTag, "setAnnouncement", "刚进入游戏时的公告=" + json);
        if (json != null) {
            this.announcementTitle = json.optString(0);
            String content = json.optString(1);
            this.announceBg = new com.eldato.engine.graphics.Animation();
            this.announceBg.load("/sys/msgbg01.av", "pics", 23);
            this.announceBg.setFrame(0);
            this.announceArrow = new com.eldato.engine.graphics.Animation();
            this.announceArrow.load("/teach/ttl_arw.av", "pics", 23);
            this.boldPaint = GameUtil.createPaint(Paint.Style.FILL, 22.0F);
            this.boldPaint.setFakeBoldText(true);
            // The body height is 220 minus the title line, which is font height plus spacing, and
            // a bottom band of spacing plus 22. Example: font height 26 with spacing 4 gives 220 -
            // 30 - 26 = 164.
            int viewHeight = 220 - (GameUtil.getFontHeight(this.boldPaint) + this.lineSpacing) - (this.lineSpacing + 22);
            // The shared paint is plain for the body text and switched back to bold afterwards.
            this.paint.setFakeBoldText(false);
            NoteView billboard = new NoteView(this.context, this.paint, 23);
            // Layout happens at width 365, then the note is resized to 375 by its full content
            // height. The panel keeps only viewHeight and scrolls the rest.
            billboard.setSize(365, viewHeight);
            // "\r\n" separates lines in the announcement body. The text colour is opaque black.
            billboard.setText(content, "\r\n", -16777216);
            billboard.setSize(375, billboard.getContentHeight());
            this.paint.setFakeBoldText(true);
            this.announcementPanel = new ButtonListener(this.context);
            this.announcementPanel.setSize(375, viewHeight);
            this.announcementPanel.setScrollY(0);
            this.announcementPanel.setContent(billboard);
            billboard.setParent(this.announcementPanel);
            this.announcementShown = true;
        }

    }

    public void setAllVisible(boolean visible) {
        if (GameData.getInstance().npcs != null) {
            for (int i = 0; i < GameData.getInstance().npcs.length; ++i) {
                GameData.getInstance().npcs[i].setVisible(visible);
                // Attached sub sprites must follow their npc, or they would stay drawn when the
                // npc is hidden.
                if (GameData.getInstance().npcs[i].subSprite != null) {
                    GameData.getInstance().npcs[i].subSprite.setVisible(visible);
                }
            }

        }
    }
}
