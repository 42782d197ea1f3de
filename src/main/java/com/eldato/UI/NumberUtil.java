package com.eldato.UI;

import android.hardware.Camera;

import com.eldato.XianMo_OL.DebugLog;

/**
 * The raw-data callback of a picture: the page keeps only the JPEG (PictureListener), so the raw
 * data is only logged.
 */
class NumberUtil implements Camera.PictureCallback {
    private final CamerMain owner;

    NumberUtil(CamerMain owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        DebugLog.verbose("照片", "原始数据 " + (data == null ? 0 : data.length) + " 字节");
    }
}
