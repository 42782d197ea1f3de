/*
 * Click handler for a request row's reject button. It opens a confirm box, and only after
 * confirmation does RejectConfirmListener handle the request with 1. The second callback passed is
 * null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.RankRecord;

class RejectApplicationListener implements ClickListener {
    final ApplicationRowView row;
    final ActivityPanel2 panel;
    final int slot;
    final RankRecord request;

    RejectApplicationListener(ApplicationRowView row, ActivityPanel2 panel, int slot, RankRecord request) {
        this.row = row;
        this.panel = panel;
        this.slot = slot;
        this.request = request;
    }

    @Override
    public boolean onClick(Widget widget) {
        MessageBox.showConfirm("\u62d2\u7edd\u7533\u8bf7", "\u62d2\u7edd\u8be5\u73a9\u5bb6\u7684\u7533\u8bf7|\u662f\u5426\u786e\u5b9a\uff1f", new RejectConfirmListener(this), null);
        return true;
    }
}
