package com.eldato.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The engine's helpers: the game's text data files (sections and key lines), arrays that grow by
 * one, text measuring and drawing on a Canvas, rectangles, files under the game's storage folder
 * and a few device facts.
 *
 * Data files are text. A section starts with a marker line ("item:") and runs to an end marker
 * ("end"); its rows are lines and its columns are split by the caller's separator. A key line is
 * "key:value" or "key=value", a list value is split by commas.
 */
public class GameUtil {

	private static final String TAG = "GameUtil";

	private static Context context;

	protected GameUtil() {
	}

	/** The application context that the engine reads assets, storage and device facts through (set by the start). */
	public static void setContext(Context c) {
		context = c == null ? null : (c.getApplicationContext() != null ? c.getApplicationContext() : c);
	}

	public static Context getContext() {
		return context;
	}

	// ------------------------------------------------------------------ numbers

	public static int parseInt(String s) {
		return (int) parseLong(s);
	}

	/** The number in s (blank, null or not a number gives 0; a fraction is cut). */
	public static long parseLong(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		if (s.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static int toInt(String s) { return parseInt(s); }
	public static int parseFlag(String s) { return parseInt(s); }
	public static int parseId(String s) { return parseInt(s); }
	public static byte parseLevel(String s) { return parseByte(s); }
	public static int parseNumber(String s) { return parseInt(s); }
	public static int parseValue(String s) { return parseInt(s); }
	public static long toLong(String s) { return parseLong(s); }
	public static short parseShort(String s) { return (short) parseLong(s); }
	public static byte parseByte(String s) { return (byte) parseLong(s); }
	public static byte toByte(String s) { return parseByte(s); }

	/** "1" and "true" (any case) are true. */
	public static boolean parseBoolean(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		return s.equalsIgnoreCase("true") || parseLong(s) != 0;
	}

	public static boolean parseBool(String s) { return parseBoolean(s); }
	public static boolean toBoolean(String s) { return parseBoolean(s); }

	public static int randomInt(int min, int max) {
		if (max < min) {
			int t = min;
			min = max;
			max = t;
		}
		return min + (int) (Math.random() * (max - min + 1));
	}

	/** Number of decimal digits of v (0 has one). */
	public static int digitCount(long v) {
		return Long.toString(Math.abs(v)).length();
	}

	public static int countDigits(long v) { return digitCount(v); }
	public static int getDigitCount(long v) { return digitCount(v); }

	/** How many digit frames a count draws (its number of digits). */
	public static int getCountFrame(int count) { return digitCount(count); }

	/** v with the given number of decimals. */
	public static String formatDecimal(double v, int decimals) {
		return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", v);
	}

	public static String formatFloat(float v, int decimals) { return formatDecimal(v, decimals); }

	public static String formatPercent(float v, int decimals) { return formatDecimal(v, decimals) + "%"; }

	/** Amounts of ten thousand and more in 万, of a hundred million and more in 亿, with the given decimals. */
	public static String formatAmount(long v, int decimals) {
		if (Math.abs(v) >= 100000000L) {
			return trimZeros(formatDecimal(v / 100000000.0, decimals)) + "亿";
		}
		if (Math.abs(v) >= 10000L) {
			return trimZeros(formatDecimal(v / 10000.0, decimals)) + "万";
		}
		return Long.toString(v);
	}

	private static String trimZeros(String s) {
		if (s.indexOf('.') < 0) {
			return s;
		}
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	/** v with thousands separators. */
	public static String formatNumber(long v) {
		return String.format(Locale.US, "%,d", v);
	}

	/** How long ago a span of milliseconds is, in the largest whole unit. */
	public static String formatDuration(long millis) {
		long s = Math.max(0, millis) / 1000;
		if (s < 60) {
			return "刚刚";
		}
		if (s < 3600) {
			return (s / 60) + "分钟前";
		}
		if (s < 86400) {
			return (s / 3600) + "小时前";
		}
		return (s / 86400) + "天前";
	}

	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** Today's date as yyyyMMdd. */
	public static String getDateStamp() {
		return formatDate(System.currentTimeMillis(), "yyyyMMdd");
	}

	/** A date given as a number: yyyyMMdd, seconds or milliseconds since 1970, as milliseconds. */
	public static long toTimestamp(long v) {
		if (v >= 19000101L && v <= 99991231L) {
			return toTimestamp(Long.toString(v).substring(0, 4) + "-" + Long.toString(v).substring(4, 6) + "-"
					+ Long.toString(v).substring(6, 8));
		}
		return v < 100000000000L ? v * 1000L : v;
	}

	/** A "yyyy-MM-dd[ HH:mm[:ss]]" text (or a number of milliseconds) as milliseconds; 0 if unreadable. */
	public static long toTimestamp(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				f.setLenient(false);
				return f.parse(s).getTime();
			} catch (Exception e) {
				// next pattern
			}
		}
		return parseLong(s);
	}

	/** A version number 10203 as "1.2.3". */
	public static String formatVersion(int version) {
		return (version / 10000) + "." + (version / 100 % 100) + "." + (version % 100);
	}

	/** The angle of the line from (x1, y1) to (x2, y2) in whole degrees, 0..359, as a fixed-point value of MathUtils. */
	public static long angleBetween(int x1, int y1, int x2, int y2) {
		double deg = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (deg < 0) {
			deg += 360;
		}
		return MathUtils.degreesToRadians(MathUtils.toFixed((int) Math.round(deg) % 360));
	}

	/** (x, y) turned by the given degrees around (cx, cy). */
	public static double[] rotatePoint(float x, float y, float cx, float cy, int degrees) {
		double r = Math.toRadians(degrees);
		double dx = x - cx;
		double dy = y - cy;
		return new double[] { cx + dx * Math.cos(r) - dy * Math.sin(r), cy + dx * Math.sin(r) + dy * Math.cos(r) };
	}

	// ------------------------------------------------------------------ colours

	/** color with its alpha replaced by alpha (0..255). */
	public static int applyAlpha(int color, int alpha) {
		return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
	}

	/** A copy of bitmap with every pixel's alpha scaled by alpha (0..255). */
	public static Bitmap applyAlpha(Bitmap bitmap, int alpha) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setAlpha(alpha);
		new Canvas(out).drawBitmap(bitmap, 0, 0, p);
		return out;
	}

