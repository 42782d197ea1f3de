package com.eldato.XianMo_OL;

/**
 * A pill (丹药): a medicine item whose effect is [category, value] (1 force, 2 skill, 3 magic) and
 * whose stage is its tier (1 to 6). The first pill of a tier a role takes is worth the tier's value
 * and each further one 5 less.
 */
public class Pill extends Item {
    /** Tiers a role takes pills of. */
    public static final int TIERS = 6;
    /** The value of the first pill of each tier, from the medicine table. */
    public static int[] baseValues = new int[TIERS];

    static {
        for (int tier = 1; tier <= TIERS; tier++) {
            int id = Item.findMedicineId(1, tier);
            if (id >= 0) {
                int[] effect = new Item(3, id, 1).getAttributes();
                baseValues[tier - 1] = effect != null && effect.length > 1 ? effect[1] : 0;
            }
        }
    }

    public Pill(int category, int tier) {
        super(3, Item.findMedicineId(category, tier), 1);
    }

    /** [category, value]. */
    public int[] getEffect() {
        return getAttributes();
    }

    /** The tier, counted from 1. */
    public int getIndex() {
        return getStage();
    }
}
