package com.eldato.XianMo_OL;

import java.util.Vector;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;

import org.json.JSONArray;

/**
 * A piece of equipment (bag type 6). Its fixed values come from the "equip:" table of
 * /data/equip.txt, one row a template; the owned values (star, forge level, seals, owner) come from
 * the server. Template columns: 0 id, 1 name, 2 icon, 3 slot, 4 jobs ("1,2"; 0 fits every job),
 * 5 wear level, 6 grade, 7 price, 8 attributes ("attr,value|attr,value"), 9 suit id (0 none),
 * 10 forge level (-1 cannot be forged), 11 awakening materials ("itemNum,count|itemNum,count").
 */
public class Equipment extends GameItem {
    private static final String TAG = Equipment.class.getSimpleName() + " ";
    /** Bag type of every piece of equipment. */
    public static final int TYPE = 6;
    /** Where a piece is kept: in the bag, worn by a role, or only shown (shop, rewards). */
    public static final int LOCATION_BAG = 1;
    public static final int LOCATION_WORN = 2;
    public static final int LOCATION_SHOWN = 0;
    public static int defaultState = LOCATION_BAG;
    public static int defaultType = LOCATION_BAG;
    public static final int KIND_DEFAULT = LOCATION_SHOWN;
    public static final int SHOP_TYPE = LOCATION_SHOWN;
    /** Highest role level (set from the level table); the sell price scales with it. */
    public static int maxLevel = 100;
    public static String[] slotNames = {"武器", "头盔", "衣服", "腰带", "鞋子", "饰品"};
    /** Rows of [slot, role level that opens its soul seal]. */
    public static int[][] soulSlots;
    /** Rows of [star, percent added to the base attributes]. */
    private static int[][] starBonuses;
    /** Rows of [seal level, soul stones needed] for the next seal level. */
    private static int[][] sealCosts;
    private static String[][] templates;
    private static int[] templateIds;

    public boolean equipped;
    public boolean soulUnlocked;
    private int location;
    private int ownerId;
    private int slot;
    private byte[] jobs;
    private int wearLevel;
    private int equipGrade;
    private int[][] attributes;
    private int suitId;
    private int forgeLevel;
    private int[][] awakenMaterials;
    private String iconName;
    private int star;
    /** Awakening level; an awakened piece may pass it on when forged. */
    private int awakening;
    /** Rows of [attribute, seal level, value]. */
    private int[][] seals;

    /** A piece by template id (num), kept at location. */
    public Equipment(int id, int num, int location) {
        setId(id);
        setNum(num);
        setType(TYPE);
        this.location = location;
        this.marked = location == LOCATION_BAG;
        loadFromTemplate(findIndexById(num));
    }

    /** A piece shown from a template row (index into the table), for the shop or a material list. */
    public Equipment(int templateIndex, int kind) {
        setType(TYPE);
        this.location = kind;
        loadFromTemplate(templateIndex);
        setNum(templateIndex >= 0 && templateIndex < count() ? templateIds[templateIndex] : 0);
    }

    /**
     * An owned piece from the server: [id, num, star, forge level, [[attr, level, value]…],
     * awakening]. A missing array keeps id and num as given.
     */
    public Equipment(JSONArray array, int id, int num) {
        setType(TYPE);
        if (array != null) {
            id = array.optInt(0, id);
            num = array.optInt(1, num);
        }
        setId(id);
        setNum(num);
        loadFromTemplate(findIndexById(num));
        if (array != null) {
            this.star = array.optInt(2);
            if (array.length() > 3) {
                this.forgeLevel = array.optInt(3);
            }
            JSONArray sealArray = array.optJSONArray(4);
            if (sealArray != null) {
                this.seals = new int[sealArray.length()][];
                for (int i = 0; i < sealArray.length(); i++) {
                    JSONArray s = sealArray.optJSONArray(i);
                    this.seals[i] = s == null ? new int[3] : new int[]{s.optInt(0), s.optInt(1), s.optInt(2)};
                }
            }
            this.awakening = array.optInt(5);
        }
        this.location = LOCATION_WORN;
    }

    private static int count() {
        return templateIds == null ? 0 : templateIds.length;
    }

