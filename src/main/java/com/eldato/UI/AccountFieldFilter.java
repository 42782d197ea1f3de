/*
 * Filters the account field. It removes surrounding and inner spaces from non-empty text, writes
 * the result back, then checks the length against the 4 to 14 range.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

// 帐号长度限制
class AccountFieldFilter implements TextChangeListener {

  // 过滤帐号
  @Override
  public void onTextChanged(TextInput input) {

    // 获取输入框文本
    String str = input.getText();

    if (!CommonUtil.isEmpty(str)) {

      // 去除输入框文字空格
      String trimmed = LoginView.removeSpaces(str.trim());

      // 重置输入框文字
      input.setText(trimmed);

      // 验证输入文本长度
      LoginView.checkInputLength("帐号", trimmed, 14, 4);
    }
  }

  AccountFieldFilter(LoginView owner) {
    this.owner = owner;
  }

  final LoginView owner;
}
