/*
 * When the player confirms tracking, stores the area found by the 3059 reply as touchedArea, then
 * sends the request to enter that area.
 */
package com.eldato.UI;

class TrackChoiceCallback implements com.eldato.XianMo_OL.ActionCallback {
    final int rank;
    final LandResultHandler owner;

    TrackChoiceCallback(LandResultHandler owner, int rank) {
        this.owner = owner;
        this.rank = rank;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.owner.touchedArea = rank;
        MineBattleScreen.sendEnterArea(owner.owner, rank);
    }
}
