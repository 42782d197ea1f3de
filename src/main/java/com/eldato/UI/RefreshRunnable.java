/*
 * Runnable that clears the image cache belonging to the default image loader each time it runs.
 */
package com.eldato.UI;

import com.eldato.engine.graphics.ImageCache;
import com.eldato.engine.graphics.ImageLoader;

class RefreshRunnable implements Runnable {
    final ShopPanel panel;

    RefreshRunnable(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        ImageCache.clear(ImageLoader.getDefault());
    }
}
