package com.eldato.XianMo_OL;

/**
 * The end of a herb garden's infusion cooldown (Farm.timer): the player may infuse friends'
 * gardens again, so the garden's notices are posted.
 */
class FarmTimerListener implements ActionCallback {
    final Farm farm;

    FarmTimerListener(Farm farm) {
        this.farm = farm;
    }

    @Override
    public void onCallback(int id, String param) {
        DebugLog.verbose("仙草园", Farm.logPrefix + "注灵冷却结束");
        Farm.notifyFarmStatus();
    }
}
