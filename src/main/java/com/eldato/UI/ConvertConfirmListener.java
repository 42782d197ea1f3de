/*
 * Confirmation callback that sends the conversion request for the panel's selected book, read when
 * the dialog is confirmed rather than when it opened.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ConvertConfirmListener implements ActionCallback {
    final ConvertClickListener convertListener;

    ConvertConfirmListener(ConvertClickListener convertClickListener) {
        this.convertListener = convertClickListener;
    }

    @Override
    public void onCallback(int v, String data) {
        this.convertListener.panel.sendConvertBook(PetSkillPanel.SkillBooks[this.convertListener.panel.SelectedBook].getNum());
    }
}
