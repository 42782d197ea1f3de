package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The photo picker of the photo screen: it browses the device's storage one folder at a time,
 * showing the sub-folders that hold pictures and the pictures themselves. The first row goes up a
 * folder (or closes the picker at the top); a picture that is tapped becomes a new item of the
 * player's album.
 */
class PhotoListView extends Widget {
	final FlowerPhotoScreen owner;
	File root;
	File current;
	final ArrayList<File> entries = new ArrayList<File>();
	int firstRow;

	PhotoListView(FlowerPhotoScreen owner, Context context) {
		super(context);
		this.owner = owner;
		setPosition(owner.padding, owner.padding);
		setSize(owner.screenWidth - owner.padding * 2, owner.screenHeight - owner.padding * 2);
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	/**
	 * Lists the folder: first its sub-folders holding pictures (or more folders), then its
	 * pictures, leaving out hidden ones.
	 */
	void open(File dir) {
		current = dir;
		firstRow = 0;
		entries.clear();
		File[] files = dir != null ? dir.listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory() && !files[i].getName().startsWith(".")) {
				entries.add(files[i]);
			}
		}
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && isPicture(files[i])) {
				entries.add(files[i]);
			}
		}
	}

	boolean isPicture(File file) {
		String name = file.getName();
		for (int i = 0; i < owner.ignoredFiles.length; i++) {
			if (name.equals(owner.ignoredFiles[i])) {
				return false;
			}
		}
		for (int i = 0; i < owner.imageExtensions.length; i++) {
			if (name.toLowerCase().endsWith(owner.imageExtensions[i])) {
				return true;
			}
		}
		return false;
	}

	int visibleRows() {
		return Math.max(1, getHeight() / owner.rowHeight - 1);
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0202838);
		int x = getX() + owner.margin;
		int y = getY() + owner.rowHeight / 2;
		g.drawString(gl, current != null && !current.equals(root) ? "返回上一级" : "关闭", x, y, 6, owner.textPaint);
		int rows = visibleRows();
		for (int i = firstRow; i < entries.size() && i < firstRow + rows; i++) {
			File file = entries.get(i);
			y += owner.rowHeight;
			Image icon = file.isDirectory() ? owner.folderIcon : owner.photoListIcon;
			int tx = x;
			if (icon != null) {
				icon.draw(gl, x, y, 6);
				tx += icon.getWidth() + 5;
			}
			g.drawString(gl, file.getName(), tx, y, 6, owner.textPaint);
		}
	}

	/**
	 * Rows are picked on release; a drag of more than a row scrolls the list.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		if (!contains((int) event.getX(), (int) event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int dy = (int) event.getY() - downY;
			if (Math.abs(dy) > owner.rowHeight) {
				firstRow = Math.max(0, Math.min(entries.size() - 1, firstRow - dy / owner.rowHeight));
			} else {
				int row = ((int) event.getY() - getY()) / owner.rowHeight;
				if (row == 0) {
					goUp();
				} else if (firstRow + row - 1 < entries.size()) {
					pick(entries.get(firstRow + row - 1));
				}
			}
		}
		return true;
	}

	private int downY;

	void goUp() {
		if (current == null || current.equals(root) || current.getParentFile() == null) {
			close();
		} else {
			open(current.getParentFile());
		}
	}

	void pick(File file) {
		if (file.isDirectory()) {
			open(file);
			return;
		}
		Bitmap bitmap = owner.scalePhoto(Uri.fromFile(file), owner.screenWidth);
		if (bitmap == null) {
			MessageBox.show("提示", "无法读取这张图片", null);
			return;
		}
		close();
		owner.placePhotoItem(bitmap);
	}

	@Override
	public void close() {
		owner.state = 1;
		owner.cameraView = null;
	}
}
