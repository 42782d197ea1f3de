/*
 * Releases the item's cropped texture from the image cache and nulls it; clearAll queues this on
 * the GL thread when a texture exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ReleaseMainTextureOnClean implements Runnable {
    final PhotoItem item;

    ReleaseMainTextureOnClean(PhotoItem photoItem) {
        super();
        this.item = photoItem;
    }

    @Override
    public void run() {
        App.getInstance().getImageCache().release(this.item.texture);
        this.item.texture = null;
    }
}
