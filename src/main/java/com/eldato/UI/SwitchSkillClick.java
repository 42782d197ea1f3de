/*
 * Enable button handler of a meridian skill row: it stores the row's meridian id as the panel's
 * pendingMeridianId and sends the skill switch request for it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class SwitchSkillClick implements ClickListener {
    final MeridianItem panel;
    final MeridianPanel outer;
    final int meridianId;

    SwitchSkillClick(MeridianItem panel, MeridianPanel panelObj, int meridianId) {
        this.panel = panel;
        this.outer = panelObj;
        this.meridianId = meridianId;
    }

    @Override
    public boolean onClick(Widget button) {
        // --- 切换当前绝招 ---
        DebugLog.verbose("经脉", "发送切换技能请求---->经脉编号" + meridianId);
        // The id must be stored before sending, because the 1303 reply handler matches meridians
        // against pendingMeridianId.
        panel.outer.pendingMeridianId = meridianId;
        MeridianPanel.requestSwitchSkill(panel.outer, panel.outer.pendingMeridianId);
        return true;
    }
}
