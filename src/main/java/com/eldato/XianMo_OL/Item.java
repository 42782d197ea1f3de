/*
 * Item is one bag item, built from a kind and a row number, with its name, icon, prices and
 * kind-specific values filled from tab-separated sections of /data/item.txt. The static row tables
 * are parsed lazily: loadFromTemplate calls loadItemData when the table it needs is still null.
 * findMedicineId and getScrollIds also build their own parallel id arrays from those tables on
 * first use, creating a throwaway Item to force the load. The bag helpers read and rewrite
 * GameData.getInstance().bagItems, and the array-returning ones give null instead of an empty
 * array. The category numbers used by loadFromTemplate are not the itemType numbers used by
 * getIconPath, getItemName and getItemValue: 2 and 3 are swapped there, and 5 means pet eggs.
 */
package com.eldato.XianMo_OL;

import java.util.Vector;

import com.eldato.engine.GameUtil;
import org.json.JSONObject;

public class Item extends GameItem {
    /**
     * Comma-split column 4 of a special row; set only when loadFromTemplate runs for category 9.
     */
    public int[] dropIds;
    /**
     * Last column of a special row; set only for category 9.
     */
    public int tier;
    public int weight;
    /**
     * Each static table holds the tab-split rows of one item.txt section, with column 0 as the
     * numeric row id, and is null until loadItemData parses it.
     */
    private static String[][] equipScrolls;
    /**
     * scrollIds and scrollParams are parallel to medicineScrolls rows and are built once by
     * getScrollIds; scrollParams holds each row's column 4 split on commas.
     */
    private static int[] scrollIds;
    private static int[][] scrollParams;
    private static String[][] stuffs;
    private static String[][] medicines;
    private static String[][] medicineScrolls;
    /**
     * medicineIds, medicineLevels and medicineParams are parallel to medicines rows and are built
     * once by findMedicineId from columns 0, 4 and 5.
     */
    private static int[] medicineIds;
    private static int[] medicineLevels;
    private static int[][] medicineParams;
    private static String[][] gifts;
    private static String[][] specials;
    private static String[][] treasureBoxes;
    public static String[][] petSkillBooks;
    private static String[][] petEggs;
    private static final String logPrefix = new StringBuffer().append(Item.class.getSimpleName()).append(" ").toString();
    /**
     * Size of typeCounts; loadItemData reads medicine rows 1 to typeCount, and each of their
     * stages must lie in 1..typeCount or the store index falls outside the array.
     */
    public static int typeCount = 6;
    /**
     * Indexed by medicine stage minus one; holds the second attribute value of the medicine with
     * that stage.
     */
    public static int[] typeCounts;
    private int subType;
    private String icon;
    /**
     * Comma-split column 5 of a medicine row; findMedicineId matches element 0 and loadItemData
     * records element 1.
     */
    private int[] attributes;
    private int maxUse;
    private int sellPrice;
    private int requiredLevel;
    private int[] requirements;
    private int stage;
    private int[] petSkills;
    private int[][] skillTable;
    private int level;
    private int basePrice;
    /**
     * Rows split on "|" and then ","; taken from column 4 of an equip scroll or column 3 of a
     * medicine scroll, and left null when that column is "0".
     */
    private int[][] effects;
    private int[] effectValues;
    private int maxLevel;
    /**
     * Column 6 of a treasure box row, one int row per opening; read by getSubEffect and
     * getOpenCost.
     */
    private int[][] levelTable;
    private int extraCost;
    private String description2;
    private int extraValue;
    private int rarity;
    private int quantity;
    /**
     * Column 3 of a stuff row, or the second-to-last column of an equip scroll row; getMapId
     * returns it.
     */
    private int petLevel;
    private int grade;
    /**
     * Column 3 of a pet skill book row; getSkillId returns it.
     */
    private int layer;
    /** Quality; the name colour follows it. */
    private int rank;
    /** Most that one bag cell holds; 0 or 1 means the item does not stack. */
    private int durability;

    /**
     * The template is loaded before the count because a negative count is replaced by
     * getBasePrice(), which only loadFromTemplate fills: base price 50 with count -1 gives count
     * 50, and an unmatched row gives 0.
     */
    public Item(int type, int num, int count) {
        setType(type);
        setNum(num);
        loadFromTemplate(getType(), getNum());
        setCount((count < 0) ? getBasePrice() : count);
    }

