package com.eldato.XianMo_OL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files the game keeps for itself (battle logs, request traces), written as UTF-8. The
 * folders of a path are made when missing. A failed write is logged and otherwise ignored.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/** Writes text to the file at path, replacing what it held. */
	public static void writeText(String path, String text) {
		write(new File(path), text, false);
	}

	/** Appends text to the file name in folder dir. */
	public static void writeLine(String dir, String name, String text) {
		write(new File(dir, name), text, true);
	}

	private static void write(File file, String text, boolean append) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			DebugLog.error(TAG, "写文件失败：" + file + "，" + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
