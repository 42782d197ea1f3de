package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

/**
 * The role name field: spaces are taken out, and the name is kept for the role creation.
 */
class RoleNameInputListener implements TextChangeListener {
    final LoginView owner;

    RoleNameInputListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(TextInput input) {
        String text = input.getText();
        if (!CommonUtil.isEmpty(text)) {
            text = LoginView.removeSpaces(text.trim());
            input.setText(text);
        }
        GameData.roleName = text;
    }
}
