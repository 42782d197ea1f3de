/*
 * Maps a number to one row of the "secretshop:" section of /data/shop.txt by inclusive start–end
 * ranges, and returns that row's item data. load fills all the static arrays once, in row order,
 * so index b in starts, ends and each itemGroup array describes the same row. Every getter first
 * asks indexOfRange for that row and returns null when no range matches, including before load has
 * run.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

public class SecretShopRanges {
    /**
     * Inclusive upper bounds; ends[b] pairs with starts[b].
     */
    private static int[] ends;
    /**
     * Inclusive lower bounds. This stays null until load finds the section, and load treats null
     * as "not yet loaded".
     */
    private static int[] starts;
    /**
     * For each row, a matrix parsed from a "|"-separated list of ","-separated ints; group A comes
     * from column 2 and each later group from the next column.
     */
    private static int[][][] itemGroupA;
    private static int[][][] itemGroupB;
    private static int[][][] itemGroupC;
    private static int[][][] itemGroupD;
    private static int[][][] itemGroupE;
    private static int[][][] itemGroupF;
    private static final String logTag = SecretShopRanges.class.getSimpleName() + " ";

    // 清空缓存
    private static void clear() {
        // Resets every cache to null, so the arrays can be refilled from scratch.
        starts = null;
        ends = null;
        itemGroupA = null;
        itemGroupB = null;
        itemGroupC = null;
        itemGroupD = null;
        itemGroupE = null;
        itemGroupF = null;
    }

    // 查找n所在区间对应的行索引
    public static int indexOfRange(int n) {
        // Returns the first row whose range contains n. For example, rows 1–10 and 11–20 give
        // index 1 for n = 15. Overlapping ranges resolve to the earlier row, and while starts is
        // null the result is -1.
        for (byte b = 0; starts != null && b < starts.length; b = (byte) (b + 1)) {
            if (n >= starts[b] && n <= ends[b]) {
                return b;
            }
        }
        return -1;

    }

    public static int[] getItemIdsA(int n) {
        int[] array = null;
        int index = SecretShopRanges.indexOfRange(n);
        if (index >= 0 && index < SecretShopRanges.itemGroupA.length) {
            // Collects only the first number of each entry, so a row "5,2|7,1" yields {5, 7}. The
            // result is null when n matches no range or the row is empty.
            for (int j = 0; j < SecretShopRanges.itemGroupA[index].length; ++j) {
                array = GameUtil.appendInt(array, SecretShopRanges.itemGroupA[index][j][0]);
            }
        }
        return array;
    }

    public static int[] getItemIdsB(int n) {
        int[] array = null;
        int index = SecretShopRanges.indexOfRange(n);
        // Reads group C (column 4), not group B.
        if (index >= 0 && index < SecretShopRanges.itemGroupC.length) {
            for (int j = 0; j < SecretShopRanges.itemGroupC[index].length; ++j) {
                array = GameUtil.appendInt(array, SecretShopRanges.itemGroupC[index][j][0]);
            }
        }
        return array;
    }

    public static int[][] getGroupA(int n) {
        int[][] isArray = null;
        int index = SecretShopRanges.indexOfRange(n);
        // No upper-bound check is made here, because the index comes from starts, which has one
        // entry per row, the same as the group arrays.
        if (index >= 0) {
            isArray = SecretShopRanges.itemGroupD[index];
        }
        return isArray;
    }

    public static int[][] getGroupB(int n) {
        int[][] isArray = null;
        int index = SecretShopRanges.indexOfRange(n);
        if (index >= 0) {
            isArray = SecretShopRanges.itemGroupE[index];
        }
        return isArray;
    }

    public static int[][] getGroupC(int n) {
        int[][] isArray = null;
        int index = SecretShopRanges.indexOfRange(n);
        if (index >= 0) {
            isArray = SecretShopRanges.itemGroupF[index];
        }
        return isArray;
    }

    // 从shop.txt加载秘密商店配置
    public static void load() {
        // Loads only while starts is null. A missing section leaves it null, so the next call
        // reads the file again.
        if (starts == null) {
            String string = GameUtil.readText("/data/shop.txt");
            String[][] sArrays = GameUtil.readSection(string, "secretshop:", "end", null, "\t");

            // Cleared before parsing, so no earlier row data survives next to the new rows.
            SecretShopRanges.clear();
            if (sArrays != null) {
                itemGroupA = new int[sArrays.length][][];
                itemGroupB = new int[sArrays.length][][];
                itemGroupC = new int[sArrays.length][][];
                itemGroupD = new int[sArrays.length][][];
                itemGroupE = new int[sArrays.length][][];
                itemGroupF = new int[sArrays.length][][];
                for (byte b = 0; b < sArrays.length; b = (byte) (b + 1)) {
                    // starts and ends grow by one entry per row through appendInt, which keeps
                    // them aligned with the group arrays' indices.
                    SecretShopRanges.starts = GameUtil.appendInt(SecretShopRanges.starts, GameUtil.parseInt(sArrays[b][0]));
                    SecretShopRanges.ends = GameUtil.appendInt(SecretShopRanges.ends, GameUtil.parseInt(sArrays[b][1]));
                    SecretShopRanges.itemGroupA[b] = GameUtil.splitIntMatrix(sArrays[b][2], "|", ",");
                    SecretShopRanges.itemGroupB[b] = GameUtil.splitIntMatrix(sArrays[b][3], "|", ",");
                    SecretShopRanges.itemGroupC[b] = GameUtil.splitIntMatrix(sArrays[b][4], "|", ",");
                    SecretShopRanges.itemGroupD[b] = GameUtil.splitIntMatrix(sArrays[b][5], "|", ",");
                    SecretShopRanges.itemGroupE[b] = GameUtil.splitIntMatrix(sArrays[b][6], "|", ",");
                    SecretShopRanges.itemGroupF[b] = GameUtil.splitIntMatrix(sArrays[b][7], "|", ",");
                }
            }
        }
    }
}
