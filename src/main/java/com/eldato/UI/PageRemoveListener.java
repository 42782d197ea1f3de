/*
 * Handles the end of a scroll in the challenge list. It marks the card at the current page as
 * selected, steps currentPage back by one, shows that page and clears swipePending2.
 */
package com.eldato.UI;

class PageRemoveListener implements GlRenderable {
    final ActivityRewardWindow panel;

    PageRemoveListener(ActivityRewardWindow panel) {
        this.panel = panel;
    }

    @Override
    public void onScrollFinished(ButtonListener list, int selectedIdx) {
        ((ChallengeCardView) panel.challengeList.getItems().get(panel.currentPage)).setSelected(true);
        // The card is selected at the old index before the page number is decremented.
        panel.currentPage -= 1;
        panel.showChallengePage(panel.currentPage);
        panel.swipePending2 = false;
    }
}
