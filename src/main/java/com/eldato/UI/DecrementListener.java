package com.eldato.UI;

class DecrementListener implements ButtonListener {
    final MineBattleScreen owner;

    DecrementListener(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onScrollFinished(PageButton pageButton, int i) {
        MineBattleScreen mineBattleScreen = this.owner;
        mineBattleScreen.pageIndex--;
        this.owner.selectTab(this.owner.pageIndex);
        this.owner.showing = false;
    }
}
