/*
 * Stores the confirm dialog's don't-ask-again choice in the static skipChallengeConfirm. Choice 1
 * sets it and any other value clears it, so later paid challenges either skip the prompt or show
 * it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ChallengeDontAskCallback implements ActionCallback {
	final ChallengeListener listener;
	ChallengeDontAskCallback(final ChallengeListener listener) { this.listener = listener; }
	@Override
	public void onCallback(int choice, String text) { if (choice == 1) {
                  ArenaScreen.skipChallengeConfirm = true;
                } else {
                  ArenaScreen.skipChallengeConfirm = false;
                }
              }
}
