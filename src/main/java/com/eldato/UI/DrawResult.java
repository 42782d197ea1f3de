/*
 * A queued draw: the item index it landed on and whether its request was flagged.
 */
package com.eldato.UI;

class DrawResult {
    int itemIndex;
    boolean continueFlag;
    final CornucopiaPanel owner;

    DrawResult(CornucopiaPanel owner0) {
        owner = owner0;
    }
}
