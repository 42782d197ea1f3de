/*
 * Callback that hides owner.game.background when it is set; both arguments are ignored.
 */
package com.eldato.XianMo_OL;

class PanelHideListener implements ActionCallback {
    final NumberUtil owner;
    
    PanelHideListener(NumberUtil owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCallback(int param1, String param2) {
        if (owner.game.background != null) {
            owner.game.background.setHidden(true);
        }
    }
}
