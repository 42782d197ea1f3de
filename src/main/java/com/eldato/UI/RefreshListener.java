/*
 * Click handler that asks the owning LoginView to show its login dialog again.
 */
package com.eldato.UI;

// 刷新监听
class RefreshListener implements ClickListener {

  RefreshListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget Widget) {
    owner.showLoginDialog();

    return true;
  }

  final LoginView owner;
}
