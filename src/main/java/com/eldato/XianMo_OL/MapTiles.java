package com.eldato.XianMo_OL;

/**
 * Tile helpers for walking on a city map.
 */
public final class MapTiles {

    private MapTiles() {
    }

    /**
     * The extra cost of a step in each direction (up, down, left, right), in the form
     * PathFinder.search takes: 0 keeps a direction as cheap as any, higher values make the way
     * avoid it.
     */
    public static short[] buildCosts(int up, int down, int left, int right) {
        return new short[]{(short) up, (short) down, (short) left, (short) right};
    }
}
