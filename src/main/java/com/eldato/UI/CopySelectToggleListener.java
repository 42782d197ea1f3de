/*
 * Click handler for one copy's sweep checkbox: sets that copy's skipSweep to the opposite of the
 * box's checked state, reading the checkbox and the copy at the same fixed index.
 */
package com.eldato.UI;

class CopySelectToggleListener implements ClickListener {
    final CopyListSprite sprite;
    final int index;

    CopySelectToggleListener(CopyListSprite copylistsprite, int i) {
        sprite = copylistsprite;
        index = i;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (sprite.panel.sweepChecks[index].isChecked()) {
            sprite.panel.copies[index].skipSweep = false;
        } else {
            sprite.panel.copies[index].skipSweep = true;
        }
        return true;
    }
}
