/*
 * Click handler that closes its ElitePanel and always reports the click handled.
 */
package com.eldato.UI;

class ViewCloseListener
  implements ClickListener
{
  final ElitePanel view;

  ViewCloseListener(ElitePanel panel)
  {
    this.view = panel;
  }

  @Override
  public boolean onClick(Widget source) {
    this.view.close();
    return true;
  }
}
