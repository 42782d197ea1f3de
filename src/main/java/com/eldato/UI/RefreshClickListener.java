/*
 * Click handler for the book refresh button, branching on the panel's RefreshMode. Mode 0
 * refreshes one slot, paid by a free refresh if any remain or else by ProgressLimit coins; any
 * other mode refreshes every slot for DefaultLimit coins and is refused while free refreshes
 * remain. Each path either opens a confirmation dialog whose listener sends the request, or shows
 * a message when coins are short.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class RefreshClickListener implements ClickListener {
    final PetSkillPanel panel;

    RefreshClickListener(PetSkillPanel petSkillPanel) {
        this.panel = petSkillPanel;
    }

    @Override
    public boolean onClick(Widget view) {
        int i = 0;
        if (this.panel.RefreshMode == 0) {
            if (GameData.getInstance().getCoin() >= this.panel.ProgressLimit || PetSkillPanel.FreeRefreshCount > 0) {
                // Finds the first empty slot; i stays 0 when the slots are null or all full.
                for (int i2 = 0; PetSkillPanel.BookSlots != null && i2 < PetSkillPanel.BookSlots.length; i2++) {
                    if (PetSkillPanel.BookSlots[i2] == null) {
                        i = i2;
                        break;
                    }
                }
                // This branch is taken only when no slot is empty, so the refresh overwrites the
                // first book; e.g. slots [book, null] give i = 1 and skip it, and [null, book]
                // give i = 0 with an empty slot 0 and skip it too.
                if (i == 0 && PetSkillPanel.BookSlots != null && PetSkillPanel.BookSlots[i] != null) {
                    String str = "刷新将覆盖第一栏的技能书并消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.panel.ProgressLimit + "</>|<0xffff0000>（当前金锭:" + GameData.getInstance().getCoin() + "）</>|是否确定？";
                    MessageBox.show("刷新", PetSkillPanel.FreeRefreshCount > 0 ? "刷新将覆盖第一栏的技能书并消耗一次免费次数|是否确定？" : str, new RefreshConfirmListener(this, i), null);
                    return true;
                }
                String str = "刷新将消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.panel.ProgressLimit + "</>|<0xffff0000>（当前金锭:" + GameData.getInstance().getCoin() + "）</>|是否确定？";
                MessageBox.show("刷新", PetSkillPanel.FreeRefreshCount > 0 ? "刷新将消耗一次免费次数|是否确定？" : str, new FreeRefreshConfirmListener(this, i), null);
                return true;
            }
            MessageBox.showInfo("", "金锭不够！", null);
        } else if (PetSkillPanel.FreeRefreshCount > 0) {
            MessageBox.showInfo("", "请先使用免费刷新次数！", null);
        } else {
            if (GameData.getInstance().getCoin() >= this.panel.DefaultLimit) {
                for (int i4 = 0; PetSkillPanel.BookSlots != null && i4 < PetSkillPanel.BookSlots.length; i4++) {
                    if (PetSkillPanel.BookSlots[i4] != null) {
                        // i is reused as a flag here: 1 means some slot already holds a book,
                        // which changes the dialog text.
                        i = 1;
                        break;
                    }
                }
                String str2 = (i != 0 ? "刷新将覆盖原有的技能书" : "刷新") + "并消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.panel.DefaultLimit + "</>|<0xffff0000>（当前金锭:" + GameData.getInstance().getCoin() + "）</>|是否确定？";
                MessageBox.show("刷新所有技能书", str2, new RefreshAllConfirmListener(this), null);
                return true;
            }
            MessageBox.showInfo("", "金锭不够！", null);
        }
        return true;
    }
}
