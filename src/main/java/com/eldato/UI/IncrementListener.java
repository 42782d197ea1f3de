package com.eldato.UI;

class IncrementListener implements GlRenderable {
    final MineBattleScreen owner;

    IncrementListener(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onScrollFinished(ButtonListener pageButton, int i) {
        MineBattleScreen mineBattleScreen = this.owner;
        mineBattleScreen.pageIndex++;
        this.owner.selectTab(this.owner.pageIndex);
        this.owner.showing = false;
    }
}
