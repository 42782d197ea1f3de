/*
 * Adapts ActionCallback so that every callback, whatever its arguments, calls onTimeUp on the App
 * instance.
 */
package com.eldato.XianMo_OL;

class AppListener
  implements ActionCallback
{
  final App app;

  AppListener(App app)
  {
    this.app = app;
  }

  @Override
  public void onCallback(int order, String input) {
    App.getInstance().onTimeUp();
  }
}
