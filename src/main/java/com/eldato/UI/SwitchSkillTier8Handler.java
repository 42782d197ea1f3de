/*
 * Click handler for the tier-8 skill. It requires a godPhase of 8 or more and shows a tip if
 * tier8Skill is already equipped. Otherwise it asks for confirmation before
 * SwitchSkillTier8Callback switches the skill.
 */
package com.eldato.UI;

class SwitchSkillTier8Handler implements ClickListener {
    final ShopPanel panel;

    SwitchSkillTier8Handler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // A partner at phase 7 gets the tier tip instead.
        if (panel.partners[panel.selectedIndex].godPhase >= 8) {
            if (panel.partners[panel.selectedIndex].equippedSkill == panel.partners[panel.selectedIndex].tier8Skill) {
                MessageBox.showTip("提示", "已使用该绝招！", null);
            } else {
                MessageBox.confirm("切换绝招", "切换使用该绝招|是否确定？",
                        new SwitchSkillTier8Callback(this), null);
            }
        } else {
            MessageBox.showTip("提示", "阶级没达到！", null);
        }
        return true;
    }
}
