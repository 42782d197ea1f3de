package com.eldato.UI;

/**
 * Tells the player of a level gained.
 */
public class LevelUpPanel {
    public static void onLevelUp(int level) {
        MessageBox.showTimed("升级", "恭喜您升到" + level + "级！", null, 0, 1500L, 0, 0);
    }
}