    /**
     * optInt yields 0 for a missing key, so absent fields become id 0, row 0 or count 0; the
     * template load runs before the count is set, as in the other constructor.
     */
    public Item(JSONObject json) {
        int _id = json.optInt("id");
        int type = json.optInt("type");
        int num = json.optInt("num");
        int count = json.optInt("amount");
        setId(_id);
        setType(type);
        setNum(num);
        loadFromTemplate(getType(), getNum());
        setCount(count);
    }

    /**
     * Replaces the whole bag array with the one GameItem.prependItem returns, so callers must
     * re-read bagItems afterwards.
     */
    public static void addItem(Item item) {
        GameData.getInstance().bagItems = GameItem.prependItem(GameData.getInstance().bagItems, item);
    }

    /**
     * Returns a new array one longer with the item last and leaves the given array untouched; a
     * null array yields a one-element array.
     */
    public static Item[] appendItem(Item[] items, Item item) {
        if (items == null) {
            items = new Item[1];
            items[0] = item;
        } else {
            Item[] its = new Item[items.length + 1];
            System.arraycopy(items, 0, its, 0, items.length);
            its[its.length - 1] = item;
            items = its;
        }
        return items;
    }

    /**
     * Collects every non-null bag entry whose type and num both match; the result is null, not
     * empty, when there is no match.
     */
    public static Item[] findItems(int type, int num) {
        Vector vector = new Vector();
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() == type && GameData.getInstance().bagItems[i].getNum() == num) {
                vector.addElement((Item)GameData.getInstance().bagItems[i]);
            }
        }
        Item listitems[] = null;
        if (vector.size() > 0) {
            listitems = new Item[vector.size()];
            vector.copyInto(listitems);
        }
        return listitems;
    }

    /**
     * Removal is by id, not by reference; it returns null when the only element matches and the
     * same array when nothing matches.
     */
    public static Item[] removeItem(Item[] items, Item item) {
        Item[] result;
        if (items == null) {
            result = null;
        } else if (items.length == 1) {
            if (items[0].getId() == item.getId()) {
                result = null;
            } else {
                result = items;
            }
        } else {
            // The loop does not stop at a hit, so when ids repeat the last matching index is the
            // one removed.
            int n = -1;
            for (int i = 0; i < items.length; i++) {
                if (item.getId() == items[i].getId()) {
                    n = i;
                }
            }
            if (n >= 0) {
                // The shift writes into the passed array itself, so after a removal the caller's
                // original array holds its last element twice.
                for (int j = n; j < items.length - 1; j++) {
                    items[j] = items[j + 1];
                }
                Item[] b = new Item[items.length - 1];
                System.arraycopy(items, 0, b, 0, items.length - 1);
                result = b;
            } else {
                result = items;
            }
        }
        return result;
    }

    /**
     * Adds the counts of all matching stacks; 0 when the bag holds none.
     */
    public static int sumCounts(int type, int num) {
        int count = 0;
        Item[] items = findItems(type, num);
        for (int i = 0; items != null && i < items.length; i++) {
            count += items[i].getCount();
        }
        return count;
    }

    private void setLevelTable(int[][] levelTable) {
        this.levelTable = levelTable;
    }

    /**
     * Builds a one-count item only to load its template, so the text comes from the row's
     * description column.
     */
    public static String describe(int type, int num) {
        return new Item(type, num, 1).getDescription();
    }

    /**
     * A first scan finds any bag item of type 3 whose attribute 0 equals skillId and whose stage
     * equals level; null is returned if none is found.
     */
    public static GameItem findScrollItem(int skillId, int level) {
        GameItem result = null;
        int i = 0;
        while (true) {
            if (GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length) {
                if (GameData.getInstance().bagItems != null && GameData.getInstance().bagItems[i].getType() == 3 && ((Item)GameData.getInstance().bagItems[i]).getAttributes()[0] == skillId && ((Item)GameData.getInstance().bagItems[i]).getStage() == level) {
                    result = GameData.getInstance().bagItems[i];
                    break;
                }
                ++i;
                continue;
            }
            break;
        }
        if (result != null) {
            // Once a match exists, all stacks with its type and num are gathered and sorted with
            // GameUtil.sortItems mode 0, and the first of them is returned.
            Item[] items = findItems(result.getType(), result.getNum());
            if (items != null) {
                GameUtil.sortItems(items, 0);
                result = items[0];
            }
        }
        return result;
    }

    /**
     * Returns the id of the first medicine row whose stage equals level and whose first attribute
     * equals type, or -1 for a negative argument or no match.
     */
    public static int findMedicineId(int type, int level) {
        int id = -1;
        if (type >= 0 && level >= 0) {
            if (medicines == null) {
                // Constructing a category 3 item runs loadFromTemplate, which calls loadItemData
                // while medicines is null.
                new Item(3, 1, 1);
            }
            if (medicines != null) {
                // The parallel arrays are built only once and only after medicines exists; later
                // calls reuse them and do not see any reload.
                if (medicineIds == null) {
                    medicineIds = null;
                    medicineLevels = null;
                    medicineParams = (int[][])null;
                    int length = medicines.length;
                    medicineParams = new int[length][];
                    for (int i = 0; i < length; ++i) {
                        medicineIds = GameUtil.appendInt(medicineIds, GameUtil.parseInt(medicines[i][0]));
                        medicineLevels = GameUtil.appendInt(medicineLevels, GameUtil.parseInt(medicines[i][4]));
                        medicineParams[i] = GameUtil.splitInts(medicines[i][5], ",");
                    }
                }
            }
            if (medicineIds != null) {
                for (int j = 0; j < medicineIds.length; ++j) {
                    if (medicineLevels[j] == level && medicineParams[j][0] == type) {
                        id = medicineIds[j];
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * itemType 1 equip scroll, 2 medicine, 3 stuff, 4 medicine scroll, 5 pet egg; any other type,
     * a table not yet loaded, or an unknown id gives "".
     */
    public static String getIconPath(int itemId, int itemType) {
        String icon = "";
        String[][] items = (String[][])null;
        int i = 0;
        switch (itemType) {
            case 1: {
                items = equipScrolls;
                break;
            }
            case 2: {
                items = medicines;
                break;
            }
            case 3: {
                items = stuffs;
                break;
            }
            case 4: {
                items = medicineScrolls;
                break;
            }
            case 5: {
                items = petEggs;
                break;
            }
        }
        while (items != null && i < items.length) {
            if (GameUtil.parseInt(items[i][0]) == itemId) {
                // Column 2 of the row is prefixed with "/itemicon/".
                icon = new StringBuffer().append("/itemicon/").append(items[i][2]).toString();
                break;
            }
            ++i;
        }
        return icon;
    }

    /**
     * Uses the same itemType mapping as getIconPath, returns column 1, and gives "" when nothing
     * matches.
     */
    public static String getItemName(int itemId, int itemType) {
        String name = "";
        String[][] items = (String[][])null;
        int i = 0;
        switch (itemType) {
            case 1: {
                items = equipScrolls;
                break;
            }
            case 2: {
                items = medicines;
                break;
            }
            case 3: {
                items = stuffs;
                break;
            }
            case 4: {
                items = medicineScrolls;
                break;
            }
            case 5: {
                items = petEggs;
                break;
            }
        }
        while (items != null && i < items.length) {
            if (GameUtil.parseInt(items[i][0]) == itemId) {
                name = items[i][1];
                break;
            }
            ++i;
        }
        return name;
    }

    /**
     * Uses the getIconPath mapping but without pet eggs, so itemType 5 and unknown ids return 0.
     */
    public static int getItemValue(int itemId, int itemType) {
        int value = 0;
        String[][] items = (String[][])null;
        switch (itemType) {
            case 1: {
                items = equipScrolls;
                break;
            }
            case 2: {
                items = medicines;
                break;
            }
            case 3: {
                items = stuffs;
                break;
            }
            case 4: {
                items = medicineScrolls;
                break;
            }
        }
        for (int i = 0; items != null && i < items.length; ++i) {
            if (GameUtil.parseInt(items[i][0]) == itemId) {
                // Scrolls count as 1, a medicine uses column 3 and a stuff uses column 4; a
                // negative column value leaves the result at 0.
                if (itemType == 1 || itemType == 4) {
                    value = 1;
                } else if (itemType == 2) {
                    if (GameUtil.parseInt(items[i][3]) >= 0) {
                        value = GameUtil.parseInt(items[i][3]);
                    }
                } else if (GameUtil.parseInt(items[i][4]) >= 0) {
                    value = GameUtil.parseInt(items[i][4]);
                }
                break;
            }
        }
        return value;
    }

    /**
     * 从资源文件 /data/item.txt 中解析各类物品表。
     */
    public static void loadItemData() {
        // 从资源文件中读取物品配置文本
        String txt = GameUtil.readText("/data/item.txt");

        // 以下逐类加载物品数据，每类只在首次调用时加载一次（null判断作为缓存机制）
        if (equipScrolls == null) {
            // Each section runs from its label to the next "end" line, with cells split on tabs;
            // the file is read again on every call even when all tables are already set.
            equipScrolls = GameUtil.parseSection(txt, "equip_scroll:", "end", null, "\t");
        }
        if (stuffs == null) {
            stuffs = GameUtil.parseSection(txt, "stuff:", "end", null, "\t");
        }
        if (medicines == null) {
            medicines = GameUtil.parseSection(txt, "medicine:", "end", null, "\t");
        }
        if (medicineScrolls == null) {
            medicineScrolls = GameUtil.parseSection(txt, "medicine_scroll:", "end", null, "\t");
        }
        if (gifts == null) {
            gifts = GameUtil.parseSection(txt, "gift:", "end", null, "\t");
        }
        if (specials == null) {
            specials = GameUtil.parseSection(txt, "special:", "end", null, "\t");
        }
        if (treasureBoxes == null) {
            treasureBoxes = GameUtil.parseSection(txt, "treasurebox:", "end", null, "\t");
        }
        if (petEggs == null) {
            petEggs = GameUtil.parseSection(txt, "petegg:", "end", null, "\t");
        }
        if (petSkillBooks == null) {
            petSkillBooks = GameUtil.parseSection(txt, "petskillbook:", "end", null, "\t");
        }

        // 按药品的 stage 记录前 typeCount 个药品属性的第二个值
        typeCounts = new int[Item.typeCount];
        // Example: medicine row 2 with stage 4 and attributes "3,15" stores 15 in typeCounts[3]; a
        // stage outside 1..6 or fewer than two attributes would throw here.
        for (int i = 0; i < typeCounts.length; i++) {
            Item item = new Item(3, i + 1, 0);
            typeCounts[item.getStage() - 1] = item.getAttributes()[1];
        }
    }

    /**
     * Searches only getAllItems, so type 6 bag entries are never found; returns null on a miss.
     */
    public static Item findItemById(int id) {
        Item item = null;
        Item[] items = getAllItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].getId() == id) {
                item = items[i];
                break;
            }
        }
        return item;
    }

    /**
     * Returns null for a negative itemId, otherwise a pair whose slots stay -1 when no row fits.
     */
    public static int[] getScrollIds(int itemId) {
        int[] ids = (int[])null;
        int id0 = -1;
        int id1 = -1;
        if (itemId >= 0) {
            if (medicineScrolls == null) {
                new Item(4, 1, 1);
            }
            if (medicineScrolls != null && scrollIds == null) {
                scrollIds = null;
                scrollParams = (int[][])null;
                int length = medicineScrolls.length;
                scrollParams = new int[length][];
                for (int i = 0; i < length; ++i) {
                    scrollIds = GameUtil.appendInt(scrollIds, GameUtil.parseInt(medicineScrolls[i][0]));
                    scrollParams[i] = GameUtil.splitInts(medicineScrolls[i][4], ",");
                }
            }
            if (scrollIds != null) {
                for (int j = 0; j < scrollIds.length; ++j) {
                    if (scrollParams[j][0] == itemId) {
                        // A row whose second value is at most 1 fills slot 0 and any other row
                        // fills slot 1; later matching rows overwrite earlier ones, e.g. rows
                        // {7,1} and {7,2} for itemId 7 fill both slots.
                        if (scrollParams[j][1] <= 1) {
                            id0 = scrollIds[j];
                        } else {
                            id1 = scrollIds[j];
                        }
                    }
                    // The scan stops early only once both slots hold positive ids.
                    if (id0 > 0 && id1 > 0) {
                        break;
                    }
                }
            }
            ids = new int[] { id0, id1 };
        }
        return ids;
    }

    /**
     * Skips null entries and type 6 entries; null when nothing is left.
     */
    public static Item[] getAllItems() {
        Vector vector = new Vector();
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() != 6) {
                vector.addElement((Item)GameData.getInstance().bagItems[i]);
            }
        }
        Item[] listitems = null;
        if (vector.size() > 0) {
            listitems = new Item[vector.size()];
            vector.copyInto(listitems);
        }
        return listitems;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    /**
     * 根据物品类型和编号从模板数据加载物品的详细属性。
     * 不同类型的物品，模板中各列的含义不同。
     *
     * @param category 物品分类（1=equip_scroll, 2=stuff, 3=medicine, 4=medicine_scroll, 5=gift, 9=special, 10=treasurebox, 11=petegg, 12=petskillbook）
     * @param id      物品编号
     */
    public void loadFromTemplate(int category, int id) {
        // 根据分类选择对应的物品数据数组
        String[][] data = null;
        // Each case loads all tables if its own table is null; a category not listed leaves data
        // null, so no field is set.
        switch (category) {
            case 1: {
                if (equipScrolls == null) {
                    Item.loadItemData();
                }
                data = equipScrolls;
                break;
            }
            case 2: {
                if (stuffs == null) {
                    Item.loadItemData();
                }
                data = stuffs;
                break;
            }
            case 3: {
                if (medicines == null) {
                    Item.loadItemData();
                }
                data = medicines;
                break;
            }
            case 4: {
                if (medicineScrolls == null) {
                    Item.loadItemData();
                }
                data = medicineScrolls;
                break;
            }
            case 5: {
                if (gifts == null) {
                    Item.loadItemData();
                }
                data = gifts;
                break;
            }
            case 11: {
                if (petEggs == null) {
                    Item.loadItemData();
                }
                data = petEggs;
                break;
            }
            case 10: {
                if (treasureBoxes == null) {
                    Item.loadItemData();
                }
                data = treasureBoxes;
                break;
            }
            case 9: {
                if (specials == null) {
                    Item.loadItemData();
                }
                data = specials;
                break;
            }
            case 12: {
                if (petSkillBooks == null) {
                    Item.loadItemData();
                }
                data = petSkillBooks;
                break;
            }
        }

        if (data != null) {
            String[] template = null;
            for (int i = 0; i < data.length; i++) {
                // The first row whose parsed column 0 equals id is used.
                if (id != GameUtil.parseInt(data[i][0])) {
                    continue;
                }
                template = data[i];
                break;
            }

            // With no matching row the item keeps default values: null name and icon, zero prices.
            if (template != null) {
                this.setName(template[1]);
                this.setIcon(template[2]);
                switch (category) {
                    case 1: {
                        this.setLevel(GameUtil.parseInt(template[3]));
                        if (!template[4].equals("0")) {
                            this.setEffects(GameUtil.splitIntTable(template[4], "|", ","));
                        }
                        this.setMaxUse(GameUtil.parseInt(template[5]));
                        this.setDurability(GameUtil.parseInt(template[6]));
                        this.setRank(GameUtil.parseInt(template[7]));
                        this.setSellPrice(GameUtil.parseInt(template[8]));
                        // These two are counted from the row's end, so equip scroll rows may carry
                        // extra middle columns.
                        this.setPetLevel(GameUtil.parseInt(template[template.length - 2]));
                        this.setRequiredLevel(GameUtil.parseInt(template[template.length - 1]));
                        break;
                    }
                    case 2: {
                        this.setPetLevel(GameUtil.parseInt(template[3]));
                        this.setBasePrice(GameUtil.parseInt(template[4]));
                        this.setDurability(GameUtil.parseInt(template[5]));
                        this.setRank(GameUtil.parseInt(template[6]));
                        break;
                    }
                    case 3: {
                        this.setBasePrice(GameUtil.parseInt(template[3]));
                        this.setStage(GameUtil.parseInt(template[4]));
                        this.setAttributes(GameUtil.splitInts(template[5], ","));
                        this.setDurability(GameUtil.parseInt(template[6]));
                        this.setRank(GameUtil.parseInt(template[7]));
                        break;
                    }
                    case 4: {
                        if (!template[3].equals("0")) {
                            this.setEffects(GameUtil.splitIntTable(template[3], "|", ","));
                        }
                        this.setPetSkills(GameUtil.splitInts(template[4], ","));
                        this.setDurability(GameUtil.parseInt(template[5]));
                        this.setRank(GameUtil.parseInt(template[6]));
                        this.setSellPrice(GameUtil.parseInt(template[7]));
                        break;
                    }
                    case 5: {
                        this.setSubType(GameUtil.parseInt(template[3]));
                        this.setSkillTable(GameUtil.splitIntTable(template[4], "|", ","));
                        break;
                    }
                    case 9: {
                        this.setBasePrice(GameUtil.parseInt(template[3]));
                        this.dropIds = GameUtil.splitInts(template[4], ",");
                        this.setDescription(template[5]);
                        this.tier = GameUtil.parseInt(template[template.length - 1]);
                        break;
                    }
                    case 10: {
                        // Treasure box rows give rank in column 3, the opening table in column 6
                        // and the description in column 7.
                        this.setLevelTable(GameUtil.splitIntTable(template[6], "|", ","));
                        this.setRank(GameUtil.parseInt(template[3]));
                        this.setDescription(template[7]);
                        break;
                    }
                    case 11: {
                        this.setRequirements(GameUtil.splitInts(template[3], ","));
                        this.setEffectValues(GameUtil.splitInts(template[4], ","));
                        this.setGrade(GameUtil.parseInt(template[5]));
                        // Grade and description2 both come from column 5, once parsed as a number
                        // and once kept as text.
                        this.setDescription2(template[5]);
                        this.setDescription(template[6]);
                        this.setDurability(GameUtil.parseInt(template[7]));
                        this.setRank(GameUtil.parseInt(template[8]));
                        break;
                    }
                    case 12: {
                        this.setLayer(GameUtil.parseInt(template[3]));
                        this.setExtraCost(GameUtil.parseInt(template[6]));
                        this.setQuantity(GameUtil.parseInt(template[7]));
                        this.setMaxLevel(GameUtil.parseInt(template[8]));
                        this.setExtraValue(GameUtil.parseInt(template[9]));
                        this.setGrade(GameUtil.parseInt(template[11]));
                        this.setDescription(template[12]);
                        // Pet skill books always get rarity 1, whatever their row holds.
                        this.setRarity(1);
                        break;
                    }
                }
                // 描述文本所在列因类型而异
                if (category != 9) {
                    // Equip scrolls take the third-to-last column and gifts the second-to-last;
                    // categories 9 and 10 keep the text set in their cases, and every other
                    // category, including 12, now takes the last column instead.
                    if (category == 1) {
                        this.setDescription(template[template.length - 3]);
                    } else if (category == 5) {
                        this.setDescription(template[template.length - 2]);
                    } else if (category != 10) {
                        this.setDescription(template[template.length - 1]);
                    }
                }

                // 宠物蛋的描述取第 6 列
                if (category == 11) {
                    // This replaces the last-column text just set, so pet eggs end with column 6.
                    this.setDescription(template[6]);
                }
            }
        }
    }

    public void setDescription2(final String description2) {
        this.description2 = description2;
    }

    public void setPetSkills(final int[] petSkills) {
        this.petSkills = petSkills;
    }

    public void setSkillTable(final int[][] skillTable) {
        this.skillTable = skillTable;
    }

    public void setStage(final int stage) {
        this.stage = stage;
    }

    public void setAttributes(final int[] attributes) {
        this.attributes = attributes;
    }

    public void setEffects(final int[][] effects) {
        this.effects = effects;
    }

    public int[] getPetSkills() {
        return this.petSkills;
    }

    public int getPetLevel() {
        return this.petLevel;
    }

    /**
     * Also sets the inherited price, as setSellPrice does, so whichever of the two runs last
     * decides getPrice.
     */
    public void setBasePrice(final int basePrice) {
        this.basePrice = basePrice;
        setPrice(basePrice);
    }

    public void setEffectValues(final int[] effectValues) {
        this.effectValues = effectValues;
    }

    public int[][] getSkillTable() {
        return this.skillTable;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setRequirements(final int[] requirements) {
        this.requirements = requirements;
    }

    public int getStage() {
        return this.stage;
    }

    public void setSubType(final int subType) {
        this.subType = subType;
    }

    @Override
    public int getSortKey() {
        // Example: a bound item of type 3, num 12 and count 5 gives 1000000 + 300000 + 1200 + 5 =
        // 1301205; the parts stay in separate digit bands only while count is below 100 and num
        // below 1000.
        return (this.bound ? 1 : 0) * 1000000 + this.getType() * 100000 + this.getNum() * 100 + this.getCount();
    }

    public int getBasePrice() {
        return this.basePrice;
    }

    public int[] getSubEffect(final int index) {
        // levelTable is filled only for treasure boxes; an index past its end gives null.
        return (index < this.levelTable.length) ? this.levelTable[index] : null;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setMaxUse(final int maxUse) {
        this.maxUse = maxUse;
    }

    public void setGrade(final int grade) {
        this.grade = grade;
    }

    public void setSellPrice(final int sellPrice) {
        this.sellPrice = sellPrice;
        setPrice(sellPrice);
    }

    public int[][] getEffects() {
        return this.effects;
    }

    public void setLayer(final int layer) {
        this.layer = layer;
    }

    public void setMaxLevel(final int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int[] getAttributes() {
        return this.attributes;
    }

    public void setExtraCost(final int extraCost) {
        this.extraCost = extraCost;
    }

    public String getDescription2() {
        return this.description2;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public int getGrade() {
        return this.grade;
    }

    public int getLayer() {
        return this.layer;
    }

    public int getSellPrice() {
        return this.sellPrice;
    }

    public void setRequiredLevel(final int requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public void setExtraValue(final int extraValue) {
        this.extraValue = extraValue;
    }

    public void setRarity(final int rarity) {
        this.rarity = rarity;
    }

    public int getExtraCost() {
        return this.extraCost;
    }

    public int getRequiredLevel() {
        return this.requiredLevel;
    }

    public int getRarity() {
        return this.rarity;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDurability(int durability) {
        this.durability = durability;
    }

    public int getMaxStack() {
        return this.durability;
    }

    public int getLevel() {
        return this.level;
    }

    /** White, green, blue, purple, orange by grade; other grades are white. */
    public int getNameColor() {
        int[] colors = {0xffffffff, 0xff9afc00, 0xff18a1e9, 0xffc05cf5, 0xfff8b400};
        // Pet eggs are ranked by grade and everything else by rank; e.g. rank 3 picks 0xffc05cf5.
        int quality = getType() == 11 ? this.grade : this.rank;
        return quality >= 0 && quality < colors.length ? colors[quality] : colors[0];
    }

    /** The copy map that drops this material (column 3 of a stuff row). */
    public int getMapId() {
        return this.petLevel;
    }

    /** A pet skill book's skill line (its category column); its tiers share it. */
    public int getSkillId() {
        return this.layer;
    }

    public String getSkillName() {
        return getName();
    }

    /** The book of the tier below, whose next book this one is; 0 for a first book. */
    public int getPrerequisite() {
        // Returns the entry of Pet.skillBookIds at the first index where Pet.skillBookFlagsA
        // equals this book's num.
        for (int i = 0; Pet.skillBookIds != null && i < Pet.skillBookIds.length; i++) {
            if (Pet.skillBookFlagsA[i] == getNum()) {
                return Pet.skillBookIds[i];
            }
        }
        return 0;
    }

    /** Experience a pet skill book turns into. */
    public int getExpValue() {
        return this.extraValue;
    }

    /**
     * What the count-th opening of a treasure box costs, as [currency, amount] (1 copper, 2
     * gold); openings past the table cost as much as the last one.
     */
    public int[] getOpenCost(int count) {
        if (this.levelTable == null || this.levelTable.length == 0) {
            return null;
        }
        // The index is clamped at both ends: with three rows, count 5 uses row 2 and count -1 uses
        // row 0; a missing table returns null.
        return this.levelTable[Math.min(Math.max(count, 0), this.levelTable.length - 1)];
    }

    @Override
    public String getImageKey() {
        // A null or empty icon is returned unchanged.
        String imagePath = this.icon;
        // A bare file name gets the /itemicon/ prefix. Values that already contain a slash are used
        // as stored.
        if (!CommonUtil.isEmpty(this.icon) && this.icon.indexOf("/") < 0) {
            imagePath = "/itemicon/" + this.icon;
        }
        return imagePath;
    }
}
