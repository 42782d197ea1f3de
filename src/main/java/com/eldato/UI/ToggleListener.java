/*
 * Click handler that toggles the book grid open or closed and swaps the back button's image to
 * match; opening rebuilds the grid view before marking the panel open.
 */
package com.eldato.UI;

import com.eldato.engine.GameUtil;

class ToggleListener implements ClickListener {
    final PetSkillPanel panel;

    ToggleListener(PetSkillPanel petSkillPanel) {
        this.panel = petSkillPanel;
    }

    @Override
    public boolean onClick(Widget view) {
        if (this.panel.BookOpen) {
            this.panel.BookOpen = false;
            this.panel.BookBackButton.setNormalImage(this.panel.PanelTop);
        } else {
            // The book list may be null, so setElement is called only when it exists.
            if (PetSkillPanel.SkillBooks != null) {
                GameUtil.setElement(PetSkillPanel.SkillBooks, 0);
            }
            this.panel.initBookGridView();
            this.panel.BookOpen = true;
            this.panel.BookBackButton.setNormalImage(this.panel.PanelTop2);
        }
        return true;
    }
}
