/*
 * Runnable that frees Graphics layer 11 and ImageLoader layers 12, 17, 15 and 11, then calls
 * ImageLoader.flush.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

final class ResourceReleaseTask implements Runnable {
    @Override
    public void run() {
        Graphics.releaseLayer(11);
        ImageLoader.releaseLayer(12);
        ImageLoader.releaseLayer(17);
        ImageLoader.releaseLayer(15);
        ImageLoader.releaseLayer(11);
        ImageLoader.flush();
    }
}
