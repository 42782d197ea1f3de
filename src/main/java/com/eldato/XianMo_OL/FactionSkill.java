/*
 * Models a faction skill at a level, computing its attribute effect, the contribution cost of its
 * next level and the building level that level needs. Static tables, filled once from
 * /data/factionsk.txt by loadConfig, give the name, description, effect pair and base cost for
 * each skill id; each constructor calls loadConfig first. checkLearn validates the player's
 * faction, contribution and the building in slot 3 of the faction's sprites. upgrade runs
 * checkLearn against the local player, then deducts contribution and raises the level.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

public class FactionSkill {
    private final static String logPrefix = FactionSkill.class.getSimpleName() + " ";
    private int skillId;
    private String skillName;
    private int level;
    /**
     * Effect pair from columns 3 and 4: the attribute type it affects, then the amount per level.
     */
    private int[] effectValues;
    private String iconName;
    private Image iconCache;
    private int baseCost;
    public static int[] skillIds;
    private static String[] names;
    private static String[] descriptions;
    private static int[][] effectPairs;
    private static int[] unlockCosts;
    private static String[] attributeNames = { "武力", "绝技", "法术", "生命" };

    /**
     * A faction skill (a row of the factionsk table, which loadConfig reads) at the given level.
     * Its icon is /facskicon/ID.png.
     */
    public FactionSkill(int skillId, int level) {
        loadConfig();
        this.skillId = skillId;
        this.level = level;
        // The icon name is derived from the id, not read from the table.
        this.iconName = skillId + ".png";
        int index = CommonUtil.indexOf(skillIds, skillId);
        if (index >= 0) {
            skillName = names != null && index < names.length ? names[index] : "";
            effectValues = effectPairs != null && index < effectPairs.length ? effectPairs[index] : null;
            baseCost = unlockCosts != null && index < unlockCosts.length ? unlockCosts[index] : 0;
        }
    }

    public static void loadConfig() {
        // Loads only while skillIds is null; a missing section leaves the tables null, so a later
        // call retries.
        if (skillIds == null) {
            String[][] skillLines = GameUtil.parseSection(
                    GameUtil.loadText("/data/factionsk.txt"),
                    "factionsk:", "end", null, "\t");
            if (skillLines != null) {
                clearConfig();
                for (int i = 0; i < skillLines.length; i++) {
                    skillIds = GameUtil.appendInt(skillIds, GameUtil.parseInt(skillLines[i][0]));
                    names = GameUtil.appendString(names, skillLines[i][1]);
                    descriptions = GameUtil.appendString(descriptions,
                            skillLines[i][2]);
                    int[] pair = { GameUtil.parseInt(skillLines[i][3]),
                            GameUtil.parseInt(skillLines[i][4]) };
                    effectPairs = GameUtil.appendIntArray(effectPairs, pair);
                    unlockCosts = GameUtil
                            .appendInt(unlockCosts, GameUtil.parseInt(skillLines[i][5]));
                }
            }
        }
    }

    public static void clearConfig() {
        skillIds = null;
        names = null;
        descriptions = null;
        effectPairs = null;
        unlockCosts = null;
    }

    public int getSkillId() {
        return skillId;
    }

    /**
     * Returns 0 unless percentage is positive and the skill's effect type matches. Skill id 4
     * scales by percentage out of 10000: per-level value 5, level 3 and percentage 5000 give
     * 5*3*5000/10000 = 7 after integer division. Any other skill gives 5*3 = 15 and ignores
     * percentage.
     */
    public int getEffect(int effectType, int percentage) {
        if (percentage > 0 && effectValues != null && effectValues.length >= 2
                && effectValues[0] == effectType) {
            if (skillId == 4) {
                return (effectValues[1] * getLevel() * percentage) / 10000;
            }
            return effectValues[1] * getLevel();
        }
        return 0;
    }

    public Image getIcon(int size) {
        if (iconName != null && !iconName.equals("") && iconCache == null) {
            iconCache = ImageLoader.loadImage("/facskicon/" + iconName,
                    size);
        }
        return iconCache;
    }

    public String checkLearn(AttributeNames maceSummary) {
        if (maceSummary == null || maceSummary.faction == null) {
            return "您现在不在帮派中！";
        }
        int cost = getUpgradeCost();
        // Checks run in order: faction, contribution for the next level, then the building in slot
        // 3 of the faction's sprites, which must be at least getRequiredRank. A null result means
        // learning is allowed.
        if (maceSummary.contribution < cost) {
            return "功勋不足！";
        }

        if (maceSummary.faction.getSprites() != null) {
            // Slot 3 is read without a length check, so the sprites array needs at least four
            // entries.
            if (maceSummary.faction.getSprites()[3] != null) {
                if ((maceSummary.faction.getSprites()[3]).getLevel() < getRequiredRank()) {
                    return "需要" + getRequiredRank() + "级，藏经阁等级不足！";
                }
            } else {
                return "没有藏经阁！";
            }
        } else {
            return "帮派没有建筑！";
        }
        return null;
    }

    public String getName() {
        return skillName;
    }

    /** The skill's description from the faction skill table. */
    public String getDescription() {
        int index = CommonUtil.indexOf(skillIds, skillId);
        return descriptions != null && index >= 0 && index < descriptions.length ? descriptions[index] : "";
    }

    public int getLevel() {
        return level;
    }

    public int getUpgradeCost() {
        // Cost of the next level: base cost 20 at level 2 gives 20*3 = 60.
        int cost = baseCost * (getLevel() + 1);
        return cost;
    }

    public int getRequiredRank() {
        // The next level divided by ten, rounded up: level 0 or 8 needs 1, level 9 (next 10) needs
        // 1, and level 10 (next 11) needs 2.
        int lv = this.getLevel() + 1;
        if (lv % 10 == 0) {
            return lv / 10;
        }
        return lv / 10 + 1;
    }

    public String getPerLevelBonusText() {
        String bonusTxt = "";
        if (effectValues != null && effectValues.length >= 2) {
            // attributeNames is indexed by the skill's row in the table, not by its effect type,
            // so only the first four rows get a text; others return an empty string.
            int index = (CommonUtil.indexOf(skillIds, skillId));
            if (attributeNames != null && index >= 0 && index < attributeNames.length) {
                bonusTxt = "每级增加" + attributeNames[index] + effectValues[1];
            }
        }
        return bonusTxt;
    }

    //当前加成
    public String getBonusText() {
        String bonusTxt = "";
        if (effectValues != null && effectValues.length >= 2) {
            int index = (CommonUtil.indexOf(skillIds, skillId));
            if (attributeNames != null && index >= 0 && index < attributeNames.length) {
                bonusTxt = "已增" + attributeNames[index] + " "
                        + (effectValues[1] * getLevel());
            }
        }
        return bonusTxt;
    }

    public boolean upgrade() {
        // Validates against the local player's role. On success the contribution is deducted and
        // the level is raised only in this object.
        String s = checkLearn(GameData.getInstance().teamRoles[GameData.selfIndex]);
        if (s == null) {
            int cost = getUpgradeCost();
            GameData.getInstance().teamRoles[GameData.selfIndex].contribution -= cost;
            level += 1;
            return true;
        }
        return false;
    }
}
