package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Frees the closed crop view's texture on the GL thread, then drops it.
 */
class DeferredCallRunnable implements Runnable {
  @Override
  public void run() {

    App.getInstance().getImageCache()
        .release(owner.texture);
    // The reference is dropped once the texture is given up.
    owner.texture = null;
  }

  final PhotoCropView owner;

  DeferredCallRunnable(PhotoCropView owner_) {
    super();
    owner = owner_;
  }
}
