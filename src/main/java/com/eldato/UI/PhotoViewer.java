/*
 * Shows a paged photo list for the album screen, with page dots, text overlays that depend on the
 * list type, and swipe paging. onTouch forwards touches inside the list both to the list and to
 * handleSwipe. A horizontal move of more than 10 pixels starts an animated scroll, with this
 * viewer passed as the listener. onScrollFinished then moves pageIndex, updates the dots and asks
 * the owner to load the thumbnail for the new page. draw caches its overlay text in image until
 * flower records change or the image is released. The scrolling flag blocks new swipes until the
 * animation ends.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * 相册查看器。支持左右滑动翻页，横向滑动超过 10 像素时播放翻页动画。
 * 翻页动画播放时会忽略拖动事件。
 */
class PhotoViewer extends Widget implements GlRenderable {
	final FlowerPhotoScreen	owner;

	/**
	 * Direction codes stored in pendingDirection; advancePage compares against them.
	 * pendingDirection starts at 0, which matches neither, so pageIndex stays put until a swipe
	 * sets it.
	 */
	private byte	dirPrev		= 2;
	private byte	dirNext		= 1;
	boolean				scrolling;		// 正在为了翻页而播放拖动动画
	int					pageIndex;		// 当前页
	/**
	 * One entry per photo: owner.pointOn for the current page and pointOff for the others. It is
	 * null if no photo list was given.
	 */
	private Image[]		dots		= null;
	/**
	 * Selects the layout in draw and the owner list and thumbnail directory in requestPhotoPage: 1
	 * for received flowers, 2 for my photos, 3 or 4 for someone else's album.
	 */
	private int			listType	= -1;

	/**
	 * @param owner 所属的相册界面
	 * @param photolist 照片列表数据
	 * @param love 送花数
	 * @param name 相册主人的名字
	 * @param listType 列表类型
	 */
	public PhotoViewer(FlowerPhotoScreen owner,Context act, int sourceId, ButtonListener photolist, int love, String name,
			String[] signature, int listType) {
		super(act);
		this.owner = owner;
		// setSelectedDot runs before photoList is assigned, so its resize check is skipped here
		// and dots keeps the size taken from getCount.
		if (photolist != null) {
			dots = new Image[photolist.getCount()];
			setSelectedDot(0);
		}
		this.photoList = photolist;
		this.listType = listType;
		this.sourceId = sourceId;
		flowerCount = love;
		ownerName = name;
		labels = signature;
	}

	/**个人相册（别人的照片）
	 * @param photoList
	 * @param flowerCount
	 * @param ownerName
	 * @param desc
	 * @param listType
	 */
	public PhotoViewer(FlowerPhotoScreen owner,Context act, int sourceId, int extraId, ButtonListener photoList, int flowerCount, String ownerName,
			String[] desc, int listType) {
		super(act);
		this.owner = owner;
		if (photoList != null) {
			dots = new Image[photoList.getCount()];
			DebugLog.print(FlowerPhotoScreen.TAG + "从查看别人晒得照片gllistview_photo.getItemCount():" + photoList.getCount());
			setSelectedDot(0);
		}
		this.photoList = photoList;
		this.listType = listType;
		this.sourceId = sourceId;
		this.flowerCount = flowerCount;
		this.ownerName = ownerName;
		labels = desc;
		this.extraId = extraId;
	}

