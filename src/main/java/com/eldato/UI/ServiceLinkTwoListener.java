/*
 * Click handler for the second customer-service link; it hands the click to App.openServiceLinkTwo
 * and reports it as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ServiceLinkTwoListener implements ClickListener {
    final SettingsPanel panel;

    ServiceLinkTwoListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        App.getInstance().openServiceLinkTwo();
        return true;
    }
}
