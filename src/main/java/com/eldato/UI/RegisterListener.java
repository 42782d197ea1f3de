/*
 * Validates the registration form and sends the register request. The checks run in order: empty
 * account, empty password, empty confirmation, mismatched passwords, unchecked agreement. The
 * first failure shows its own message and stops.
 */
package com.eldato.UI;

class RegisterListener implements ClickListener {
  @Override
  public boolean onClick(Widget b) {
    try {
      String account = this.owner.regAccountInput.getText();
      String password = this.owner.regPasswordInput.getText();
      String confirm = this.owner.regConfirmInput.getText();
      if ((account == null) || (account.equals(""))) {
        MessageBox
            .show("提示",
                "请输入帐号（4到14位小写字母或数字）！",
                null);
      } else if ((password == null)
          || (password.equals(""))) {
        MessageBox
            .show("提示",
                "请输入密码（6到16位数字+字母组合）！",
                null);
      } else if ((confirm == null)
          || (confirm.equals(""))) {
        MessageBox.show("提示",
            "请输入确认密码（6到16位数字+字母组合）！",
            null);
      } else if (!password.equals(confirm)) {
        MessageBox.show("提示", "两次密码不一致！",
            null);
      } else if (!this.owner.agreeCheckBox.isChecked()) {
        MessageBox.show("提示", "同意用户协议才能注册！",
            null);
      } else {
        // The length checks for all three fields must pass before sendRegister is called. Only the
        // password is sent, since confirm already equals it.
        if ((LoginView
            .checkInputLength("帐号",
                account, 14, 4))
            && (LoginView.checkInputLength(
            "密码", password, 16, 6))
            && (LoginView.checkInputLength(
            "确认密码", confirm, 16, 6)))
          this.owner.sendRegister(account, password);
      }
    } catch (Exception e) {
      // Any exception is printed, and the click is still reported as handled.
      e.printStackTrace();
    }

    return true;
  }

  RegisterListener(LoginView owner) {
    this.owner = owner;
  }

  final LoginView owner;
}
