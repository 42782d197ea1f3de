package com.eldato.UI;

/**
 * Gives BattleScreen a result settled before the fight (1 win, 2 loss), which it takes in place of
 * the one the battle reports.
 */
interface ResultCallback {
    int getFirstFactor();
}
