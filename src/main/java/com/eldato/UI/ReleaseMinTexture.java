/*
 * Releases an item's thumbnail texture from the image cache and nulls the field; reset queues this
 * while an upload is pending.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ReleaseMinTexture implements Runnable {
    final PhotoItem item;

    ReleaseMinTexture(PhotoItem photoItem) {
        super();
        this.item = photoItem;
    }

    @Override
    public void run() {
        App.getInstance().getImageCache().release(this.item.minTexture);
        this.item.minTexture = null;
    }
}
