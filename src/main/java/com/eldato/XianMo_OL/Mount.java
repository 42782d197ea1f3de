/*
 * Describes mounts: a static table read from /data/mount.txt into parallel arrays indexed by row,
 * and instances that copy one row by id and derive stats from their level. loadMountTable must run
 * before mounts are built, or a new Mount keeps default fields. The static helpers attach a Mount
 * to an AttributeNames record, from an id, the first table row or server JSON, and recompute its
 * mountValue, the first-row path doing so later on the GL thread. Defense and speed getters treat
 * negative table entries as absent.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;

import org.json.JSONObject;

/**
 * 坐骑对象
 */
public class Mount {
    /**
     * Entry i of every array comes from row i of the file, so all of them are rebuilt together.
     */
    public static byte[] ids;
    public static String[] names;
    public static int[] ranks;
    public static int[] flags;
    public static String[] descriptions;
    public static int[] qualities;
    public static int[][] effectIds;
    public static int[][] effectValues;
    public static int[][] effectExtras;
    public static int[] upgradeCosts;
    public static int[] limits;
    public static int[] baseAttacks;
    public static int[] attackGrowths;
    public static int[] baseDefenses;
    public static int[] defenseGrowths;
    public static int[] baseSpeeds;
    public static int[] speedGrowths;
    public static int[] skillIds;
    public static int[] skillLevels;
    private static final String TAG = "坐骑";
    private int[] levelValues;
    private int[] levelExtras;
    private int[] levelTexts;
    private int cost;
    private int limit;
    private int attackBase;
    private int attackGrowth;
    private int defenseBase;
    private int defenseGrowth;
    private int skillId;
    private int speedBase;
    private int speedGrowth;
    private String name;
    private int rank;
    private int flag;
    private String description;
    private int maxLevel;
    private int mountId;
    private int level;
    private int stage;
    private int type;
    private int speedSkill;

    private boolean active;

    /**
     * 根据坐骑id加载坐骑数据。
     *
     * @param mountid 坐骑id
     */
    public Mount(int mountid) {
        // With an unknown id or no table loaded, the table fields keep defaults: null name,
        // maxLevel 0, null levelValues.
        mountId = mountid;
        level = 0;
        loadMount(mountid);
        stage = 0;
    }

    /**
     * 根据坐骑id给角色加载坐骑
     *
     * @param xinxi  坐骑id
     * @param mount2 用户属性
     */
    public static void applyMount(int xinxi, boolean b, AttributeNames mount2, int id) {
        // 根据坐骑id创建坐骑对象
        mount2.mount = new Mount(xinxi);
        // 将坐骑id添加到mount2
        mount2.mountId = xinxi;
        // The value is computed here at once, unlike refreshMount, which defers it to the GL
        // thread.
        mount2.mountValue = mount2.computeMountValue(mount2.mountId, id);
        mount2.setMountOpen(b);
    }

    /**
     * 用坐骑表中的第一个坐骑重置角色坐骑，并排队刷新坐骑数值
     *
     * @param mount2 用户属性
     */
    public static void refreshMount(AttributeNames mount2, final int id) {
        // Does nothing without a loaded table. The mount switches to row 0 at once, but mountValue
        // and the open flag change only when the queued MountRefreshTask runs, so until then
        // mountValue still reflects the previous mount.
        if (ids != null) {
            mount2.mount = new Mount(ids[0]);
            mount2.mountId = ids[0];
            App.getInstance().getGameView().runOnGlThread(new MountRefreshTask(mount2, id));
        }
    }

    /**
     * 通过服务器返回的json数据加载坐骑
     *
     * @param object 服务器返回的坐骑数据
     */
    public static void loadMountFromJson(JSONObject object, AttributeNames mount2, int id) {
        DebugLog.verbose(TAG, "object = " + object);
        if (object != null && mount2 != null) {
            try {
                // optInt yields 0 for a missing or non-numeric key, so an absent num gives
                // Mount(0) and an absent rided leaves the mount inactive.
                int type = object.optInt("num");
                int strelv = object.optInt("strelv");
                int ottype = object.optInt("ottype");
                int fail = object.optInt("fail");
                int rided = object.optInt("rided");
                //根据服务器信息创建坐骑对象；
                mount2.mount = new Mount(type);
                //根据服务器信息将坐骑阶级添加到mount
                mount2.mount.setLevel(strelv);
                //根据服务器信息设置坐骑类型
                mount2.mount.setType(ottype);
                //根据服务器信息设置坐骑阶段
                mount2.mount.setStage(fail);
                //rided为1时标记为启用
                mount2.mount.setActive(rided == 1);
                //将坐骑id添加到属性
                mount2.mountId = mount2.mount.getId();
                mount2.mountValue = mount2.computeMountValue(mount2.mountId, id);
                mount2.setMountOpen(mount2.mount.isActive());

            } catch (Exception e) {
                // The exception is printed and swallowed; fields already set on mount2 stay as
                // they are.
                e.printStackTrace();
            }
        }
    }

