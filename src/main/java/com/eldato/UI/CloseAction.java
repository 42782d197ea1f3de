/*
 * Click handler that closes the contest view it was built with and always reports the click as
 * handled.
 */
package com.eldato.UI;

class CloseAction
  implements ClickListener
{
  CloseAction(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.close();
    return true;
  }
  
  final CrossServerContestView screen;
}
