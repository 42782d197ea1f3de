/*
 * Click handler for the tier-3 skill. It requires a godPhase of 3 or more and shows a tip if
 * tier3Skill is already equipped. Otherwise it asks for confirmation before
 * SwitchSkillTier3Callback switches the skill.
 */
package com.eldato.UI;

class SwitchSkillTier3Handler implements ClickListener {
    final ShopPanel panel;

    SwitchSkillTier3Handler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // A partner at phase 2 gets the tier tip instead.
        if (panel.partners[panel.selectedIndex].godPhase >= 3) {
            if (panel.partners[panel.selectedIndex].equippedSkill == panel.partners[panel.selectedIndex].tier3Skill) {
                MessageBox.showTip("提示", "已使用该绝招！", null);
            } else {
                MessageBox.confirm("切换绝招", "切换使用该绝招|是否确定？",
                        new SwitchSkillTier3Callback(this), null);
            }
        } else {
            MessageBox.showTip("提示", "阶级没达到！", null);
        }
        return true;
    }
}