	/** "#rrggbb", "0xaarrggbb" or a decimal number as a colour (opaque when no alpha is given); white if unreadable. */
	public static int parseColor(String s) {
		if (s == null || s.trim().length() == 0) {
			return 0xffffffff;
		}
		s = s.trim();
		try {
			if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) {
				String hex = s.substring(s.startsWith("#") ? 1 : 2);
				long v = Long.parseLong(hex, 16);
				return hex.length() <= 6 ? (int) (0xff000000L | v) : (int) v;
			}
			long v = Long.parseLong(s);
			return (v & 0xff000000L) == 0 ? (int) (0xff000000L | v) : (int) v;
		} catch (NumberFormatException e) {
			return 0xffffffff;
		}
	}

	/** The text colour of a quality or stack level: white, green, blue, purple, orange, red. */
	public static int colorFor(int level) {
		int[] colors = { 0xffffffff, 0xff00ff00, 0xff00a0ff, 0xffc000ff, 0xffff8000, 0xffff0000 };
		return colors[Math.max(0, Math.min(colors.length - 1, level))];
	}

	/** The digit style of Graphics.drawNumber: style 0 draws digits alone, style 1 with a leading sign. */
	public static int numberStyle(int style) {
		return style;
	}

	// ------------------------------------------------------------------ text data

	/** null as "". */
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** s split at every sep (not a pattern); a null s gives null, an empty one no parts. */
	public static String[] split(String s, String sep) {
		if (s == null) {
			return null;
		}
		if (s.length() == 0) {
			return new String[0];
		}
		if (sep == null || sep.length() == 0) {
			return new String[] { s };
		}
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = s.indexOf(sep, from)) >= 0) {
			parts.add(s.substring(from, at));
			from = at + sep.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[0]);
	}

	public static String[] splitString(String s, String sep) { return split(s, sep); }
	public static String[] splitStrings(String s, String sep) { return split(s, sep); }
	public static String[] splitByDelimiter(String s, String sep) { return split(s, sep); }

	public static int[] splitInts(String s, String sep) {
		String[] p = split(s, sep);
		if (p == null) {
			return null;
		}
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			r[i] = parseInt(p[i]);
		}
		return r;
	}

	public static int[] splitToInts(String s, String sep) { return splitInts(s, sep); }
	public static int[] parseInts(String s, String sep) { return splitInts(s, sep); }

	/** A comma list of numbers. */
	public static int[] parseNumbers(String s) { return splitInts(s, ","); }

	/** s split into rows at rowSep and each row into parts at colSep. */
	public static String[][] split(String s, String rowSep, String colSep) {
		String[] rows = split(s, rowSep);
		if (rows == null) {
			return null;
		}
		String[][] r = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = split(rows[i], colSep);
		}
		return r;
	}

	public static short[] splitShorts(String s, String sep) {
		int[] v = splitInts(s, sep);
		if (v == null) {
			return null;
		}
		short[] r = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (short) v[i];
		}
		return r;
	}

	public static short[] parseShorts(String s, String sep) { return splitShorts(s, sep); }
	public static short[] parseShortArray(String s, String sep) { return splitShorts(s, sep); }

	public static byte[] splitBytes(String s, String sep) {
		int[] v = splitInts(s, sep);
		if (v == null) {
			return null;
		}
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	/** s split into rows at rowSep and each row into numbers at colSep. */
	public static int[][] splitIntMatrix(String s, String rowSep, String colSep) {
		String[] rows = split(s, rowSep);
		if (rows == null) {
			return null;
		}
		int[][] r = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = splitInts(rows[i], colSep);
		}
		return r;
	}

	public static int[][] splitIntTable(String s, String rowSep, String colSep) { return splitIntMatrix(s, rowSep, colSep); }
	public static int[][] parseIntMatrix(String s, String rowSep, String colSep) { return splitIntMatrix(s, rowSep, colSep); }
	public static int[][] splitToIntMatrix(String s, String rowSep, String colSep) { return splitIntMatrix(s, rowSep, colSep); }
	public static int[][] splitInt2D(String s, String rowSep, String colSep) { return splitIntMatrix(s, rowSep, colSep); }

	public static int[][] splitToIntArray(String s, String rowSep, String colSep) { return splitIntMatrix(s, rowSep, colSep); }

	public static short[][] splitShortTable(String s, String rowSep, String colSep) {
		String[] rows = split(s, rowSep);
		if (rows == null) {
			return null;
		}
		short[][] r = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = splitShorts(rows[i], colSep);
		}
		return r;
	}

	public static short[][] parseShortMatrix(String s, String rowSep, String colSep) { return splitShortTable(s, rowSep, colSep); }

	/** The text between the first begin and the next end after it (without both); null if either is missing. */
	public static String substringBetween(String s, String begin, String end) {
		if (s == null || begin == null) {
			return null;
		}
		int a = s.indexOf(begin);
		if (a < 0) {
			return null;
		}
		a += begin.length();
		int b = end == null ? s.length() : s.indexOf(end, a);
		if (b < 0) {
			return null;
		}
		return s.substring(a, b);
	}

	public static String between(String s, String begin, String end) { return substringBetween(s, begin, end); }
	public static String getBlock(String s, String begin, String end) { return substringBetween(s, begin, end); }
	public static String getSection(String s, String begin, String end) { return substringBetween(s, begin, end); }
	public static String extractSection(String s, String begin, String end) { return substringBetween(s, begin, end); }

	/**
	 * The text of a section: from its begin marker, which starts a line (an empty marker is the
	 * text's start), to the first later line that is the end marker alone. null when the text, the
	 * marker or the end is missing.
	 */
	static String sectionBody(String s, String begin, String end) {
		if (s == null || begin == null || end == null) {
			return null;
		}
		int from = -1;
		if (begin.length() == 0) {
			from = 0;
		} else {
			int at = 0;
			while ((at = s.indexOf(begin, at)) >= 0) {
				int ls = at;
				while (ls > 0 && (s.charAt(ls - 1) == ' ' || s.charAt(ls - 1) == '\t' || s.charAt(ls - 1) == '\uFEFF')) {
					ls--;
				}
				if (ls == 0 || s.charAt(ls - 1) == '\n' || s.charAt(ls - 1) == '\r') {
					from = at + begin.length();
					break;
				}
				at++;
			}
		}
		if (from < 0) {
			return null;
		}
		int lineStart = from;
		while (lineStart <= s.length()) {
			int eol = s.indexOf('\n', lineStart);
			int lineEnd = eol < 0 ? s.length() : eol;
			if (lineStart > from || begin.length() == 0) {
				if (s.substring(lineStart, lineEnd).trim().equals(end)) {
					return s.substring(from, lineStart);
				}
			}
			if (eol < 0) {
				return null;
			}
			lineStart = eol + 1;
		}
		return null;
	}

	/** The non-blank lines of the section between begin and end. */
	public static String[] extractList(String s, String begin, String end) {
		String body = sectionBody(s, begin, end);
		if (body == null) {
			return null;
		}
		String[] lines = lines(body, null);
		return lines.length == 0 ? null : lines;
	}

	private static String[] lines(String body, String rowSep) {
		String[] raw = rowSep == null ? body.split("\r?\n|\r") : split(body, rowSep);
		ArrayList<String> out = new ArrayList<String>();
		for (String l : raw) {
			String t = trimLine(l);
			if (t.length() > 0 && !t.startsWith("//")) {
				out.add(t);
			}
		}
		return out.toArray(new String[0]);
	}

	private static String trimLine(String l) {
		int a = 0;
		int b = l.length();
		while (a < b && (l.charAt(a) == ' ' || l.charAt(a) == '\r' || l.charAt(a) == '\n' || l.charAt(a) == '\uFEFF')) {
			a++;
		}
		while (b > a && (l.charAt(b - 1) == ' ' || l.charAt(b - 1) == '\r' || l.charAt(b - 1) == '\n')) {
			b--;
		}
		return l.substring(a, b);
	}

	/**
	 * The rows of the section that starts at begin and ends at end: each non-blank line (or each
	 * part at rowSep when one is given) split at colSep. null when the text or the section is missing.
	 */
	public static String[][] parseSection(String s, String begin, String end, String rowSep, String colSep) {
		String body = sectionBody(s, begin, end);
		if (body == null) {
			return null;
		}
		String[] rows = lines(body, rowSep);
		if (rows.length == 0) {
			return null;
		}
		String[][] r = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = colSep == null ? new String[] { rows[i] } : split(rows[i], colSep);
		}
		return r;
	}

	public static String[][] parseTable(String s, String b, String e, String r, String c) { return parseSection(s, b, e, r, c); }
	public static String[][] readSection(String s, String b, String e, String r, String c) { return parseSection(s, b, e, r, c); }
	public static String[][] parseBlock(String s, String b, String e, String r, String c) { return parseSection(s, b, e, r, c); }
	public static String[][] parseSections(String s, String b, String e, String r, String c) { return parseSection(s, b, e, r, c); }

	/** The lines of a section (null when it has none). */
	public static String[] extractSections(String s, String begin, String end, String rowSep) {
		String body = sectionBody(s, begin, end);
		if (body == null) {
			return null;
		}
		String[] rows = lines(body, rowSep);
		return rows.length == 0 ? null : rows;
	}

	public static String[][] parseRows(String s, String begin, String end, String rowSep) {
		return parseSection(s, begin, end, rowSep, "\t");
	}

	public static String[][] getTable(String s, String begin, String end, String rowSep) {
		return parseRows(s, begin, end, rowSep);
	}

	/** A section of number rows: each line split at tabs, each cell a number. */
	public static int[][] readIntMatrix(String s, String begin, String end, String rowSep) {
		String[][] t = parseSection(s, begin, end, rowSep, "\t");
		if (t == null) {
			return null;
		}
		int[][] r = new int[t.length][];
		for (int i = 0; i < t.length; i++) {
			r[i] = new int[t[i].length];
			for (int j = 0; j < t[i].length; j++) {
				r[i][j] = parseInt(t[i][j]);
			}
		}
		return r;
	}

	/** The value of the line "key:value" (or "key=value"; an empty key reads a line ":value"), trimmed; null when no line has that key. */
	public static String getString(String s, String key) {
		if (s == null || key == null) {
			return null;
		}
		int from = 0;
		while (true) {
			int at = s.indexOf(key, from);
			if (at < 0 || at >= s.length()) {
				return null;
			}
			int after = at + key.length();
			boolean lineStart = at == 0 || s.charAt(at - 1) == '\n' || s.charAt(at - 1) == '\r'
					|| s.charAt(at - 1) == ' ' || s.charAt(at - 1) == '\t' || s.charAt(at - 1) == '\uFEFF';
			if (lineStart && after < s.length() && (s.charAt(after) == ':' || s.charAt(after) == '=')) {
				int eol = after + 1;
				while (eol < s.length() && s.charAt(eol) != '\n' && s.charAt(eol) != '\r') {
					eol++;
				}
				return s.substring(after + 1, eol).trim();
			}
			from = at + 1;
		}
	}

	public static String readValue(String s, String key) { return getString(s, key); }
	public static String getValue(String s, String key) { return getString(s, key); }
	public static int getInt(String s, String key) { return parseInt(getString(s, key)); }
	public static int getIntValue(String s, String key) { return getInt(s, key); }
	public static short getShort(String s, String key) { return parseShort(getString(s, key)); }
	public static byte getByte(String s, String key) { return parseByte(getString(s, key)); }
	public static boolean getBoolean(String s, String key) { return parseBoolean(getString(s, key)); }
	public static String[] getStringArray(String s, String key) { return split(getString(s, key), ","); }
	public static String[] getStrings(String s, String key) { return getStringArray(s, key); }
	public static int[] getIntArray(String s, String key) { return splitInts(getString(s, key), ","); }
	public static int[] getInts(String s, String key) { return getIntArray(s, key); }
	public static int[] readIntArray(String s, String key) { return getIntArray(s, key); }
	public static short[] getShortArray(String s, String key) { return splitShorts(getString(s, key), ","); }
	public static short[] getShorts(String s, String key) { return getShortArray(s, key); }
	public static byte[] getBytes(String s, String key) { return splitBytes(getString(s, key), ","); }

	/** s with every target replaced by replacement (not a pattern). */
	public static String replace(String s, String target, String replacement) {
		if (s == null || target == null || target.length() == 0) {
			return s;
		}
		return s.replace(target, replacement == null ? "" : replacement);
	}

	public static String replaceToken(String s, String token, String value) { return replace(s, token, value); }

	/** s without the leading and trailing blanks and without every occurrence of cut. */
	public static String trimText(String s, String cut) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return cut == null || cut.length() == 0 ? s : s.replace(cut, "");
	}

	/** s without the colour marks ("#rrggbb" or "<...>") that styled text may carry. */
	public static String plainText(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("<[^>]*>", "").replaceAll("#[0-9a-fA-F]{6}", "");
	}

	// ------------------------------------------------------------------ arrays

	@SuppressWarnings("unchecked")
	private static <T> T grow(Object a, Class<?> type, int by) {
		int n = a == null ? 0 : Array.getLength(a);
		Object b = Array.newInstance(type, n + by);
		if (a != null) {
			System.arraycopy(a, 0, b, 0, n);
		}
		return (T) b;
	}

	public static int[] appendInt(int[] a, int v) { int[] b = grow(a, int.class, 1); b[b.length - 1] = v; return b; }
	public static int[] append(int[] a, int v) { return appendInt(a, v); }
	public static int[] appendValue(int[] a, int v) { return appendInt(a, v); }
	public static long[] appendLong(long[] a, long v) { long[] b = grow(a, long.class, 1); b[b.length - 1] = v; return b; }
	public static short[] appendShort(short[] a, short v) { short[] b = grow(a, short.class, 1); b[b.length - 1] = v; return b; }
	public static short[] append(short[] a, short v) { return appendShort(a, v); }
	public static byte[] appendByte(byte[] a, byte v) { byte[] b = grow(a, byte.class, 1); b[b.length - 1] = v; return b; }
	public static byte[] appendByte(byte[] a, int v) { return appendByte(a, (byte) v); }
	public static byte[] append(byte[] a, byte v) { return appendByte(a, v); }
	public static boolean[] appendBoolean(boolean[] a, boolean v) { boolean[] b = grow(a, boolean.class, 1); b[b.length - 1] = v; return b; }
	public static String[] appendString(String[] a, String v) { String[] b = grow(a, String.class, 1); b[b.length - 1] = v; return b; }
	public static String[] append(String[] a, String v) { return appendString(a, v); }
	public static int[][] appendRow(int[][] a, int[] v) { int[][] b = grow(a, int[].class, 1); b[b.length - 1] = v; return b; }
	public static int[][] append(int[][] a, int[] v) { return appendRow(a, v); }
	public static int[][] appendIntRow(int[][] a, int[] v) { return appendRow(a, v); }
	public static int[][] appendIntArray(int[][] a, int[] v) { return appendRow(a, v); }
	public static short[][] appendShortArray(short[][] a, short[] v) { short[][] b = grow(a, short[].class, 1); b[b.length - 1] = v; return b; }
	public static short[][] appendShorts(short[][] a, short[] v) { return appendShortArray(a, v); }
	public static byte[][] appendBytes(byte[][] a, byte[] v) { byte[][] b = grow(a, byte[].class, 1); b[b.length - 1] = v; return b; }
	public static String[][] appendRow(String[][] a, String[] v) { String[][] b = grow(a, String[].class, 1); b[b.length - 1] = v; return b; }
	public static String[][] append(String[][] a, String[] v) { return appendRow(a, v); }
	public static String[][] appendStringArray(String[][] a, String[] v) { return appendRow(a, v); }

	/** a without the element at index (a itself when index is outside it). */
	@SuppressWarnings("unchecked")
	private static <T> T without(T a, int index) {
		if (a == null) {
			return null;
		}
		int n = Array.getLength(a);
		if (index < 0 || index >= n) {
			return a;
		}
		Object b = Array.newInstance(a.getClass().getComponentType(), n - 1);
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, n - index - 1);
		return (T) b;
	}

	public static int[] removeAt(int[] a, int index) { return without(a, index); }
	public static byte[] removeAt(byte[] a, int index) { return without(a, index); }
	public static String[] removeAt(String[] a, int index) { return without(a, index); }
	public static int[][] removeAt(int[][] a, int index) { return without(a, index); }
	public static int[][] removeRow(int[][] a, int index) { return without(a, index); }
	public static String[][] removeRow(String[][] a, int index) { return without(a, index); }

	/** Sorts a like sortArray (the pet page orders the skill books before it shows them). */
	public static void setElement(Object[] a, int order) {
		sortArray(a, order);
	}

	/** a without its first element equal to v. */
	public static int[] removeValue(int[] a, int v) {
		return removeAt(a, indexOf(a, v));
	}

	public static int indexOf(int[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(String[] a, String v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == null ? v == null : a[i].equals(v)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean contains(int[] a, int v) { return indexOf(a, v) >= 0; }
	public static boolean contains(byte[] a, int v) { return indexOf(a, v) >= 0; }
	public static boolean contains(short[] a, int v) { return indexOf(a, v) >= 0; }
	public static boolean contains(String[] a, String v) { return indexOf(a, v) >= 0; }
	public static boolean hasValue(byte[] a, int v) { return contains(a, v); }
	public static boolean hasValue(int[] a, int v) { return contains(a, v); }

	/** Both null, or the same values in the same order. */
	public static boolean sameShorts(short[] a, short[] b) {
		return Arrays.equals(a, b);
	}

	// ------------------------------------------------------------------ sorting

	/** The key that the sort helpers order by: a Rankable's sort key; other elements count 0. */
	static int sortKey(Object o) {
		return o instanceof Rankable ? ((Rankable) o).getSortKey() : 0;
	}

	/**
	 * Sorts a in place by the elements' keys: order 0 ascending, any other descending. Equal keys
	 * keep their order and null elements go to the end.
	 */
	public static void sortArray(Object[] a, final int order) {
		if (a == null || a.length < 2) {
			return;
		}
		Arrays.sort(a, new Comparator<Object>() {
			@Override
			public int compare(Object x, Object y) {
				if (x == null || y == null) {
					return x == null ? (y == null ? 0 : 1) : -1;
				}
				int c = Integer.compare(sortKey(x), sortKey(y));
				return order == 0 ? c : -c;
			}
		});
	}

	public static void sort(Object[] a, int order) { sortArray(a, order); }
	public static void sortItems(Object[] a, int order) { sortArray(a, order); }
	public static void sortUnits(Object[] a, int order) { sortArray(a, order); }
	public static void sortByPriority(Object[] a, int order) { sortArray(a, order); }
	public static void sortByRank(Object[] a, int order) { sortArray(a, order); }
	public static void sortTasks(Object[] a, int order) { sortArray(a, order); }
	public static void sortFriends(Object[] a, int order) { sortArray(a, order); }
	public static void sortByField(Object[] a, int order) { sortArray(a, order); }

	// ------------------------------------------------------------------ rectangles (see Collision)

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean hitTestRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean inRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean isInRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean containsPoint(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean rectIntersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean isPointInRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean isInside(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean pointInRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return Collision.intersects(x1, y1, w1, h1, x2, y2, w2, h2); }
	public static boolean intersects(short[] a, short[] b) { return Collision.intersects(a, b); }
	public static boolean overlaps(short[] a, short[] b) { return Collision.intersects(a, b); }
	public static boolean boxesOverlap(short[] a, short[] b) { return Collision.intersects(a, b); }

	// ------------------------------------------------------------------ text on a Canvas

	public static Paint createPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		return p;
	}

	public static Paint createPaint(Paint.Style style) {
		Paint p = createPaint();
		p.setStyle(style);
		return p;
	}

	public static Paint createPaint(Paint.Style style, float textSize) {
		Paint p = createPaint(style);
		p.setTextSize(textSize);
		return p;
	}

	public static Paint newPaint() { return createPaint(); }
	public static Paint createTextPaint() { return createPaint(Paint.Style.FILL); }

	public static Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	/** The height of one line of text in paint, rounded up. */
	public static int getFontHeight(Paint paint) {
		if (paint == null) {
			return 0;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		int h = (int) Math.ceil(fm.descent - fm.ascent);
		return h > 0 ? h : (int) Math.ceil(paint.getTextSize());
	}

	public static int fontHeight(Paint p) { return getFontHeight(p); }
	public static int getTextHeight(Paint p) { return getFontHeight(p); }
	public static int textHeight(Paint p) { return getFontHeight(p); }
	public static int lineHeight(Paint p) { return getFontHeight(p); }
	public static int measureHeight(Paint p) { return getFontHeight(p); }

	/** The width of text in paint, rounded up (0 for null). */
	public static int getTextWidth(Paint paint, String text) {
		if (paint == null || text == null || text.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(paint.measureText(text));
	}

	public static int stringWidth(Paint p, String s) { return getTextWidth(p, s); }
	public static int textWidth(Paint p, String s) { return getTextWidth(p, s); }
	public static int getStringWidth(Paint p, String s) { return getTextWidth(p, s); }
	public static int measureText(Paint p, String s) { return getTextWidth(p, s); }

	/** The left x of a box of width w whose anchor point is x. */
	public static int anchorX(int x, int w, int anchor) {
		if ((anchor & 1) != 0) {
			return x - w / 2;
		}
		if ((anchor & 8) != 0) {
			return x - w;
		}
		return x;
	}

	/** The top y of a box of height h whose anchor point is y. */
	public static int anchorY(int y, int h, int anchor) {
		if ((anchor & 2) != 0) {
			return y - h / 2;
		}
		if ((anchor & 32) != 0) {
			return y - h;
		}
		return y;
	}

	/** Draws text with its anchor (as Graphics: 4 left, 1 centre, 8 right; 16 top, 2 middle, 32 bottom) at (x, y). */
	public static void drawString(Canvas canvas, Paint paint, String text, int x, int y, int anchor) {
		if (canvas == null || paint == null || text == null) {
			return;
		}
		int left = anchorX(x, getTextWidth(paint, text), anchor);
		int top = anchorY(y, getFontHeight(paint), anchor);
		canvas.drawText(text, left, top - paint.getFontMetrics().ascent, paint);
	}

	public static void drawText(Canvas c, Paint p, String s, int x, int y, int anchor) { drawString(c, p, s, x, y, anchor); }
	public static void drawCanvasText(Canvas c, Paint p, String s, int x, int y, int anchor) { drawString(c, p, s, x, y, anchor); }

	/** Draws text in color over a copy in shadowColor one pixel down and right. */
	public static void drawShadowText(Canvas canvas, String text, int x, int y, int color, int shadowColor, int anchor, Paint paint) {
		int old = paint.getColor();
		paint.setColor(shadowColor);
		drawString(canvas, paint, text, x + 1, y + 1, anchor);
		paint.setColor(color);
		drawString(canvas, paint, text, x, y, anchor);
		paint.setColor(old);
	}

	/** Draws text on GL in color outlined in outlineColor, anchored at (x, y) (see Graphics). */
	public static void drawText(javax.microedition.khronos.opengles.GL10 gl, String text, int x, int y, int color,
			int outlineColor, int anchor, Paint paint) {
		com.eldato.engine.graphics.Graphics.get(gl).drawText(gl, text, x, y, color, outlineColor, anchor, paint);
	}

	/** Draws text with a one-pixel dark shadow under it. */
	public static void drawShadowText(Canvas canvas, String text, int x, int y, int anchor, Paint paint) {
		int color = paint.getColor();
		paint.setColor(0xff000000);
		drawString(canvas, paint, text, x + 1, y + 1, anchor);
		paint.setColor(color);
		drawString(canvas, paint, text, x, y, anchor);
	}

	/** text broken into lines no wider than width (a line also breaks at '\n'). */
	public static String[] splitLines(Paint paint, String text, int width) {
		if (text == null) {
			return new String[0];
		}
		ArrayList<String> out = new ArrayList<String>();
		for (String para : text.split("\n", -1)) {
			int start = 0;
			if (para.length() == 0) {
				out.add("");
				continue;
			}
			while (start < para.length()) {
				int end = start + 1;
				while (end < para.length() && getTextWidth(paint, para.substring(start, end + 1)) <= width) {
					end++;
				}
				out.add(para.substring(start, end));
				start = end;
			}
		}
		return out.toArray(new String[0]);
	}

	public static String[] wrapText(Paint p, String s, int width) { return splitLines(p, s, width); }
	public static String[] splitText(Paint p, String s, int width) { return splitLines(p, s, width); }

	public static String[] splitLines(Paint p, String s, String sep, int width) { return splitText(p, s, sep, width); }
	public static String[] wrapText(Paint p, String s, String sep, int width) { return splitText(p, s, sep, width); }

	/** text broken at sep, then each part into lines no wider than width. */
	public static String[] splitText(Paint paint, String text, String sep, int width) {
		if (text == null) {
			return new String[0];
		}
		ArrayList<String> out = new ArrayList<String>();
		for (String part : split(text, sep)) {
			out.addAll(Arrays.asList(splitLines(paint, part, width)));
		}
		return out.toArray(new String[0]);
	}

	// ------------------------------------------------------------------ bitmaps

	public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
		if (b == null || w <= 0 || h <= 0) {
			return b;
		}
		return Bitmap.createScaledBitmap(b, w, h, true);
	}

	/** b scaled so that its longer side is max (b itself when it is already within). */
	public static Bitmap scaleToMax(Bitmap b, int max) {
		if (b == null || max <= 0) {
			return b;
		}
		int w = b.getWidth();
		int h = b.getHeight();
		if (w <= max && h <= max) {
			return b;
		}
		float s = (float) max / Math.max(w, h);
		return scaleBitmap(b, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)));
	}

	public static Bitmap rotateBitmap(Bitmap b, int degrees) {
		if (b == null || degrees % 360 == 0) {
			return b;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/** b as JPEG bytes of the given quality. */
	public static byte[] bitmapToBytes(Bitmap b, int quality) {
		if (b == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** b as JPEG bytes of the given quality. */
	public static byte[] compressBitmap(Bitmap b, int quality) {
		return bitmapToBytes(b, quality);
	}

	/** The picture at a game path (storage folder first, then the assets); null when it is missing. */
	public static Bitmap loadBitmap(String path) {
		byte[] data = readBytes(path);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// ------------------------------------------------------------------ files

	/** The game's storage folder (external files of the app, else its files folder). */
	public static String getRootPath() {
		File dir = null;
		if (context != null) {
			dir = context.getExternalFilesDir(null);
			if (dir == null) {
				dir = context.getFilesDir();
			}
		}
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"), "xianmo");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getStoragePath() { return getRootPath(); }
	public static String getStorageRoot() { return getRootPath(); }

	/** The storage folder with a trailing '/'. */
	public static String getSdcardPath() {
		return getRootPath() + "/";
	}

	/** The folder of downloaded resources, inside the storage folder. */
	public static File getResourceDir() {
		return new File(getRootPath(), "res");
	}

	public static File getStorageDir() { return getResourceDir(); }

	/** The app's own file in the storage folder (its parent is the storage folder). */
	public static File getAppFile() {
		return new File(getRootPath(), "app");
	}

	private static String relative(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/** Whether a file stands at this path: absolute, or relative to the storage folder. */
	public static boolean fileExists(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		if (f.isAbsolute() && f.exists()) {
			return true;
		}
		return new File(getRootPath(), relative(path)).exists();
	}

	/**
	 * The bytes of a game file: from the storage folder (downloaded or copied resources) if it is
	 * there, else from the assets. null (and a log line) when neither has it.
	 */
	public static byte[] readBytes(String path) {
		if (path == null) {
			return null;
		}
		String rel = relative(path);
		File f = new File(getRootPath(), rel);
		InputStream in = null;
		try {
			if (f.isFile()) {
				in = new FileInputStream(f);
			} else if (new File(path).isAbsolute() && new File(path).isFile()) {
				in = new FileInputStream(path);
			} else if (context != null) {
				in = context.getAssets().open(rel);
			} else {
				Log.w(TAG, "缺少文件 " + path);
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, "缺少文件 " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// closed
				}
			}
		}
	}

	/** A game text file (UTF-8), or null when it is missing. */
	public static String readText(String path) {
		byte[] data = readBytes(path);
		if (data == null) {
			return null;
		}
		try {
			String s = new String(data, "UTF-8");
			return s.startsWith("\uFEFF") ? s.substring(1) : s;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String readFile(String path) { return readText(path); }
	public static String loadText(String path) { return readText(path); }
	public static String readTextFile(String path) { return readText(path); }
	public static String readResource(String path) { return readText(path); }
	public static String readAsset(String path) { return readText(path); }
	public static String readAssetText(String path) { return readText(path); }

	/** Writes data to path (absolute, or relative to the storage folder), making its folders. */
	public static boolean writeFile(byte[] data, String path) {
		if (data == null || path == null) {
			return false;
		}
		File f = new File(path);
		if (!f.isAbsolute()) {
			f = new File(getRootPath(), relative(path));
		}
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "写文件失败 " + path + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// closed
				}
			}
		}
	}

	public static boolean saveFile(String path, byte[] data) { return writeFile(data, path); }

	/** Deletes a folder and all it holds (or a single file). */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	/** Drops the cached texts and images so that the next use reads the (updated) files again. */
	public static void reloadResources() {
		com.eldato.engine.graphics.ImageLoader.releaseAll();
	}

	// ------------------------------------------------------------------ device

	public static long getInternalStorageSize() {
		return freeBytes(Environment.getDataDirectory());
	}

	public static long getExternalStorageSize() {
		File dir = context != null ? context.getExternalFilesDir(null) : null;
		return freeBytes(dir != null ? dir : Environment.getExternalStorageDirectory());
	}

	private static long freeBytes(File dir) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return fs.getAvailableBytes();
		} catch (Exception e) {
			return dir == null ? 0 : dir.getUsableSpace();
		}
	}

	private static TelephonyManager telephony() {
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id, or null when the system gives none. */
	@SuppressWarnings({ "deprecation", "MissingPermission" })
	public static String getImei() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("MissingPermission")
	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getOperatorName() {
		TelephonyManager tm = telephony();
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	/** The Wi-Fi MAC address, or null. */
	@SuppressWarnings("deprecation")
	public static String getMac() {
		try {
			WifiManager wm = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static void hideSoftInput(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