    /**
     * 坐骑的阶级
     *
     * @param level
     */
    private void setLevel(int level) {
        // No range check: a level above maxLevel makes the attack, defense and speed getters
        // return 0.
        this.level = level;
    }

    /**
     * 从/data/mount.txt加载坐骑表
     */
    public static void loadMountTable() {
        String[][] mountRows = null;
        if (mountRows == null) {
            // The file is read on every call and parsed with the mount: and end markers and a tab
            // separator.
            String mountContent = GameUtil.readAsset("/data/mount.txt");
            mountRows = GameUtil.parseSection(mountContent, "mount:", "end", null, "\t");
        }
        // A null parse leaves the existing tables untouched; otherwise all arrays are reset and
        // regrown row by row, so a reload replaces them. Each row needs at least 19 columns, with
        // columns 6 to 8 as comma-separated int lists.
        if (mountRows != null) {
            ids = null;
            names = null;
            ranks = null;
            flags = null;
            descriptions = null;
            qualities = null;
            effectIds = null;
            effectValues = null;
            effectExtras = null;
            upgradeCosts = null;
            limits = null;
            baseAttacks = null;
            attackGrowths = null;
            baseDefenses = null;
            defenseGrowths = null;
            baseSpeeds = null;
            speedGrowths = null;
            skillIds = null;
            skillLevels = null;
            for (int i = 0; i < mountRows.length; i++) {
                Mount.ids = GameUtil.appendByte(ids, GameUtil.parseByte(mountRows[i][0]));
                Mount.names = GameUtil.appendString(names, mountRows[i][1]);
                Mount.ranks = GameUtil.appendInt(ranks, GameUtil.parseInt(mountRows[i][2]));
                Mount.flags = GameUtil.appendInt(flags, (int) GameUtil.parseLong(mountRows[i][3]));
                Mount.descriptions = GameUtil.appendString(descriptions, mountRows[i][4]);
                Mount.qualities = GameUtil.appendInt(qualities, GameUtil.parseInt(mountRows[i][5]));
                Mount.effectIds = GameUtil.appendIntRow(effectIds, GameUtil.splitInts(mountRows[i][6], ","));
                Mount.effectValues = GameUtil.appendIntRow(effectValues, GameUtil.splitInts(mountRows[i][7], ","));
                Mount.effectExtras = GameUtil.appendIntRow(effectExtras, GameUtil.splitInts(mountRows[i][8], ","));
                Mount.upgradeCosts = GameUtil.appendInt(upgradeCosts, GameUtil.parseInt(mountRows[i][9]));
                Mount.limits = GameUtil.appendInt(limits, GameUtil.parseInt(mountRows[i][10]));
                Mount.baseAttacks = GameUtil.appendInt(baseAttacks, GameUtil.parseInt(mountRows[i][11]));
                Mount.attackGrowths = GameUtil.appendInt(attackGrowths, GameUtil.parseInt(mountRows[i][12]));
                Mount.baseDefenses = GameUtil.appendInt(baseDefenses, GameUtil.parseInt(mountRows[i][13]));
                Mount.defenseGrowths = GameUtil.appendInt(defenseGrowths, GameUtil.parseInt(mountRows[i][14]));
                Mount.baseSpeeds = GameUtil.appendInt(baseSpeeds, GameUtil.parseInt(mountRows[i][15]));
                Mount.speedGrowths = GameUtil.appendInt(speedGrowths, GameUtil.parseInt(mountRows[i][16]));
                Mount.skillIds = GameUtil.appendInt(skillIds, GameUtil.parseInt(mountRows[i][17]));
                Mount.skillLevels = GameUtil.appendInt(skillLevels, GameUtil.parseInt(mountRows[i][18]));
            }
        }
    }

