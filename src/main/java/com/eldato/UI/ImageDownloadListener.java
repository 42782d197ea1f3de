/*
 * Handles the result of a network image request for an exchange activity. On success it decodes
 * the bytes, shrinks the bitmap to fit 480x230, sets it as the current activity's sprite and saves
 * a copy compressed at quality 80 under the note's name. A failure result shows a message instead.
 */
package com.eldato.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ImageDownloadListener implements com.eldato.XianMo_OL.ResultCallback {
	final ExchangeActivityView owner;

	ImageDownloadListener(ExchangeActivityView owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int act, int result, String note, byte[] data) {
		com.eldato.XianMo_OL.DebugLog
				.print("=====联网", ExchangeActivityView.logTag + "联网监听act=" + act + ",result=" + result + " note =>" + note);
		if (act == 1) {
			if (result == 0) {
				if (data != null && note != null && !note.equals("")) {
					String fileName = note + ".jpg";
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					float scaleX = (float) 480 / (float) bitmap.getWidth();
					float scaleY = (float) 230 / (float) bitmap.getHeight();
					// Shrink to fit 480x230, keeping the aspect ratio
					if (scaleX < 1.0F || scaleY < 1.0F) {
						// Using the smaller factor keeps the aspect ratio. A 960x230 image gives
						// 0.5 and 1.0, so it becomes 480x115.
						if (scaleX > scaleY) {
							scaleX = scaleY;
						}

						bitmap = com.eldato.engine.GameUtil.scaleBitmap(bitmap, (int) ((float) bitmap.getWidth() * scaleX),
								(int) ((float) bitmap.getHeight() * scaleX));
					}

					byte[] compressed = com.eldato.engine.GameUtil.compressBitmap(bitmap, 80);
					ExchangeActivityView.activities[ExchangeActivityView.currentIndex].sprite = new com.eldato.engine.graphics.Image(bitmap);
					com.eldato.XianMo_OL.CommonUtil.saveFile(this.owner.exchangeFolder + fileName, compressed);
				}
			} else if (result == 1) {
				MessageBox.showMessage("提示", "获取图片失败：" + note, null);
			}
		}

		// The loading flag is cleared for every act and result, including ones that are otherwise
		// ignored.
		this.owner.loading = false;
	}
}