	/** 我的花朵（照片、送花日志）
	 * @param photoList
	 * @param flowerLogs
	 * @param flowerCount
	 * @param labels
	 * @param listType
	 */
	public PhotoViewer(FlowerPhotoScreen owner,Context act, int sourceId, ButtonListener photoList, String[] flowerLogs, int flowerCount,
			String[] labels, int listType) {
		super(act);
		this.owner = owner;
		// Returning early leaves listType at -1 and photoList null, so draw and onTouch do nothing
		// for this viewer.
		if(photoList == null){
			DebugLog.print(FlowerPhotoScreen.TAG
					+ "gllistview_photo == nullgllistview_photo == nullgllistview_photo == nullgllistview_photo == nullgllistview_photo == null");
			return;
		}
		if (photoList != null) {
			dots = new Image[photoList.getCount()];
			setSelectedDot(0);
		}
		this.photoList = photoList;
		DebugLog.print(FlowerPhotoScreen.TAG + " 从我的图片进来的" + photoList.getCount());
		this.flowerLogs = flowerLogs;
		this.listType = listType;
		this.sourceId = sourceId;
		this.flowerCount = flowerCount;
		this.labels = labels;
	}

	
	/**
	 * @param photoList
	 * @param labels
	 * @param extra
	 * @param listType
	 */
	public PhotoViewer(FlowerPhotoScreen owner,Context act, int sourceId, ButtonListener photoList, String[] labels, String[] extra, int listType) {
		super(act);
		this.owner = owner;
		if(photoList == null){
			DebugLog.print(FlowerPhotoScreen.TAG
					+ "gllistview_photo == nullgllistview_photo == nullgllistview_photo == nullgllistview_photo == nullgllistview_photo == null");
			return;
		}
		if (photoList != null) {
			dots = new Image[photoList.getCount()];
			setSelectedDot(0);
		}
		this.sourceId = sourceId;
		this.photoList = photoList;
		this.labels = labels;
		extraLabels = extra;
		this.listType = listType;
	}

	// =================================================================
	// EXTRA DATA FIELDS
	// =================================================================

	/** 相册主人的名字
	 */
	private String		ownerName;
	private String[]	labels;
	private String[]	extraLabels;
	/**
	 * 请求照片时使用的编号
	 */
	int								sourceId;
	/**送花数
	 */
	int								flowerCount;
	// 照片
	ButtonListener					photoList;
	/**
	 * 送花日志
	 */
	private String[]	flowerLogs;
	/**
	 * 绘有界面文字的图片
	 */
	Image							image;
	/**
	 * 别人的 相册ID
	 */
	int extraId;
	/**
	 * 照片的文件名与缩略图的文件名，与照片一一对应
	 */
	private String[] fileNames;
	private String[] thumbNames;

	String[] getFileNames() {
		return fileNames;
	}

	void setFileNames(String[] names) {
		fileNames = names;
	}

	String[] getThumbNames() {
		return thumbNames;
	}

	void setThumbNames(String[] names) {
		thumbNames = names;
	}

	/**
	 * Replaces the flower log that the album shows; its text image is drawn again.
	 */
	void setFlowerRecords(String[] records) {
		flowerLogs = records;
		image = null;
	}

	/**
	 * Adds a line at the end of the flower log; its text image is drawn again.
	 */
	void addFlowerRecord(String record) {
		// Grows the array by one. For example, 3 logs give a new array of 4: indexes 0 to 2 are
		// copied and the record goes at index 3. setFlowerRecords then clears image, so the next
		// draw rebuilds the overlay.
		String[] logs = new String[flowerLogs == null ? 1 : flowerLogs.length + 1];
		if (flowerLogs != null) {
			System.arraycopy(flowerLogs, 0, logs, 0, flowerLogs.length);
		}
		logs[logs.length - 1] = record;
		setFlowerRecords(logs);
	}

