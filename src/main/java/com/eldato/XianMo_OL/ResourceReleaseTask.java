package com.eldato.XianMo_OL;

import com.eldato.b.a.Graphics;
import com.eldato.b.a.ImageLoader;

final class ResourceReleaseTask implements Runnable {
    @Override
    public void run() {
        // Frees one Graphics layer and four image layers. The loader is flushed only after every
        // release.
        Graphics.releaseLayer(11);
        ImageLoader.releaseLayer(12);
        ImageLoader.releaseLayer(17);
        ImageLoader.releaseLayer(15);
        ImageLoader.releaseLayer(11);
        ImageLoader.flush();
    }
}