    private void loadFromTemplate(int index) {
        if (templates == null) {
            loadConfig();
        }
        if (index < 0 || index >= count()) {
            this.forgeLevel = -1;
            return;
        }
        String[] row = templates[index];
        setName(row[1]);
        this.iconName = row[2];
        this.slot = GameUtil.parseInt(row[3]);
        int[] jobIds = GameUtil.splitInts(row[4], ",");
        this.jobs = new byte[jobIds == null ? 0 : jobIds.length];
        for (int i = 0; i < this.jobs.length; i++) {
            this.jobs[i] = (byte) jobIds[i];
        }
        this.wearLevel = GameUtil.parseInt(row[5]);
        this.equipGrade = GameUtil.parseInt(row[6]);
        setGrade(this.equipGrade);
        setPrice(GameUtil.parseInt(row[7]));
        this.attributes = GameUtil.splitIntTable(row[8], "|", ",");
        this.suitId = row.length > 9 ? GameUtil.parseInt(row[9]) : 0;
        this.forgeLevel = row.length > 10 ? GameUtil.parseInt(row[10]) : -1;
        this.awakenMaterials = row.length > 11 && !row[11].equals("0") ? GameUtil.splitIntTable(row[11], "|", ",") : null;
        setDescription(getName());
    }

    /** Reads the template table, the soul slot levels and the seal costs. */
    public static void loadConfig() {
        String text = GameUtil.readText("/data/equip.txt");
        templates = null;
        templateIds = null;
        if (text == null) {
            return;
        }
        templates = GameUtil.parseSection(text, "equip:", "end", null, "\t");
        for (int i = 0; templates != null && i < templates.length; i++) {
            templateIds = GameUtil.appendInt(templateIds, GameUtil.parseInt(templates[i][0]));
        }
        soulSlots = parseRows(text, "soul:");
        sealCosts = parseRows(text, "seal:");
    }

    /** Star bonuses: rows of [star, percent]. */
    public static void loadStars() {
        starBonuses = parseRows(GameUtil.readText("/data/equip.txt"), "star:");
    }

    /** The suit table lives in SuitData. */
    public static void loadSuits() {
        SuitData.loadSuitData();
    }

    private static int[][] parseRows(String text, String section) {
        if (text == null) {
            return null;
        }
        String[][] rows = GameUtil.parseSection(text, section, "end", null, "\t");
        int[][] values = rows == null ? null : new int[rows.length][];
        for (int i = 0; values != null && i < rows.length; i++) {
            values[i] = new int[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                values[i][j] = GameUtil.parseInt(rows[i][j]);
            }
        }
        return values;
    }

    /** Index of the template row with this id, or -1. */
    public static int findIndexById(int num) {
        if (templateIds == null) {
            loadConfig();
        }
        for (int i = 0; i < count(); i++) {
            if (templateIds[i] == num) {
                return i;
            }
        }
        return -1;
    }

