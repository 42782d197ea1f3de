/*
 * Describes one faction building at a given level and checks whether the player's faction can
 * build or upgrade it. All building types share static tables that loadConfig fills once from
 * /data/factionbu.txt. Each constructor calls loadConfig first, then copies its row's name, icon
 * and per-level stone costs, using the row index of its type id. checkUpgrade compares the
 * faction's level and ore with the table values. getBuildableNotice runs that check over the
 * faction's buildings and marks each one it reports, so it is announced only once.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

public class FactionBuilding {
    private final static String logPrefix = FactionBuilding.class.getSimpleName() + " ";
    private int typeId;
    private String iconName;
    private String description;
    private int level;//建筑等级， 1开始
    private int[] upgradeStones;//升级消耗的矿石
    /**
     * Set by getBuildableNotice after a successful check so the same building does not produce the
     * notice again; this class never resets it.
     */
    public boolean notified;
    /**
     * Both caches keep the first image loaded; later calls return it whatever dim they pass.
     */
    private Image iconCache;
    private Image smallIconCache;

    /**
     * A building of the faction: its type (a row of the factionbu table, which loadConfig reads)
     * at the given level. The name, icon and stone costs come from the table.
     */
    public FactionBuilding(int typeId, int level) {
        loadConfig();
        this.typeId = typeId;
        this.level = level;
        // Rows are matched by position: the index found in buildingIds also selects the row of the
        // cost section, so both sections must list buildings in the same order. An unknown type id
        // leaves description, icon and costs null.
        int index = CommonUtil.indexOf(buildingIds, typeId);
        if (index >= 0) {
            description = names != null && index < names.length ? names[index] : "";
            iconName = icons != null && index < icons.length ? icons[index] : null;
            upgradeStones = levelCosts != null && index < levelCosts.length ? levelCosts[index] : null;
        }
    }
    public static int[] buildingIds;
    private static String[] names;
    private static String[] icons;
    private static int[] maxLevels;
    private static int[] factionLevels;
    private static int[] rewards;
    private static int[][] levelCosts;
    private static String[] statNames = { "俸禄", "打坐经验", "帮派boss收益", "技能等级", "帮派成员的数量", "副本经验" };

    /**
     * Walks every sprite of the faction and skips ones already notified. Each building whose
     * checkUpgrade returns null is marked notified and overwrites notice, so when several qualify
     * in one call all are marked but only the last one's text is returned. Returns null with no
     * faction or nothing new.
     */
    public static String getBuildableNotice(AttributeNames maceSummary) {
        String notice = null;
        if (maceSummary != null) {
            int i = 0;
            while (maceSummary.faction != null && maceSummary.faction.getSprites() != null && i < maceSummary.faction.getSprites().length) {
                if (maceSummary.faction.getSprites()[i] != null &&
                        !(maceSummary.faction.getSprites()[i]).notified //只提示一次
                   ) {
                    String alertReason = (maceSummary.faction.getSprites()[i]).checkUpgrade(maceSummary);
                    if (alertReason == null) {
                        notice = "可以建筑" + (maceSummary.faction.getSprites()[i]).getDescription() + "了！";
                        (maceSummary.faction.getSprites()[i]).notified = true;
                    }
                }
                i++;
            }
        }
        return notice;
    }
    public static void loadConfig() {
        // Runs only while buildingIds is null. If the info section is missing, the tables stay
        // null and the next call parses the file again.
        if (buildingIds == null) {
            String clientConfig = GameUtil.loadText("/data/factionbu.txt");
            String[][] buInfoLines = GameUtil.parseSection(clientConfig, "factionbuinf:", "end", null, "\t");
            if (buInfoLines != null) {
                clearConfig();
                for (int i = 0; i < buInfoLines.length; i++) {
                    // Columns: 0 type id, 1 name, 2 icon file, 3 required faction level, 4 reward,
                    // 5 max level.
                    buildingIds = GameUtil.appendInt(buildingIds, GameUtil.parseInt(buInfoLines[i][0]));
                    names = GameUtil.appendString(names, buInfoLines[i][1]);
                    icons = GameUtil.appendString(icons, buInfoLines[i][2]);
                    maxLevels = GameUtil.appendInt(maxLevels, GameUtil.parseInt(buInfoLines[i][5]));
                    factionLevels = GameUtil.appendInt(factionLevels, GameUtil.parseInt(buInfoLines[i][3]));
                    rewards = GameUtil.appendInt(rewards, GameUtil.parseInt(buInfoLines[i][4]));
                }
            }
            String[][] buNeedLines = GameUtil.parseSection(clientConfig, "factionbune:", "end", null, "\t");
            if (buNeedLines != null) {
                levelCosts = new int[buNeedLines.length][];
                for (int i = 0; i < buNeedLines.length; i++) {
                    // Column 0 of each cost row is skipped; columns 1 onward are the stone costs
                    // for level 1, 2 and so on. A row with only column 0 leaves its entry null.
                    for (int j = 1; buNeedLines[i] != null && j < buNeedLines[i].length; j++) {
                        levelCosts[i] = GameUtil
                                .appendInt(levelCosts[i], GameUtil.parseInt(buNeedLines[i][j]));
                    }
                }
            }
        }
    }
    public static void clearConfig() {
        buildingIds = null;
        names = null;
        icons = null;
        maxLevels = null;
        factionLevels = null;
        rewards = null;
        levelCosts = null;
    }
    public Image loadIcon(int dim) {
        if (iconCache == null && iconName != null && !iconName.equals("")) {
            iconCache = ImageLoader.loadImage("/facbuicon/" + iconName, dim);
        }
        return iconCache;
    }
    public String getDescription() {
        return description;
    }
    /**
     * maceSummary must not be null. The faction's level must be strictly greater than the required
     * level, so an equal level fails. When the type has no required level (-1), any faction level
     * passes and only ore is checked. A null return means the upgrade is allowed.
     */
    public String checkUpgrade(AttributeNames maceSummary) {
        int stoneForUpgrade = getUpgradeStones();
        if (maceSummary.faction != null) {
            if (maceSummary.faction.level <= getRequiredFactionLevel()) {
                return "帮派等级至少需要" + getRequiredFactionLevel() + "级，您的帮派等不足！";
            } else if (maceSummary.faction.ore < stoneForUpgrade) {
                return "需要矿石:" + stoneForUpgrade + ",矿石不足！";
            }
            return null;
        }
        return "您没有帮派！";
    }
    public int getLevel() {
        return level;
    }

    public Image loadSmallIcon(int dim) {
        if (smallIconCache == null && iconName != null && !iconName.equals("")) {
            smallIconCache = ImageLoader.loadScaledImage("/facbuicon/" + iconName, dim,
                    true);
        }
        return smallIconCache;
    }

    public int getUpgradeStones() {
        // Level is 1-based, so level 1 reads upgradeStones[0] and level 3 reads upgradeStones[2];
        // a level of 0 or one beyond the list costs 0.
        int lv = getLevel() - 1;
        if (upgradeStones != null && lv >= 0 && lv < upgradeStones.length) {
            return upgradeStones[lv];
        }
        return 0;
    }

    public int getRequiredFactionLevel() {
        // Looks up the type's row on each call; returns -1 when the type or the column is missing.
        int index = (CommonUtil.indexOf(buildingIds, typeId));
        if (factionLevels != null && index >= 0 && index < factionLevels.length) {
            return factionLevels[index];
        }
        return -1;
    }

    public int getReward() {
        int index = (CommonUtil.indexOf(buildingIds, typeId));
        if (rewards != null && index >= 0 && index < rewards.length) {
            return rewards[index];
        }
        return 0;
    }
}
