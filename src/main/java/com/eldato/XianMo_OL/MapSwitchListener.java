/*
 * Callback that, if a CityScene instance exists, calls its sendAddRewardTask; both arguments are
 * ignored.
 */
package com.eldato.XianMo_OL;

class MapSwitchListener implements ActionCallback {
    final GameData game;
    
    MapSwitchListener(GameData game) {
        this.game = game;
    }
    
    @Override
    public void onCallback(int param1, String param2) {
        if (CityScene.getInstance() != null) {
            CityScene.getInstance().sendAddRewardTask();
        }
    }
}
