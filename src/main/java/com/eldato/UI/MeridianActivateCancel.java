/*
 * Cancel callback for the point activation confirm box. Declining only calls GuideManager.show(3,
 * 7) and ignores the action and text it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GuideManager;

class MeridianActivateCancel implements ActionCallback {
    final MeridianActivateClick outer;

    MeridianActivateCancel(MeridianActivateClick parent) {
        this.outer = parent;
    }

    @Override
    public void onCallback(int action, String text) {
        GuideManager.show(3, 7);
    }
}
