/*
 * Click handler that opens the protocol screen on the owning LoginView.
 */
package com.eldato.UI;

// 返回监听
class ReturnListener implements ClickListener {
  ReturnListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget b) {
    this.owner.openProtocol();
    return true;
  }

  final LoginView owner;
}
