package com.eldato.UI;

/**
 * A draw record of the owning CornucopiaPanel: the player's name, the prize's number (1-based row
 * of allItems) and whether it was a triple.
 */
class PrizeInfo {
    String name;
    int num;
    boolean isThree;
    final CornucopiaPanel owner;

    PrizeInfo(CornucopiaPanel owner0) {
        owner = owner0;
    }
}
