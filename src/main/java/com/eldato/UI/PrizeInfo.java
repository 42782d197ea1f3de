package com.eldato.UI;

/**
 * Holds a name, a count and a selected flag for the owning CornucopiaPanel.
 */
class PrizeInfo {
    String name;
    int count;
    boolean selected;
    final CornucopiaPanel owner;

    PrizeInfo(CornucopiaPanel owner0) {
        owner = owner0;
    }
}
