/*
 * Releases the item's thumbnail texture from the image cache and nulls it; clearAll queues this on
 * the GL thread when a thumbnail exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ReleaseMinTextureOnClean implements Runnable {
    final PhotoItem item;

    ReleaseMinTextureOnClean(PhotoItem photoItem) {
        super();
        this.item = photoItem;
    }

    @Override
    public void run() {
        App.getInstance().getImageCache().release(this.item.minTexture);
        this.item.minTexture = null;
    }
}
