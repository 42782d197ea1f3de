package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

/**
 * One cell of an upgrade list: something the role raises level by level, never past the role's own
 * level. Raising it needs the role at requiredLevel and cost copper; it opens at unlockLevel.
 * action is what the screen starts when the cell's button is pressed.
 */
public class UpgradeItem {
    private final String name;
    private final String subtitle;
    private final String effectText;
    private final String iconPath;
    private final int level;
    private final int requiredLevel;
    private final int unlockLevel;
    private final int cost;
    private final int action;
    public boolean unlocked;

    public UpgradeItem(String name, String subtitle, String effectText, String iconPath, int level, int requiredLevel,
            int unlockLevel, int cost, int action) {
        this.name = name;
        this.subtitle = subtitle;
        this.effectText = effectText;
        this.iconPath = iconPath;
        this.level = level;
        this.requiredLevel = requiredLevel;
        this.unlockLevel = unlockLevel;
        this.cost = cost;
        this.action = action;
        this.unlocked = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= unlockLevel;
    }

    /** Null when the role may raise it now, else why not. */
    public String checkRequirement(AttributeNames role) {
        if (!this.unlocked) {
            return "主角等级达到" + this.unlockLevel + "级开启！";
        }
        if (role.getLevel() < this.requiredLevel) {
            return "人物等级不足！";
        }
        if (this.level >= role.getLevel()) {
            return "不能超过人物等级！";
        }
        if (GameData.getInstance().getMoney() < this.cost) {
            return "铜钱不足！";
        }
        return null;
    }

    public Image loadIcon(int group) {
        return ImageLoader.loadImage(this.iconPath, group);
    }

    public String getName() {
        return this.name;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getEffectText() {
        return this.effectText;
    }

    public int getLevel() {
        return this.level;
    }

    public int getRequiredLevel() {
        return this.requiredLevel;
    }

    public int getUnlockLevel() {
        return this.unlockLevel;
    }

    public int getCost() {
        return this.cost;
    }

    public int getAction() {
        return this.action;
    }
}
