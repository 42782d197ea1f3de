package com.eldato.UI;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the JPEG of a picture: writes it to camera.jpg in CamerMain.photoDir of the game's folder
 * and returns its address to the screen that opened the camera (RESULT_OK). A write that fails
 * lets the player shoot again.
 */
class PictureListener implements Camera.PictureCallback {
    private final CamerMain owner;

    PictureListener(CamerMain owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File dir = new File(GameUtil.getStoragePath() + CamerMain.photoDir);
        File file = new File(dir, "camera.jpg");
        try {
            if (data == null) {
                throw new IOException("no picture data");
            }
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            DebugLog.verbose("照片", "照片已保存 " + file.getPath());
            owner.stopPreview();
            owner.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            owner.closeActivity();
        } catch (IOException e) {
            e.printStackTrace();
            owner.showToast("照片保存失败，请重试", false);
            owner.captured = false;
            owner.shooting = false;
            camera.startPreview();
        }
    }
}
