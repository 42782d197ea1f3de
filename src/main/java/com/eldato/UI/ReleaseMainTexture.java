/*
 * Releases an item's cropped texture from the image cache and nulls the field; PhotoItem queues
 * this on the GL thread.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ReleaseMainTexture implements Runnable {
    final PhotoItem item;

    ReleaseMainTexture(PhotoItem photoItem) {
        super();
        this.item = photoItem;
    }

    @Override
    public void run() {
        App.getInstance().getImageCache().release(this.item.texture);
        this.item.texture = null;
    }
}
