/*
 * Fetches forum images from a file cache on local storage or over HTTP, and keeps a soft-reference
 * memory map for instance loads. loadCachedDrawable is the blocking path: it decodes a cached file
 * directly, or else downloads the image, writes it to the cache file and re-reads it from there.
 * Along the way it reports progress through the listener as code 1 (start), 2 (percentage text), 3
 * (done) and 4 (failure text). load checks the memory map first, otherwise hands the url to an
 * ImageDownloadThread with an ImageLoadCallback, and returns null at once.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.eldato.engine.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class ImageLoader {
	/**
	 * Maps url to a SoftReference holding a Drawable, as read by load; a cleared reference counts
	 * as a miss and starts a fresh download.
	 */
	HashMap cache;
	ProgressListener listener;
	Context context;

	public ImageLoader(ProgressListener progresslistener, Context context) {
		cache = new HashMap();
		listener = progresslistener;
		this.context = context;
	}

	/**
	 * Returns null for a null or empty url, an undecodable cached file, a failed connection or a
	 * non-200 reply. Other exceptions are printed, and whatever drawable was built so far is
	 * returned. All network and file I/O runs on the calling thread.
	 */
	public static Drawable loadCachedDrawable(Context context, String url,
			ProgressListener progressListener) {
		Drawable drawable = null;
		if (url != null && !url.equals("")) {
			FileInputStream is = null;
			try {
				// The cache file name comes from the whole url through FileNameHelper and sits
				// under bbsImageCache in the game's storage path.
				String path = GameUtil.getStoragePath() + File.separator
						+ "bbsImageCache" + File.separator
						+ FileNameHelper.toFileName(url);
				File file = new File(path);
				// File.length() is 0 for a missing file, so on the download path count starts at 0
				// and grows by each chunk read.
				long count = file.length();
				long totalLength;
				if (file != null && file.exists()) {
					drawable = Drawable.createFromPath(path);
					// A file that exists but cannot be decoded is removed, so the next call
					// downloads it again.
					if (drawable == null) {
						file.delete();
						return null;
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());

				} else {
					progressListener.onProgress(1, "");
					HttpURLConnection connection = null;
					try {
						URL imageUrl = new URL(url);
						connection = (HttpURLConnection) imageUrl
								.openConnection();
						// 设置参数
						connection.setRequestMethod("GET");
						connection.setDoInput(true);
						connection.setDoOutput(false);
						connection.setUseCaches(false);
						// 设置header
						int responseCode = -1;
						try {

							connection.setRequestProperty("Content-Type",
									"application/octet-stream");
							// Any failure while connecting is reported as code 4 and returns
							// before the response is read.
							responseCode = connection.getResponseCode();

						} catch (Exception e) {
							progressListener.onProgress(4, "获取图片失败");
							return null;
						}

						if (responseCode == HttpURLConnection.HTTP_OK) {
							totalLength = connection.getContentLength();
							InputStream stream = connection.getInputStream();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int size;
							byte buffer[] = new byte[4096];
							NumberFormat nf = new DecimalFormat("#.##");
							try {
								while ((size = stream.read(buffer)) != -1) {
									count += size;
									// Percentage of bytes read: 4096 of 16384 gives 25, sent as
									// "25%". The #.## pattern keeps at most two decimals, so a
									// third of the body shows "33.33%".
									double progress = (double) count / totalLength
											* 100;
									progressListener.onProgress(2, nf.format(progress)
											+ "%");
									baos.write(buffer, 0, size);
								}
							} finally {
								stream.close();
							}
							// The whole body is buffered in memory before any byte reaches the
							// cache file.
							byte[] responseBody = baos.toByteArray();

							stream.close();
							if (responseBody != null && responseBody.length > 0) {
								String parentPath = file.getParent();
								File parentFile = new File(parentPath);
								if (!parentFile.exists())
									parentFile.mkdirs();
								file.createNewFile();
								FileOutputStream configWriter = new FileOutputStream(
										file);
								// If the write throws, the finally block deletes the partly
								// written file so it is not read as a cached image later. The
								// exception then reaches the catch below and is reported as code
								// 4.
								boolean written = false;
								try {
									configWriter.write(responseBody, 0,
											responseBody.length);
									written = true;
								} finally {
									configWriter.close();
									if (!written)
										file.delete();
								}
								// The drawable is decoded from the file just saved rather than
								// from the bytes in memory.
								stream.close();
								// 图片的地址
								 is = new FileInputStream(path);
								// 把图片转换为bitmap对象
								Bitmap mBitmap = BitmapFactory
										.decodeStream(is);
								// 从bitmap对象生成Drawable对象
								drawable = new BitmapDrawable(mBitmap);

								// 关闭图片资源

								is.close();
								drawable.setBounds(0, 0, drawable
										.getIntrinsicWidth(), drawable
										.getIntrinsicHeight());
								// Code 3 is sent only after the file is saved and decoded; an
								// empty body skips this block and leaves drawable null without a
								// code 3 or 4.
								progressListener.onProgress(3, "");
								connection.disconnect();
							}

						} else {
							connection.disconnect();
							// The HTTP status code is put into the failure text.
							progressListener.onProgress(4, "联网失败，错误代码"
									+ responseCode + "，请稍后再试");
							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (connection != null)
							connection.disconnect();
						progressListener.onProgress(4, "获取图片失败");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;

	}

	/**
	 * Returns the drawable straight away while its soft reference still holds it. Otherwise each
	 * call starts a new download thread and returns null, so the caller gets the image only
	 * through imageCallback.
	 */
	public Drawable load(String url, ImageView view, ImageCallback imageCallback) {
		if (cache.containsKey(url)) {
			SoftReference reference = (SoftReference) cache.get(url);
			Drawable drawable = (Drawable) reference.get();
			if (drawable != null)
				return drawable;
		}
		ImageDownloadThread imageDownloadThread = new ImageDownloadThread(this,
				url, new ImageLoadCallback(this, imageCallback, view, url));
		imageDownloadThread.start();

		return null;
	}

}
