/*
 * Closes the owning panel on a click and always reports the click as handled.
 */
package com.eldato.UI;

class CloseButtonListener2 implements ClickListener {
    final ActivityPanel2 panel;

    CloseButtonListener2(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.close();
        return true;
    }
}
