package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.BattleScreen;
import com.eldato.UI.DebugButton;
import com.eldato.UI.GLGameView;
import com.eldato.UI.GameMenu;
import com.eldato.UI.ImageButton;
import com.eldato.UI.NoticeItem;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.RewardScreen;
import com.eldato.engine.EngineConfig;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.LayerItem;
import com.eldato.engine.graphics.LayerManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City scene: handles queued net signs, copy-map requests, task animations, debug toggles and the
 * stacked notice list.
 */
public class CityScene {
    public static boolean showStaminaCountdown;
    public static boolean showTouchPoint;
    public static boolean showNetTime;
    public static short frameCounter;
    static final String logTag = CityScene.class.getSimpleName() + " ";
    public static boolean weatherEnabled = true;
    byte[] packetData;
    public NoticeItem[] notices;
    public int state;
    boolean repeatCopyEvents;
    public boolean waitingResponse;
    public CountdownTimer resetCountdownTimer;
    public boolean playingAcceptTaskAni;
    public boolean playingCompleteTaskAni;
    public boolean menuShown;
    public boolean mapReady;
    boolean sceneReady;
    private boolean noticeAnimating;
    private byte noticeDelay;
    public Paint paint;
    private ImageButton battleOutputButton;
    public Background background;
    private int cityIndex;
    private DebugButton[] debugItems;
    private boolean repeatCityEvents;
    private boolean showBattleOutput;
    private boolean battleTest;
    boolean dialogOpen;
    boolean menuOpen;
    private Animation2 acceptTaskAni;
    AcceptTaskInfo acceptedTask;
    private Animation2 completeTaskAni;
    CompleteTaskInfo completedTask;
    TaskReward taskReward;
    // pending net signs: ids, states (1 = waiting, 2 = handled) and their JSON payloads
    private int[] netSignIds;
    private byte[] netSignStates;
    private String[] netSignData;
    boolean popupOpen;
    private ImageButton extraButton;
    private int[] counters;
    public int tick;
    public LayerManager layerManager;
    CopyMapInfo copyMap;
    short[] taskIds;
    private byte itemGap = 60;
    // area for other players: x, y, width, height
    public short[] spawnArea = {100, 300, 1500, 140};
    public Context context;

