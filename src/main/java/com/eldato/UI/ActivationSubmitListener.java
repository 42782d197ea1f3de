package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

/**
 * Sends the activation code typed in; an empty field only says so.
 */
class ActivationSubmitListener implements ClickListener {
    final LoginView owner;

    ActivationSubmitListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        String code = owner.activationCodeInput.getText();
        if (CommonUtil.isEmpty(code)) {
            MessageBox.show("提示", "请输入激活码", null);
        } else {
            owner.sendUserActivate(code.trim());
        }
        return true;
    }
}
