/*
 * Copies the auto-login checkbox state into GameData.autoLogin each time that checkbox is clicked.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

// 选项复选框监听
class OptionToggleListener implements ClickListener {
  OptionToggleListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget widget) {
    GameData.autoLogin = owner.autoLoginCheckBox.isChecked();
    return true;
  }

  final LoginView owner;
}
