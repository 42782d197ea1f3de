/*
 * Click handler that hides the soft keyboard for the app's activity and deactivates the account
 * combo if it exists, reporting the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.engine.GameUtil;

// 关闭面板监听器
class PanelCloseListener implements ClickListener {


  PanelCloseListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget button) {
    GameUtil.hideSoftInput(App.getInstance().getActivity());

    if (owner.accountCombo != null) {
      owner.accountCombo.setActive(false);
    }


    return true;
  }

  final LoginView owner;
}
