package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * The shutter moment of a picture: the frame shows that the shot is taken.
 */
class ShutterListener implements Camera.ShutterCallback {
    private final CamerMain owner;

    ShutterListener(CamerMain owner) {
        this.owner = owner;
    }

    @Override
    public void onShutter() {
        DebugLog.verbose("照片", "快门");
        if (MyView.instance != null) {
            MyView.instance.state = MyView.STATE_TAKEN;
            MyView.instance.refresh();
        }
    }
}
