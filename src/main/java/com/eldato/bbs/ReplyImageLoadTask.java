/*
 * Runnable that loads one image URL with the ImageLoader2 loader obtained for the factory owner's
 * contentView.
 */
package com.eldato.bbs;

class ReplyImageLoadTask implements Runnable {
    final ReplyImageGetterFactory adapter;
    final String url;

    ReplyImageLoadTask(ReplyImageGetterFactory adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void run() {
        ImageLoader2.getLoader(adapter.owner.contentView).load(url);
    }
}
