/*
 * Callback that, if a CityScene instance exists, calls its sendGetJjcAwardTime; both arguments are
 * ignored.
 */
package com.eldato.XianMo_OL;

class MapRefreshListener implements ActionCallback {
    final GameData game;
    
    MapRefreshListener(GameData game) {
        this.game = game;
    }
    
    @Override
    public void onCallback(int param1, String param2) {
        if (CityScene.getInstance() != null) {
            CityScene.getInstance().sendGetJjcAwardTime();
        }
    }
}