    private void manageNetSign() {
        try {
            if (netSignIds != null && netSignStates != null) {
                for (int i = 0; i < netSignIds.length; i++) {
                    // netSignIds, netSignStates and netSignData are read with the same index, so
                    // they must be the same length.
                    if (netSignStates[i] == 1) {
                        int signId = netSignIds[i];
                        if (signId == 501) {
                            // The item list is cleared before parsing, so a failed parse leaves it
                            // empty rather than stale.
                            GameData.getInstance().items = null;
                            JSONArray array = new JSONArray(netSignData[i]);
                            // A two-element payload is read as [bag items, store items] and passed
                            // to addItem with 1 and 2. Any other length is read as one flat list
                            // of bag items.
                            if (array != null && array.length() == 2) {
                                JSONArray bagArray = array.optJSONArray(0);
                                DebugLog.debug(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u80cc\u5305\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (bagArray != null ? bagArray.length() : "0"));
                                for (int j = 0; bagArray != null && j < bagArray.length(); j++) {
                                    addItem((JSONObject) bagArray.get(j), 1);
                                }
                                JSONArray storeArray = array.optJSONArray(1);
                                DebugLog.debug(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u4ed3\u5e93\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (storeArray != null ? storeArray.length() : "0"));
                                for (int j = 0; storeArray != null && j < storeArray.length(); j++) {
                                    addItem((JSONObject) storeArray.get(j), 2);
                                }
                            } else {
                                DebugLog.debug(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (array != null ? array.length() : "0"));
                                for (int j = 0; array != null && j < array.length(); j++) {
                                    addItem((JSONObject) array.get(j), 1);
                                }
                            }
                        } else if (signId == 324) {
                            loadCityOtherPlayer(new JSONArray(netSignData[i]));
                        }
                        // A sign is marked handled only after its handler returns. An exception
                        // leaves this and every later sign at state 1, so they are processed again
                        // on the next call. Ids other than 501 and 324 are simply marked handled.
                        netSignStates[i] = 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCopyMapBattle() {
        try {
            // Set before sending so the scene waits for the reply handled by CopyMapNetHandler.
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // Packet layout is the short opcode, then the session id written with writeUTF (2-byte
            // length plus modified UTF-8). A null id is sent as an empty string.
            out.writeShort(803);
            out.writeUTF(GameData.sessionId != null ? GameData.sessionId : "");
            DebugLog.verbose(logTag, "sendCopyMapBattle", "\u53d1\u9001\u526f\u672c\u6218\u6597");
            Network.send(803, stream.toByteArray(), new CopyMapNetHandler(this), "\u53d1\u9001\u526f\u672c\u6218\u6597", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendCopyMapLeave() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(804);
            out.writeUTF(GameData.sessionId != null ? GameData.sessionId : "");
            // copyMap must be non-null here, because its name goes into the description.
            String desc = "\u53d1\u9001\u79bb\u5f00\u526f\u672c" + copyMap.getName();
            DebugLog.verbose(logTag, "sendCopyMapLeave", desc);
            Network.send(804, stream.toByteArray(), new CopyMapNetHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showTaskReward(TaskReward reward) {
        RewardScreen.show(context, reward);
        resetUi();
        dialogOpen = false;
        menuOpen = false;
        popupOpen = false;
        state = 0;
        PowerPanel.getCurrent().reset();
        // The return menu must be read before currentMenu is overwritten with 37 on the next line.
        // Reordering would make the reward screen return to itself.
        RewardScreen.getInstance().setReturnMenu(PowerPanel.currentMenu);
        App.getInstance().getScreenStack().push(RewardScreen.getInstance());
        PowerPanel.currentMenu = 37;
        TeachManager.onEvent(2, 37, 0);
    }

    private void startCompleteTaskAni(CompleteTaskInfo task, TaskReward reward) {
        // The animation is loaded on first use and reused afterwards.
        if (completeTaskAni == null) {
            completeTaskAni = new Animation2();
            completeTaskAni.load("/sys/menu_msgef02.av", "pics", 10);
        }
        this.completedTask = task;
        DebugLog.verbose(logTag, "paint_Ani_completeTask",
                "\u5f00\u59cb\u753b\u5b8c\u6210\u4efb\u52a1\u52a8\u753btask_complete=" + this.completedTask);
        taskReward = reward;
        playingCompleteTaskAni = true;
        App.getInstance().playSound(GameData.completeTaskSound, 100, 1);
    }

    private void loadCityOtherPlayer(JSONArray array) {
        DebugLog.verbose(logTag, "loadCityOtherPlayer", "jsonArray=" + array);
        // The list of other players is replaced, not merged, on every update.
        GameData.getInstance().otherPlayers = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONArray info = array.optJSONArray(i);
            int playerId = info.optInt(0);
            String name = info.optString(1);
            int roleType = info.optInt(2);
            int style = info.optInt(3);
            int mountId = info.optInt(4);
            int vipLevel = info.optInt(4);
            int cardType = info.optInt(5);
            String title = info.optString(6);
            int petId = info.optInt(7);
            PlayerSprite player = new PlayerSprite(roleType, 6, 11);
            player.id = playerId;
            player.name = name;
            player.netPlayer = true;
            player.setStyle(style);
            Mount.apply(mountId, false, player, 11);
            player.nameImage = Graphics.createTextImage(name, -11560193, -12183031, 2, 255, paint, 11);
            player.title = title;
            if (title != null) {
                player.titleImage = Graphics.createTextImage(title, -16450054, -12183031, 2, 255, paint, 11);
            } else {
                player.titleImage = null;
            }
            if (vipLevel > 0) {
                player.vipLevel = vipLevel;
                // Levels 1 to 9 are zero-padded, as in v05. Levels 10 and up are not, as in v12.
                String iconPath = "/ui/menu_icon_v0" + vipLevel + ".png";
                if (vipLevel > 9) {
                    iconPath = "/ui/menu_icon_v" + vipLevel + ".png";
                }
                player.vipIcon = ImageLoader.load(iconPath, 11);
            } else {
                player.vipLevel = vipLevel;
                player.vipIcon = null;
            }
            if (cardType > 0) {
                // Card type 2 maps to t90 and 3 to t180. Every other positive type uses t30.
                player.cardType = cardType;
                String iconPath = "/ui/menu_icon_t30.png";
                if (cardType == 2) {
                    iconPath = "/ui/menu_icon_t90.png";
                } else if (cardType == 3) {
                    iconPath = "/ui/menu_icon_t180.png";
                }
                player.cardIcon = ImageLoader.load(iconPath, 11);
            } else {
                player.cardType = cardType;
                player.cardIcon = null;
            }
            // Positions are random within spawnArea: x from 100 to 1600 and y from 300 to 440 with
            // the default values.
            player.setPosition(RandomUtil.between(spawnArea[0], spawnArea[0] + spawnArea[2]),
                    RandomUtil.between(spawnArea[1], spawnArea[1] + spawnArea[3]));
            GameData.getInstance().otherPlayers = PlayerSprite.append(GameData.getInstance().otherPlayers, player);
            if (petId > 0) {
                PetSprite pet = new PetSprite(petId, 0, player);
                if (pet != null) {
                    player.pet = pet;
                    Animation2 petAni = new Animation2();
                    petAni.load(pet.getAnimPath(), "pics", 10);
                    pet.setAnimation(petAni);
                    pet.setAction(1);
                    // The pet is placed 50 px left of and above its owner, and it goes into
                    // layerManager, which must already exist.
                    pet.setPosition(player.posX - 50, player.posY - 50);
                    pet.setVisible(true);
                    pet.kind = 1;
                    pet.setDirection((byte) 7);
                    layerManager.add(pet);
                }
            }
        }
        DebugLog.verbose(logTag, "loadCityOtherPlayer",
                "\u57ce\u5e02\u5176\u4ed6\u73a9\u5bb6otherPlayers=" + GameData.getInstance().otherPlayers);
        if (GameData.getInstance().otherPlayers != null) {
            DebugLog.verbose(logTag, "loadCityOtherPlayer",
                    "\u57ce\u5e02\u5176\u4ed6\u73a9\u5bb6\u6570=" + GameData.getInstance().otherPlayers.length);
        }
        refreshOtherPlayers();
    }

    private DebugButton findDebugItem(String label) {
        for (int i = 0; debugItems != null && i < debugItems.length; i++) {
            // Returns the first button whose label equals the text exactly, or null if none does.
            if (debugItems[i].getLabel().equals(label)) {
                return debugItems[i];
            }
        }
        return null;
    }

    private void startAcceptTaskAni(AcceptTaskInfo task) {
        if (acceptTaskAni == null) {
            acceptTaskAni = new Animation2();
            acceptTaskAni.load("/sys/menu_msgef01.av", "pics", 10);
        }
        this.acceptedTask = task;
        DebugLog.verbose(logTag, "startPaint_Ani_acceptTask",
                "\u5f00\u59cb\u753b\u63a5\u53d7\u4efb\u52a1\u52a8\u753btask_accept=" + this.acceptedTask);
        playingAcceptTaskAni = true;
        App.getInstance().playSound(GameData.acceptTaskSound, 100, 1);
        // maxTaskStage only ever increases. The message is posted for each new maximum except
        // stage 1.
        if (this.acceptedTask.stage > GameData.getInstance().maxTaskStage) {
            GameData.getInstance().maxTaskStage = this.acceptedTask.stage;
            if (GameData.getInstance().maxTaskStage != 1) {
                MessageCenter.getInstance().addMessage("\u62db\u52df\u65b0\u4f19\u4f34",
                        "\u9152\u9986\u4e2d\u51fa\u73b0<0xff9afc00>\u65b0\u4f19\u4f34</>\uff0c\u6b63\u5728\u5bfb\u627e\u58f0\u671b\u663e\u8d6b\u7684\u82f1\u660e\u4e4b\u4e3b\uff0c\u5feb\u53bb<0xff9afc00>\u9152\u9986</>\u62db\u52df\u4e2d\u610f\u7684\u4f19\u4f34\u4e00\u8d77\u95ef\u8361\u4ed9\u9b54\u4e16\u754c\u5427\u3002",
                        12, GameData.now(), MessageCenter.defaultChannel);
            }
        }
    }

    private void openDebug(String label) {
        if (debugLabels != null) {
            // Each label carries the flag's current value. A click matches only if the label shows
            // the present value, and each toggle rewrites the label so the next click matches
            // again.
            if (label.equals("\u663e\u793a\u8054\u7f51\u65f6\u95f4" + showNetTime)) {
                showNetTime = !showNetTime;
                findDebugItem(label).setLabel("\u663e\u793a\u8054\u7f51\u65f6\u95f4" + showNetTime, paint);
            } else if (label.equals("\u663e\u793a\u670d\u52a1\u5668\u65f6\u95f4" + GLGameView.showServerTime)) {
                GLGameView.showServerTime = !GLGameView.showServerTime;
                findDebugItem(label).setLabel("\u663e\u793a\u670d\u52a1\u5668\u65f6\u95f4" + GLGameView.showServerTime, paint);
            } else if (label.equals("\u663e\u793a\u5185\u5b58" + GLGameView.showMemory)) {
                GLGameView.showMemory = !GLGameView.showMemory;
                findDebugItem(label).setLabel("\u663e\u793a\u5185\u5b58" + GLGameView.showMemory, paint);
            } else if (label.equals("\u663e\u793a\u5e27\u6570" + GLGameView.showFps)) {
                GLGameView.showFps = !GLGameView.showFps;
                findDebugItem(label).setLabel("\u663e\u793a\u5e27\u6570" + GLGameView.showFps, paint);
            } else if (label.equals("\u91cd\u590d\u57ce\u5e02\u4e8b\u4ef6" + repeatCityEvents)) {
                repeatCityEvents = !repeatCityEvents;
                findDebugItem(label).setLabel("\u91cd\u590d\u57ce\u5e02\u4e8b\u4ef6" + repeatCityEvents, paint);
            } else if (label.equals("\u91cd\u590d\u526f\u672c\u4e8b\u4ef6" + repeatCopyEvents)) {
                repeatCopyEvents = !repeatCopyEvents;
                findDebugItem(label).setLabel("\u91cd\u590d\u526f\u672c\u4e8b\u4ef6" + repeatCopyEvents, paint);
            } else if (label.equals("\u6253\u5f00\u6218\u6597\u8f93\u51fa\u6309\u94ae" + showBattleOutput)) {
                showBattleOutput = !showBattleOutput;
                findDebugItem(label).setLabel("\u6253\u5f00\u6218\u6597\u8f93\u51fa\u6309\u94ae" + showBattleOutput, paint);
                if (battleOutputButton != null) {
                    battleOutputButton.setShown(showBattleOutput);
                }
                if (BattleScreen.instance != null) {
                    BattleScreen.instance.setOutputButtonVisible(showBattleOutput);
                }
            } else if (label.equals("\u663e\u793a\u78b0\u649e\u6846" + EngineConfig.showCollisionBoxes)) {
                EngineConfig.showCollisionBoxes = !EngineConfig.showCollisionBoxes;
                findDebugItem(label).setLabel("\u663e\u793a\u78b0\u649e\u6846" + EngineConfig.showCollisionBoxes, paint);
            } else if (label.equals("\u987a\u5e8f\u6362\u57ce")) {
                // City switching wraps back to the first id after the last.
                if (cityIndex < CityList.ids.length - 1) {
                    cityIndex++;
                } else {
                    cityIndex = 0;
                }
                switchState(CityList.ids[cityIndex], 2);
            } else if (label.equals("\u6253\u5370\u7f13\u5b58")) {
                DebugLog.verbose(logTag, "openDebug", "-------------\u7f13\u5b58AV-------------------");
                ImageLoader.printAvCache();
                DebugLog.verbose(logTag, "openDebug", "-------------\u7f13\u5b58\u56fe\u7247-------------------");
                ImageLoader.printImageCache();
                DebugLog.verbose(logTag, "openDebug", "-------------\u7f13\u5b58\u8d34\u56fe-------------------");
                ImageLoader.printTextureCache();
            } else if (label.equals("\u6253\u5370Socket\u76d1\u542c\u5217\u8868")) {
                SocketManager.getInstance().printListeners();
            } else if (label.equals("\u5929\u6c14\u6548\u679c" + weatherEnabled)) {
                weatherEnabled = !weatherEnabled;
                findDebugItem(label).setLabel("\u5929\u6c14\u6548\u679c" + weatherEnabled, paint);
            } else if (label.equals("\u6218\u6597\u6d4b\u8bd5" + battleTest)) {
                battleTest = !battleTest;
                findDebugItem(label).setLabel("\u6218\u6597\u6d4b\u8bd5" + battleTest, paint);
            } else if (label.equals("\u5bfc\u51fa\u6570\u636e")) {
                GameMenu.exportData();
            } else if (label.equals("\u663e\u793a\u534a\u5c0f\u65f6\u56de5\u4f53\u529b\u5012\u8ba1\u65f6" + showStaminaCountdown)) {
                showStaminaCountdown = !showStaminaCountdown;
                findDebugItem(label).setLabel("\u663e\u793a\u534a\u5c0f\u65f6\u56de5\u4f53\u529b\u5012\u8ba1\u65f6" + showStaminaCountdown, paint);
            } else if (label.equals("\u663e\u793a\u6bcf\u5929\u91cd\u7f6e\u65f6\u95f4\u5012\u8ba1\u65f6Debug")) {
                // Each click creates and registers another 5000 ms timer. Earlier ones are not
                // removed.
                resetCountdownTimer = new CountdownTimer(TimerManager.getInstance(), 5000L, new ResetCountdownListener(this));
                TimerManager.getInstance().add(resetCountdownTimer);
            } else if (label.equals("\u663e\u793a\u89e6\u6478\u70b9" + showTouchPoint)) {
                showTouchPoint = !showTouchPoint;
                findDebugItem(label).setLabel("\u663e\u793a\u89e6\u6478\u70b9" + showTouchPoint, paint);
            }
        }
    }

    private RoleSprite findRoleSprite(int id, int type) {
        for (short i = 0; layerManager != null && layerManager.items != null && i < layerManager.items.length; i++) {
            LayerItem item = layerManager.items[i];
            // Only layer items of kind 1 are cast to RoleSprite, so the cast cannot meet another
            // item kind. The first item matching both type and id wins.
            if (item != null && item.kind == 1 && ((RoleSprite) item).getType() == type && item.id == id) {
                return (RoleSprite) item;
            }
        }
        return null;
    }

    final void sendGetCopyMapReport(int copyId, int wave) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(807);
            out.writeUTF(GameData.sessionId != null ? GameData.sessionId : "");
            out.writeInt(copyId);
            // writeByte keeps only the low 8 bits, so wave must be 0 to 255. For example, 300
            // would be sent as 44.
            out.writeByte(wave);
            String desc = "\u53d1\u9001\u83b7\u53d6\u526f\u672c\u6218\u62a5\uff0c\u526f\u672c" + copyId + "\uff0c\u7b2c" + wave
                    + "\u6ce2\u602a";
            DebugLog.verbose(logTag, "sendGetCopyMapReport", desc);
            Network.send(807, stream.toByteArray(), new CopyMapNetHandler(this), desc, true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void drawNotices(GL10 gl) {
        boolean allFinished = true;
        int bottom = Graphics.getScreenHeight() - 125;
        if (notices != null) {
            int count = 0;
            for (int i = 0; i < getInstance().notices.length; i++) {
                count++;
            }
            byte gap = this.itemGap;
            int step = PowerPanel.itemHeight + gap;
            // The notice block ends 125 px above the screen bottom. For example, with height 720,
            // itemHeight 40 and itemGap 60, step is 100, and three notices give top = 595 - 300 =
            // 295.
            int top = bottom - count * step;
            boolean idle;
            if (!noticeAnimating) {
                idle = true;
            } else {
                noticeDelay++;
                // The first nine frames of an animation still use the compact layout. Clamping to
                // 10 stops the byte from counting past 127, wrapping negative and falling back
                // into this branch.
                if (noticeDelay < 10) {
                    idle = true;
                } else {
                    noticeDelay = 10;
                    // A guide is started or dropped only when it is ready, its state is 2 or 5,
                    // and its notice has state 1. Either way, the animation flag and guideReady
                    // are cleared so this runs once.
                    if (getInstance().pendingGuide != null && getInstance().guideReady
                            && (getInstance().pendingGuide.getState() == 2 || getInstance().pendingGuide.getState() == 5)) {
                        NoticeItem notice = PowerPanel.getCurrent().getNotice(getInstance().pendingGuide.noticeId);
                        if (notice != null && notice.state == 1) {
                            PowerPanel.getCurrent().setUnlocked(getInstance().pendingGuide.id, true);
                            PowerPanel.getCurrent().setUnlocked(getInstance().pendingGuide.noticeId, true);
                            if (getInstance().pendingGuide.hasTeach) {
                                DebugLog.verbose(logTag, "checkStartTeachIng", "\u6709\u6559\u5b66\uff0c\u6253\u5f00\u6559\u5b66f");
                                TeachManager.startTeach(getInstance().pendingGuide.id);
                                getInstance().pendingGuide.active = false;
                                getInstance().teaching = true;
                            } else {
                                getInstance().pendingGuide = null;
                            }
                            noticeAnimating = false;
                            getInstance().guideReady = false;
                        }
                    }
                    idle = false;
                }
            }
            if (!idle) {
                for (int i = 0; i < getInstance().notices.length; i++) {
                    int y = top + i * step;
                    if (!getInstance().notices[i].dismissed) {
                        if (getInstance().notices[i].slideSteps > 0) {
                            // slide the notice down into the gap left by dismissed ones
                            int slideY = (getInstance().notices[i].slideSteps + i) * step + top - getInstance().notices[i].slideOffset;
                            getInstance().notices[i].slideOffset += 10;
                            if (getInstance().notices[i].slideOffset >= step) {
                                // On finishing a step, the dismissed notice at index slideSteps +
                                // i is kept on screen, but only if the next notice is not sliding
                                // itself. The bounds test must come before that array index is
                                // read.
                                if (i + 1 < getInstance().notices.length && getInstance().notices[i + 1].slideSteps <= 0
                                        && getInstance().notices[i].slideSteps + i < getInstance().notices.length
                                        && getInstance().notices[getInstance().notices[i].slideSteps + i].dismissed) {
                                    getInstance().notices[getInstance().notices[i].slideSteps + i].keepShown = true;
                                }
                                getInstance().notices[i].slideSteps--;
                                getInstance().notices[i].slideOffset = 0;
                                if (getInstance().notices[i].slideSteps <= 0) {
                                    getInstance().notices[i].slideSteps = 0;
                                }
                            }
                            getInstance().notices[i].draw(gl, slideY, 35);
                        } else {
                            getInstance().notices[i].draw(gl, y, 35);
                        }
                    } else {
                        // When only the first notice is dismissed, it is kept on screen rather
                        // than vanishing.
                        if (i == 0) {
                            boolean noneDismissed = true;
                            for (int j = 1; j < getInstance().notices.length; j++) {
                                if (getInstance().notices[j].dismissed) {
                                    noneDismissed = false;
                                    break;
                                }
                            }
                            if (noneDismissed) {
                                getInstance().notices[i].keepShown = true;
                            }
                        }
                        if (getInstance().notices[i].keepShown) {
                            getInstance().notices[i].draw(gl, y, 35);
                        }
                    }
                }
                // The animation ends only when no notice is dismissed and none has an attachment.
                // Otherwise the sliding path runs again next frame.
                for (int i = 0; i < getInstance().notices.length; i++) {
                    if (getInstance().notices[i].dismissed) {
                        allFinished = false;
                        break;
                    }
                    if (getInstance().notices[i].attachment != null) {
                        allFinished = false;
                        break;
                    }
                }
                if (allFinished) {
                    noticeAnimating = false;
                }
                // The animated path has already drawn this frame, so the compact layout below must
                // not draw over it.
                return;
            }
            int shownCount = 0;
            for (int i = 0; i < getInstance().notices.length; i++) {
                if (!getInstance().notices[i].dismissed) {
                    shownCount++;
                }
            }
            // Shown notices are packed toward the bottom, with dismissed ones leaving no gap. For
            // example, with count 3, two shown and step 100, drawing starts at top + 100.
            int y = (count - shownCount) * step + top;
            for (int i = 0; i < getInstance().notices.length; i++) {
                if (!getInstance().notices[i].dismissed) {
                    getInstance().notices[i].draw(gl, y, 35);
                    y += step;
                }
            }
        }
    }
}
