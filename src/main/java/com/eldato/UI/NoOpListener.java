/*
 * Click handler that does nothing except report the click as handled.
 */
package com.eldato.UI;

// 空过程
class NoOpListener implements ClickListener {
  NoOpListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget b) {
    return true;
  }

  final LoginView owner;
}
