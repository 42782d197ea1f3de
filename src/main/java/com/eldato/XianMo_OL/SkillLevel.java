/*
 * Builds one skill's state from Pet's static parallel skill-book arrays. The constructor finds the
 * row whose id matches, copies that row's columns into fields and starts at level 1. The getters
 * then derive values from those fields and the current level: getLocation's scaled value, and
 * getTotalCost, which scans the same arrays again. The icon is loaded lazily from the path field
 * and cached.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

public class SkillLevel {

    /**
     * The linear search keeps the first index whose id matches. If the id table is null or has no
     * match, index stays -1. Every copied field then keeps its default (null strings, zero
     * numbers), and only config, skillId and level 1 are set.
     */
    public SkillLevel(Pet pet, int id) {
        config = pet;
        int index = -1;
        int i = 0;
        do {
            if (Pet.skillBookIds == null || i >= Pet.skillBookIds.length) {
                break;
            }
            if (Pet.skillBookIds[i] == id) {
                index = i;
                break;
            }
            i++;
        } while (true);
        skillId = id;
        setLevel(1);
        if (index >= 0) {
            setName(Pet.skillBookNames[index]);
            // imagePath is taken from the skillBookDescriptions column, while description comes
            // from skillBookExtras further down.
            setImagePath(Pet.skillBookDescriptions[index]);
            setCategory(Pet.skillBookTypes[index]);
            setBaseValue(Pet.skillBookValues[index]);
            setPerLevelGain(Pet.skillBookLevels[index]);
            // extras pairs this row's type column with its per-level column.
            setExtras(new int[] { Pet.skillBookTypes[index], Pet.skillBookLevels[index] });
            setRequirement(Pet.skillBookCosts[index]);
            setCooldown(Pet.skillBookSlots[index]);
            setTimeCost(Pet.skillBookExpA[index]);
            setDamage(Pet.skillBookExpB[index]);
            // bonus is the next row's ExpB value, or -1 for the last row; e.g. at index 2 of 5
            // rows it is skillBookExpB[3].
            setBonus(index >= Pet.skillBookIds.length - 1 ? -1L : Pet.skillBookExpB[index + 1]);
            setPower(Pet.skillBookFlagsA[index]);
            setRange(Pet.skillBookFlagsB[index]);
            setDescription(Pet.skillBookExtras[index]);
        }
        return;
    }

    /**
     * The first call loads and caches the image; later calls return the cached one and ignore i,
     * so a different argument after the first load has no effect.
     */
    public Image loadIcon(int i) {
        if (icon == null) {
            icon = ImageLoader.load(getImagePath(), i);
        }
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setTimeCost(long l) {
        timeCost = l;
    }

    public void setName(String s) {
        name = s;
    }

    public void setExtras(int[] is) {
        extras = is;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setCategory(int i) {
        category = i;
    }

    public void setDamage(long l) {
        damage = l;
    }

    public void setImagePath(String s) {
        imagePath = s;
    }

    public int getCategory() {
        return category;
    }

    public void setBaseValue(int i) {
        baseValue = i;
    }

    public void setBonus(long l) {
        bonus = l;
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getBaseValue() {
        return baseValue;
    }

    public void setPerLevelGain(int i) {
        perLevelGain = i;
    }

    public int getPerLevelGain() {
        return perLevelGain;
    }

    public void setRequirement(int i) {
        requirement = i;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int i) {
        cooldown = i;
    }

    public String getDescription() {
        return description;
    }

    public void setRange(int i) {
        range = i;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int i) {
        level = i;
    }

    public long getDamage() {
        return damage;
    }

    public void setPower(int i) {
        power = i;
    }

    /** Chance in percent that a training succeeds (the book's cost column). */
    public int getSuccessRate() {
        return requirement;
    }

    public int getPower() {
        return power;
    }

    /**
     * Sums over every book row of the same category whose id is at most skillId. Each such row
     * adds its item's required level. This skill's own row adds ExpB times (level - 1), and lower
     * rows add ExpB times 9. E.g. rows id 5 (ExpB 10) and 7 (ExpB 20), skillId 7, level 3: req(5)
     * + 90 + req(7) + 40. Rows are chosen by id value, not array position, and skillBookIds must
     * be non-null.
     */
    public long getTotalCost() {
        long cost = 0;
        for (int i = 0; i < Pet.skillBookIds.length; i++) {
            if (Pet.skillBookTypes[i] != getCategory() || Pet.skillBookIds[i] > skillId) {
                continue;
            }
            cost += new Item(12, Pet.skillBookIds[i], 0).getRequiredLevel();
            if (Pet.skillBookIds[i] == skillId) {
                cost += Pet.skillBookExpB[i] * (level - 1);
            } else {
                cost += Pet.skillBookExpB[i] * 9;
            }
        }
        return cost;
    }

    /**
     * The second element grows linearly with level: base 10, gain 3 and level 4 give {category,
     * 22}.
     */
    public int[] getLocation() {
        return new int[] { getCategory(), getBaseValue() + (getPerLevelGain() * getLevel()) };
    }

    final Pet config;

    /**
     * The id looked up in the constructor; getTotalCost compares table ids against it.
     */
    public int skillId;

    String name;

    String imagePath;

    int category;

    int baseValue;

    int perLevelGain;

    int[] extras;

    int requirement;

    int cooldown;

    long timeCost;

    long damage;

    long bonus;

    int power;

    int range;

    String description;

    /**
     * Starts at 1 from the constructor; getLocation and getTotalCost both scale with it.
     */
    int level;

    Image icon;
}
