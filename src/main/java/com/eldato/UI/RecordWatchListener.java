/*
 * Replay button handler that asks for confirmation in a MessageBox, passing itself to
 * ReplayConfirmListener, which reads the row and screen from it.
 */
package com.eldato.UI;

class RecordWatchListener implements ClickListener {
    final FactionFightRecordView recordView;
    final FactionFightUI fightUi;

    RecordWatchListener(FactionFightRecordView recordView, FactionFightUI fightUi) {
        this.recordView = recordView;
        this.fightUi = fightUi;
    }

    @Override
    public boolean onClick(Widget widget) {
        MessageBox.show("帮派战记录", "观看战斗回放|是否确定？", new ReplayConfirmListener(this), null);
        return true;
    }
}