    public static Equipment findEquipmentById(int id) {
        GameItem[] bag = GameData.getInstance().bagItems;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] instanceof Equipment && bag[i].getId() == id) {
                return (Equipment) bag[i];
            }
        }
        return null;
    }

    /** New equipment goes to the front of the bag, like new items. */
    public static void addEquipment(Equipment equipment) {
        equipment.marked = true;
        equipment.location = LOCATION_BAG;
        GameData.getInstance().bagItems = GameItem.prependItem(GameData.getInstance().bagItems, equipment);
    }

    public static void add(Equipment equipment) {
        addEquipment(equipment);
    }

    /** Every piece the player holds: the bag's, then the ones the team wears. */
    public static Equipment[] getAll() {
        Vector list = new Vector();
        GameItem[] bag = GameData.getInstance().bagItems;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] instanceof Equipment) {
                list.addElement(bag[i]);
            }
        }
        AttributeNames[] roles = GameData.getInstance().teamRoles;
        for (int r = 0; roles != null && r < roles.length; r++) {
            for (int e = 0; roles[r] != null && roles[r].equips != null && e < roles[r].equips.length; e++) {
                if (roles[r].equips[e] != null) {
                    roles[r].equips[e].equipped = true;
                    list.addElement(roles[r].equips[e]);
                }
            }
        }
        if (list.size() == 0) {
            return null;
        }
        Equipment[] all = new Equipment[list.size()];
        list.copyInto(all);
        return all;
    }

    /** Held pieces whose soul seal is still closed (state 0) or open (state 1). */
    public static Equipment[] listByState(int state) {
        return filter(-1, state);
    }

    /** Held pieces of a slot. */
    public static Equipment[] listByType(int slot) {
        return filter(slot, -1);
    }

    private static Equipment[] filter(int slot, int state) {
        Equipment[] all = getAll();
        Vector list = new Vector();
        for (int i = 0; all != null && i < all.length; i++) {
            if ((slot < 0 || all[i].slot == slot) && (state < 0 || (all[i].soulUnlocked ? 1 : 0) == state)) {
                list.addElement(all[i]);
            }
        }
        if (list.size() == 0) {
            return null;
        }
        Equipment[] result = new Equipment[list.size()];
        list.copyInto(result);
        return result;
    }

    private static String[] template(int num) {
        int index = findIndexById(num);
        return index < 0 ? null : templates[index];
    }

    public static String getNameById(int num) {
        String[] row = template(num);
        return row == null ? "" : row[1];
    }

    /** Name of an equipment template; other kinds of goods go to Item. */
    public static String getName(int num, int kind) {
        return kind == 2 ? getNameById(num) : Item.getItemName(num, kind);
    }

    public static String getIconPath(int num, int kind) {
        if (kind != 2) {
            return Item.getIconPath(num, kind);
        }
        String[] row = template(num);
        return row == null ? null : "/itemicon/" + row[2] + ".png";
    }

    public static int getPriceById(int num) {
        String[] row = template(num);
        return row == null ? 0 : GameUtil.parseInt(row[7]);
    }

    /** Copper paid when a piece is sold: a fifth of its price. */
    public static int getSellPrice(int num) {
        return getPriceById(num) / 5;
    }

    /** Role level that opens the soul seal of a slot; a slot without a row never opens. */
    public static int getSoulLevel(int slot) {
        for (int i = 0; soulSlots != null && i < soulSlots.length; i++) {
            if (soulSlots[i][0] == slot) {
                return soulSlots[i][1];
            }
        }
        return Integer.MAX_VALUE;
    }

    public static int getSoulRequiredLevel(int num) {
        String[] row = template(num);
        return row == null ? Integer.MAX_VALUE : getSoulLevel(GameUtil.parseInt(row[3]));
    }

    /** The table key of a template id (its row index). */
    public static int getLevelKey(int num) {
        return findIndexById(num);
    }

    /** Wear level of the template at a table key; no row needs no level. */
    public static int getRequiredLevel(int key) {
        return key < 0 || key >= count() ? 0 : GameUtil.parseInt(templates[key][5]);
    }

    /** Seals start at level 1 and each seal: row raises one level. */
    public static int getMaxSealLevel() {
        return sealCosts == null ? 0 : sealCosts.length + 1;
    }

    /** [seal level, soul stones] for raising a seal from level; null past the table. */
    public int[] getSealCost(int level) {
        for (int i = 0; sealCosts != null && i < sealCosts.length; i++) {
            if (sealCosts[i][0] == level) {
                return sealCosts[i];
            }
        }
        return null;
    }

    public int[][] getSealAttrs() {
        return this.seals;
    }

    public int[][] getSoulSeals() {
        return this.seals;
    }

    /** Seal rows as [attribute, value]; mode 1 keeps only those of an opened soul. */
    public int[][] getSoulAttributes(int mode, int[] unlockFlags) {
        if (this.seals == null || mode == 1 && !this.soulUnlocked && unlockFlags == null) {
            return null;
        }
        int[][] result = new int[this.seals.length][];
        for (int i = 0; i < this.seals.length; i++) {
            result[i] = new int[]{this.seals[i][0], this.seals[i][2]};
        }
        return result;
    }

    /** Seal rows as [attribute, level]. */
    public int[][] getSoulLevels() {
        if (this.seals == null) {
            return null;
        }
        int[][] result = new int[this.seals.length][];
        for (int i = 0; i < this.seals.length; i++) {
            result[i] = new int[]{this.seals[i][0], this.seals[i][1]};
        }
        return result;
    }

    /** Base attributes as [attribute, value], raised by the star bonus. */
    public int[][] getAttributes() {
        if (this.attributes == null) {
            return new int[0][];
        }
        int percent = 0;
        for (int i = 0; starBonuses != null && i < starBonuses.length; i++) {
            if (starBonuses[i][0] == this.star) {
                percent = starBonuses[i][1];
            }
        }
        int[][] result = new int[this.attributes.length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new int[]{this.attributes[i][0], this.attributes[i][1] * (100 + percent) / 100};
        }
        return result;
    }

    public int[][] getEffectMatrix() {
        return getAttributes();
    }

    /** What this piece adds to one attribute of the role wearing it, seals included. */
    public int getAttributeBonus(int attribute, AttributeNames role) {
        int sum = 0;
        int[][] attrs = getAttributes();
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i][0] == attribute) {
                sum += attrs[i][1];
            }
        }
        int[][] soul = this.soulUnlocked ? getSoulAttributes(0, null) : null;
        for (int i = 0; soul != null && i < soul.length; i++) {
            if (soul[i][0] == attribute) {
                sum += soul[i][1];
            }
        }
        return sum;
    }

    public String getEnhanceText() {
        return this.forgeLevel > 0 ? "+" + this.forgeLevel : "未强化";
    }

    public String getGradeName() {
        String[] names = {"白色", "绿色", "蓝色", "紫色", "橙色"};
        return this.equipGrade >= 0 && this.equipGrade < names.length ? names[this.equipGrade] : "";
    }

    /** Both awakening materials have a row. */
    public boolean canAwaken() {
        return this.awakenMaterials != null && this.awakenMaterials.length > 0;
    }

    public int[][] getAwakenMaterials() {
        return this.awakenMaterials;
    }

    public boolean hasInheritance() {
        return this.awakening > 0;
    }

    public boolean hasSuit() {
        return this.suitId > 0;
    }

    public int getSuitId() {
        return this.suitId;
    }

    public int getSetId() {
        return this.suitId;
    }

    /** A worn piece counts towards its suit. */
    public boolean isActive() {
        return this.location == LOCATION_WORN || this.equipped;
    }

    public byte[] getSuitableJobs() {
        return this.jobs;
    }

    public byte[] getCareers() {
        return this.jobs;
    }

    public byte[] getClasses() {
        return this.jobs;
    }

    public int getWearLevel() {
        return this.wearLevel;
    }

    public int getLevelRequired() {
        return this.wearLevel;
    }

    public int getForgeLevel() {
        return this.forgeLevel;
    }

    public int getStar() {
        return this.star;
    }

    public int getSlot() {
        return this.slot;
    }

    /** The template id. */
    public int getBaseId() {
        return getNum();
    }

    public int getTypeId() {
        return getNum();
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
        this.equipped = true;
        this.location = LOCATION_WORN;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    /** Sets (or with null, drops) the large or the small icon. */
    public void setImage(Image image, boolean large) {
        if (large) {
            this.largeIconTexture = image;
        } else {
            setIconTexture(image);
        }
    }

    public void setAnimation(Animation2 animation, boolean large) {
        if (large) {
            this.largeIconAnim = animation;
        } else {
            this.iconAnim = animation;
        }
    }

    /** 1 when the icon is an animation (an .av file), 0 for a picture. */
    public int getIconType() {
        return this.iconName != null && this.iconName.endsWith(".av") ? 1 : 0;
    }

    /** The large or small icon animation, loaded into group on first use. */
    public Animation2 getIconAnimation(int group, boolean large) {
        Animation2 animation = large ? this.largeIconAnim : this.iconAnim;
        if (animation == null && getIconType() == 1) {
            animation = new Animation2();
            animation.load("/itemicon/" + this.iconName, "pics", group);
            setAnimation(animation, large);
        }
        return animation;
    }

    /** The large or small icon picture, loaded into group on first use. */
    public Image getIconImage(int group, boolean large) {
        Image image = large ? this.largeIconTexture : this.iconTexture;
        if (image == null && this.iconName != null) {
            image = com.eldato.engine.graphics.ImageLoader.loadImage(getImageKey(), group);
            setImage(image, large);
        }
        return image;
    }

    @Override
    public String getImageKey() {
        return this.iconName == null ? null : "/itemicon/" + this.iconName + (getIconType() == 1 ? "" : ".png");
    }

    @Override
    public String toString() {
        return TAG + getId() + "/" + getNum() + " " + getName();
    }
}
