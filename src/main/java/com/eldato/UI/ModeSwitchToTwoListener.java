/*
 * Click handler for one tab of the activity reward window. It clears the background image, gives
 * the activity button the tab background and the other three the card background, and records
 * stage 2 on the panel.
 */
package com.eldato.UI;

class ModeSwitchToTwoListener implements ClickListener {
    final ActivityRewardWindow panel;

    ModeSwitchToTwoListener(ActivityRewardWindow panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget w) {
        if (panel.backgroundImage != null) {
            panel.backgroundImage = null;
        }
        panel.challengeRewardButton.setBackground(panel.cardBg);
        panel.activityButton.setBackground(panel.tabBg);
        panel.loginRewardButton.setBackground(panel.cardBg);
        panel.achievementButton.setBackground(panel.cardBg);
        panel.stage = 2;
        return true;
    }
}
