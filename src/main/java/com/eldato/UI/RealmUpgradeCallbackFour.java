/*
 * Runs after the ordinary one-step realm scroll: when the skill-book view stops, it lowers the
 * panel's PendingFlag and Flag and selects the cell at the pet's nextStageIndex.
 */
package com.eldato.UI;

// ==========================================
// 境界提升动画结束后的回调
// ==========================================
class RealmUpgradeCallbackFour implements GlRenderable {
    final PetActionListener handler;
    final com.eldato.XianMo_OL.Pet pet;
    RealmUpgradeCallbackFour(PetActionListener h, com.eldato.XianMo_OL.Pet p) { this.handler = h; this.pet = p; }
    @Override public void onScrollFinished(ButtonListener b, int n) {
        handler.panel.PendingFlag = false; handler.panel.Flag = false;
        handler.panel.selectSkillCell(pet.nextStageIndex);
    }
}
