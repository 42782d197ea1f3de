package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Hands the crop view's texture to the platform, then releases it.
 */
class DeferredCallRunnable implements Runnable {
  @Override
  public void run() {

    App.getInstance().getPlatform()
        .uploadPhoto(owner.texture);
    // The reference is dropped once the texture is handed to the platform.
    owner.texture = null;
  }

  final PhotoCropView owner;

  DeferredCallRunnable(PhotoCropView owner_) {
    super();
    owner = owner_;
  }
}
