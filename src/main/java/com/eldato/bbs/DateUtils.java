package com.eldato.bbs;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers of the forum screens: the size factor against a design width, hit tests for
 * touches, the highlight of the page texts and the date text of a post.
 */
public final class DateUtils {
	// the screen width read by scale(Activity); 0 until then
	static int screenWidth;

	private DateUtils() {
	}

	/**
	 * Reads the screen width once the activity has its window.
	 */
	public static void scale(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	/**
	 * The factor that turns a size designed for a screen of the given width into this screen's
	 * size: 1 on a screen just that wide, 2 on one twice as wide.
	 */
	public static float scale(Activity activity, int designWidth) {
		if (screenWidth <= 0)
			scale(activity);
		return designWidth > 0 ? (float) screenWidth / designWidth : 1f;
	}

	/**
	 * Leaves the forum: the screen ends with RESULT_FIRST_USER, which tells the screen that opened
	 * it to end as well.
	 */
	public static void exitActivity(Activity activity) {
		activity.setResult(Activity.RESULT_FIRST_USER);
		activity.finish();
	}

	/**
	 * True when the touch falls in the box (left and top inside, right and bottom outside), in the
	 * coordinates of the activity's content.
	 */
	public static boolean isInside(Activity activity, MotionEvent event, int left, int top, int right, int bottom) {
		float x = event.getX();
		float y = event.getY();
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			int[] location = new int[2];
			content.getLocationInWindow(location);
			x -= location[0];
			y -= location[1];
		}
		return x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * True when a touch given to the view's own listener lies within the view.
	 */
	public static boolean isTouchInside(MotionEvent event, View v) {
		return event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight();
	}

	/**
	 * A pressed page text turns yellow, a released one white.
	 */
	public static void setHighlight(TextView view, boolean pressed) {
		if (view != null)
			view.setTextColor(pressed ? Color.YELLOW : Color.WHITE);
	}

	/**
	 * The time as "yyyy-MM-dd HH:mm", in the game's GMT+8.
	 */
	public static String format(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(millis));
	}
}
