/*
 * Checks the panel's announcement and rules inputs and submits them on a confirm click. Both are
 * first capped at 40 characters. Each is then handled on its own: it is sent only if it is
 * non-empty and differs from the faction's stored enterText or exitText, after replaceMaskWord has
 * filtered it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

class AnnouncementConfirmListener implements ClickListener {
    final ActivityPanel2 panel;

    AnnouncementConfirmListener(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // One over-long input stops both from being sent, and inputDirty is left unchanged in that
        // case.
        if (panel.announcementInput.getText().length() > 40 || panel.rulesInput.getText().length() > 40) {
            MessageBox.showInfo("\u63d0\u793a", "\u516c\u544a\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc740\u4e2a\u5b57\uff01", null);
            return true;
        }
        // Cleared before either submit, so it ends false even when neither text changed.
        panel.inputDirty = false;
        if (!GameData.getInstance().teamRoles[GameData.selfIndex].faction.enterText.equals(panel.announcementInput.getText()) && !CommonUtil.isEmpty(panel.announcementInput.getText())) {
            // parts[0] is written back into the input. A non-empty parts[1] is shown as a toast
            // for 2000 ms and blocks the submit; an empty one lets applyAnnouncement send the
            // text.
            String[] parts = GameData.replaceMaskWord(panel.announcementInput.getText(), false);
            if (parts != null && parts.length >= 2) {
                panel.announcementInput.setText(parts[0]);
                if (!CommonUtil.isEmpty(parts[1])) {
                    MessageBox.showToast("", parts[1], null, 0, 2000L, 0, 0);
                } else {
                    ActivityPanel2.applyAnnouncement(panel, panel.announcementInput.getText());
                }
            }
        }
        // Same flow for the rules input, compared against exitText and sent with applyRules.
        if (!GameData.getInstance().teamRoles[GameData.selfIndex].faction.exitText.equals(panel.rulesInput.getText()) && !CommonUtil.isEmpty(panel.rulesInput.getText())) {
            String[] parts = GameData.replaceMaskWord(panel.rulesInput.getText(), false);
            if (parts != null && parts.length >= 2) {
                panel.rulesInput.setText(parts[0]);
                if (!CommonUtil.isEmpty(parts[1])) {
                    MessageBox.showToast("", parts[1], null, 0, 2000L, 0, 0);
                } else {
                    ActivityPanel2.applyRules(panel, panel.rulesInput.getText());
                }
            }
        }
        return true;
    }
}
