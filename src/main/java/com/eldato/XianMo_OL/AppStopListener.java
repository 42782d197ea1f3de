/*
 * Callback that ignores both arguments and calls exit on its App.
 */
package com.eldato.XianMo_OL;

class AppStopListener implements ActionCallback {
    final App app;
    
    AppStopListener(App app) {
        this.app = app;
    }
    
    @Override
    public void onCallback(int param1, String param2) {
        app.exit();
    }
}
