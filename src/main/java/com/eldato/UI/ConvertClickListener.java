/*
 * Click handler that asks for confirmation before converting the selected skill book, showing the
 * book's skill name and experience value; confirming hands off to ConvertConfirmListener.
 */
package com.eldato.UI;

class ConvertClickListener implements ClickListener {
    final PetSkillPanel panel;

    ConvertClickListener(PetSkillPanel petSkillPanel) {
        this.panel = petSkillPanel;
    }

    @Override
    public boolean onClick(Widget view) {
        MessageBox.show("转化", "转化" + PetSkillPanel.SkillBooks[this.panel.SelectedBook].getSkillName() + "技能书|将获得经验" + PetSkillPanel.SkillBooks[this.panel.SelectedBook].getExpValue() + "|是否确定？", new ConvertConfirmListener(this), null);
        return true;
    }
}
