package com.eldato.UI;

/**
 * Reloads the view's images on each click.
 */
class UpdateAction
  implements ClickListener
{
  UpdateAction(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.loadImages();
    return true;
  }
  
  final CrossServerContestView screen;
}
