/*
 * Logs in to the first server row held by LoginView. It copies that row's id, name, address and
 * flag into GameData, keeps the row as the login parameters, then sends the login server request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class LoadCachedDataListener implements ClickListener {
  LoadCachedDataListener(LoginView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onClick(Widget widget) {
    // A missing first row, or one with fewer than 10 columns, is ignored, because columns up to
    // index 9 are read.
    if ((LoginView.serverRows == null)
        || (LoginView.serverRows[0] == null)
        || (LoginView.serverRows[0].length < 10)) {
      return true;
    }

    // Column 0 becomes the server id that the role logs in to.
    int location = GameData.serverId = GameUtil.parseInt(LoginView
        .serverRows[0][0]);
    GameData.serverName = LoginView.serverRows[0][1];
    GameData.serverAddress = LoginView.serverRows[0][8];
    GameData.serverFlag = GameUtil.parseInt(LoginView
        .serverRows[0][9]);
    this.owner.loginParams = LoginView.serverRows[0];

    this.owner.sendLoginServer(location);

    return true;
  }

  final LoginView owner;
}
