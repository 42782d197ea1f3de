/*
 * Click handler for the first customer-service link; it hands the click to App.openServiceLinkOne
 * and reports it as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ServiceLinkOneListener implements ClickListener {
    final SettingsPanel panel;

    ServiceLinkOneListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        App.getInstance().openServiceLinkOne();
        return true;
    }
}