	/**
	 * Shows the given page at once, without the page animation.
	 */
	void setPage(int page) {
		pageIndex = page;
		if (photoList != null) {
			// The offset is page times (item width + spacing). For example, width 300, spacing 20
			// and page 2 give 640. The dots are not updated here.
			photoList.scrollTo(page * (photoList.getWidth() + photoList.getSpacing()));
		}
	}
	
	
	/**
	 * Always returns true. It ignores input while an animation runs, and leaves taps on a photo
	 * frame to that frame.
	 */
	private boolean	handleSwipe(MotionEvent event) {
		if (scrolling) {
			return true;
		}
		if (photoList == null) {
			return true;
		}

		// 捕捉触屏点到图片，由图片自己处理触屏事件。
		if (hitTestPhotos(event)) {
			return true;
		}

		// 处理滑动手势
		short x;
		x = (short) event.getX();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// touchDownX holds the x where the gesture started; -1 means there is no active
			// gesture to measure from.
			touchDownX = x;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && (touchDownX >= 0) && !scrolling) {
			// 滚动阈值，横向滚动距离超过一定像素才认为是滚动。
			// VALUE 10：滚动的阈值
			if ((Math.abs(touchDownX - x)) > 10) {
				// 向左滚动
				if (x < touchDownX) {
					// 确认拖动有效，播放动画
					//判断图片列表 当前的总个数		   是否还有剩余图片可以看
					if ((photoList != null)
							&& (pageIndex < (photoList.getCount() - 1))
							&& (pageIndex < (FlowerPhotoScreen.numPhotoMax - 1))) {

						// Clearing touchDownX stops further moves in the same gesture from
						// starting another scroll. scrolling stays true until onScrollFinished.
						touchDownX = -1;
						pendingDirection = dirNext;
						scrolling = true;

						int w = photoList.getWidth() + photoList.getSpacing();
						// The target is the next page's offset. pageIndex itself only changes in
						// advancePage, after the animation.
						photoList.scrollTo(w * (pageIndex+1), 13F, this);
					}
				} else {
					// 向右滚动，如果可以
					if (pageIndex > 0) {
						// 确认拖动有效，播放动画
						touchDownX = -1;
						pendingDirection = dirPrev;
						scrolling = true;

						int w = photoList.getWidth() + photoList.getSpacing();
						photoList.scrollTo(w*(pageIndex-1), 13F, this);
					}
				}
			}// 滚动阈值，横向滚动距离没有超过一定像素不认为是滚动。
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger ends the gesture, so the next move needs a new ACTION_DOWN.
			touchDownX = -1;
		}

