/*
 * Confirm-box callback for opening locked grid cells; it asks the screen to open cells, passing
 * the tapped cell's 0-based index plus one.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RefreshConfirmListener2 implements ActionCallback {
    final RefreshGridView grid;
    final int index;

    RefreshConfirmListener2(RefreshGridView grid, int index) {
        this.grid = grid;
        this.index = index;
    }

    @Override
    public void onCallback(int result, String text) {
        this.grid.screen.sendOpenGrid(this.index + 1);
    }
}
