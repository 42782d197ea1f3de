/*
 * Copies the remember-password checkbox state into GameData.rememberPassword on every click of
 * that checkbox.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

// 设置复选框监听
class SettingToggleListener implements ClickListener {
  SettingToggleListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget widget) {
    GameData.rememberPassword = owner.rememberCheckBox.isChecked();
    return true;
  }

  final LoginView owner;
}
