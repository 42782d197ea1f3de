/*
 * Click handler for the feedback text input; it takes no action and reports every click as
 * handled.
 */
package com.eldato.UI;

class FeedbackInputListener implements ClickListener {
    final SettingsPanel panel;

    FeedbackInputListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        return true;
    }
}
