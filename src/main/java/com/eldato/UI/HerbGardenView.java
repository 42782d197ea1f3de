/*
 * Runs the herb garden screen as a single shared widget. It draws a twelve-plot field, a friend
 * list, a seed-selection panel, a growth-info panel and a mount sub-screen, and turns taps into
 * binary requests sent through NetRequest. Loading is staged by loadState: open() arms it, the
 * first draw() runs initialize(), and the next draw() loads images, builds the friend list and
 * asks for friend status. The static mode field picks which overlay draw() paints and which
 * controls onTouchEvent() tests. Every request sets sending, and touches are ignored while it is
 * true. Each request carries a HerbCallback that holds the plot, crop or friend numbers for the
 * reply.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.CropItem;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Mount;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class HerbGardenView extends Widget {

    // ==================== 常量 ====================

    /** 日志标签 */
    static final String TAG = HerbGardenView.class.getSimpleName() + " ";

    // ==================== 单例实例 ====================

    /** 仙草园界面单例 */
    static HerbGardenView instance;

    /** 当前模式 (10=农田, 12=选种, 13=作物生长信息, 14=坐骑界面) */
    public static byte mode;

    /** 建立作物列表时默认选中的作物序号 */
    static int firstFrame;

    static boolean pendingLoad;

    static boolean pendingSync;

    static boolean pendingRefresh;

    // ==================== 核心成员 ====================

    /** 绘图工具 */
    Paint paint;

    /** 文本渲染器 */
    Graphics textRenderer;

    /** 是否已加载资源 */
    boolean initialized;

    /** 加载状态 (-1=待初始化, 0=待加载资源, 1=已加载) */
    private byte loadState;

    /** 是否正在发送请求 */
    boolean sending;

    /** 网络辅助对象 */
    private PlantPushHandler friendHelper;

    /** 是否需要重建土地视图 */
    boolean needsRebuild;

    // ==================== 状态标记 ====================

    boolean isPaused;

    /** 是否访问好友农场 */
    boolean isVisiting;

    /** 是否打开作物信息面板 */
    boolean isSubPanelOpen;

    // ==================== 农场数据 ====================

    /** 当前农场数据 */
    Farm farm;

    int[] friendIds;

    /** 作物ID */
    private byte[] cropIds;

    /** 品质名称 */
    private String[] cropNames;

    /** 品质颜色 */
    long[] cropColors;

    /** 作物图片 */
    private Image[] cropImages;

    /** 作物动画 */
    private Animation2[] cropAnims;

    /** 当前选中的作物 */
    CropItem selectedCrop;

    /** 当前选中的作物图片 */
    Image selectedCropImage;

    /** 好友列表 */
    private FriendManager[] friendArray;

    FriendManager currentFriend;

    /** 访问的好友 */
    FriendManager visitingFriend;

    /** 选中的好友 */
    FriendManager selectedFriend;

    /** 拥有者 */
    private AttributeNames ownerRole;

    // ==================== 界面参数 ====================

    /** 选中的土地编号 */
    int selectedFieldIndex;

    int focusIndex;

    int pageIndex;

    /** 脉冲动画方向 */
    private boolean pulseDirection;

    /** 脉冲动画步数 */
    private int pulseStep = 0;

    protected int counter;

    // ==================== 控件 ====================

    /** 作物选择列表 */
    ButtonListener cropList;

    /** 好友列表 */
    ButtonListener friendList;

    /** 选中作物图标 */
    private IconButton cropSelectView;

    /** 选种面板关闭按钮 */
    private Button2 closeButton;

    /** 种植按钮 */
    Button2 plantButton;

    /** 刷新好友按钮 */
    IconButton refreshFriendButton;

    /**
     * Drawn to the right of refresh02Button in the seed panel and bound to a RefreshListener2.
     */
    IconButton hhRefreshButton;

    /**
     * Drawn in the seed panel with the fixed fifty-gold cost label under it, and bound to a
     * HhRefreshListener.
     */
    IconButton refresh02Button;

    /** 金锭直接收获按钮 */
    IconButton harvestButton;

    /**
     * Shown in the growth panel with actionIcon28 and bound to a StealListener.
     */
    IconButton stealButton;

    /**
     * Built with createButton rather than createSizedButton, and given the same listener type as
     * closeButton.
     */
    private Button2 secondaryCloseButton;

    /** 生长信息面板关闭按钮 */
    private Button2 closeLayerButton;

    /** 作物信息面板关闭按钮 */
    private Button2 cropInfoCloseButton;

    /** 返回按钮 */
    private Button2 backButton;

    /** 访问好友时显示的按钮 */
    private IconButton iconButton;

    /** 帮助按钮 */
    private IconButton helpButton;

    /** 土地操作按钮 */
    IconButton[] plotButtons;

    /** 土地点击区域 */
    private Button2[] slotButtons;

    // ==================== 图片 ====================

    /** 仙草园背景图 */
    private Image xcyBgImage;

    /** 作物信息面板背景 */
    private Image infoPanelBg;

    /** 生长信息面板背景 */
    private Image cropInfoBg;

    /** 选种面板背景 */
    private Image refreshPanelBg;

    /** 数据条背景 */
    private Image dataBg;

    /**
     * Drawn centred on top of helpButton each frame.
     */
    private Image helpImage01;

    /**
     * Used as helpButton's icon.
     */
    private Image helpImage02;

    /** 标题栏背景 */
    private Image helpBgImage;

    /**
     * Normal image shared by the four close buttons. drawDetailPanelInfo() also uses its width to
     * place cropInfoCloseButton.
     */
    private Image closeBtnImage;

    /**
     * Pressed image shared by the four close buttons.
     */
    private Image closeBtnPressed;

    /**
     * Normal image of plantButton.
     */
    Image plantBtnImage;

    /**
     * Pressed image of plantButton.
     */
    Image plantBtnPressedImage;

    Image plantBtnTransparent;

    Image btn01PressedImage;

    /**
     * Normal back image. Its width also sets the back button's x position.
     */
    private Image backBtnNormal;

    /**
     * Pressed back image.
     */
    private Image backBtnPressed;

    /**
     * Icon given to refresh02Button.
     */
    Image refresh02Image;

    Image refresh02Pressed;

    /**
     * Icon given to hhRefreshButton.
     */
    Image hhRefreshImage;

    Image hhRefreshPressed;

    /**
     * Icon of stealButton. drawPlantPanel() uses its height to centre that button vertically.
     */
    private Image actionIcon28;

    /**
     * Normal icon of harvestButton.
     */
    private Image actionIcon29;

    /**
     * Faded copy of menu_icon29.png that handlePlotTap() puts on harvestButton once gold harvests
     * run out.
     */
    private Image actionIcon29Pressed;

    /**
     * getRewardIcon() returns this for reward type 1.
     */
    private Image iconJyz;

    /**
     * getRewardIcon() returns this for reward type 2.
     */
    private Image iconYl;

    /**
     * getRewardIcon() returns this for reward type 3.
     */
    private Image iconSw;

    /**
     * getRewardIcon() returns this for reward type 4.
     */
    private Image iconXd;

    /**
     * Drawn at the top-left of the seed panel, followed by dataBg and the second icon bar.
     */
    private Image iconYuanbao;

    /**
     * Icon of iconButton.
     */
    private Image iconCoin27;

    /**
     * Drawn at a fixed offset on the field each frame.
     */
    private Image wlIcon;

    /**
     * Plot action icon for crops whose care state is 1; hidden when the plot's weedFlag is set.
     */
    private Image actIcon01;

    /**
     * Loaded from menu_xcyact03.png; shown for care state 2 unless waterFlag is set.
     */
    private Image actIcon02;

    /**
     * Loaded from menu_xcyact04.png; shown for crops in stage 1.
     */
    private Image actIcon03;

    /**
     * Loaded from menu_xcyact02.png; shown for care state 3 unless pestFlag is set.
     */
    private Image actIcon04;

    /**
     * Offered only while visiting, on a crop in care state 0 whose plot has no fertFlag.
     */
    private Image actIcon05;

    /**
     * Shown on the player's own crops in stage 2.
     */
    private Image actIcon06;

    /**
     * Only its width is read, to place the friend list and the refresh button next to the right
     * edge.
     */
    Image actIconFinish;

    /** 品质图标 */
    Image titleIcon;

    /**
     * Icon of refreshFriendButton.
     */
    private Image refreshIcon;

    /** 奖励图标 */
    private Image rewardIcon;

    Image iconWoman;

    Image iconMan;

    // ==================== 未开启土地图标 ====================

    private Image[] ybIcons;

    /**
     * Three images, one per column, drawn on locked plots 0 to 5.
     */
    private Image[] ptIcons;

    /**
     * Three images, one per column, drawn on locked plots 9 to 11.
     */
    private Image[] vipIcons;

    // ==================== 动画资源 ====================

    /** 坐骑动画 */
    private Animation2 mountAnim;

    /** 坐骑动画区域 */
    private short[] mountAnimRect;

    /** 品质选中效果动画 */
    Animation2 selectionEffect;

    /** 成熟动画 */
    private Animation2 finishAnim;

    /** 土地坐标 */
    private int[][] slotAnchors;

    private boolean[] slotFlags;

    /** 未开启土地图标坐标 */
    private int[][] cropSlotCoords;

    /** 坐骑界面 */
    private MountScreen subView;

    // ==================== 初始化 ====================

    private HerbGardenView(Context context) {
        // Private, so open() is the only way to create the view.
        super(context);
    }

    /**
     * 打开仙草园界面
     * @param context 上下文
     * @return 仙草园视图实例
     */
    public static HerbGardenView open(Context context) {
        // Only the first call arms a full reload. Later calls reuse the existing view and its
        // loaded state.
        if (instance == null) {
            instance = new HerbGardenView(context);
            instance.requestReload();
        }
        // Every call, new or reused, makes the view visible and inactive.
        instance.setActive(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * 获取仙草园实例
     * @return 当前实例
     */
    public static HerbGardenView getInstance() {
        return instance;
    }

    /**
     * 资源包ID
     */
    public static int getAtlasId() {
        // One group id for every image and animation this view loads. releaseResources() and
        // reset() free the same group, and releaseResources() also frees the negated id.
        return 1032;
    }

    /**
     * 结算奖励并返回奖励文字
     */
    final String buildStealRewardText(int protocolId, int count, int rewardSource, CropItem crop) {
        // Changes GameData as well as building the text, so calling it twice for one reply would
        // grant the reward twice. Any other source value, or source 2 with a null crop, returns an
        // empty string and grants nothing.
        StringBuffer buffer = new StringBuffer();
        if (rewardSource == 1) {
            // The fixed reward is role level × 10 + 300 + farm level × 30. For example, level 40
            // with farm level 5 gives 400 + 300 + 150 = 850 coins. The same sum is computed again
            // for addMoney.
            buffer.append("铜钱+" + (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() * 10 + 300
                    + GameData.getInstance().teamRoles[GameData.selfIndex].farm.level * 30));
            GameData.getInstance()
                    .addMoney(1803, 1,
                            GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() * 10 + 300
                                    + GameData.getInstance().teamRoles[GameData.selfIndex].farm.level * 30);
        } else if (rewardSource == 2 && crop != null) {
            // Source 2 grants a tenth of the crop's reward, using long division that drops the
            // remainder, so 125 becomes 12. Types outside 1 to 4 add nothing.
            if (crop.getRewardType() == 1) {
                GameData.getInstance().addExpPool(1803, 1, (long) (int) (crop.getRewardAmount() * 1L / 10L));
                buffer.append("经验池+" + crop.getRewardAmount() * 1L / 10L);
            } else if (crop.getRewardType() == 2) {
                GameData.getInstance().addMoney(1803, 1, (int) (crop.getRewardAmount() * 1L / 10L));
                buffer.append("铜钱+" + crop.getRewardAmount() * 1L / 10L);
            } else if (crop.getRewardType() == 3) {
                // Unlike the other branches, reputation uses the caller's protocolId and count
                // instead of the fixed 1803, 1.
                GameData.getInstance().addReputation(protocolId, count, (int) (crop.getRewardAmount() * 1L / 10L));
                buffer.append("声望+" + crop.getRewardAmount() * 1L / 10L);
            } else if (crop.getRewardType() == 4) {
                GameData data = GameData.getInstance();
                // Beans are added straight to the field, with the sum narrowed back to int.
                data.beans = (int) (data.beans + crop.getRewardAmount() * 1L / 10L);
                buffer.append("仙豆+" + crop.getRewardAmount() * 1L / 10L);
            }
        }
        return buffer.toString();
    }

    /**
     * 土地操作请求
     */
    final void sendFieldActionRequest(int friendId, int fieldNum, int action) {
        try {
            // Set before encoding, so touches are blocked as soon as the request starts. An
            // exception after this point is only printed.
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Message layout: short id 1803, UTF user id (empty when none), int friend id, then
            // one byte each for plot and action. writeByte keeps only the low 8 bits of each
            // value.
            out.writeShort(1803);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(friendId);
            out.writeByte(fieldNum);
            out.writeByte(action);
            String log = "发送土地操作请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            // The callback records the friend, plot and action so the reply handler knows which
            // plot the answer is for.
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            callback.friendId = friendId;
            callback.action = action;
            NetRequest.send(1803, bos.toByteArray(), callback, log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 奖励应用
     */
    final void applyReward(int protocolId, int count, int rewardType, long amount) {
        // Grants the amount with no scaling. Types outside 1 to 4 are ignored.
        if (rewardType == 1) {
            // The amount is narrowed to int before being widened back to long, so values outside
            // the int range wrap.
            GameData.getInstance().addExpPool(protocolId, count, (long) (int) amount);
        } else if (rewardType == 2) {
            // Coins always use the fixed 1804, 1 pair, whatever protocolId and count are passed.
            GameData.getInstance().addMoney(1804, 1, (int) amount);
        } else if (rewardType == 3) {
            GameData.getInstance().addReputation(protocolId, count, (int) amount);
        } else if (rewardType == 4) {
            GameData data = GameData.getInstance();
            data.beans = (int) (data.beans + amount);
        }
    }

    /**
     * 点击土地
     * @param selectOnly 只选中作物
     * @param index 土地索引
     */
    final void handlePlotTap(boolean selectOnly, int index) {
        // index is a position in farm.plots. The stored selection uses the plot's own index
        // instead.
        FarmPlot plot = farm.plots[index];
        selectedFieldIndex = plot.getPlotIndex();
        // Select-only mode copies the crop only when the plot is planted (status 2) and the crop
        // needs no care (care state 0). It never changes mode.
        if (selectOnly) {
            if (plot.getStatus() == 2 && plot.crop.getCareState() == 0) {
                selectedCrop = plot.crop;
            }
        } else if (plot != null) {
            // Status 0 is a locked plot. With conditions present, the tap only reports them and
            // returns. With none, the plot is marked open (status 1) locally and no request is
            // sent.
            if (plot.getStatus() == 0) {
                if (plot.getConditions() != null) {
                    short[][] conditions = plot.getConditions();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("");
                    int i = 0;
                    // Condition types 1, 3 and 4 only add text and move on. Type 2 ends the scan.
                    // For example, {{1,10},{2,50}} first adds the level-10 text, then shows the
                    // 50-gold confirm dialog, and then also shows the level text.
                    while (conditions != null && i < conditions.length) {
                        if (conditions[i][0] != 2) {
                            if (conditions[i][0] == 1) {
                                buffer.append("需要仙草园等级达到" + conditions[i][1] + "级");
                            } else if (conditions[i][0] == 3) {
                                buffer.append("需要Vip等级达到" + conditions[i][1] + "级");
                            } else if (conditions[i][0] == 4) {
                                buffer.append("需要开启前面土地");
                            }
                            i++;
                            continue;
                        }
                        // 需要金锭开启
                        DebugLog.verbose("仙草园", "开启 ： 土地编号" + plot.getPlotIndex());
                        // Gold unlocking is refused while the plot whose index is one higher
                        // exists and is still locked, so plots open in order.
                        if (farm.isPlotValid(plot.getPlotIndex() + 1) && farm.getPlotStatus(plot.getPlotIndex() + 1) == 0) {
                            MessageBox.showMessage("仙草园", "开启失败，需开启右侧土地", null);
                        } else {
                            MessageBox.showConfirmDialog("仙草园",
                                    "消耗 " + conditions[i][1] + "金锭开启土地|是否确定开启？",
                                    new OpenPlotListener(this, plot), null);
                        }
                        break;
                    }
                    if (buffer != null && !buffer.toString().equals("")) {
                        MessageBox.showMessage("仙草园", buffer.toString(), null);
                    }
                    return;
                }
                // No conditions: the plot opens on the client without asking the server.
                plot.setStatus(1);
            } else if (plot.getStatus() == 2) {
                selectedCrop = plot.crop;
                // Only a stage-0 crop with stateFlag 0 opens the growth panel (mode 13). Other
                // stages and flags leave the mode as it is.
                if (selectedCrop.getStage() == 0) {
                    if (selectedCrop.stateFlag == 0) {
                        mode = 13;
                        // Twenty is the daily gold-harvest cap, matching the count shown in
                        // drawPlantPanel().
                        if (harvestButton != null && GameData.getInstance().goldHarvestCount >= 20) {
                            harvestButton.setIcon(actionIcon29Pressed);
                        }
                    }
                } else if (selectedCrop.getStage() == 1) {
                }
            } else {
                // Any other status, such as an open empty plot, opens the seed-selection panel.
                mode = 12;
            }
        }
    }

    /**
     * 检查土地开启条件
     */
    final boolean checkOpenConditions(FarmPlot plot) {
        // Returns false for a null plot, true when there are no conditions, and otherwise true
        // only if every condition passes.
        boolean canOpen = false;
        if (plot != null) {
            short[][] conditions = plot.getConditions();
            if (conditions == null) {
                canOpen = true;
            } else {
                // Conditions are checked in order. The first failure shows its own tip and returns
                // false, so later failures are not reported.
                for (int i = 0; i < conditions.length; i++) {
                    if (conditions[i][0] == 1) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.level < conditions[i][1]) {
                            MessageBox.showTip("仙草园",
                                    "开启失败，仙草园等级需达到<0xffff0000>" + conditions[i][1] + "</>！", null, 10);
                            return canOpen;
                        }
                    } else if (conditions[i][0] == 4) {
                        // The type-4 value is a 1-based plot number in the player's own farm, so 3
                        // checks plots[2].
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[conditions[i][1] - 1]
                                .getStatus() == 0) {
                            MessageBox.showTip("仙草园",
                                    "开启失败，需先开启<0xffff0000>右侧</>的土地！", null, 10);
                            return canOpen;
                        }
                    } else if (conditions[i][0] == 3) {
                        if (GameData.getInstance().vipLevel < conditions[i][1]) {
                            MessageBox.showTip("仙草园",
                                    "开启失败，需VIP等级达到<0xffff0000>" + conditions[i][1] + "</>！", null, 10);
                            return canOpen;
                        }
                    } else if (conditions[i][0] == 2 && GameData.getInstance().getCoin() < conditions[i][1]) {
                        MessageBox.showTip("仙草园",
                                "开启失败，开启该土地需要<0xffff0000>" + conditions[i][1] + "金锭</>！", null, 10);
                        return canOpen;
                    }
                }
                canOpen = true;
            }
        }
        return canOpen;
    }

    /**
     * 铲除奖励
     */
    final String buildDigResultText(int amount, int rewardType) {
        // Type 7 returns an empty string and grants nothing. Every other type starts with the
        // dig-find prefix. A type with no branch below, such as 0 or 9, returns only that prefix
        // and grants nothing.
        StringBuffer buffer = new StringBuffer("");
        if (rewardType == 7) {
        } else {
            buffer.append("哇，铲除时居然挖到了<0xff9afc00>");
            if (rewardType == 1) {
                // 金锭
                GameData.getInstance().addCoin(1809, 1, amount);
                buffer.append(amount + "</>个<0xff9afc00>金锭</>");
            } else if (rewardType == 2) {
                // 一元珠
                GameData.getInstance().addPearl(1809, 1, 1, amount);
                buffer.append(amount + "</>个<0xff9afc00>一元珠</>");
            } else if (rewardType == 3) {
                // 魂石
                GameData.getInstance().addEquipSoulStuff(1809, 1, 1, amount);
                buffer.append(amount + "</>个<0xff9afc00>魂石</>");
            } else if (rewardType == 4) {
                // 精魄碎片
                GameData.getInstance().soulFragmentCount += amount;
                buffer.append(amount + "</>个<0xff9afc00>精魄碎片</>");
            } else if (rewardType == 5) {
                // 魄池经验
                GameData.getInstance().addExpPool(1809, 1, amount);
                buffer.append(amount + "</><0xff9afc00>魄池经验</>");
            } else if (rewardType == 6) {
                // 聚宝盆双倍神符
                GameData.getInstance().addDoubleLottery(1809, 1, amount);
                buffer.append(amount + "</>个<0xff9afc00>聚宝盆双倍神符</>");
            } else if (rewardType == 8) {
                // 铜钱
                GameData.getInstance().addMoney(1809, 1, amount);
                buffer.append(amount + "铜钱</>");
            }
        }
        return buffer.toString();
    }

    /**
     * 获取好友农场请求
     */
    final void sendVisitFriendRequest(int friendId) {
        try {
            // Hides every plot action button before asking for the friend's farm. drawCropStatus()
            // sets them again on the next frame.
            for (int i = 0; plotButtons != null && i < plotButtons.length; i++) {
                if (plotButtons[i] != null) {
                    plotButtons[i].setVisible(false);
                }
            }
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1808, UTF user id, then the int friend id. The callback keeps the
            // friend id for the reply.
            out.writeShort(1808);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(friendId);
            String log = "发送获取好友农场, 好友  id = " + friendId;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.friendId = friendId;
            NetRequest.send(1808, bos.toByteArray(), callback, log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播种请求
     */
    final void sendPlantRequest(int fieldNum, int cropNum) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1802, UTF user id, then one byte each for plot and crop number.
            out.writeShort(1802);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(fieldNum);
            out.writeByte(cropNum);
            String log = "发送播种请求, 土地编号 fieldNum = " + fieldNum + " 作物编号 cropNum = " + cropNum;
            // Reads selectedCrop. A null selection throws inside the try, so nothing is sent and
            // only the stack trace is printed.
            DebugLog.verbose("仙草园",
                    "播种：作物名称 : " + selectedCrop.getName() + " 作物编号: "
                            + selectedCrop.getId() + " 作物品质编号: "
                            + selectedCrop.getQuality() + " 土地序号：" + fieldNum);
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            callback.cropNum = cropNum;
            NetRequest.send(1802, bos.toByteArray(), callback, log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制作物生长信息面板
     */
    private void drawPlantPanel(GL10 gl) {
        if (cropInfoBg != null && selectedCrop != null) {
            // Top-left of the panel when centred in the widget. The title, close button and timer
            // text are laid out from it.
            int panelX = getX() + (getWidth() - cropInfoBg.getWidth()) / 2;
            int panelY = getY() + (getHeight() - cropInfoBg.getHeight()) / 2;
            cropInfoBg.drawAt(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
            paint.setColor(-256);
            textRenderer.drawTextShadow(gl, "种植", panelX + cropInfoBg.getWidth() / 2, panelY + 17, -256,
                    -16777216, 3, paint);
            paint.setTextSize(15.0F);
            if (closeLayerButton != null) {
                closeLayerButton.setPosition(cropInfoBg.getWidth() + panelX - closeLayerButton.getWidth(), panelY);
                closeLayerButton.draw(gl);
            }
            int textX = getX() + 330;
            int textY = getY() + 170;
            int labelWidth = GameUtil.measureText(paint, "当前种植");
            textRenderer.drawTextShadow(gl, "当前种植", textX, textY, -1, -16777216, 20, paint);
            textRenderer.drawTextShadow(gl, selectedCrop.getQualityName() + selectedCrop.getName(),
                    textX + labelWidth + 4, textY, -1, -16777216, 20, paint);
            int timeY = textY + (GameUtil.lineHeight(paint) + 6);
            textRenderer.drawTextShadow(gl, "收获时间", textX, timeY, -1, -16777216, 20, paint);
            // Once the crop's timer is missing or finished, the panel sets mode back to 10, so it
            // closes itself on the next frame.
            if (selectedCrop.timer != null && !selectedCrop.timer.isFinished()) {
                textRenderer.drawTextShadow(gl, "" + selectedCrop.timer.formatTime(0, false), textX + labelWidth + 4, timeY,
                        -1, -16777216, 20, paint);
            } else {
                mode = 10;
            }
            int rewardY = timeY + (GameUtil.lineHeight(paint) + 6);
            textRenderer.drawTextShadow(gl, "收获所得", textX, rewardY, -1, -16777216, 20, paint);
            // Resolved from the crop's reward type. For types outside 1 to 4 the icon is null and
            // no reward amount is drawn.
            if (rewardIcon == null) {
                rewardIcon = getRewardIcon(selectedCrop.getRewardType());
            }
            if (rewardIcon != null) {
                rewardIcon.drawAt(gl, textX + labelWidth + 4, GameUtil.lineHeight(paint) / 2 + rewardY, 6);
                textRenderer.drawTextShadow(gl, "" + selectedCrop.getRewardAmount(),
                        textX + labelWidth + 4 + rewardIcon.getWidth() + 4, rewardY, -1, -16777216, 20, paint);
            }
            if (stealButton != null) {
                stealButton.setPosition(getX() + 428, getY() + 300 - actionIcon28.getHeight() / 2);
                stealButton.draw(gl);
            }
            if (harvestButton != null) {
                // The harvest button is centred on the same row as the steal button, using the
                // steal button's height.
                harvestButton.setPosition(getX() + 290, getY() + 300 - stealButton.getHeight() / 2);
                harvestButton.draw(gl);
                // Below 20 the hint shows the gold cost and today's count out of 20. At 20 or more
                // it says the daily gold harvests are used up.
                if (GameData.getInstance().goldHarvestCount < 20) {
                    String text = selectedCrop.getGoldCost() + "金锭直接收获，今日已金锭收获"
                            + GameData.getInstance().goldHarvestCount + "/20次";
                    int textLeft = getX() + (getWidth() - GameUtil.measureText(paint, text)) / 2;
                    textRenderer.drawTextShadow(gl, text, textLeft,
                            harvestButton.getY() + harvestButton.getHeight() + 8, -256, -16777216, 6, paint);
                } else {
                    paint.setColor(-65536);
                    textRenderer.drawTextShadow(gl,
                            selectedCrop.getGoldCost() + "金锭直接收获，今日金锭收获次数已用完",
                            harvestButton.getX(), harvestButton.getY() + harvestButton.getHeight() + 6, -256,
                            -16777216, 6, paint);
                }
            }
        }
        // Cleared on every call, including when nothing was drawn.
        rewardIcon = null;
    }

    /**
     * 开启土地请求
     */
    final void sendOpenPlotRequest(int fieldNum) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1807, UTF user id, then the plot number as one byte.
            out.writeShort(1807);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(fieldNum);
            String log = "发送开启土地请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            NetRequest.send(1807, bos.toByteArray(), callback, log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制土地作物
     */
    private void drawSlots(GL10 gl) {
        // Changes the pulse every fourth frame. It runs 0,1,2,3,4,3,2,1,0, so one full bob lasts 8
        // steps × 4 = 32 frames.
        if (CityScene.frameCounter % 4 == 0) {
            if (pulseDirection) {
                pulseStep--;
                if (pulseStep <= 0) {
                    pulseDirection = false;
                }
            } else {
                pulseStep++;
                if (pulseStep >= 4) {
                    pulseDirection = true;
                }
            }
        }

        // Base positions of the four plot rows. Each pass of the loop below sets one plot per row
        // and moves every row 80 pixels right.
        int initX = 230, initYTop = 376, initYMid = 376, initYBot = 376;
        int spacing = 325;
        int secondX = 202;
        int thirdX = 294;

        // 计算12块土地的实际像素坐标
        for (int i = 0; i < 3; i++) {
            slotAnchors[i][0] = getX() + initX;
            slotAnchors[i][1] = getY() + initYTop;

            slotAnchors[i + 3][0] = getX() + spacing;
            slotAnchors[i + 3][1] = getY() + (initYMid - 66) + 5;

            slotAnchors[i + 6][0] = getX() + secondX;
            slotAnchors[i + 6][1] = getY() + (initYBot - 151);
            slotAnchors[i + 9][0] = getX() + thirdX;
            slotAnchors[i + 9][1] = getY() + (initYBot - 236);

            initX += 80;
            spacing += 80;
            secondX += 80;
            thirdX += 80;
        }

        // Only plots that have both an anchor and a farm entry are drawn.
        for (int i = 0; farm != null && farm.plots != null && slotAnchors != null
                && i < slotAnchors.length && i < farm.plots.length; i++) {
            if (farm.plots[i] != null) {
                if (slotButtons != null && slotButtons[i] != null) {
                    slotButtons[i].setPosition(slotAnchors[i][0], slotAnchors[i][1]);
                    slotButtons[i].draw(gl);
                }
                // A locked plot shows an unlock icon. Its row picks the icon set and its column
                // picks the image.
                if (farm.plots[i].getStatus() == 0) {
                    // The three tests amount to i % 3. For example, i = 7 gives column 1, so
                    // ybIcons[1] is drawn.
                    int column = -1;
                    if ((i + 3) % 3 == 0) {
                        column = 0;
                    } else if ((i + 2) % 3 == 0) {
                        column = 1;
                    } else if ((i + 1) % 3 == 0) {
                        column = 2;
                    }
                    if (i < 6) {
                        if (column != -1) {
                            ptIcons[column].drawAt(gl, getX() + cropSlotCoords[i][0],
                                    getY() + cropSlotCoords[i][1], 36);
                        }
                    } else if (i < 9 && i >= 6) {
                        if (column != -1) {
                            ybIcons[column].drawAt(gl, getX() + cropSlotCoords[i][0],
                                    getY() + cropSlotCoords[i][1], 36);
                        }
                    } else if (i < 12 && i >= 9 && column != -1) {
                        vipIcons[column].drawAt(gl, getX() + cropSlotCoords[i][0],
                                getY() + cropSlotCoords[i][1], 36);
                    }
                } else if (farm.plots[i].getStatus() == 2) {
                    Animation2 animation = null;
                    if (farm.plots[i].crop != null) {
                        // Stage 2 uses the shared finish animation. Other stages use the crop's
                        // animation, with play mode 0 for stage 0 and 1 otherwise.
                        if (farm.plots[i].crop.getStage() == 2) {
                            animation = finishAnim;
                            animation.setPlayMode(0);
                        } else {
                            // Plots growing the same crop share one Animation2. It is moved and
                            // drawn once per plot, and the last play mode set applies.
                            animation = cropAnims[getCropIndex(farm.plots[i].crop.getId())];
                            if (farm.plots[i].crop.getStage() == 0) {
                                animation.setPlayMode(0);
                            } else {
                                animation.setPlayMode(1);
                            }
                        }
                    }
                    if (animation != null) {
                        // The top row (plots 9 to 11) uses a 47-pixel x offset, and the other rows
                        // use 43.
                        if (i < 9) {
                            animation.setPosition(slotAnchors[i][0] + 43, slotAnchors[i][1] + 25);
                        } else {
                            animation.setPosition(slotAnchors[i][0] + 47, slotAnchors[i][1] + 25);
                        }
                        animation.draw(gl);
                    }
                }
            }
        }
        // Indexes farm.plots with positions from plotButtons, so plotButtons must not be longer
        // than farm.plots. Each unfinished timer is drawn 30 pixels above its plot.
        for (int i = 0; plotButtons != null && i < plotButtons.length; i++) {
            if (farm != null && farm.plots != null && farm.plots[i] != null
                    && farm.plots[i].crop != null
                    && farm.plots[i].crop.timer != null
                    && farm.plots[i].crop.timer != null
                    && !farm.plots[i].crop.timer.isFinished()) {
                CommonUtil.drawGlText(gl, farm.plots[i].crop.timer.formatTime(0, false),
                        slotAnchors[i][0] + 50,
                        slotAnchors[i][1] - 30, -65536, -16777216, 3, paint);
            }
        }
        // Action buttons are drawn only after loadTextures() has finished and set initialized.
        if (initialized) {
            drawCropStatus(gl);
        }
    }

    /**
     * 铲除请求
     */
    final void sendRemovePlotRequest(int fieldNum) {
        try {
            sending = true;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            // Layout: short id 1806, UTF user id, then the plot number as one byte. The same
            // layout is used by digTo() with id 1809.
            outputStream.writeShort(1806);
            outputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
            outputStream.writeByte(fieldNum);
            String log = "发送铲除请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            NetRequest.send(1806, byteStream.toByteArray(), callback, log, true);
            // Returns to the field view as soon as the request is queued, without waiting for the
            // reply.
            mode = 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新请求
     */
    final void sendRefreshRequest(int cropNum, int refreshType) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1801, UTF user id, then one byte each for crop number and refresh
            // type. The callback carries no plot, crop or friend numbers.
            out.writeShort(1801);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(cropNum);
            out.writeByte(refreshType);
            String log = "发送刷新请求, 刷新方式 refreshType = " + refreshType + " 作物编号 cropNum = " + cropNum;
            DebugLog.verbose("联网", log);
            NetRequest.send(1801, bos.toByteArray(), new HerbCallback(this), log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制土地操作按钮
     */
    private void drawCropStatus(GL10 gl) {
        // Decides each plot's button again every frame. It starts visible for planted plots, and
        // the rules below may hide it. Every farm.plots entry up to plotButtons.length must be
        // non-null.
        for (int i = 0; farm != null && plotButtons != null && i < plotButtons.length; i++) {
            if (farm.plots[i].getStatus() == 2) {
                plotButtons[i].setVisible(true);
                if (farm.plots[i].crop != null) {
                    // Stage 1: always offered on the player's own farm. On a friend's farm it is
                    // offered only if the plot's field flag is false and fewer than 20 daily
                    // harvests have been used.
                    if (farm.plots[i].crop.getStage() == 1) {
                        plotButtons[i].setIcon(actIcon03);
                        if (isVisiting) {
                            if (!farm.plots[i].field) {
                                if (GameData.getInstance().dailyHarvestCount < 20) {
                                    plotButtons[i].setVisible(true);
                                } else {
                                    plotButtons[i].setVisible(false);
                                }
                            } else {
                                plotButtons[i].setVisible(false);
                            }
                        } else {
                            plotButtons[i].setVisible(true);
                        }
                    } else if (farm.plots[i].crop.getStage() == 2) {
                        plotButtons[i].setIcon(actIcon06);
                        if (!isVisiting) {
                            plotButtons[i].setVisible(true);
                        } else {
                            plotButtons[i].setVisible(false);
                        }
                    } else if (farm.plots[i].crop.getCareState() != 0) {
                        if (farm.plots[i].crop.getCareState() == 1) {
                            plotButtons[i].setIcon(actIcon01);
                            if (farm.plots[i].weedFlag) {
                                plotButtons[i].setVisible(false);
                            }
                        } else if (farm.plots[i].crop.getCareState() == 2) {
                            plotButtons[i].setIcon(actIcon02);
                            if (farm.plots[i].waterFlag) {
                                plotButtons[i].setVisible(false);
                            }
                        } else if (farm.plots[i].crop.getCareState() == 3) {
                            plotButtons[i].setIcon(actIcon04);
                            if (farm.plots[i].pestFlag) {
                                plotButtons[i].setVisible(false);
                            }
                        }
                    } else {
                        // Care state 0 offers nothing on the player's own farm. On a friend's farm
                        // it offers fertilising when fertFlag is not set, the player's own farm
                        // timer is null or finished, and the player's own count is below 10.
                        if (isVisiting) {
                            if (farm.plots[i].fertFlag) {
                                plotButtons[i].setVisible(false);
                            } else {
                                plotButtons[i].setIcon(actIcon05);
                                if ((GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer == null)
                                        || ((GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer != null)
                                        && (GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer.isFinished()))) {
                                    if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount >= 10) {
                                        plotButtons[i].setVisible(false);
                                    } else {
                                        plotButtons[i].setVisible(true);
                                    }
                                } else {
                                    plotButtons[i].setVisible(false);
                                }
                            }
                        } else {
                            plotButtons[i].setVisible(false);
                        }
                    }
                } else {
                    plotButtons[i].setVisible(false);
                }
            } else {
                plotButtons[i].setVisible(false);
            }
            if (plotButtons[i].isVisible()) {
                // Places the button 48 pixels right of the plot anchor and above it. The pulse
                // moves it right and up together.
                plotButtons[i].setPosition(slotAnchors[i][0] + 48 + pulseStep,
                        slotAnchors[i][1] - plotButtons[i].getHeight() - pulseStep + 8);
                plotButtons[i].draw(gl);
            }
        }
    }

    /**
     * 加速请求
     */
    final void sendSpeedUpRequest(int fieldNum) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1805, UTF user id, then the plot number as one byte. Like the other
            // field actions, it returns to mode 10 right after queuing.
            out.writeShort(1805);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(fieldNum);
            String log = "发送加速请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            NetRequest.send(1805, bos.toByteArray(), callback, log, true);
            mode = 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制选种面板
     */
    private void drawCropDetail(GL10 gl) {
        // Building the list also picks selectedCrop through firstFrame. If that matches no crop
        // and nothing was selected before, the panel below is skipped.
        if (cropList == null) {
            buildCropList();
        }
        if (refreshPanelBg != null && selectedCrop != null) {
            int dialogX = getX() + (getWidth() - refreshPanelBg.getWidth()) / 2;
            int dialogY = getY() + (getHeight() - refreshPanelBg.getHeight()) / 2;
            int dialogWidth = refreshPanelBg.getWidth();
            paint.setTextSize(15.0F);
            refreshPanelBg.drawAt(gl, dialogX, dialogY, 20);
            if (iconYuanbao != null) {
                iconYuanbao.drawAt(gl, dialogX + 15, dialogY + 17, 6);
                if (dataBg != null) {
                    dataBg.drawAt(gl, dialogX + 15 + iconYuanbao.getWidth() + 8, dialogY + 17, 6);
                    GameData.getInstance().iconBar2.drawAt(gl,
                            dialogX + 15 + iconYuanbao.getWidth() + 8 + dataBg.getWidth() / 2, dialogY + 17, 3);
                }
            }
            paint.setColor(-277700);
            paint.setTextSize(16.0F);
            textRenderer.drawTextShadow(gl, "种植", dialogX + dialogWidth / 2, dialogY + 17, -256,
                    -16777216, 3, paint);
            paint.setTextSize(15.0F);
            paint.setColor(-1);
            if (closeButton != null) {
                closeButton.setPosition(dialogX + dialogWidth - closeButton.getWidth(), dialogY);
                closeButton.draw(gl);
            }
            int basePlantX = getX() + 164;
            int basePlantY = getY() + 120;
            if (cropList != null) {
                cropList.setPosition(getX() + 146, getY() + 68);
                cropList.draw(gl);
            }
            int startX = getX() + 250;
            int startY = getY() + 94;
            // Finds the image whose crop id matches the selection. Without a match, the icon from
            // the last match stays in place.
            for (int i = 0; cropImages != null && cropIds != null && i < cropIds.length; i++) {
                if (selectedCrop.getId() == cropIds[i]) {
                    selectedCropImage = cropImages[i];
                    cropSelectView.setIcon(selectedCropImage);
                    cropSelectView.setPosition(startX, startY);
                    break;
                }
            }
            if (cropSelectView != null) {
                cropSelectView.draw(gl);
            }
            if (selectionEffect != null) {
                int qualityLeft = getX() + 257;
                int effectX = titleIcon.getWidth() / 2 + qualityLeft;
                int qualityTop = getY() + 101;
                int effectY = titleIcon.getHeight() / 2 + qualityTop;
                // Moves one column right for each quality below the selected one. Quality 3 moves
                // two columns, (titleIcon height + 15) each. A quality outside 1 to 5 moves all
                // five columns.
                for (int quality = 1; quality < 6 && quality != selectedCrop.getQuality(); quality++) {
                    effectX += titleIcon.getHeight() + 15;
                }
                selectionEffect.setPosition(effectX, effectY);
                selectionEffect.draw(gl);
            }
            int nameY = getY() + 177;
            int nameX = getX() + 257 + titleIcon.getWidth() / 2;
            // The names are drawn with the same column spacing, so the selection effect sits over
            // the matching name.
            for (int i = 0; cropColors != null && cropNames != null && i < cropNames.length; i++) {
                textRenderer.drawTextShadow(gl, "" + cropNames[i], nameX, nameY, (int) cropColors[i],
                        -16777216, 17, paint);
                nameX += titleIcon.getHeight() + 15;
            }
            int textX = getX() + 273;
            int textY = getY() + 252;
            textRenderer.drawTextShadow(gl, "当前品质  " + selectedCrop.getQualityName() + selectedCrop.getName(),
                    textX, textY, -1, -16777216, 20, paint);
            textY += GameUtil.lineHeight(paint) + 8;
            textRenderer.drawTextShadow(gl, "收获时间  " + formatTime(selectedCrop.getGrowMinutes()),
                    textX, textY, -1, -16777216, 20, paint);
            textY += GameUtil.lineHeight(paint) + 8;
            // Only reward types 1 to 4 draw a line. The y position still moves down by one line
            // either way.
            if (selectedCrop.getRewardType() == 1) {
                textRenderer.drawTextShadow(gl, "增加经验池  " + selectedCrop.getRewardAmount(),
                        textX, textY, -1, -16777216, 20, paint);
            } else if (selectedCrop.getRewardType() == 2) {
                textRenderer.drawTextShadow(gl, "收获铜钱  " + selectedCrop.getRewardAmount(),
                        textX, textY, -1, -16777216, 20, paint);
            } else if (selectedCrop.getRewardType() == 3) {
                textRenderer.drawTextShadow(gl, "收获声望  " + selectedCrop.getRewardAmount(),
                        textX, textY, -1, -16777216, 20, paint);
            } else if (selectedCrop.getRewardType() == 4) {
                textRenderer.drawTextShadow(gl, "收获仙豆  " + selectedCrop.getRewardAmount(),
                        textX, textY, -1, -16777216, 20, paint);
            }
            textY += GameUtil.lineHeight(paint) + 8;
            // The level requirement is shown only when it is above the player's role level.
            if (selectedCrop.getRequiredLevel() > GameData.getInstance().teamRoles[GameData.selfIndex].getLevel()) {
                textRenderer.drawTextShadow(gl, "需要等级  " + selectedCrop.getRequiredLevel() + "级",
                        textX, textY, -65536, -16777216, 20, paint);
            }
            int buttonY = getY() + 282;
            int buttonX = getX() + 466;
            if (refresh02Button != null) {
                refresh02Button.setPosition(buttonX, buttonY - refresh02Button.getHeight() / 2);
                refresh02Button.draw(gl);
                textRenderer.drawTextShadow(gl, "消耗50金锭", buttonX + refresh02Button.getWidth() / 2,
                        refresh02Button.getHeight() / 2 + buttonY + 2, -256, -16777216, 17, paint);
            }
            if (hhRefreshButton != null) {
                hhRefreshButton.setPosition(refresh02Button.getWidth() + buttonX + 8,
                        buttonY - hhRefreshButton.getHeight() / 2);
                hhRefreshButton.draw(gl);
            }
            if (plantButton != null) {
                plantButton.setPosition(getX() + 400, getY() + 383);
                plantButton.draw(gl);
            }
            // The crop info panel is drawn last so it sits on top of the seed panel.
            if (isSubPanelOpen) {
                drawDetailPanelInfo(gl);
            }
        }
    }

    /**
     * 收获请求
     */
    final void sendHarvestRequest(int fieldNum) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1804, UTF user id, then the plot number as one byte.
            out.writeShort(1804);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(fieldNum);
            String log = "发送收获请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            NetRequest.send(1804, bos.toByteArray(), callback, log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制作物信息面板
     */
    private void drawDetailPanelInfo(GL10 gl) {
        if (infoPanelBg != null) {
            infoPanelBg.drawAt(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
            int panelX = getX() + (getWidth() - infoPanelBg.getWidth()) / 2;
            int top = getY();
            int panelY = (getHeight() - infoPanelBg.getHeight()) / 2 + top;
            if (cropInfoCloseButton != null) {
                cropInfoCloseButton.setPosition(infoPanelBg.getWidth() + panelX - closeBtnImage.getWidth(), panelY);
            }
            if (cropInfoCloseButton != null) {
                cropInfoCloseButton.draw(gl);
            }
            int lineY = panelY + 55;
            textRenderer.drawTextShadow(gl, selectedCrop.getName() + "信息", infoPanelBg.getWidth() / 2 + panelX,
                    panelY + 17, -256, -16777216, 3, paint);
            // A new CropItem is used so that stepping through qualities does not change
            // selectedCrop.
            CropItem crop = new CropItem(GameData.getInstance().teamRoles[GameData.selfIndex].farm,
                    selectedCrop.getId());
            paint.setColor(-1);
            // One line per quality, starting from the CropItem's initial quality. It stops early
            // when getNextQuality() returns 0, and never writes more lines than cropNames has
            // entries.
            for (int index = 0; cropNames != null && index < cropNames.length; index++) {
                String text = crop.getQualityName();
                if (crop.getRewardType() == 1) {
                    text = text + ": 增加经验池 ";
                } else if (crop.getRewardType() == 2) {
                    text = text + ": 获得铜钱 ";
                } else if (crop.getRewardType() == 3) {
                    text = text + ": 获得声望 ";
                } else if (crop.getRewardType() == 4) {
                    text = text + ": 获得仙豆 ";
                }
                String line = text + crop.getRewardValue();
                textRenderer.drawText(gl, "" + line, panelX + 90, lineY, 20, paint);
                if (crop.getNextQuality() == 0) {
                    return;
                }
                crop.setQuality(crop.getNextQuality());
                lineY += GameUtil.lineHeight(paint) + 8;
            }
        }
    }

    /**
     * 格式化时间 (分钟)
     */
    private String formatTime(int totalMinutes) {
        // Turns minutes into hours and minutes. 0 gives an empty string, 45 gives "45分钟", 120
        // gives "2小时" and 150 gives "2小时30分钟".
        String remainingTime = "";
        if (totalMinutes == 0) {
            return remainingTime;
        }
        int hours = 0;
        int minutes = 0;
        hours = totalMinutes / 60;
        if (hours != 0) {
            minutes = totalMinutes - hours * 60;
            if (minutes > 0) {
                remainingTime = hours + "小时" + minutes + "分钟";
            } else {
                remainingTime = hours + "小时";
            }
        } else {
            remainingTime = totalMinutes + "分钟";
        }
        return remainingTime;
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Frees both the positive and the negated group id.
        App.getInstance().getImageCache().releaseGroup(getAtlasId());
        App.getInstance().getImageCache().releaseGroup(-getAtlasId());
        App.getInstance().getImageCache().releaseGroup(getAtlasId());
        App.getInstance().getImageCache().releaseGroup(-getAtlasId());
        // Dropping the singleton makes the next open() create and fully load a new view.
        instance = null;
    }

    /**
     * Runs once per load from draw(). Every image and animation goes into the getAtlasId() group.
     */
    private void loadTextures() {
        closeBtnImage = ImageLoader.load("btn/menu_close.png", getAtlasId());
        closeBtnPressed = ImageLoader.load("btn/menu_closepress.png", getAtlasId());
        plantBtnImage = ImageLoader.load("btn/menu_btn01.png", getAtlasId());
        plantBtnTransparent = ImageLoader.loadAlpha("btn/menu_btn01.png", getAtlasId(), true);
        plantBtnPressedImage = ImageLoader.load("btn/menu_btn01press.png", getAtlasId());
        btn01PressedImage = ImageLoader.loadAlpha("btn/menu_btn01press.png", getAtlasId(), true);
        backBtnNormal = ImageLoader.load("btn/menu_btn_rtn.png", getAtlasId());
        backBtnPressed = ImageLoader.load("btn/menu_btn_rtnpress.png", getAtlasId());
        xcyBgImage = ImageLoader.load("/ui/xcybg.jpg", getAtlasId());
        helpImage02 = ImageLoader.load("/ui/menu_help02.png", getAtlasId());
        helpImage01 = ImageLoader.load("/ui/menu_help01.png", getAtlasId());
        actIcon06 = ImageLoader.load("/ui/menu_xcyact06.png", getAtlasId());
        actIconFinish = ImageLoader.load("/ui/xcyact.png", getAtlasId());
        refreshIcon = ImageLoader.load("/ui/menu_btn_ref05.png", getAtlasId());
        helpBgImage = ImageLoader.load("/ui/menu_bg58.png", getAtlasId());
        // The three unlock-icon arrays are allocated together the first time, then refilled with
        // images from files numbered 1 to 3.
        if (ptIcons == null) {
            ptIcons = new Image[3];
            vipIcons = new Image[3];
            ybIcons = new Image[3];
        }
        for (int i = 0; ybIcons != null && i < ybIcons.length; i++) {
            ybIcons[i] = ImageLoader.load("/ui/xcy_yb" + (i + 1) + ".png", getAtlasId());
            ptIcons[i] = ImageLoader.load("/ui/xcy_pt" + (i + 1) + ".png", getAtlasId());
            vipIcons[i] = ImageLoader.load("/ui/xcy_vip" + (i + 1) + ".png", getAtlasId());
        }
        actIcon01 = ImageLoader.load("/ui/menu_xcyact01.png", getAtlasId());
        actIcon04 = ImageLoader.load("/ui/menu_xcyact02.png", getAtlasId());
        actIcon02 = ImageLoader.load("/ui/menu_xcyact03.png", getAtlasId());
        actIcon03 = ImageLoader.load("/ui/menu_xcyact04.png", getAtlasId());
        iconYuanbao = ImageLoader.load("/ui/menu_icon_yb.png", getAtlasId());
        dataBg = ImageLoader.load("/ui/menu_databg.png", getAtlasId());
        refreshPanelBg = ImageLoader.load("/ui/menu_xcybg01.png", getAtlasId());
        refresh02Image = ImageLoader.load("/ui/menu_xcyrf02.png", getAtlasId());
        refresh02Pressed = ImageLoader.loadAlpha("/ui/menu_xcyrf02.png", getAtlasId(), true);
        hhRefreshImage = ImageLoader.load("/ui/menu_hhref.png", getAtlasId());
        hhRefreshPressed = ImageLoader.loadAlpha("/ui/menu_hhref.png", getAtlasId(), true);
        iconCoin27 = ImageLoader.load("/ui/menu_icon27.png", getAtlasId());
        actionIcon28 = ImageLoader.load("/ui/menu_icon28.png", getAtlasId());
        actionIcon29 = ImageLoader.load("/ui/menu_icon29.png", getAtlasId());
        actionIcon29Pressed = ImageLoader.loadAlpha("/ui/menu_icon29.png", getAtlasId(), true);
        iconJyz = ImageLoader.load("/ui/menu_icon_jyz.png", getAtlasId());
        iconYl = ImageLoader.load("/ui/menu_icon_yl.png", getAtlasId());
        iconSw = ImageLoader.load("/ui/menu_icon_sw.png", getAtlasId());
        iconXd = ImageLoader.load("/ui/menu_icon_xd.png", getAtlasId());
        cropInfoBg = ImageLoader.load("/ui/menu_jhbg03.png", getAtlasId());
        actIcon05 = ImageLoader.load("/ui/menu_xcyact05.png", getAtlasId());
        infoPanelBg = ImageLoader.load("/ui/menu_jhbg03.png", getAtlasId());
        wlIcon = ImageLoader.load("/ui/xcy_wl.png", getAtlasId());
        titleIcon = ImageLoader.load("/sys/menu_xcyico01.png", getAtlasId());
        selectionEffect = new Animation2();
        selectionEffect.load("/sys/eqpslt.av", "pics", getAtlasId());
        iconWoman = ImageLoader.load("/ui/icon_woman.png", getAtlasId());
        iconMan = ImageLoader.load("/ui/icon_man.png", getAtlasId());

        // Image names come from each crop id. The cropImages array must already be allocated,
        // which initialize() does.
        for (int i = 0; cropImages != null && i < cropImages.length; i++) {
            cropImages[i] = ImageLoader.load("/sys/menu_xcys0" + cropIds[i] + ".png", getAtlasId());
        }

        for (int i = 0; cropAnims != null && i < cropAnims.length; i++) {
            cropAnims[i] = new Animation2();
            cropAnims[i].load(new CropItem(
                    GameData.getInstance().teamRoles[GameData.selfIndex].farm, cropIds[i])
                    .getImageName(), "pics", getAtlasId());
        }

        finishAnim = new Animation2();
        finishAnim.load("/sys/xcy_fin.av", "pics", getAtlasId());
        // The widget takes the background's size. Every fixed pixel offset in the drawing code is
        // measured from its corner.
        if (xcyBgImage != null) {
            setSize(xcyBgImage.getWidth(), xcyBgImage.getHeight());
        }
        // Order matters: buttons need the images loaded above, and listeners are bound only to
        // buttons that now exist. initialized goes true last so drawSlots() only draws action
        // buttons once everything is ready.
        loadMountAnimation();
        createButtons();
        bindButtonListeners();
        initialized = true;
    }

    private void createButtons() {
        helpButton = new IconButton(getContext());
        helpButton.setIcon(helpImage02);
        helpButton.setEnabled(true);
        // Each factory call receives the current field value as well as the images, and its result
        // replaces the field.
        backButton = CommonUtil.createSizedButton(getContext(), backButton, "", backBtnNormal, backBtnPressed);
        iconButton = CommonUtil.createListView(getContext(), iconButton, iconCoin27);
        closeButton = CommonUtil.createSizedButton(getContext(), closeButton, "", closeBtnImage, closeBtnPressed);
        plantButton = CommonUtil.createSizedButton(getContext(), plantButton, "种植", plantBtnImage, plantBtnPressedImage);
        hhRefreshButton = CommonUtil.createFlexibleListView(getContext(), hhRefreshButton, hhRefreshImage);
        refresh02Button = CommonUtil.createFlexibleListView(getContext(), refresh02Button, refresh02Image);
        harvestButton = CommonUtil.createFlexibleListView(getContext(), harvestButton, actionIcon29);
        stealButton = CommonUtil.createFlexibleListView(getContext(), stealButton, actionIcon28);
        closeLayerButton =
                CommonUtil.createSizedButton(getContext(), closeLayerButton, "", closeBtnImage, closeBtnPressed);
        secondaryCloseButton =
                CommonUtil.createButton(getContext(), secondaryCloseButton, "", closeBtnImage, closeBtnPressed);
        cropSelectView = new IconButton(getContext());
        refreshFriendButton = CommonUtil.createFlexibleListView(getContext(), refreshFriendButton, refreshIcon);
        cropInfoCloseButton =
                CommonUtil.createSizedButton(getContext(), cropInfoCloseButton, "", closeBtnImage, closeBtnPressed);
        cropInfoCloseButton.setListener(new CropInfoCloseListener(this));
        // One 79x40 tap area per plot. drawSlots() positions each one at its plot's anchor.
        slotButtons = new Button2[12];
        for (int i = 0; i < 12; i++) {
            slotButtons[i] = new Button2(getContext());
            slotButtons[i].setSize(79, 40);
            slotButtons[i].setListener(new SlotClickListener(this, i));
        }
    }

    /**
     * 返回奖励图标
     */
    private Image getRewardIcon(int rewardType) {
        // Maps reward types 1 to 4 to their icons. Any other type returns null.
        Image icon = null;
        if (rewardType == 1) {
            // 经验池
            icon = iconJyz;
        } else if (rewardType == 2) {
            // 铜钱
            icon = iconYl;
        } else if (rewardType == 3) {
            // 声望
            icon = iconSw;
        } else if (rewardType == 4) {
            // 仙豆
            icon = iconXd;
        }
        return icon;
    }

    /**
     * 绑定按钮监听器
     */
    private void bindButtonListeners() {
        if (refreshFriendButton != null) {
            refreshFriendButton.setListener(new RefreshFriendListener(this));
        }
        if (backButton != null) {
            backButton.setListener(new GardenBackListener(this));
        }
        if (iconButton != null) {
            iconButton.setListener(new IconListener(this));
        }
        if (helpButton != null) {
            helpButton.setListener(new HelpClickListener(this));
        }
        if (closeButton != null) {
            // closeButton and secondaryCloseButton each get their own SecondaryCloseListener
            // instance.
            closeButton.setListener(new SecondaryCloseListener(this));
        }
        if (plantButton != null) {
            plantButton.setListener(new PlantListener(this));
        }
        if (refresh02Button != null) {
            refresh02Button.setListener(new HhRefreshListener(this));
        }
        if (hhRefreshButton != null) {
            hhRefreshButton.setListener(new RefreshListener2(this));
        }
        if (cropSelectView != null) {
            cropSelectView.setListener(new CropSelectListener(this));
        }
        if (closeLayerButton != null) {
            closeLayerButton.setListener(new DialogCloseListener2(this));
        }
        if (stealButton != null) {
            stealButton.setListener(new StealListener(this));
        }
        if (harvestButton != null) {
            harvestButton.setListener(new HarvestListener(this));
        }
        if (secondaryCloseButton != null) {
            secondaryCloseButton.setListener(new SecondaryCloseListener(this));
        }
    }

    /**
     * 作物ID对应的索引
     */
    private int getCropIndex(int cropId) {
        // Linear search. Returns -1 for an id of 0 or less, for a null id list, or for an id not
        // in the list.
        if (cropId > 0 && cropIds != null) {
            for (int i = 0; i < cropIds.length; i++) {
                if (cropId == cropIds[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 构建好友列表
     */
    private void buildFriendList() {
        // Started from null so the list is rebuilt from scratch. If no friend qualifies it stays
        // null, and the previous friendList is kept.
        friendArray = null;
        for (int i = 0; GameData.getInstance().friends != null
                && i < GameData.getInstance().friends.length; i++) {
            if (GameData.getInstance().friends[i] != null) {
                // A friend is included only when their level reaches the first condition value of
                // function 32. A missing entry or missing conditions excludes every friend.
                FunctionItem entry = PowerPanel.getCurrent().findFunction(32);
                if (entry != null && entry.conditions != null
                        && GameData.getInstance().friends[i].getLevel() >= entry.conditions[0][1]) {
                    // Each append copies the whole array, so building n friends copies about n²/2
                    // references.
                    friendArray = appendFriend(friendArray, GameData.getInstance().friends[i]);
                }
            }
        }
        GameUtil.sortFriends(friendArray, 1);
        if (friendArray != null) {
            friendList = new ButtonListener(getContext());
            paint.setTextSize(15.0F);
            for (int i = 0; i < friendArray.length; i++) {
                FriendEntryView item = new FriendEntryView(this, getContext(), friendArray[i]);
                friendList.addItem(item);
                if (item != null) {
                    // Sized from the item size: one item wide plus 10, nine items tall plus 16.
                    // Every item gives the same result, so the last one sets the size.
                    friendList.setSize(item.getWidth() + 10, item.getHeight() * 9 + 16);
                }
            }
            friendList.setOffset(0);
            friendList.setSpacing(0);
            friendList.setColumns(2);
        }
    }

    /**
     * 构建作物列表
     */
    private void buildCropList() {
        // Rebuilt from the player's own farm each time, with a new list widget.
        byte[] ids = GameData.getInstance().teamRoles[GameData.selfIndex].farm.getCropIds();
        cropList = new ButtonListener(getContext());
        for (int i = 0; ids != null && i < ids.length; i++) {
            CropItem crop = new CropItem(
                    GameData.getInstance().teamRoles[GameData.selfIndex].farm, ids[i]);
            if (firstFrame == i) {
                selectedCrop = crop;
            }
            // Only the first four crops get their stored quality (cropQuality1 to cropQuality4).
            // Later crops keep the quality CropItem starts with.
            if (i == 0) {
                crop.setQuality(GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality1);
            } else if (i == 1) {
                crop.setQuality(GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality2);
            } else if (i == 2) {
                crop.setQuality(GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality3);
            } else if (i == 3) {
                DebugLog.verbose("仙草园", "GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality4 = "
                        + (int) GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality4);
                crop.setQuality(GameData.getInstance().teamRoles[GameData.selfIndex].farm.cropQuality4);
            }
            CropEntryView item = new CropEntryView(this, getContext(), crop);
            cropList.addItem(item);
            // The first item fixes the list size: its width plus 10 and four item heights plus 16.
            if (cropList.getWidth() <= 0) {
                cropList.setSize(item.getWidth() + 10, item.getHeight() * 4 + 16);
            }
        }
        cropList.setSpacing(0);
        cropList.setOffset(0);
        cropList.setColumns(5);
        // Cleared so drawCropDetail() picks the image again for the new selection.
        selectedCropImage = null;
    }

    /**
     * 刷新好友状态
     */
    final void sendRefreshFriendsRequest() {
        try {
            sending = true;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(byteStream);
            // Layout: short id 1810 and the UTF user id only.
            outputStream.writeShort(1810);
            outputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
            DebugLog.verbose("联网", "发送加速请求, 刷新好友状态 ");
            NetRequest.send(1810, byteStream.toByteArray(), new HerbCallback(this), "发送加速请求, 刷新好友状态 ", true);
            mode = 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动解锁土地
     */
    final void autoUnlockPlots() {
        // Works on the player's own farm. It changes status locally and sends nothing.
        FarmPlot[] plots = GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots;
        for (int i = 0; plots != null && i < plots.length; i++) {
            if (plots[i].getStatus() == 0) {
                short[][] conditions = plots[i].getConditions();
                // Only locked plots with at most one condition that report isAutoUnlock() are
                // opened.
                if (conditions != null && conditions.length < 2) {
                    if (plots[i].isAutoUnlock()) {
                        plots[i].setStatus(1);
                    }
                }
            }
        }
    }

    /**
     * 创建土地操作按钮
     */
    private void createPlotViews() {
        // Replaces all twelve plot buttons with hidden ones. drawCropStatus() decides their
        // visibility on the next frame.
        plotButtons = new IconButton[12];
        for (int i = 0; i < plotButtons.length; i++) {
            plotButtons[i] = new IconButton(getContext());
            plotButtons[i].setVisible(false);
            plotButtons[i].setListener(new PlotTouchListener(this, i));
        }
    }

    /**
     * 铲除请求
     */
    public void digTo(int fieldNum) {
        try {
            sending = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: short id 1809, UTF user id, then the plot number as one byte. The mode goes
            // back to 10 right after queuing.
            out.writeShort(1809);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(fieldNum);
            String log = "发送铲除请求, 土地编号 fieldNum = " + fieldNum;
            DebugLog.verbose("联网", log);
            HerbCallback callback = new HerbCallback(this);
            callback.fieldNum = fieldNum;
            NetRequest.send(1809, bos.toByteArray(), callback, log, true);
            mode = 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Nothing is drawn while hidden, and loading also waits until the view is visible.
        if (isVisible()) {
            if (loadState == -1) {
                initialize(gl);
            }
            // Runs once per load, in the same frame that finishes initialize(). Textures come
            // first because the friend list and the friend-status request both use widgets built
            // from them.
            if (loadState == 0) {
                loadTextures();
                buildFriendList();
                sendRefreshFriendsRequest();
                loadState = 1;
            }
            if (loadState == 1) {
                if (xcyBgImage != null) {
                    xcyBgImage.drawAt(gl, getX(), getY(), 20);
                }
                if (friendList != null) {
                    // The friend list's right edge is 649 pixels in from the left, less the finish
                    // icon's width.
                    friendList.setPosition(getX() + 649 - actIconFinish.getWidth() - 4, getY() + 138);
                    friendList.draw(gl);
                    if (refreshFriendButton != null) {
                        refreshFriendButton.setPosition(getX() + 649 - actIconFinish.getWidth(),
                                getY() + 138 + friendList.getHeight());
                        refreshFriendButton.draw(gl);
                        paint.setColor(-16777216);
                        int textLeft = getX() + 652 - actIconFinish.getWidth();
                        int textX = refreshFriendButton.getWidth() + textLeft;
                        int textY = refreshFriendButton.getHeight() / 2 + getY() + 138;
                        textRenderer.drawText(gl, "刷新好友列表", textX, friendList.getHeight() + textY, 6, paint);
                    }
                }
                if (backButton != null) {
                    backButton.setPosition(getX() + getWidth() - 17 - backBtnNormal.getWidth(), getY() + 17);
                    backButton.draw(gl);
                }
                if (helpButton != null) {
                    helpButton.setPosition(getX() + 543, getY() + 23);
                    helpButton.draw(gl);
                    if (helpImage01 != null) {
                        helpImage01.drawAt(gl,
                                helpButton.getX() + helpButton.getWidth() / 2,
                                helpButton.getY() + helpButton.getHeight() / 2, 3);
                        // The infusion label has three cases. A running own-farm timer with count
                        // below 10 shows the count and remaining time. No running timer with count
                        // below 10 shows it as available. Otherwise it shows 10/10 full.
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer != null
                                && !GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer.isFinished()
                                && GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount < 10) {
                            CommonUtil.drawGlText(gl,
                                    "注灵：" + GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount
                                            + "/10  "
                                            + GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer.formatTime(0, false),
                                    getX() + 390, getY() + 28, -65536, -16777216, 6, paint);
                        } else if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount < 10) {
                            textRenderer.drawTextShadow(gl,
                                    "注灵：" + GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount
                                            + "/10  可注灵", getX() + 390, getY() + 28, -256, -16777216, 6, paint);
                        } else {
                            textRenderer.drawTextShadow(gl, "注灵：10/10  注灵已满", getX() + 390, getY() + 28,
                                    -65536, -16777216, 6, paint);
                        }
                    }
                }

                paint.setColor(-256);
                // The shared icon bars are rebuilt every frame before they are drawn.
                GameData.getInstance().refreshIconBars(paint, getAtlasId());
                GameData.getInstance().iconBar1.drawAt(gl, getX() + 97, getY() + 28, 3);
                GameData.getInstance().iconBar2.drawAt(gl, getX() + 218, getY() + 28, 3);
                GameData.getInstance().iconBar3.drawAt(gl, getX() + 337, getY() + 28, 3);
                if (isVisiting && iconButton != null) {
                    iconButton.setPosition(getX() + iconButton.getWidth() / 2, getY() + getHeight() - iconButton.getHeight());
                    iconButton.draw(gl);
                }
                if (helpBgImage != null) {
                    helpBgImage.drawRegion(gl, helpBgImage.getWidth() - 375, 0, 375,
                            helpBgImage.getHeight(), 0, getX(), getY() + 50, 20, 255, 1.0, 1.0);
                    // Visiting shows the friend's name and farm level. The own farm shows the
                    // owner's name and level, plus exp progress below level 80.
                    if (isVisiting) {
                        if (visitingFriend != null && farm != null) {
                            String title = visitingFriend.getName() + "的仙草园   Lv." + farm.level;
                            textRenderer.drawText(gl, "" + title, getX() + 25,
                                    helpBgImage.getHeight() / 2 + getY() + 50, 6, paint);
                        }
                    } else if (ownerRole != null
                            && GameData.getInstance().teamRoles[GameData.selfIndex].farm != null) {
                        String title;
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.level < 80) {
                            title = ownerRole.name + "的仙草园   Lv."
                                    + GameData.getInstance().teamRoles[GameData.selfIndex].farm.level
                                    + "   经验值 " + farm.exp + "/" + farm.getExpNeeded();
                        } else {
                            title = ownerRole.name + "的仙草园   Lv."
                                    + GameData.getInstance().teamRoles[GameData.selfIndex].farm.level;
                        }
                        textRenderer.drawText(gl, "" + title, getX() + 25,
                                helpBgImage.getHeight() / 2 + getY() + 50, 6, paint);
                    }
                    // The daily steal counter switches colour once it reaches 20.
                    int color = GameData.getInstance().dailyHarvestCount < 20 ? -256 : -65536;
                    textRenderer.drawTextShadow(gl,
                            "今日蹭取：" + GameData.getInstance().dailyHarvestCount + "/20次",
                            getX() + 390, helpBgImage.getHeight() / 2 + getY() + 50, color,
                            -16777216, 6, paint);
                }
                if (mountAnim != null) {
                    mountAnim.setAlpha(255);
                    mountAnim.setPosition(getX() + 100, getY() + 370);
                    mountAnim.draw(gl);
                    if (CityScene.frameCounter % 2 == 0) {
                        mountAnim.setFlag(true);
                    }
                }
                if (wlIcon != null) {
                    wlIcon.drawAt(gl, getX() + 216, getY() + 320, 24);
                }
                // Plot buttons are rebuilt after initialize() and before drawSlots() reads them.
                if (needsRebuild) {
                    createPlotViews();
                    needsRebuild = false;
                }
                drawSlots(gl);

                // The overlay for the current mode is drawn after the field so it appears on top.
                if (mode == 12) {
                    drawCropDetail(gl);
                } else if (mode == 13) {
                    drawPlantPanel(gl);
                } else if (mode == 14 && subView != null) {
                    subView.draw(gl);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true while visible, so every touch is consumed even when nothing reacts.
        // Only a hidden view returns false.
        boolean fallback = false;
        boolean result = true;
        if (!isVisible()) {
            result = false;
        } else if (!sending && loadState == 1) {
            if (mode == 12) {
                // While the info panel is open, only its close button gets the event.
                if (isSubPanelOpen) {
                    if (cropInfoCloseButton != null && cropInfoCloseButton.onTouchEvent(ev)) {
                    }
                } else if ((closeButton == null || !closeButton.onTouchEvent(ev))
                        && (plantButton == null || !plantButton.onTouchEvent(ev))) {
                    if (cropList != null && GameUtil.inRect((int) ev.getX(), (int) ev.getY(), 0, 0,
                            cropList.getX(), cropList.getY(), cropList.getWidth(), cropList.getHeight())) {
                        cropList.onTouchEvent(ev);
                    } else if (hhRefreshButton == null || !hhRefreshButton.onTouchEvent(ev)) {
                        if (hhRefreshButton != null) {
                            hhRefreshButton.setSelected(false);
                        }
                        if (refresh02Button == null || !refresh02Button.onTouchEvent(ev)) {
                            if (refresh02Button != null) {
                                refresh02Button.setSelected(false);
                            }
                            boolean hasSelectView = cropSelectView != null ? true : fallback;
                            if (cropSelectView.onTouchEvent(ev) & hasSelectView) {
                            }
                        }
                    }
                }
            } else if (mode == 10) {
                if (refreshFriendButton == null || !refreshFriendButton.onTouchEvent(ev)) {
                    if (refreshFriendButton != null) {
                        refreshFriendButton.setSelected(false);
                    }
                    if (backButton == null || !backButton.onTouchEvent(ev)) {
                        // A touch outside the friend list clears the selected friend. A touch
                        // inside that the list handles ends processing here.
                        if (friendList != null && GameUtil.inRect((int) ev.getX(), (int) ev.getY(), 0, 0,
                                friendList.getX(), friendList.getY(), friendList.getWidth(), friendList.getHeight())) {
                            if (friendList.onTouchEvent(ev)) {
                                return result;
                            }
                        } else {
                            selectedFriend = null;
                        }
                        if ((helpButton == null || !helpButton.onTouchEvent(ev))
                                && (iconButton == null || !iconButton.onTouchEvent(ev))) {
                            // For each plot, a visible action button is tried before the plot's
                            // tap area.
                            for (int i = 0; plotButtons != null && i < plotButtons.length; i++) {
                                if (plotButtons[i] != null && plotButtons[i].isVisible() && plotButtons[i].onTouchEvent(ev)
                                        || slotButtons != null && slotButtons[i] != null && slotButtons[i].onTouchEvent(ev)) {
                                    return result;
                                }
                            }
                            for (int i = 0; farm != null && farm.plots != null && i < farm.plots.length; i++) {
                            }
                            // 点击坐骑
                            if (ev.getAction() == MotionEvent.ACTION_DOWN && mountAnimRect != null
                                    && GameUtil.inRect((int) ev.getX(), (int) ev.getY(), 0, 0,
                                    getX() + 100 - mountAnimRect[2] / 2, getY() + 370 - mountAnimRect[3],
                                    mountAnimRect[2], mountAnimRect[3])
                                    && !isVisiting) {
                                int[][] functionRects = PowerPanel.getCurrent().getFunctionRects(24);
                                // With no function rectangles, the mount screen opens on tab 10 in
                                // mode 14.
                                if (functionRects == null) {
                                    DebugLog.verbose("仙草园",
                                            "X = " + (getX() + 100 - mountAnimRect[2] / 2)
                                                    + "Y = " + (getY() + 370 - mountAnimRect[3])
                                                    + "W = " + mountAnimRect[2]
                                                    + "H = " + mountAnimRect[3]);
                                    mode = 14;
                                    MountScreen.getInstance(getContext()).setTab(10);
                                    subView = MountScreen.getInstance(getContext());
                                    return result;
                                }
                                // A first entry of type 1 carries the level that opens the mount
                                // feature, which is shown to the player.
                                if (functionRects.length > 0 && functionRects[0].length >= 2 && functionRects[0][0] == 1) {
                                    MessageBox.showMessage("提示", "坐骑" + functionRects[0][1] + "级开启", null);
                                    return result;
                                }
                                MessageBox.showMessage("提示", "坐骑暂未开启", null);
                            }
                            return result;
                        }
                    }
                }
            } else if (mode == 13) {
                // In the growth panel the close, harvest and steal buttons are tried in that
                // order.
                if ((closeLayerButton == null || !closeLayerButton.onTouchEvent(ev))
                        && (harvestButton == null || !harvestButton.onTouchEvent(ev))) {
                    if (harvestButton != null) {
                        harvestButton.setSelected(false);
                    }
                    if ((stealButton == null || !stealButton.onTouchEvent(ev)) && stealButton != null) {
                        stealButton.setSelected(false);
                    }
                }
            } else if (mode == 14 && subView != null && subView.onTouchEvent(ev)) {
            }
        }
        return result;
    }

    public FriendManager[] appendFriend(FriendManager[] array, FriendManager manager) {
        // Returns a new array with the manager added at the end. A null manager returns null and
        // discards array, so callers must pass a non-null manager.
        FriendManager[] result = null;
        if (manager != null) {
            if (array != null) {
                result = new FriendManager[array.length + 1];
                for (int i = 0; i < result.length; i++) {
                    if (i < array.length) {
                        result[i] = array[i];
                    } else {
                        result[i] = manager;
                    }
                }
            } else {
                result = new FriendManager[1];
                result[0] = manager;
            }
        }
        return result;
    }

    /**
     * 初始化
     */
    public void initialize(GL10 gl) {
        // The paint and text renderer are made once and survive later reloads.
        if (paint == null) {
            paint = GameUtil.createPaint();
            paint.setTextSize(15.0F);
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
        }

        if (textRenderer == null) {
            textRenderer = Graphics.create(gl);
        }

        farm = GameData.getInstance().teamRoles[GameData.selfIndex].farm;

        // Any plot that reports isAutoUnlock() is opened locally, however many conditions it has.
        for (int i = 0; farm.plots != null && i < farm.plots.length; i++) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].isAutoUnlock()) {
                GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].setStatus(1);
            }
        }
        needsRebuild = true;
        if (ownerRole == null) {
            ownerRole = GameData.getInstance().teamRoles[GameData.selfIndex];
        }

        if (slotAnchors == null) {
            slotAnchors = new int[12][2];
        }
        if (slotFlags == null) {
            slotFlags = new boolean[12];
        }
        if (cropSlotCoords == null) {
            if (farm != null && farm.plots != null) {
                // Sized to the farm's plot count, but only the first twelve entries get
                // coordinates.
                cropSlotCoords = new int[farm.plots.length][2];
            } else {
                cropSlotCoords = new int[12][2];
            }

            for (int i = 0; cropSlotCoords != null && i < cropSlotCoords.length; i++) {
                if (i == 0) {
                    cropSlotCoords[i][0] = 229;
                    cropSlotCoords[i][1] = 419;
                }
                if (i == 1) {
                    cropSlotCoords[i][0] = 309;
                    cropSlotCoords[i][1] = 418;
                }
                if (i == 2) {
                    cropSlotCoords[i][0] = 389;
                    cropSlotCoords[i][1] = 418;
                }
                if (i == 3) {
                    cropSlotCoords[i][0] = 321;
                    cropSlotCoords[i][1] = 351;
                }
                if (i == 4) {
                    cropSlotCoords[i][0] = 402;
                    cropSlotCoords[i][1] = 350;
                }
                if (i == 5) {
                    cropSlotCoords[i][0] = 481;
                    cropSlotCoords[i][1] = 350;
                }
                if (i == 6) {
                    cropSlotCoords[i][0] = 200;
                    cropSlotCoords[i][1] = 291;
                }
                if (i == 7) {
                    cropSlotCoords[i][0] = 278;
                    cropSlotCoords[i][1] = 288;
                }
                if (i == 8) {
                    cropSlotCoords[i][0] = 359;
                    cropSlotCoords[i][1] = 269;
                }
                if (i == 9) {
                    cropSlotCoords[i][0] = 291;
                    cropSlotCoords[i][1] = 201;
                }
                if (i == 10) {
                    cropSlotCoords[i][0] = 373;
                    cropSlotCoords[i][1] = 202;
                }
                if (i == 11) {
                    cropSlotCoords[i][0] = 454;
                    cropSlotCoords[i][1] = 216;
                }
            }
        }

        if (cropColors == null) {
            cropColors = GameData.getInstance().teamRoles[GameData.selfIndex].farm.getQualityDurations();
        }
        if (cropNames == null) {
            cropNames = GameData.getInstance().teamRoles[GameData.selfIndex].farm.getQualityNames();
        }
        // The crop id list is read once per view, so crops added later appear only after the
        // singleton is rebuilt.
        if (cropIds == null) {
            cropIds = GameData.getInstance().teamRoles[GameData.selfIndex].farm.getCropIds();
        }
        if (cropImages == null && cropIds != null) {
            cropImages = new Image[cropIds.length];
        }
        if (cropAnims == null) {
            // Allocated from cropIds without a null check.
            cropAnims = new Animation2[cropIds.length];
            DebugLog.verbose("仙草园", "动画状态：" + cropAnims.length + "土地长度 ："
                    + GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots.length);
        }

        // The next draw() loads textures. The mode starts on the field view.
        loadState = 0;
        mode = 10;
    }

    /**
     * 重置状态
     */
    @Override
    public void reset() {
        // Frees the positive group id only.
        App.getInstance().getImageCache().releaseGroup(getAtlasId());
        App.getInstance().getImageCache().releaseGroup(getAtlasId());
        DialogManager.getInstance().setDialogMode(2);
        xcyBgImage = null;
        // Going back to 0 makes the next draw() load textures and the friend list again and send a
        // new friend-status request.
        loadState = 0;
        isVisiting = false;
        visitingFriend = null;
        friendArray = null;
    }

    /**
     * 关闭窗口
     */
    @Override
    public void close() {
        // Switches function 32 off, puts the city scene back in the state it had before, and then
        // resets this view.
        PowerPanel.getCurrent().setFunctionOpen(32, false);
        CityScene.getInstance().state = getPrevState();
        reset();
    }

    /**
     * 下次绘制时重新初始化
     */
    public void requestReload() {
        // The next visible draw() runs initialize() and then the full load.
        loadState = -1;
    }

    /**
     * 加载坐骑动画
     */
    public void loadMountAnimation() {
        // Does nothing when the player's role has no mount, which leaves mountAnim and the mount
        // tap area unset.
        if (GameData.getInstance().teamRoles[GameData.selfIndex].mount != null) {
            Mount localMount = new Mount(GameData.getInstance().teamRoles[GameData.selfIndex].mount.getId());
            String path = localMount.getDescription();
            DebugLog.traceCall(TAG, "Farm_Mount",
                    localMount.getName() + " \u5750\u9a91AV\u8def\u5f84=" + path);
            mountAnim = new Animation2();
            // The animation path comes from the Mount's description.
            mountAnim.load(path, "pics", getAtlasId());
            mountAnim.setPlayMode(1);
            if (mountAnim != null) {
                // Frame bounds; entries 2 and 3 set the size of the mount tap rectangle in
                // onTouchEvent().
                mountAnimRect = mountAnim.getBounds(0, 2);
                String bounds = "";
                for (int i = 0; mountAnimRect != null && i < mountAnimRect.length; i++) {
                    bounds = bounds + mountAnimRect[i] + "  ";
                }
            }
        }
    }

    /**
     * 获取好友辅助对象
     */
    public PlantPushHandler getHelper() {
        // Created on the first call and reused after that.
        if (friendHelper == null) {
            friendHelper = new PlantPushHandler(this);
        }
        return friendHelper;
    }
}
