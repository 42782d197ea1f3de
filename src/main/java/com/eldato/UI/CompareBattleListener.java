package com.eldato.UI;

class CompareBattleListener implements ClickListener {
    final FactionBattleView battleView;

    CompareBattleListener(FactionBattleView battleView) {
        this.battleView = battleView;
    }

    @Override
    public boolean onClick(Widget widget) {
        // With a null array or any count other than two ids, the popup is left unchanged.
        if (this.battleView.mainRoleIds != null && this.battleView.mainRoleIds.length == 2) {
            this.battleView.popupView = UiDialog.create(this.battleView.getContext(), this.battleView.mainRoleIds[0], this.battleView.mainRoleIds[1], this.battleView.fightUi.getOffset());
        }

        return true;
    }
}
