package com.eldato.UI;

/**
 * Click handler with no action: it only returns true, so the click counts as handled.
 */
class NoOpListenerB implements ClickListener {
    final ActivityPanel2 panel;

    NoOpListenerB(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        return true;
    }
}
