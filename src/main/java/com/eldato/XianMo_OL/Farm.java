/*
 * Holds one player's herb farm: its level and experience, twelve plots, the care states and the
 * infusion countdown. It also keeps static farmland, crop and quality tables, read once from
 * /data/farm.txt. Server JSON fills the farm through loadFromJson or applyPlotsJson, which hand
 * each plot array to the plot with the same id. notifyFarmStatus inspects the local player's farm
 * in GameData to post messages and open function 32 on the power panel. scheduleTimer drives a
 * single countdown that is registered with the dialog manager.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.DialogManager;
import com.eldato.UI.ExchangeActivityView;
import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Farm {
    final static String logPrefix = Farm.class.getSimpleName() + " ";
    public int level;
    public int exp;
    /**
     * farmlandIds and farmlandPlots share indices: entry i of farmlandPlots holds the slot matrix
     * of farmlandIds[i], or null when its column was -1.
     */
    private static byte[] farmlandIds;// 土地id
    private static short[][][] farmlandPlots;// 土地上的栏位
    /**
     * The crop arrays are parallel: index i of each describes the crop cropIds[i], one entry per
     * row of the crop section.
     */
    static byte[] cropIds;// 作物id
    static String[] cropNames;// 作物名字
    static byte[] cropTypes;// 果实类型
    static short[] cropGrowTimes;// 作物成长时间
    static String[] cropDescriptions;// 作物描述
    static String[] cropImages;// 作物贴图
    static int[] cropPrices;// 作物价格
    static short[][] cropStages;// 成长过程
    /**
     * The quality arrays are parallel in the same way, one entry per row of the quality section.
     */
    static byte[] qualityIds;// 果实品质等级
    static String[] qualityNames;// 品质名称
    private static long[] qualityDurations;// 品质对应的时间

    static byte[] qualityFlags;
    private static byte[] qualityMask;

    public AttributeNames owner;
    /**
     * Created by the constructor with ids 1 to 12; JSON updates find plots by id, so entries with
     * other ids are ignored.
     */
    public FarmPlot[] plots;
    public int ownerLevel;
    /**
     * notifyFarmStatus posts the infusion notice only while this is below 10.
     */
    public int harvestCount;
    public byte weedState;
    public byte waterState;
    public byte pestState;
    public byte fertilizerState;
    /**
     * Single countdown created by scheduleTimer and reset on later calls; it stays null until the
     * first positive delay.
     */
    public Countdown timer;
    public long lastTickTime;
    /** The qualities the last seed refresh (1801) gave the first four crops of the list. */
    public byte cropQuality1;
    public byte cropQuality2;
    public byte cropQuality3;
    public byte cropQuality4;
    /** When the infusion cooldown (timer) ends, in server time. */
    public long animaCoolTime;

    public Farm() {
        // All four care states start at 1 and the level at 1, before any server data arrives.
        this.weedState = this.waterState = this.pestState = this.fertilizerState = 1;
        this.level = 1;
        plots = new FarmPlot[12];
        for (byte i = 0; plots != null && i < plots.length; i++) {
            plots[i] = new FarmPlot(this, i + 1, this);
        }
    }

    public static short[][] getFarmlandPlots(int type) {
        // Returns the slot matrix of a farmland type, or null for an unknown type or one
        // configured as -1.
        int index = CommonUtil.indexOf(farmlandIds, type);
        if (index >= 0) {
            return farmlandPlots[index];
        }
        return null;
    }

    public static void loadConfig() {
        // Only loads while farmlandIds is null. clearConfig runs before anything is appended, so a
        // reload starts from empty tables. If the farmland section is missing, farmlandIds stays
        // null and the whole file is parsed again next time.
        if (farmlandIds == null) {
            String clientConfig = GameUtil.loadText("/data/farm.txt");
            String[][] farmLines = GameUtil.parseSection(clientConfig, "farmland:", "end", null, "\t");
            String[][] cropLines = GameUtil.parseSection(clientConfig, "crop:", "end", null, "\t");
            String[][] qualityLines = GameUtil.parseSection(clientConfig, "cropquality:", "end", null, "\t");
            clearConfig();
            if (farmLines != null) {
                farmlandPlots = new short[farmLines.length][][];
                for (byte i = 0; i < farmLines.length; i++) {
                    farmlandIds = GameUtil.appendByte(farmlandIds, GameUtil.parseByte(farmLines[i][0]));
                    if (!farmLines[i][1].equals("-1")) {
                        // The plot column is split by | into rows and by , into numbers, so
                        // "1,2|3,4" becomes {{1,2},{3,4}}.
                        farmlandPlots[i] = GameUtil.parseShortMatrix(farmLines[i][1], "|", ",");
                    }
                }
            }
            if (cropLines != null) {
                for (byte i = 0; i < cropLines.length; i++) {
                    // Crop columns: 0 id, 1 name, 2 fruit type, 3 grow time, 4 description, 5
                    // image, 6 price, 7 comma-separated growth stages.
                    cropIds = GameUtil.appendByte(cropIds, GameUtil.parseByte(cropLines[i][0]));
                    cropNames = GameUtil.appendString(cropNames, cropLines[i][1]);
                    cropTypes = GameUtil.appendByte(cropTypes, GameUtil.parseByte(cropLines[i][2]));
                    cropGrowTimes = GameUtil.appendShort(cropGrowTimes, GameUtil.parseShort(cropLines[i][3]));
                    cropDescriptions = GameUtil.appendString(cropDescriptions, cropLines[i][4]);
                    cropImages = GameUtil.appendString(cropImages, cropLines[i][5]);
                    cropPrices = GameUtil.appendInt(cropPrices, GameUtil.parseInt(cropLines[i][6]));
                    cropStages = GameUtil.appendShortArray(cropStages, GameUtil.parseShortArray(cropLines[i][7], ","));
                }
            }
            if (qualityLines != null) {
                for (byte i = 0; i < qualityLines.length; i++) {
                    // Quality columns: 0 id, 1 name, 2 duration as a long, 3 flag, 4 mask byte.
                    qualityIds = GameUtil.appendByte(qualityIds, GameUtil.parseByte(qualityLines[i][0]));
                    qualityNames = GameUtil.appendString(qualityNames, qualityLines[i][1]);
                    qualityDurations = GameUtil.appendLong(qualityDurations, GameUtil.parseLong(qualityLines[i][2]));
                    qualityFlags = GameUtil.appendByte(qualityFlags, GameUtil.parseByte(qualityLines[i][3]));
                    qualityMask = GameUtil.appendByte(qualityMask, GameUtil.parseByte(qualityLines[i][4]));
                }
            }
        }
    }

    public static void notifyFarmStatus() {
        // Every check reads the local player's role through GameData on each access. The infusion
        // notice fires when harvestCount is below 10 and the farm timer is absent or finished. Its
        // text and number differ by whether the friend list is null.
        if (GameData.getInstance().teamRoles != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
            //仙草园注灵
            if (GameData.getInstance().teamRoles[GameData.selfIndex].farm != null &&
                GameData.getInstance().teamRoles[GameData.selfIndex].farm.harvestCount < 10) {
                if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer == null || (
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer != null &&
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.timer.isFinished()
                        )) {
                    if (GameData.getInstance().friends != null) {
                        MessageManager2.getInstance().addNoticeSimple("仙草园注灵",
                                "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，快去好友的仙草园注灵吧。", 32,
                                GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                    } else {
                        MessageManager2.getInstance().addNoticeSimple("仙草园注灵",
                                "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，可惜您还没有任何好友，赶紧去添加好友吧",
                                43,
                                GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                    }
                }
            }

            if (GameData.getInstance().teamRoles[GameData.selfIndex].farm != null &&
                GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots != null) {
                // Any crop of type 1 whose timer is absent or finished, or any crop of type 2,
                // opens function 32; the loop stops at the first match.
                for (int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots.length; i++) {
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop != null) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.getType() == 1) {
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.timer == null ||
                                (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.timer != null &&
                                 GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.timer.isFinished())) {
                                PowerPanel.getCurrent().setFunctionOpen(32, true);
                                break;
                            }
                        } else if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.getType() == 2) {
                            PowerPanel.getCurrent().setFunctionOpen(32, true);
                            break;
                        }
                    }
                }
                // A plot in state 1 with no crop also opens function 32.
                for (int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots.length; i++) {
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i] != null &&
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].state == 1 &&
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop == null) {
                        PowerPanel.getCurrent().setFunctionOpen(32, true);
                        break;
                    }
                }
                // Plots in state 2 holding a type-1 crop marked stolen post a notice; break limits
                // it to the first such plot.
                for (int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots.length; i++) {
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i] != null &&
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].state == 2) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop != null) {
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.getType() == 1) {
                                if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].stolen) {
                                    MessageManager2.getInstance().addNoticeSimple("仙草园",
                                        "您<0xff9afc00>仙草园</>的作物被<0xffff0000>蹭取</>了，快去收获掉吧。", 32,
                                        GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void clearConfig() {
        farmlandIds = null;
        farmlandPlots = null;
        cropIds = null;
        cropNames = null;
        cropTypes = null;
        cropGrowTimes = null;
        cropDescriptions = null;
        cropImages = null;
        cropPrices = null;
        cropStages = null;
        qualityIds = null;
        qualityNames = null;
        qualityDurations = null;
        qualityFlags = null;
        qualityMask = null;
    }

    public int getExpNeeded() {
        // Integer division halves the level first: level 1 needs 15, while levels 4 and 5 both
        // need 2*3+15 = 21.
        return (level / 2 * 3 + 15);
    }

    public void setOwnerLevel(int ownerLevel) {
        this.ownerLevel = ownerLevel;
    }

    public void scheduleTimer(long ms) {
        // Non-positive delays are ignored. The first call builds the countdown, picks mode 1 when
        // ownerLevel is above 0 and mode 2 otherwise, and registers it. The mode is fixed from
        // then on, because later calls only reset the time.
        if (ms > 0) {
            if (timer == null) {
                timer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), ms, new FarmTimerListener(this));
                if (ownerLevel > 0) {
                    timer.setMode(1);
                } else {
                    timer.setMode(2);
                }
                DialogManager.getInstance().addTimer(timer);
            } else {
                timer.reset(ms);
            }
        }
    }

    public void setOwner(AttributeNames owner) {
        this.owner = owner;
        // A null owner keeps the previous ownerLevel.
        if (owner != null) {
            this.ownerLevel = owner.getLevel();
        }
    }

    /**
     * Applies plot data only and leaves the farm level as it is, unlike loadFromJson.
     */
    public void applyPlotsJson(JSONObject jobj) {
        JSONArray plotsJson = jobj.optJSONArray("farmarr");
        // Each element is a plot array whose first value is the plot id; ids with no matching plot
        // are skipped.
        for (byte i = 0; plotsJson != null && i < plotsJson.length(); i++) {
            JSONArray plotJson = plotsJson.optJSONArray(i);
            if (plotJson != null) {
                int id = plotJson.optInt(0);
                for (byte j = 0; plots != null && j < plots.length; j++) {
                    if (id == plots[j].getId()) {
                        plots[j].loadFromJson(plotJson);
                        break;
                    }
                }
            }
        }
    }

    public void addExp(int exp2) {
        // At most one level is gained per call and the surplus stays in exp. For example, level 1
        // with 0 exp plus 40 gives level 2 with 25 exp, which a later call can level up again. The
        // exchange view is refreshed with the level every time.
        this.exp += exp2;
        if (exp >= getExpNeeded()) {
            exp -= getExpNeeded();
            this.level++;
        }
        ExchangeActivityView.onRefreshB(level);
    }

    public void loadFromJson(JSONObject jobj) {
        // optInt yields 0 when farmlv is absent, so a payload without it sets the level to 0.
        this.level = jobj.optInt("farmlv");
        JSONArray plotsJson = jobj.optJSONArray("farmarr");
        for (byte i = 0; plotsJson != null && i < plotsJson.length(); i++) {
            JSONArray plotJson = plotsJson.optJSONArray(i);
            if (plotJson != null) {
                int id = plotJson.optInt(0);
                for (byte j = 0; plots != null && j < plots.length; j++) {
                    if (id == plots[j].getId()) {
                        plots[j].loadFromJson(plotJson);
                        break;
                    }
                }
            }
        }
    }

    public byte[] getCropIds() {
        return cropIds;
    }

    public String[] getQualityNames() {
        return qualityNames;
    }

    public int getPlotStage(int plotId) {
        // Returns the stage of the plot with that id, or -1 when no plot has it.
        for (byte i = 0; plots != null && i < plots.length; i++) {
            if (plots[i] != null && plotId == plots[i].getId()) {
                return plots[i].getStage();
            }
        }
        return -1;
    }

    /** True when the farm has a plot with that number. */
    public boolean isPlotValid(int plotId) {
        for (int i = 0; plots != null && i < plots.length; i++) {
            if (plots[i] != null && plots[i].getId() == plotId) {
                return true;
            }
        }
        return false;
    }

    /** The status of the plot with that number, -1 when there is none. */
    public int getPlotStatus(int plotId) {
        for (int i = 0; plots != null && i < plots.length; i++) {
            if (plots[i] != null && plots[i].getId() == plotId) {
                return plots[i].getStatus();
            }
        }
        return -1;
    }

    public long[] getQualityDurations() {
        return qualityDurations;
    }

    public boolean hasRipePlot(int plotIdx) {
        for (byte i = 0; plots != null && i < plots.length; i++) {
            if (plots[i] != null && plotIdx == plots[i].getId()) {
                // True when any slot row of the matching plot has 2 as its first value.
                short[][] stages = plots[i].getSlotData();
                for (byte j = 0; stages != null && j < stages.length; j++) {
                    if (stages[j][0] == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
