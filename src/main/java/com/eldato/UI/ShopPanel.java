package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

/**
 * The god-general panel (请神, city menu 30): summoning god generals once or ten times, raising
 * their stage and exchanging stones. Written so far: the bonus the god generals give a role's
 * attributes, and the "don't ask again" choices of its confirmations (the panel's screen itself
 * is still to come; see the social helper's report).
 */
public class ShopPanel extends Widget {
    static final String TAG = ShopPanel.class.getSimpleName() + " ";

    /** Ask before a single summon, a ten-times summon and a stage-up. */
    static boolean confirmSummon = true;
    static boolean confirmTenSummon = true;
    static boolean confirmUpgrade = true;

    private ShopPanel(android.content.Context context) {
        super(context);
    }

    /**
     * What the god general at the player's side (the current pet) adds to the attribute statId of
     * a role; 0 without one.
     */
    public static int getGodGeneralBonus(AttributeNames role, int statId) {
        Pet current = GameData.getInstance().petCurrent;
        return current != null ? current.getStatValue(statId) : 0;
    }
}
