package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * An account picked from the find-password list becomes the account to look for.
 */
class FindPwdSelectListener implements ItemSelectListener {
    final LoginView owner;

    FindPwdSelectListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemSelected(CheckBoxWidget w, int index) {
        if (GameData.userNames != null && index >= 0 && index < GameData.userNames.length) {
            w.setText(GameData.userNames[index]);
        }
        return true;
    }
}
