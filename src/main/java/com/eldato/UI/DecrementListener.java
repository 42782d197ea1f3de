/*
 * Runs when a page scroll finishes. It moves MineBattleScreen back one page, highlights that
 * page's indicator icon and clears its scrolling flag.
 */
package com.eldato.UI;

class DecrementListener implements GlRenderable {
    final MineBattleScreen owner;

    DecrementListener(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onScrollFinished(ButtonListener pageButton, int i) {
        MineBattleScreen mineBattleScreen = this.owner;
        // The page is decremented before selectPointIcon, so the indicator marks the page just
        // scrolled to.
        mineBattleScreen.currentPage--;
        this.owner.selectPointIcon(this.owner.currentPage);
        this.owner.scrolling = false;
    }
}
