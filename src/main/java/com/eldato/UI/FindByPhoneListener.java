package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

/**
 * Asks for a new password by SMS to the bound phone (protocol 144): account and phone number
 * must be filled in.
 */
class FindByPhoneListener implements ClickListener {
    final LoginView owner;

    FindByPhoneListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        String user = owner.findAccountCombo.getText();
        String phone = owner.phoneInput.getText();
        if (CommonUtil.isEmpty(user)) {
            MessageBox.show("提示", "请输入帐号", null);
        } else if (CommonUtil.isEmpty(phone)) {
            MessageBox.show("提示", "请输入手机号", null);
        } else {
            owner.sendFindPassword(144, user.trim(), phone.trim());
        }
        return true;
    }
}
