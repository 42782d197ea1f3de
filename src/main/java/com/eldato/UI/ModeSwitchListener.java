/*
 * Click handler that sets LoginView's touch state to the home state, then opens the server list.
 */
package com.eldato.UI;

// 模式切换监听
class ModeSwitchListener implements ClickListener {

  /**
   * @param owner 拥有者
   */
  ModeSwitchListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget Widget) {

    LoginView.touchState = LoginView.stateHome;

    owner.openServerList();

    return true;
  }

  final LoginView owner;
}
