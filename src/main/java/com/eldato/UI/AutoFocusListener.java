package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Ends a focus: the frame shows whether it held, then, when takeAfter is set, the picture is
 * taken; otherwise the keys act again.
 */
class AutoFocusListener implements Camera.AutoFocusCallback {
    private final CamerMain owner;
    private boolean takeAfter;

    AutoFocusListener(CamerMain owner, boolean takeAfter) {
        this.owner = owner;
        this.takeAfter = takeAfter;
    }

    void update(boolean takeAfter) {
        this.takeAfter = takeAfter;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        DebugLog.verbose("照片", "对焦结束 success=" + success);
        if (MyView.instance != null) {
            MyView.instance.state = success ? MyView.STATE_FOCUSED : MyView.STATE_FAILED;
            MyView.instance.refresh();
        }
        if (takeAfter && !owner.captured) {
            owner.captured = true;
            camera.takePicture(owner.shutterCallback, owner.pictureCallback, owner.rawCallback);
        } else {
            owner.shooting = false;
        }
    }
}
