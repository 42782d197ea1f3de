/*
 * Filters the confirm-password field. It removes spaces and writes the text back. If the text
 * passes the 6 to 16 length check but differs from the register password field, it shows a
 * mismatch message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

class ConfirmPasswordFieldFilter implements TextChangeListener {

  @Override
  public void onTextChanged(TextInput input) {
    String str = input.getText();

    if (!CommonUtil.isEmpty(str)) {

      String trimmed = LoginView.removeSpaces(str.trim());

      input.setText(trimmed);

      if ((!LoginView.checkInputLength("确认密码", trimmed, 16, 6))
          || (trimmed.equals(this.owner.regPasswordInput.getText())))
        return;
      MessageBox.show("提示", "两次密码不一致", null);
    }
  }

  ConfirmPasswordFieldFilter(LoginView owner) {
    this.owner = owner;
  }

  final LoginView owner;
}
