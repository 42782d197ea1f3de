/*
 * Holds one spirit's configuration and star level, and keeps shared tables parsed from sections of
 * /data/spirit.txt. loadSpiritData fills id, name, cumulative rate, slot and level lists from
 * "spirit_odds:", and indexOfSpirit loads them on demand. loadSpirit reads a "spirit_soul:" row
 * and its matching "qualitycolor:" row into an instance. reloadSpirits builds one instance per
 * soul row to fill the sorted spirits list, the colour groups and the animation table. The star
 * level scales base attributes, base value and growth at read time, so changing it with setStar
 * needs no reload.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.RefinePanel;

import java.lang.reflect.Array;

import org.json.JSONArray;

import com.eldato.engine.Rankable;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;

// 神力数据类，实现Rankable接口用于排序
public class Spirit
implements Rankable {
    private static final String logTag = Spirit.class.getSimpleName() + " ";
    /**
     * Names in "spirit_odds:" row order, parallel to spiritIds.
     */
    public static String[] spiritNames;
    public static int spiritCap = 10;
    
    // 神力ID列表
    private static int[] spiritIds;
    // 神力概率累计值
    private static int[] spiritRates;
    // 神力槽位配置
    private static int[] spiritSlots;
    // 神力等级配置
    private static int[][] spiritLevels;
    // spirit_odds 配置原始数据
    private static String[][] oddsRows;
    // spirit_soul 配置原始数据
    private static String[][] soulRows;
    // 品质颜色配置表
    private static String[][] colorRows;
    // 技能效果首项大于0的神力
    public static Spirit[] spirits;
    // 按颜色分组的神力ID
    private static int[][] qualityGroups;
    
    /**
     * Indexed by spirit id minus 1, with one slot per soul row.
     */
    private static Animation2[] animations;
    // 炼魄花费配置
    private static int[][] costRows;

    // 神力配置ID
    private int spiritId;
    // 当前星级
    private int star;
    // 品质颜色配置中的原始字符串
    private String name;
    // 神力属性描述
    private String attribute;
    // 神力动画资源Key
    private String animKey;
    // 颜色（取自品质）
    private int color;
    // 神力品质
    private int quality;
    // 每颗星的基础值
    private int baseValue;
    // 神力基础属性配置
    private int[][] baseAttrs;
    // 所占槽位
    private int slot;
    // 神力阶级
    private int rank;
    // 技能效果-类型,效果值
    private int[][] skillEffects;
    // 成长因子a
    private int growthA;
    // 成长因子b
    private int growthB;
    // 成长因子c
    private int growthC;
    // 成长因子d
    private int growthD;
    // 品质颜色配置解析出的数值
    private long timestamp;

    // 构造函数，初始化神力
    public Spirit(int spiritId) {
        // A negative id leaves every field at its default. Otherwise the star starts at 1 before
        // the configuration is read.
        if (spiritId >= 0) {
            setStar(1);
            loadSpirit(spiritId);
        }
    }

    // 从JSON数组加载神力
    public Spirit(JSONArray values) {
        try {
            // Any exception from parsing is printed, and the object is left as far as loading got.
            loadFromJson(values);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    // 追加神力到数组
    public static Spirit[] appendSpirit(Spirit[] instances, Spirit instance) {
        // Always returns a new array one entry longer; a null array yields a one-element array.
        Spirit[] newInstances;
        if (instances == null) {
            newInstances = new Spirit[]{instance};
        } else {
            newInstances = new Spirit[instances.length + 1];
            System.arraycopy(instances, 0, newInstances, 0, instances.length);
            newInstances[newInstances.length - 1] = instance;
        }
        return newInstances;
    }

    // 获取按星级计算后的基础属性
    public int[][] getBaseAttrs() {
        int[][] returnValues = null;
        // Colours 6 and 7 have no base attributes and get null. Each row becomes {type, base +
        // perStar * (star - 1)}; for example, base 10, per-star 3 and star 4 give 19. Rows need at
        // least three columns.
        if (getColor() != 6 && getColor() != 7) {
            if (baseAttrs != null) {
                returnValues = (int[][]) Array.newInstance(int.class, new int[]{baseAttrs.length, 2});
                for (int i = 0; i < baseAttrs.length; i++) {
                    returnValues[i][0] = baseAttrs[i][0];
                    returnValues[i][1] = baseAttrs[i][1] + baseAttrs[i][2] * (getStar() - 1);
                }
            }
        }
        return returnValues;
    }
    // 判断数组中其他神力是否与该神力存在相同属性
    public static boolean hasSameAttribute(Spirit[] warSpirit, Spirit spirit, int index) {
        // Returns true when any other non-null spirit, skipping position index, shares an
        // attribute type (column 0) with spirit. A null spirit, or one without base attributes,
        // gives false.
        DebugLog.verboseCall(logTag, "isHaveSameAttri", "index =>" + index);
        int[][] attrs1 = spirit == null ? null : spirit.getBaseAttrs();

        if (spirit != null && attrs1 != null) {
            for (int spiIndex = 0; spiIndex < warSpirit.length; spiIndex++) {
                if (spiIndex != index && warSpirit[spiIndex] != null) {
                    int[][] attrs2 = warSpirit[spiIndex].getBaseAttrs();
                    for (int i = 0; attrs2 != null && i < attrs2.length; i++) {
                        for (int j = 0; j < attrs1.length; j++) {
                            if (attrs2[i][0] == attrs1[j][0]) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    // 从data/spirit.txt中加载神力概率数据
    public static void loadSpiritData() {
        String jsonString = null;
        // jsonString is always null here, so only oddsRows decides: the file is read until the
        // odds section has been parsed.
        if (jsonString == null && oddsRows == null) {
            jsonString = GameUtil.readText("/data/spirit.txt");
        }
        // Loading progress is reported at fixed points, first 73 and then 75.
        App.getInstance().getLoadingView().setLoadingPercent(73);
        if (jsonString != null && oddsRows == null) {
            oddsRows = GameUtil.readSection(jsonString, "spirit_odds:", "end", null, "\t");
        }
        App.getInstance().getLoadingView().setLoadingPercent(75);
        if (oddsRows != null) {

            spiritLevels = new int[oddsRows.length][];
            for (int i = 0; i < oddsRows.length; ++i) {
                // The id, name, rate and slot lists grow by one entry per row, so index i in each
                // one describes odds row i.
                spiritIds = GameUtil.appendInt(spiritIds, GameUtil.parseInt(oddsRows[i][0]));
                spiritNames = GameUtil.appendString(spiritNames, oddsRows[i][1]);
                spiritRates = GameUtil.appendInt(spiritRates, GameUtil.parseInt(oddsRows[i][2]));
                spiritSlots = GameUtil.appendInt(spiritSlots, GameUtil.parseInt(oddsRows[i][3]));
                // Every column from index 4 onward becomes that row's level list, parsed with
                // toInt rather than parseInt.
                for (int j = 4; j < oddsRows[i].length; ++j) {
                    spiritLevels[i] = GameUtil.appendInt(spiritLevels[i], GameUtil.toInt(oddsRows[i][j]));
                }
            }
        }
    }
    // 从数组中移除神力
    public static Spirit[] removeSpirit(Spirit[] instances, Spirit instance) {
        // A null or one-element array yields null whatever instance is. Otherwise the entries
        // after the match shift left inside the passed array itself, and a copy without the last
        // slot is returned.
        if (instances == null || instances.length == 1) {
            return null;
        }
        //查找当前神力，找不到时从首位开始移除
        int i;
        for (i = 0; i < instances.length; ++i) {
            if (instances[i] != instance) {

                continue;
            }
            break;
        }
        // When instance is not found, the first element is the one removed.
        if (i >= instances.length) {
            i = 0;
        }
        for (; i < instances.length - 1; ++i) {
            instances[i] = instances[i + 1];
        }
        Spirit[] returnArray = new Spirit[instances.length - 1];
        System.arraycopy(instances, 0, returnArray, 0, instances.length - 1);
        return returnArray;
    }

    // 查找神力配置ID索引
    public static int indexOfSpirit(int spiritId) {
        // Loads the odds table lazily on the first lookup.
        if (spiritIds == null) {
            Spirit.loadSpiritData();
        }
        for (int i = 0; i < spiritIds.length; ++i) {
            if (spiritIds[i] != spiritId) continue;
            return i;
        }
        return -1;
    }
    // 获取神力名称
    public static String getSpiritName(int spiritId) {
        int spiIndex = Spirit.indexOfSpirit(spiritId);
        // An unknown id gives an empty name.
        if (Spirit.indexOfSpirit(spiritId) < 0) {
            return "";
        }
        return spiritNames[spiIndex];
    }

    // 获取总概率
    public static int getTotalRate() {
        if (spiritIds == null) {
            return 0;
        }
        // spiritRates holds running totals, so the last entry is the total rate; the result is 0
        // before the odds table is loaded.
        return spiritRates[spiritIds.length - 1];
    }
    // 获取神力概率值
    public static int getSpiritRate(int spiritId) {
        int index = Spirit.indexOfSpirit(spiritId);
        if (Spirit.indexOfSpirit(spiritId) < 0) {
            return 0;
        }
        return spiritRates[index];
    }
    // 获取神力动画
    public static Animation2 getAnimation(int spiritId) {
        // Spirit ids start at 1, so id 1 reads slot 0; reloadSpirits must have run first.
        return animations[spiritId - 1];
    }

    public static void reloadSpirits() {
        int i;
        // Clears spirits and qualityGroups before rebuilding them, because both are filled by
        // appending.
        Spirit.clearCache();
        String string = null;
        if (string == null && (soulRows == null || colorRows == null)) {
            string = GameUtil.readText("/data/spirit.txt");
        }
        if (string != null) {
            if (soulRows == null) {
                soulRows = GameUtil.readSection(string, "spirit_soul:", "end", null, "\t");
            }
            if (colorRows == null) {

                colorRows = GameUtil.readSection(string, "qualitycolor:", "end", null, "\t");
            }
        }
        if (soulRows != null) {

            // qualityGroups[c - 1] lists the ids with colour c for colours 1–8; other colours are
            // left out.
            qualityGroups = new int[8][];
            animations = new Animation2[soulRows.length];
            int i2 = 0;
            i = 0;
            while (i < Spirit.soulRows.length) {
                // The ids used are the counters 1..n, not the ids in column 0 of each soul row;
                // loadSpirit then looks up each counter in that column.
                Spirit spirit = new Spirit(++i2);
                int[][] se = spirit.getSkillEffects();
                // Only spirits whose first skill effect has a positive type join the spirits list.
                // That list is then sorted by getRankValue, which is the primary value.
                if (se != null && se[0][0] > 0) {
                    spirits = Spirit.appendSpirit(spirits, spirit);
                }
                if (spirit.getColor() > 0) {
                    for (int colorIndex = 0; colorIndex < qualityGroups.length; colorIndex++) {
                        if (spirit.getColor() != colorIndex + 1) {
                            continue;
                        }
                        qualityGroups[colorIndex] = GameUtil.appendInt(qualityGroups[colorIndex], i2);
                    }
                }
                ++i;
                Animation2 animation = new Animation2();
                // An animation key "0" leaves the slot holding an empty, unloaded Animation2.
                if (!spirit.getAnimKey().equals("0")) {
                    animation.load("/refineanim/" + spirit.getAnimKey(), "pics", RefinePanel.getAnimLoader());
                }
                // The array grows whenever an id passes its length, which keeps index id - 1
                // valid.
                if (i2 - 1 >= animations.length) {
                    Animation2[] objTemps = animations;
                    animations = new Animation2[i2];
                    System.arraycopy(objTemps, 0, animations, 0, objTemps.length);
                    animations[i2 - 1] = animation;
                } else {
                    animations[i2 - 1] = animation;
                }
            }
            if (spirits != null) {
                GameUtil.sortByRank(spirits, 0);
            }
        }
    }
    //清空缓存
    public static void clearCache() {
        qualityGroups = null;
        spirits = null;
    }

    // 设置神力ID
    private void setSpiritId(int spiritId) {
        this.spiritId = spiritId;
    }

    // 设置神力属性
    private void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    // 设置神力动画Key
    private void setAnimKey(String animKey) {
        this.animKey = animKey;
    }

    // 设置神力品质
    private void setQuality(int quality) {
        this.quality = quality;
    }

    // 设置基础属性
    private void setBaseAttrs(int[][] baseAttrs) {
        this.baseAttrs = baseAttrs;
    }

    // 设置神力技能效果
    private void setSkillEffects(int[][] skillEffects) {
        this.skillEffects = skillEffects;
    }

    // 设置槽位
    public void setSlot(int slot) {
        this.slot = slot;
    }

    // 设置阶级
    private void setRank(int rank) {
        this.rank = rank;
    }

    // 设置成长因子a
    private void setGrowthA(int growthA) {
        this.growthA = growthA;
    }

    //设置成长因子b
    private void setGrowthB(int growthB) {
        this.growthB = growthB;
    }

    // 设置成长因子c
    private void setGrowthC(int growthC) {
        this.growthC = growthC;
    }

    //设置成长因子d
    private void setGrowthD(int growthD) {
        this.growthD = growthD;
    }

    // 设置名称
    private void setName(String name) {
        this.name = name;
    }

    // 设置颜色
    private void setColor(int color) {
        this.color = color;
    }

    // 设置神力基础值
    private void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    // 设置时间戳
    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // 获取成长因子c
    private int getGrowthC() {
        return this.growthC;
    }

    // 加载神力配置
    public void loadSpirit(int spiritId) {
        String string = null;
        // The file is read only while either section is missing; both tables are then kept for
        // later calls.
        if (string == null && (soulRows == null || colorRows == null)) {
            string = GameUtil.readText("/data/spirit.txt");
        }
        if (string != null) {
            if (soulRows == null) {
                soulRows = GameUtil.readSection(string, "spirit_soul:", "end", null, "\t");
            }
            if (colorRows == null) {

                colorRows = GameUtil.readSection(string, "qualitycolor:", "end", null, "\t");
            }
        }
        if (soulRows != null) {
            String[] SoulCfg = null;
            SoulCfg:
            for (int i = 0; i < soulRows.length; ++i) {
                // Takes the first row whose column 0 parses to spiritId. Without a match the soul
                // fields keep their current values.
                if (spiritId != GameUtil.parseInt(soulRows[i][0])) continue;
                SoulCfg = soulRows[i];
                break SoulCfg;
            }
            if (SoulCfg != null) {
                setSpiritId(spiritId);
                setAttribute(SoulCfg[1]);
                setAnimKey(SoulCfg[2]);
                setQuality(GameUtil.parseInt(SoulCfg[3]));

                // Columns equal to "-1" are skipped. For example, columns 4–7 holding 1, 20, 5, 3
                // give "1,20|5,3", which parses as the rows {1,20} and {5,3}.
                String attrResult = "";

                // 第4、5、7列以逗号相连，第6列另起一组
                for (int i = 4; i < 8; i++) {

                    if (!SoulCfg[i].equals("-1")) {

                        if (i != 6) {
                            if (i != 4) {
                                attrResult += ",";
                            }
                            attrResult += SoulCfg[i];
                        } else {
                            attrResult += "|" + SoulCfg[i];
                        }
                    }
                }


                setBaseAttrs(GameUtil.splitIntMatrix(attrResult, "|", ","));

                setRank(GameUtil.parseInt(SoulCfg[8]));
                setSkillEffects(GameUtil.splitIntMatrix(SoulCfg[9], "|", ","));
                setGrowthA(GameUtil.parseInt(SoulCfg[10]));
                setGrowthB(GameUtil.parseInt(SoulCfg[11]));
                setGrowthC(GameUtil.parseInt(SoulCfg[12]));
                setGrowthD(GameUtil.parseInt(SoulCfg[13]));

            }
        }
        if (colorRows != null) {
            String[] qualityCfg = null;
            // The quality selects the first colour row whose column 0 equals it. The colour is set
            // to the quality even when no row matches.
            int spiritQuality = getQuality();
            int colorIndex = 0;
            for (; colorIndex < colorRows.length; colorIndex++) {

                if (spiritQuality != GameUtil.parseInt(colorRows[colorIndex][0])) {
                    // 品质颜色配置表 - 品质id
                    continue;
                }
                qualityCfg = colorRows[colorIndex];
                break;
            }
            setColor(spiritQuality);
            if (qualityCfg != null) {
                // Column 1 supplies both the timestamp, through parseLong, and the name as raw
                // text; column 2 is the base value per star.
                setTimestamp(GameUtil.parseLong(qualityCfg[1]));

                setName(qualityCfg[1]);


                setBaseValue(GameUtil.parseInt(qualityCfg[2]));
            }
        }
    }

    // 从JSON数组加载神力
    public void loadFromJson(JSONArray jsonCfg) {
        // Array layout: slot at 0, spirit id at 1, star at 2. optInt reads a missing entry as 0.
        setSlot(jsonCfg.optInt(0));
        loadSpirit(jsonCfg.optInt(1));
        setStar(jsonCfg.optInt(2));
    }

    // 获取槽位
    public int getSlot() {
        return this.slot;
    }

    // 设置星级
    public void setStar(int star) {
        this.star = star;
    }

    // 获取星级
    public int getStar() {
        return this.star;
    }

    // 获取神力ID
    public int getSpiritId() {
        return this.spiritId;
    }

    @Override
    public int getRankValue() {
        return getPrimaryValue();
    }

    // 获取名称
    public String getName() {
        return this.name;
    }

    // 获取品质
    public int getQuality() {
        return this.quality;
    }

    // 获取描述
    public String getAttribute() {
        return attribute;
    }


    public String getAnimKey() {
        return this.animKey;
    }

    //获取指定属性类型的属性值
    public int getAttrValue(int i) {
        // Returns the star-scaled value of the first attribute of type i. The result is 0 when no
        // attribute matches or when the colour has no base attributes.
        int res = 0;
        int[][] attr = getBaseAttrs();
        for (int k = 0; attr != null && k < attr.length; k++) {
            if (attr[k][0] == i) {
                res = attr[k][1];
                break;
            }
        }
        return res;

    }

    //获取颜色
    public int getColor() {
        return this.color;
    }

    //获取技能效果
    public int[][] getSkillEffects() {
        return this.skillEffects;
    }

    public int getSecondaryValue() {
        // The value of the first type-2 skill effect, or -1 when there is none.
        int value = -1;
        if (this.skillEffects != null) {

            for (int i = 0; i < this.skillEffects.length; i++) {
                if (this.skillEffects[i][0] == 2) {
                    value = this.skillEffects[i][1];
                    break;
                }
            }
        }
        return value;
    }

    public int getPrimaryValue() {
        // The value of the first type-1 skill effect, or 1 when there is none; this value is also
        // the sort key used by getRankValue.
        int value = 1;
        if (this.skillEffects != null) {

            for (int i = 0; i < this.skillEffects.length; i++) {
                if (this.skillEffects[i][0] == 1) {
                    value = this.skillEffects[i][1];
                    break;
                }
            }
        }
        return value;
    }
    // 获取基础值乘以星级
    public int getScaledBaseValue() {
        // For example, a base value of 50 at star 3 gives 150.
        return this.baseValue * this.star;
    }

    // 获取按星级翻倍后的成长因子b
    public int getScaledGrowthB() {
        // Doubles growthB once for each star above 1; growthB 5 at star 3 gives 20.
        int growthB = this.growthB;
        int starIndex = 0;
        while (starIndex < this.star - 1) {
            growthB *= 2;
            ++starIndex;
        }
        return growthB;
    }

    // 获取成长因子c加上各星级成长因子b的总和
    public int getTotalGrowth() {
        // For each star below the current one, adds growthB doubled (star index - 1) times. With
        // growthC 10, growthB 5 and star 3 the result is 10 + 5 + 10 = 25; star 1 or below returns
        // growthC.
        int growthC = getGrowthC();
        int starIndex = 1;
        while (starIndex < this.star) {
            int growthB = this.growthB;
            int i = 0;
            while (i < starIndex - 1) {
                growthB *= 2;
                ++i;
            }
            growthC += growthB;
            ++starIndex;
        }
        return growthC;
    }
    // 获取时间戳
    /** A spirit's rank is the role level its exchange needs. */
    public int getRequiredLevel() {
        return this.rank;
    }

    /**
     * Copper one refine costs at refine level (the "spirit_cost:" rows of /data/spirit.txt: level,
     * copper, gold); a level past the table costs as much as the last row.
     */
    public static int getRefineCost(int level) {
        int[] row = costRow(level);
        return row == null ? 0 : row[1];
    }

    /** Gold an advanced refine costs: the first row's gold column. */
    public static int getAdvancedRefineCost() {
        int[] row = costRow(0);
        return row == null ? 0 : row[2];
    }

    private static int[] costRow(int level) {
        if (costRows == null) {
            String text = GameUtil.readText("/data/spirit.txt");
            String[][] rows = text == null ? null : GameUtil.readSection(text, "spirit_cost:", "end", null, "\t");
            // A missing file or section leaves an empty table, and the cost getters then return 0.
            costRows = new int[rows == null ? 0 : rows.length][];
            for (int i = 0; i < costRows.length; i++) {
                costRows[i] = new int[]{GameUtil.parseInt(rows[i][0]), GameUtil.parseInt(rows[i][1]), GameUtil.parseInt(rows[i][2])};
            }
        }
        int[] found = null;
        for (int i = 0; i < costRows.length; i++) {
            // Keeps the last row, in table order, whose level does not exceed level, or the first
            // row when none does. With ascending levels 0, 1, 2, level 1 picks row 1 and level 9
            // picks row 2.
            if (costRows[i][0] <= level || found == null) {
                found = costRows[i];
            }
        }
        return found;
    }

    public long getTimestamp(){
        return this.timestamp;
    }
}