    /**
     * 当前角色的坐骑可强化时加入提示通知
     */
    public static void checkUpgradeHint() {
        // Runs only when function 7 has no rects and the player's own role has a mount. Below
        // maxLevel a private notice for module 32 is posted when beans cover getCurrentLevelValue:
        // level 1 with levelValues {100, 200, 300} and 250 beans posts it.
        if (PowerPanel.getCurrent().getFunctionRects(7) == null && GameData.getInstance().teamRoles[GameData.selfIndex].mount != null) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].mount.getLevel() < GameData.getInstance().teamRoles[GameData.selfIndex].mount.getMaxLevel()) {
                if (GameData.getInstance().beans >= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCurrentLevelValue()) {
                    MessageManager2.getInstance().addNoticeSimple("坐骑", "当前<0xffff0000>坐骑</>可强化升级，亲，快去对你的坐骑进行强化吧。", 32, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
                }
            } else if (GameData.getInstance().getCoin() >= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost() && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= GameData.getInstance().teamRoles[GameData.selfIndex].mount.getCost()) {
            }
        }
    }

    public void setStage(int i) {
        this.stage = i;
    }

    public void setActive(boolean b) {
        this.active = b;
    }

    public boolean isActive() {
        return active;
    }

    public int getStage() {
        return stage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Code 0 gives attack; 2, 4 and 6 give defense; any other code equal to this mount's type
     * gives speed; anything else gives 0. Example: a mount of type 3 returns speed for 3 and 0 for
     * 5.
     */
    public int getValueByType(int type2) {
        int value = 0;
        if (type2 == 0) {
            value = getAttackValue();
        } else if (type2 == 4) {
            value = getDefenseValue();
        } else if (type2 == 6) {
            value = getDefenseValue();
        } else if (type2 == 2) {
            value = getDefenseValue();
        } else if (type2 == type) {
            value = getSpeedValue();
        }
        return value;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Linear search; the first matching row fills the fields. maxLevel comes from qualities
     * (column 5), levelValues, levelExtras and levelTexts from effectIds, effectValues and
     * effectExtras, and speedSkill from skillLevels.
     */
    public void loadMount(int mountId) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (mountId == ids[i]) {
                    name = names[i];
                    rank = ranks[i];
                    flag = flags[i];
                    description = descriptions[i];
                    maxLevel = qualities[i];
                    levelValues = effectIds[i];
                    levelExtras = effectValues[i];
                    levelTexts = effectExtras[i];
                    cost = upgradeCosts[i];
                    limit = limits[i];
                    defenseGrowth = defenseGrowths[i];
                    skillId = skillIds[i];
                    defenseBase = baseDefenses[i];
                    speedBase = baseSpeeds[i];
                    attackBase = baseAttacks[i];
                    attackGrowth = attackGrowths[i];
                    speedGrowth = speedGrowths[i];
                    speedSkill = skillLevels[i];
                    break;
                }
            }
        }
    }

    /**
     * Returns levelValues[level] for 0 <= level < maxLevel, else 0, so at maxLevel it is 0;
     * levelValues needs at least maxLevel entries.
     */
    public int getCurrentLevelValue() {
        int value = 0;
        if (level >= 0 && level < maxLevel) {
            value = levelValues[level];
        }
        return value;
    }

    public void levelUp() {
        // Capped at maxLevel; calls at the cap do nothing.
        if (level < maxLevel) {
            level++;
        }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return mountId;
    }

    public int getFlag() {
        return flag;
    }

    public String getDescription() {
        return description;
    }

    public int getCost() {
        return cost;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Level 0 gives the base; levels up to maxLevel add level * growth, so base 50, growth 5,
     * level 3 gives 65; levels above maxLevel give 0. Negative entries are not filtered here.
     */
    public int getAttackValue() {
        int value = 0;
        if (level == 0) {
            value = attackBase;
        } else if (level <= maxLevel) {
            value = attackBase + level * attackGrowth;
        }
        return value;
    }

    /**
     * Negative base or growth counts as absent: both present gives base + level * growth, base
     * only gives base, growth only gives level * growth, neither gives 0. Example: base -1, growth
     * 4, level 5 gives 20.
     */
    public int getDefenseValue() {
        int value = 0;
        if (level == 0) {
            if (defenseBase > -1) {
                value = defenseBase;
            }
        } else if (level <= maxLevel) {
            if (defenseBase > -1) {
                if (defenseGrowth > -1) {
                    value = defenseBase + level * defenseGrowth;
                } else {
                    value = defenseBase;
                }
            } else if (defenseGrowth > -1) {
                value = level * defenseGrowth;
            }
        }
        return value;
    }

    /**
     * Same rules as getDefenseValue, on the speed columns.
     */
    public int getSpeedValue() {
        int value = 0;
        if (level == 0) {
            if (speedBase > -1) {
                value = speedBase;
            }
        } else if (level <= maxLevel) {
            if (speedBase > -1) {
                if (speedGrowth > -1) {
                    value = speedBase + level * speedGrowth;
                } else {
                    value = speedBase;
                }
            } else if (speedGrowth > -1) {
                value = level * speedGrowth;
            }
        }
        return value;
    }

    public int getSkillId() {
        return skillId;
    }

    /**
     * Name at index type, or null when type is outside the name array.
     */
    public String getTypeName() {
        String type2 = null;
        for (int i = 0; i < AttributeNames.attributeNames.length; i++) {
            if (type == i) {
                type2 = AttributeNames.attributeNames[i];
                break;
            }
        }
        return type2;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Holds the row's skillLevels value, column 18.
     */
    public int getSkillLevel() {
        return speedSkill;
    }
}
