package com.eldato.UI;

import android.content.Context;

import java.io.File;

/**
 * The picker's full scan: every picture on the device's storage in one list, without folders.
 */
class PhotoView extends PhotoListView {
	PhotoView(FlowerPhotoScreen owner, Context context) {
		super(owner, context);
	}

	@Override
	void open(File dir) {
		current = root;
		firstRow = 0;
		entries.clear();
		scan(dir, 0);
	}

	// a few levels deep at most, so that a huge storage does not stall the frame
	private void scan(File dir, int depth) {
		File[] files = dir != null ? dir.listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory() && depth < 4 && !files[i].getName().startsWith(".")) {
				scan(files[i], depth + 1);
			} else if (files[i].isFile() && isPicture(files[i])) {
				entries.add(files[i]);
			}
		}
	}
}
