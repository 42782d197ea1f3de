/*
 * Click handler for the upgrade panel's button; every click sets the owning screen's SubState to 1
 * and reports the click as handled.
 */
package com.eldato.UI;

class UpgradeButtonListener implements ClickListener {
    final UpgradePanel panel;
    final PetSkillPanel screen;

    UpgradeButtonListener(UpgradePanel panel, PetSkillPanel screen) {
        this.panel = panel;
        this.screen = screen;
    }

    @Override
    public boolean onClick(Widget widget) {
        this.panel.screen.SubState = 1;
        return true;
    }
}
