/*
 * Confirm callback that sends a guess using element 0 of the view's opponentRecord parsed as an
 * int; it reads that field when confirmed, not when the dialog opened.
 */
package com.eldato.UI;

class SecondChallengeConfirmCallback
  implements com.eldato.XianMo_OL.ActionCallback
{
  SecondChallengeConfirmCallback(ConfirmSecondChallenge paramConfirmSecondChallenge) {
    this.parent = paramConfirmSecondChallenge;
  }
  
  @Override
  public void onCallback(int paramInt, String paramString) {
    this.parent.screen.requestGuess(Integer.parseInt(this.parent.screen.opponentRecord[0]));
  }
  
  final ConfirmSecondChallenge parent;
}
