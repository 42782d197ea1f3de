/*
 * Parses the "shop:" and "secretshop:" sections of /data/shop.txt into public static arrays and
 * answers lookups and paging over them. Each "shop:" row gives a shop id, a comma list of item
 * ids, an equipment matrix and a goods id list, stored at the same row index in shopIds,
 * cityItems, cityEquips and cityGoods. findCity turns an item id into that row index, which
 * findEquipIndex and findGoodsIndex then search within. countItems and buildPage take the row
 * index directly to page through one shop's list. All instances share the static tables, and each
 * construction reloads them.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

public class ShopTable {
    /**
     * Item id lists indexed by row; findCity searches them to map an id to a shop row.
     */
    public static int[][] cityItems;
    public static int[][] cityGoods;
    public static int[] secretAux;
    public static int[][] secretItems;
    public static int[][] secretGoods;
    public static int[] secretIds;
    /**
     * For each shop row, a list of entries of at least three ints. findEquipIndex matches columns
     * 0 and 1, and buildPage passes columns 0–2 to Item.
     */
    public static int[][][] cityEquips;
    public static int[] shopIds;
    private static final String logTag = ShopTable.class.getSimpleName() + " ";

    public ShopTable() {
        load();
    }

    // 查询id所属的城市索引
    public static int findCity(int id) {
        int index = -1;
        // Scans every row without stopping, so when an id appears in several rows the last row
        // wins; -1 means no row lists it. cityItems must be loaded first.
        for (int i = 0; i < cityItems.length; i++) {
            for (int j = 0; j < cityItems[i].length; j++) {
                index = id == cityItems[i][j] ? i : index;
            }
        }
        return index;
    }

    // 查找对应的装备索引
    public static int findEquipIndex(int itemId, int isAuction, int superscript) {
        // Returns the position, within the row's equipment list, of the first entry whose column 0
        // equals superscript and column 1 equals isAuction, or -1 if there is none.
        int index = ShopTable.findCity(itemId);
        if (index != -1 && index < ShopTable.cityEquips.length) {
            for (int i = 0; ShopTable.cityEquips[index] != null && i < ShopTable.cityEquips[index].length; i++) {
                if (superscript != ShopTable.cityEquips[index][i][0] || isAuction != ShopTable.cityEquips[index][i][1]) {
                    continue;
                }
                return i;
            }
        }
        DebugLog.print(logTag + "返回对应的装备索引：" + -1);
        return -1;
    }

    public static int findGoodsIndex(int itemAmount, int itemId) {
        // findCity looks up the first argument. itemId is then matched against that row's goods
        // ids, and the value returned is a position in that list, not an id.
        int index = ShopTable.findCity(itemAmount);
        DebugLog.print(logTag + "返回对应的城市索引：" + index);
        if (index != -1 && index < ShopTable.cityGoods.length) {
            for (int goodsI = 0; ShopTable.cityGoods[index] != null && goodsI < ShopTable.cityGoods[index].length; goodsI++) {
                if (itemId != ShopTable.cityGoods[index][goodsI]) {
                    continue;
                }
                index = goodsI;
                DebugLog.print(logTag + "返回对应的装备索引：" + index);
                return (index);
            }
        }
        index = -1;
        DebugLog.print(logTag + "返回对应的装备索引：" + index);
        return (index);
    }

    public static void load() {
        String[][] shop = null;
        String[][] secret_shop = null;
        // Both locals are null at this point, so the file is read and parsed on every load call.
        if (shop == null || secret_shop == null) {
            String content = GameUtil.readText("/data/shop.txt");
            // 普通商店
            shop = GameUtil.readSection(content, "shop:", "end", null, "\t");
            // 秘密商店
            secret_shop = GameUtil.readSection(content, "secretshop:", "end", null, "\t");
        }
        if (shop != null) {
            ShopTable.cityItems = new int[shop.length][];
            ShopTable.cityEquips = new int[shop.length][][];
            ShopTable.cityGoods = new int[shop.length][];
            // Reset before appending, so repeated loads do not pile up ids from earlier calls.
            ShopTable.shopIds = null;
            for (byte index = 0; index < shop.length; index = (byte) (index + 1)) {
                ShopTable.shopIds = GameUtil.appendInt(ShopTable.shopIds, GameUtil.parseInt(shop[index][0]));
                ShopTable.cityItems[index] = GameUtil.splitInts(shop[index][1], ",");
                ShopTable.cityEquips[index] = GameUtil.splitIntMatrix(shop[index][2], "|", ",");
                ShopTable.cityGoods[index] = GameUtil.splitInts(shop[index][3], ",");
            }
        }
        // 秘密商店
        if (secret_shop != null) {
            ShopTable.secretItems = new int[secret_shop.length][];
            ShopTable.secretGoods = new int[secret_shop.length][];
            ShopTable.secretIds = null;
            ShopTable.secretAux = null;
            // "secretshop:" rows put column 0 into secretIds, column 1 into secretAux, and the
            // comma lists in columns 2 and 3 into secretItems and secretGoods.
            for (byte index = 0; index < secret_shop.length; index = (byte) (index + 1)) {
                ShopTable.secretIds = GameUtil.appendInt(ShopTable.secretIds, GameUtil.parseInt(secret_shop[index][0]));
                ShopTable.secretAux = GameUtil.appendInt(ShopTable.secretAux, GameUtil.parseInt(secret_shop[index][1]));
                ShopTable.secretItems[index] = GameUtil.splitInts(secret_shop[index][2], ",");
                ShopTable.secretGoods[index] = GameUtil.splitInts(secret_shop[index][3], ",");
            }
        }
    }

    // 构建指定页的商品
    public GameItem[] buildPage(int totalItems, int itemsPerPage, int currentPage, int shopNum, int tabID) {
        GameItem[] gameItems = null;
        // Slices one page out of the shop's list. It starts at itemsPerPage * currentPage and
        // takes itemsPerPage entries or whatever remains; for example, 23 entries at 10 per page
        // on page 2 give start 20 and 3 entries. totalItems must equal the list length from
        // countItems, and currentPage must not pass the last page, or the array size or the copy
        // fails.
        int startindex = itemsPerPage * currentPage;
        int unCountedPage = totalItems - currentPage * itemsPerPage;

        switch (tabID) {
            // Tab 10 pages the goods ids and builds each one as an Equipment of SHOP_TYPE. Tab 9
            // pages the equipment matrix. Any other tab returns null.
            case 10: {
                int[] goodsArray;
                if (unCountedPage >= itemsPerPage) {
                    goodsArray = new int[itemsPerPage];
                    System.arraycopy(this.getGoodsList(shopNum), startindex, goodsArray, 0, goodsArray.length);
                } else {
                    goodsArray = new int[unCountedPage];
                    System.arraycopy(this.getGoodsList(shopNum), startindex, goodsArray, 0, goodsArray.length);
                }
                if (goodsArray != null) {

                    gameItems = new GameItem[goodsArray.length];
                    for (byte idIndex = 0; idIndex < goodsArray.length; idIndex = (byte) (idIndex + 1)) {
                        gameItems[idIndex] = new Equipment(goodsArray[idIndex], Equipment.SHOP_TYPE);
                    }
                }
                break;
            }
            case 9: {
                int[][] items;
                if (unCountedPage >= itemsPerPage) {
                    items = new int[itemsPerPage][];
                    System.arraycopy(this.getEquipList(shopNum), startindex, items, 0, items.length);
                } else {
                    items = new int[unCountedPage][];
                    System.arraycopy(this.getEquipList(shopNum), startindex, items, 0, items.length);
                }
                if (items != null) {

                    gameItems = new GameItem[items.length];
                    for (byte idIndex = 0; idIndex < items.length; idIndex = (byte) (idIndex + 1)) {
                        gameItems[idIndex] = new Item(items[idIndex][0], items[idIndex][1], items[idIndex][2]);
                    }
                }
                break;
            }
        }
        return gameItems;
    }

    // 返回对应列表的条目数
    public int countItems(int shopNum, int tabID) {
        // Tab 10 counts goods, tab 9 counts equipment entries, and any other tab counts 0.
        int n = 0;
        switch (tabID) {
            case 10: {
                int[] goodsArray = this.getGoodsList(shopNum);
                n = goodsArray.length;
                break;
            }
            case 9: {
                int[][] equiplist = this.getEquipList(shopNum);
                n = equiplist.length;
                break;
            }
        }
        return n;
    }

    public int[][] getEquipList(int n) {
        // n is a row index into the loaded tables, not a shop id from shopIds.
        int[][] nArray = cityEquips[n];
        return nArray;
    }

    public int[] getGoodsList(int n) {
        int[] nArray = cityGoods[n];
        return nArray;
    }
}
