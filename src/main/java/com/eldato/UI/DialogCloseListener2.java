/*
 * Click listener that sets the static HerbGardenView.mode to 10 and returns true for every click.
 */
package com.eldato.UI;

class DialogCloseListener2 implements ClickListener {
    final HerbGardenView view;

    DialogCloseListener2(HerbGardenView herbGardenView) {
        this.view = herbGardenView;
    }

    @Override
    public boolean onClick(Widget widget) {
        HerbGardenView.mode = 10;
        return true;
    }

}
