/*
 * Selects the server at serverIndex for NetRequest and logs its host and port. When that host and
 * port equal entry 2, it turns off CardFaceValueRequest's test URLs and sets the current area to
 * area name 2. It then activates the first area item whose text matches.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;

class ServerSelectListener implements ClickListener {

  @Override
  public boolean onClick(Widget widget) {
    NetRequest.setServer(this.serverIndex);

    DebugLog.verboseCall(LoginView.logTag, "loadRes",
        "联网选择了" + NetRequest.hosts[this.serverIndex] + ":"
            + NetRequest.ports[this.serverIndex]);

    Object address = NetRequest.hosts[this.serverIndex] + ":"
        + NetRequest.ports[this.serverIndex];
    // Compares host:port strings, so any index with the same address as entry 2 also takes this
    // branch.
    if (((String) address)
        .equals(NetRequest.hosts[2]
            + ":" + NetRequest.ports[2])) {

      CardFaceValueRequest.useTestUrls = false;

      App.currentArea = App.areaNames[2];

      for (int i = 0;
           (this.owner.areaItems != null)
               && (i < this.owner.areaItems.length); i++) {
        if (!this.owner.areaItems[i].getText()
            .equals(App.currentArea))
          continue;
        this.owner.areaItems[i].setActive(true);

        return true;
      }
    }

    return true;
  }

  final LoginView owner;
  final int serverIndex;

  ServerSelectListener(LoginView owner, int serverIndex) {
    this.owner = owner;
    this.serverIndex = serverIndex;
  }
}
