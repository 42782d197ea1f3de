/*
 * Handles network results for photo downloads: for action 1 with result 0 it writes the bytes to a
 * cache file and hands the decoded bitmap to the screen, and with result 1 it reports failure.
 * Names containing "s" are taken as thumbnails, and the folder depends on whether the my-photo tab
 * is active. busy is cleared after every result, including other actions.
 */
package com.eldato.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultCallback;

class PhotoDownloadCallback implements ResultCallback {
  @Override
  public void onResult(int act, int result, String name, byte[] param) {
    DebugLog.verbose("联网",
        FlowerPhotoScreen.TAG + "联网监听act="
            + NetRequest.lastMessages.get(act) + ",result="
            + result);

    switch (act) {
      case 1: {
        if (result == 0) {
          // Empty data or names, names holding a slash or backslash, and . or .. are skipped.
          if (param != null && name != null && !name.equals("") && isFileName(name)) {
            name += ".jpg";
            Bitmap bmp = BitmapFactory.decodeByteArray(param,
                0, param.length);
            if (name.contains("s")) {
              if (owner.statePart == owner.STATE_MYPHOTO) {
                CommonUtil.writeCacheFile(owner.thumbDir + name, param);
              } else {
                CommonUtil.writeCacheFile(owner.otherThumbDir + name, param);
              }
              owner.updateCurrentPhoto(bmp, name, true, true);
            } else {
              if (owner.statePart == owner.STATE_MYPHOTO) {
                CommonUtil.writeCacheFile(owner.myPhotoDir + name, param);
              } else {
                CommonUtil.writeCacheFile(owner.otherPhotoDir + name, param);
              }
              owner.updateCurrentPhoto(bmp, name, false, true);
            }
          }
        } else if (result == 1) {
          // When thumbnailFlag is 1 the screen still gets a call with a null bitmap, the thumbnail
          // flag set and success false.
          if (owner.thumbnailFlag == 1) {
            owner.updateCurrentPhoto(null, null, true, false);
          }
          MessageBox.showAlert("提示", "获取图片失败："
              + name, null);
        }
        break;
      }
    }

    owner.busy = false;
  }

  private static boolean isFileName(String name) {
    return name.indexOf('/') < 0 && name.indexOf('\\') < 0
        && !name.equals(".") && !name.equals("..");
  }

  final FlowerPhotoScreen owner;

  PhotoDownloadCallback(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
}
