/*
 * Text-change filter that removes surrounding and inner spaces from non-empty input and writes the
 * result back into the field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

// 去空
class TextTrimFilter implements TextChangeListener {

  @Override
  public void onTextChanged(TextInput input) {

    String text = input.getText();

    if (!CommonUtil.isEmpty(text)) {

      String trimmed = LoginView.removeSpaces(text.trim());

      input.setText(trimmed);
    }

  }

  TextTrimFilter(LoginView owner) {
    this.owner = owner;
  }

  final LoginView owner;
}
