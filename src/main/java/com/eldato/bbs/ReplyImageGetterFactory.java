package com.eldato.bbs;

/**
 * Starts the download of an image inside a reply, once for each url.
 */
class ReplyImageGetterFactory {
	final CatNewsReplyAdapter owner;
	private final java.util.HashSet requested = new java.util.HashSet();

	ReplyImageGetterFactory(CatNewsReplyAdapter owner) {
		this.owner = owner;
	}

	void request(String url) {
		synchronized (requested) {
			if (!requested.add(url))
				return;
		}
		new Thread(new ReplyImageLoadTask(this, url)).start();
	}
}
