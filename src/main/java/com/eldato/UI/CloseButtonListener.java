/*
 * Click handler that closes the owning skill panel and always reports the click as consumed.
 */
package com.eldato.UI;

class CloseButtonListener implements ClickListener {
    final PetSkillPanel panel;

    CloseButtonListener(PetSkillPanel petSkillPanel) {
        this.panel = petSkillPanel;
    }

    @Override
    public boolean onClick(Widget view) {
        this.panel.close();
        return true;
    }
}
