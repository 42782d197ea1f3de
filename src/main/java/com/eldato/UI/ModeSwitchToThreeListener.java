/*
 * Click handler for one tab of the activity reward window. It clears the background image, gives
 * the challenge reward button the tab background and the other three the card background, and
 * records stage 3 on the panel.
 */
package com.eldato.UI;

class ModeSwitchToThreeListener implements ClickListener {
    final ActivityRewardWindow panel;

    ModeSwitchToThreeListener(ActivityRewardWindow panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget w) {
        if (panel.backgroundImage != null) {
            panel.backgroundImage = null;
        }
        panel.challengeRewardButton.setBackground(panel.tabBg);
        panel.activityButton.setBackground(panel.cardBg);
        panel.loginRewardButton.setBackground(panel.cardBg);
        panel.achievementButton.setBackground(panel.cardBg);
        panel.stage = 3;
        
        // Returns true so the click counts as handled.
        return true;
    }
}
