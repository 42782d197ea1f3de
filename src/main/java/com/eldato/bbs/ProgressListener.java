package com.eldato.bbs;

/**
 * Hears how an image download goes. Codes: 1 start, 2 percent text, 3 done, 4 failure message.
 */
interface ProgressListener {
	void onProgress(int code, String text);
}
