/*
 * Logout button handler: it disconnects the socket manager, clears its listeners and calls
 * LoginView.logOutUser, always reporting the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketManager;

// 注销监听
class LogoutListener implements ClickListener {


  LogoutListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget button) {
    SocketManager.getInstance().disconnect();
    SocketManager.getInstance().clearListeners();
    LoginView.logOutUser();

    return true;
  }

  final LoginView owner;
}