		return true;
	}

	private boolean hitTestPhotos(MotionEvent event) {

		boolean clickPicture = false;
		//判断图片的列表个数是否多余一张
		for (int i = 0; photoList.getCount() > 1&& i < photoList.getCount(); i++) {
			//判断第i张照片的 边框容器 是否存在
			if (((PhotoItem) photoList.getItems().get(i)).frame!=null) {
				// 不支持多点触踸，有可能发生多个照片点中的情况。
				if (((PhotoItem) photoList.getItems().get(i)).frame.onTouch(event)) { // 触屏点事件，捕捉点时返回 true
					clickPicture = true;
				}
			}
		}
		return clickPicture;
	}

	/**
	 *更新页码和小圆点 
	 */
	private void advancePage() {
		// Pages only move when dots exists. Every dot is then reset, so only the new current page
		// shows pointOn.
		if (dots != null) {
			if (pendingDirection == dirNext) {
				pageIndex++;
				DebugLog.print(FlowerPhotoScreen.TAG + "num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;" + pageIndex);
			} else if (pendingDirection == dirPrev) {
				pageIndex--;
				DebugLog.print(FlowerPhotoScreen.TAG + "num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--" + pageIndex);
			}

			// 更新小圆点
			for (int i = 0; i < dots.length; i++) {
				if (pageIndex == i) {
					dots[i] = owner.pointOn;
				} else {
					dots[i] = owner.pointOff;
				}
			}
		}
	}

	@Override
	public void onScrollFinished(ButtonListener pl, int id) {
		// The page must advance first, because requestPhotoPage loads the item at pageIndex.
		// scrolling is cleared last, which lets the next swipe start.
		advancePage();
		// 动画结束时 发送网络图片请求
		requestPhotoPage(sourceId);
		scrolling = false;
	}
	@Override
	public void draw(GL10 gl) {
		if (photoList != null) {
			int x = 0;
			int y = 0;
			String descStr = "";
			int color;
			Bitmap TextBitmap = null;
			if (listType == 2) {
				// 我的照片
				drawDots(gl, 21);
				if (photoList != null)
					photoList.draw(gl);
				if (flowerLogs != null) {
					/* 送花日志 */
					if (image == null) {
						// The overlay is 273 by 400 pixels. Log line i is drawn at y = 55 +
						// (textLineHeight + 10) * i; with a line height of 20, the lines fall at
						// 55, 85 and 115. The summary line follows the last log, and the flower
						// count is centred around x 245.
						TextBitmap = Bitmap.createBitmap(273,400,Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(TextBitmap);
						owner.textPaint.setColor(0xff1d1e10);
						for (int i = 0; i < flowerLogs.length; i++) {
							if (flowerLogs[i] != null) {
								canvas.drawText(flowerLogs[i], 20, 55 + (owner.textLineHeight + 10) * i, owner.textPaint);
							}
						}
						// textPaint belongs to owner, so each colour change here is set back to
						// white afterwards.
						owner.textPaint.setColor(0xffffffff);
						/* 显示最近送花日志 */
						owner.textPaint.setColor(0xffdc2817);
						canvas.drawText("最近的" + flowerLogs.length + "条送花日志", 20, 55 + (owner.textLineHeight + 10) * flowerLogs.length,
								owner.textPaint);
						owner.textPaint.setColor(0xffffffff);
						/* 花朵 */
						x = 245- GameUtil.textWidth(owner.textPaint,"" + flowerCount)/ 2;
						owner.textPaint.setColor(0xfff3e01a);
						canvas.drawText("" + flowerCount, x, y + 40,owner.textPaint);
						owner.textPaint.setColor(0xffffffff);
						image = Graphics.createImage(TextBitmap);
						}
					image.draw(gl, 0, 0 + 70, 20);
					}
				if (photoList.getItems() != null) {
					/* 照片信息 */
					descStr = ((PhotoItem) photoList.getItems().get(pageIndex))
					.getPhotoInfo();
					color = 0xfff0ff00;
					// A missing or empty description is replaced by a prompt drawn in white
					// instead of yellow.
					if (descStr == null || descStr.equals("")) {
						descStr = "您的靓照还没添加描述，进入修改页面，添加！";
						color = 0xffffffff;
					}
					CommonUtil.drawMultilineText(gl, descStr, 595, 77+28, null, 10, 140, color,
							owner.textPaint);
				}

				// 别人的相册
			} else if (listType == 3
					|| listType == 4) {
				drawDots(gl, 10);// 小圆点
				if (owner.bgImage != null) {
					// Centres the background on the screen; the list, heading and description are
					// then placed relative to that corner.
					x = (Graphics.getScreenWidth() - owner.bgImage.getWidth()) / 2;
					y = (Graphics.getScreenHeight() - owner.bgImage.getHeight()) / 2;
				}
				int imageX = x + 23;
				// 照片列表容器
				if (photoList != null) {
					photoList.setPosition(x + 40, y + 100);
					photoList.draw(gl);
				}
				// 相册标题和送花数
				if (image == null) {
					TextBitmap = Bitmap.createBitmap(640, 370,Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(TextBitmap);
					String head = ownerName + "的相册";
					// The heading is centred within the background's width, or starts at x 0 when
					// there is no background.
					int textX = owner.bgImage != null ? (owner.bgImage.getWidth() - GameUtil.textWidth(owner.textPaint,head)) / 2 : 0;
					// Centres the text line in a 30-pixel band. For example, a line height of 20
					// gives 30 - 5 = 25.
					int textY = 30 - (30 - owner.textLineHeight) / 2;
					owner.textPaint.setColor(0xffe2c432);
					canvas.drawText(head, textX, textY, owner.textPaint);
					owner.textPaint.setColor(0xffffffff);
					/* 送花分数 */
					textX = 25 - GameUtil.textWidth(owner.textPaint, "" + flowerCount)/ 2;
					textY = owner.textLineHeight / 2 + 78;
					owner.textPaint.setColor(0xfff3e01a);
					canvas.drawText("" + flowerCount, textX, textY, owner.textPaint);
					owner.textPaint.setColor(0xffffffff);
					image = Graphics.createImage(TextBitmap);
				}
				image.draw(gl, imageX, y, 20);

				descStr = "";

				// The description is read only when pageIndex is within the list; a null or empty
				// one falls back to the default text.
				if ((photoList != null) && pageIndex < photoList.getCount())
					descStr = ((PhotoItem) photoList.getItems().get(pageIndex))
							.getPhotoInfo();

				if (descStr == null) {
					descStr = "好懒啊~没有评论哦！";
				} else if (descStr != null && descStr.equals("")) {
					descStr = "好懒啊~没有评论哦！";
				}

				CommonUtil.drawMultilineText(gl, descStr, x + 390, y + 30 + 65, null, 10, 250,
						0xFF000000, owner.textPaint);
			} else if (listType == 1) {
				// 收花
				if (photoList == null || photoList.getItems() == null) {
					// The empty-state text is shown when the list has no items or a count below 1.
					Graphics.getFont(gl).drawText(gl, "没有靓照哦~", 615, 250+20+5, 3,owner.textPaint);

				} else if (photoList.getCount() < 1) {
					Graphics.getFont(gl).drawText(gl, "没有靓照哦~", 615, 250+20+5, 3,owner.textPaint);
				} else {
					drawDots(gl, 21); // green dots
					// Drawing holds owner.flowerPhotoLock, so it cannot overlap other code that
					// holds the same lock.
					synchronized (owner.flowerPhotoLock) {
						photoList.draw(gl);
					}
				}
			}
		}
	}

	private void drawDots(GL10 gl, int y) {
		if (dots != null) {
			int dotCount = dots.length;
			// Total width = (n - 1) * 20 gap + n * dot width. For example, 5 dots 10 pixels wide
			// give 80 + 50 = 130. Dot i is then drawn at listX + (listWidth - 130) / 2 + i * 30,
			// and the row sits y pixels below the list's bottom edge.
			int totalDotsWidth = (dotCount - 1) * 20
					+ dotCount * owner.pointOff.getWidth();
			for (int i = 0; photoList != null && i < dots.length; i++) {
				int x = photoList.getX()
						+ (photoList.getWidth() - totalDotsWidth) / 2 + i
						* (owner.pointOff.getWidth() + 20);
				int drawy = photoList.getY() + y
						+ photoList.getHeight();
				if (dots[i] != null) {
					dots[i].draw(gl, x, drawy, 6);
				}
			}
		}
	}

	/**
	 * 绘制送花日志和送花数
	 */
	private void drawFlowerLogs(GL10 gl) {
		// Builds the same kind of overlay with wider spacing (20) and a start of 50. It shares the
		// image cache with draw, so whichever builds first decides the text until image is
		// cleared.
		if (flowerLogs != null) {
			if (image == null) {
				Bitmap textBitmap = Bitmap.createBitmap(273, 400, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(textBitmap);
				owner.textPaint.setColor(0xff1d1e10);
				for (int i = 0; i < flowerLogs.length; i++) {
					canvas.drawText(flowerLogs[i], 20, 50 + (owner.textLineHeight + 20) * i, owner.textPaint);
				}
				owner.textPaint.setColor(0xffffffff);
				owner.textPaint.setColor(0xffdc2817);
				canvas.drawText("最近的" + flowerLogs.length + "条送花日志", 20, 50 + (owner.textLineHeight + 20) * flowerLogs.length,
						owner.textPaint);
				owner.textPaint.setColor(0xffffffff);
				int x = 244 - GameUtil.textWidth(owner.textPaint, "" + flowerCount) / 2;
				owner.textPaint.setColor(0xfff3e01a);
				canvas.drawText("" + flowerCount, x, 40, owner.textPaint);
				owner.textPaint.setColor(0xffffffff);
				image = Graphics.createImage(textBitmap);
			}
			image.draw(gl, 0, 70, 20);
		}
	}

	/**
	 * dots must already exist when this is called; every caller creates it first. If the photo
	 * count has changed, the array is resized before the selection is marked.
	 */
	private void setSelectedDot(int i) {
		if (null != dots && null != photoList) {
			if (dots.length != photoList.getCount()) {
				dots = new Image[photoList.getCount()];
			}
		}
		for (int j = 0; j < dots.length; j++) {
			if (i == j) {
				dots[j] = owner.pointOn;
			} else {
				dots[j] = owner.pointOff;
			}
		}
	}


	public void refresh(boolean isDelete) {
		if (photoList != null) {
			DebugLog.print(FlowerPhotoScreen.TAG + "刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数");
			// Rebuilds the dots for the current photo count. After a delete, pageIndex is clamped:
			// 3 photos on page 2 minus one photo gives page 1, and an empty list gives page 0.
			dots = new Image[photoList.getCount()];

			if (isDelete) {
				if (pageIndex >= photoList.getCount()) {
					pageIndex = Math.max(0, photoList.getCount() - 1);
				}
			}

			setSelectedDot(pageIndex);
			requestPhotoPage(sourceId);
		}
	}

	private int		touchDownX		= -1;	// 触屏点开始点击的坐标
	private byte	pendingDirection;			// 正在拖动的方向
	
	private void requestPhotoPage(int flowerId) 
	{
		DebugLog.print(FlowerPhotoScreen.TAG + "滑动下载 滑动下载 滑动下载 滑动下载");
		if (photoList == null || photoList.getItems() == null || pageIndex >= photoList.getCount()) {
			return;
		}
		// The owner is asked to load only when the current item is still a placeholder not marked
		// noPhoto. The list and thumbnail directory are picked by listType, and the page is
		// identified by pageIndex.
		PhotoItem photoItem = (PhotoItem) photoList.getItems().get(pageIndex);

		if (photoItem.placeholder && !photoItem.noPhoto) {

			for (int i = 0; i < 5; i++) {
				DebugLog.print(FlowerPhotoScreen.TAG + "sendGetPhoto(num_pageIndex, 1);sendGetPhoto(num_pageIndex, 1);sendGetPhoto(num_pageIndex, 1);sendGetPhoto(num_pageIndex, 1);");
			}
			PhotoViewer photolist_temp = null;
			String photoDir_temp = "";

			if (listType == 2) {
				photolist_temp = owner.myPhotoList;
				photoDir_temp = owner.thumbDir;
			} else if (listType == 3) {
				photolist_temp = owner.otherPhotoList;
				photoDir_temp = owner.otherThumbDir;
			} else if (listType == 4 || listType == owner.typeOtherNpc) {
				photolist_temp = owner.otherPhotoList;
				photoDir_temp = owner.otherThumbDir;
			} else if (listType == 1) {
				photolist_temp = owner.flowerPhotoList;
				photoDir_temp = owner.otherThumbDir;
				DebugLog.print(FlowerPhotoScreen.TAG + "photolist_temp = photoList_flowerPhoto;photolist_temp = photoList_flowerPhoto;");
			}
			owner.loadThumbnail(flowerId, photoDir_temp, pageIndex, photolist_temp);

		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event)
	{
		boolean result = true;
		if (photoList == null) {
			return false;
		}
		// 处理左右滑动手势
		if (GameUtil.hitTest(photoList.getX(), photoList.getY(), photoList.getWidth(), photoList.getHeight(), (int) event.getX(),
				(int) event.getY(),1,1)) {
			photoList.onTouch(event);
		
			// Turns off the list's own scrolling, so pages change only through the animated scroll
			// that handleSwipe starts.
			photoList.setScrollEnabled(false);
			if (handleSwipe(event)) {
				return result;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public void destroy() {
		// Clears every item, releases the textures and list, then drops photoList, so later draw
		// and touch calls do nothing.
		for (int i = 0; photoList != null && i < photoList.getCount(); i++) {
			((PhotoItem) photoList.getItems().get(i)).clearAll();
		}
		releaseTextures();
		if (photoList != null) {
			photoList.release();
		}
		photoList = null;
	}
	@Override
	public void close()
	{
	}
	@Override
	public void releaseTextures() {
		// Resets the page to 0 and returns the cached text image to the app's image cache, so the
		// next draw rebuilds it.
		pageIndex = 0;
		if (image != null) {
			App.getInstance().getImageCache().release(image);
			image = null;
		}

		if (photoList != null) {
			photoList.release();
		}
	}
	
	public String[] getLabels() {
		return labels;
	}
	
	public String[] getExtraLabels() {
		return extraLabels;
	}

	public int getSourceId() {
		return sourceId;
	}
	
	public void setLabels(String[] labels) {
		this.labels = labels;
	}
	
	public void setExtraLabels(String[] extraLabels) {
		this.extraLabels = extraLabels;
	}

	/**
	 * Unlike setFlowerRecords, this leaves image in place, so the drawn log keeps its old text
	 * until the image is released.
	 */
	public void setFlowerLogs(String[] logs) {
		flowerLogs = logs;
	}
	
	public String[] getFlowerLogs() {
		return flowerLogs;
	}

	/**
	 * Frees only the cached text image; pageIndex and the list are left as they are.
	 */
	public void releaseImage() {
		if (image != null) {
			App.getInstance().getImageCache().release(image);
			image = null;
		}
	}
}
