/*
 * Click handler that requests the book for its slot index while the skill bag has room, and
 * otherwise reports the bag as full.
 */
package com.eldato.UI;

class PackSlotClickListener implements ClickListener {
    final int slotIndex;
    final PetSkillPanel panel;

    PackSlotClickListener(PetSkillPanel petSkillPanel, int i) {
        this.panel = petSkillPanel;
        this.slotIndex = i;
    }

    @Override
    public boolean onClick(Widget view) {
        // A null book list counts as room, as does a list shorter than GridCapacity.
        if (PetSkillPanel.SkillBooks == null || PetSkillPanel.GridCapacity > PetSkillPanel.SkillBooks.length) {
            this.panel.sendGetBook(this.slotIndex);
        } else {
            MessageBox.showInfo("", "技能包裹已经满了！", null);
        }
        return true;
    }
}
