/*
 * Text-change filter that strips leading, trailing and inner spaces from a non-empty field and
 * writes the text back, without any length check.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

// 去除输入空格
class NameTrimFilter implements TextChangeListener {
  @Override
  public void onTextChanged(TextInput input) {

    // 获取输入框文本
    String name = input.getText();


    if (!CommonUtil.isEmpty(name)) {

      // 去除空格
      String trimmed = LoginView.removeSpaces(name.trim());

      // 赋值
      input.setText(trimmed);
    }

  }

  NameTrimFilter(LoginView owner) {
    this.owner = owner;
  }

  final LoginView owner;
}
