/*
 * Runs when the player confirms a paid challenge after free ones run out. With at least 5 coins it
 * records the listener's slot and sends the arena rank request for that slot's opponent after
 * dropping both battle views; otherwise it shows a not-enough-gold notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class ChallengeConfirmCallback implements ActionCallback {
	final ChallengeListener listener;
	ChallengeConfirmCallback(final ChallengeListener listener) { this.listener = listener; }
	@Override
	public void onCallback(int param, String text) {
                if (GameData.getInstance()
                    .getCoin() >= 5) {
                  listener.screen.selectedSlot = listener.slot;
                  // The waiting flag stops a second request while one is in flight; selectedSlot
                  // is still updated either way.
                  if (!listener.screen.waitingForServer) {
                    if (listener.screen.battleView != null) {
                      listener.screen.battleView = null;
                    }
                    if (listener.screen.battleRpView != null) {
                      listener.screen.battleRpView = null;
                    }
                    listener.screen.battleView = null;
                    listener.screen.sendArenaRank(
                        listener.screen.opponentIds[listener.slot], GameData
                            .getInstance()
                            .teamRoles[GameData.selfIndex].jjcRanking,
                        listener.screen.opponentRanks[listener.slot]);
                  }
              } else {
                MessageBox.show("竞技场", "金锭不足，无法再次挑战！", null);
              }
            }
}
