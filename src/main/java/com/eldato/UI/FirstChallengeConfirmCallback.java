/*
 * Confirm callback that sends a guess using element 0 of the view's myRecord parsed as an int; it
 * reads myRecord when confirmed, not when the dialog opened.
 */
package com.eldato.UI;

class FirstChallengeConfirmCallback
  implements com.eldato.XianMo_OL.ActionCallback
{
  FirstChallengeConfirmCallback(ConfirmFirstChallenge paramConfirmFirstChallenge) {
    this.parent = paramConfirmFirstChallenge;
  }
  
  @Override
  public void onCallback(int paramInt, String paramString) {
    this.parent.screen.requestGuess(Integer.parseInt(this.parent.screen.myRecord[0]));
  }
  
  final ConfirmFirstChallenge parent;
}
