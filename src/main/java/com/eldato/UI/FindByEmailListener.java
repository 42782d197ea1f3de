package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

/**
 * Asks for a password link at the bound e-mail (protocol 145): the account must be filled in.
 */
class FindByEmailListener implements ClickListener {
    final LoginView owner;

    FindByEmailListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        String user = owner.findAccountCombo.getText();
        String text = owner.verifyInput.getText();
        if (CommonUtil.isEmpty(user)) {
            MessageBox.show("提示", "请输入帐号", null);
        } else {
            owner.sendFindPassword(145, user.trim(), text == null ? "" : text.trim());
        }
        return true;
    }
}
