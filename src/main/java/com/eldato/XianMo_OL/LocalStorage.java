package com.eldato.XianMo_OL;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's local records: one file per key in a folder of the app's private storage, named by
 * the store path and store name given to open. Nothing is read or written before open.
 */
public class LocalStorage {
	private static File folder;

	public static void open(Context context, String storeName, String storePath) {
		File dir = context.getFilesDir();
		if (storePath != null && storePath.length() > 0) {
			dir = new File(dir, storePath);
		}
		if (storeName != null && storeName.length() > 0) {
			dir = new File(dir, storeName);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		folder = dir;
	}

	/** The bytes saved under key, or null when there are none. */
	public static byte[] load(String key) {
		if (folder == null || key == null) {
			return null;
		}
		File file = new File(folder, key);
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void save(String key, byte[] bytes) {
		if (folder == null || key == null || bytes == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, key));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
