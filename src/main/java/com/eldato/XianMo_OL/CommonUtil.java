/*
 * Gathers the static helpers the game's scenes share, on top of GameUtil: formatting of times,
 * dates, countdowns and large numbers, most of it in the GMT+8 zone; file copying between the
 * app's assets, the SD card, the cache folder and the resource folder; small array searches and
 * grow-by-one appends; conversion of JSON arrays to int arrays; fixed-point generation of point
 * paths; and factories and drawing calls for UI widgets and GL text. Most methods are pure and
 * keep no state. The exceptions are the lazily loaded invite and accept icons and lastWrittenPath,
 * which writeSdCardFile sets. The file helpers that take a relative path append it to
 * getCachePath() or getResourcePath(), so those paths begin with '/'. Several file helpers also
 * retry with swapExtension's paired extension.
 */
package com.eldato.XianMo_OL;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.eldato.UI.Button2;
import com.eldato.UI.IconButton;
import com.eldato.UI.MenuList;
import com.eldato.UI.TabButton;
import com.eldato.engine.GameUtil;
import com.eldato.engine.MathUtils;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Effect;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Sprite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil extends GameUtil {

	/**
	 * Works in the device's default time zone, not GMT+8. Without forceSunDay it returns
	 * Calendar's DAY_OF_WEEK, so Sunday is 1 and Saturday is 7. With forceSunDay, Monday is 1 and
	 * Sunday is 7. Clearing the clock fields moves the time to midnight of the same day, so the
	 * weekday does not change.
	 */
	public static int getWeekDay(long millis, boolean forceSunDay) {

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        int day = date.get(Calendar.DAY_OF_WEEK);
        // Remaps to a Monday-first week: Sunday (1) becomes 7, and every other day drops by one,
        // so Wednesday (4) becomes 3.
        if (forceSunDay) {
            if (day == 1) {
                day = 7;
            } else {
                day -= 1;
            }
        }

        return day;
    }

    /**
     * Returns the first index holding value, or -1 for a null array or no match. The byte is
     * widened to int before the compare, so a value outside -128..127, such as 200, never matches.
     */
    public static int indexOf(byte[] array, int value) {
        int i = -1;

        for (int j = 0; array != null && j < array.length; j++) {
            if (array[j] == value) {
                i = j;
                break;
            }
        }

        return i;
    }

    public static int indexOf(int[] array, int value) {
        int i = -1;

        for (int j = 0; array != null && j < array.length; j++) {
            if (array[j] == value) {
                i = j;
                break;
            }
        }

        return i;
    }

    /**
     * rowIndex is the column read from every row, so each row must be at least rowIndex + 1 long.
     * The first row whose cell equals value wins, and a null table gives -1.
     */
    public static int indexOfRow(int[][] array, int rowIndex, int value) {
        int i = -1;

        for (int j = 0; array != null && j < array.length; j++) {
            if (array[j][rowIndex] == value) {
                i = j;
                break;
            }
        }

        return i;
    }

    /**
     * Each cell goes through toInt before the compare, so a text cell "7" matches value 7.
     */
    public static int indexOfRow(String[][] array, int rowIndex, int value) {
        int i = -1;

        for (int j = 0; array != null && j < array.length; j++) {
            if (toInt(array[j][rowIndex]) == value) {
                i = j;
                break;
            }
        }

        return i;
    }

    /**
     * Free bytes on external storage, as block size times available blocks. Both are held as long
     * before the multiply, so large cards do not overflow int.
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Returns the start of ms's GMT+8 day plus millis as an offset. For an ms at 15:00 GMT+8 and
     * millis 3600000, the result is 01:00 of that same day.
     */
    public static long addToDayStart(long millis, long ms) {

        millis = startOfDay(ms) + millis;
        return millis;
    }

    /**
     * Always builds a new Button2. The btn argument is overwritten, so the caller must keep the
     * returned button.
     */
    public static Button2 createButton(Context ctx, Button2 btn, String text, Image upImage, Image downImage) {
        btn = new Button2(ctx);
        btn.setUpImage(upImage);
        btn.setDownImage(downImage);
        btn.setText(text);
        return btn;
    }

    /**
     * As createButton: the lv argument is replaced by a new IconButton, so only the returned one
     * is set up.
     */
    public static IconButton createListView(Context ctx, IconButton lv, Image listViewBg) {
        lv = new IconButton(ctx);
        lv.setImage(listViewBg);
        return lv;
    }

    /**
     * 加载新的animation
     */
    public static Animation2 loadAnimation(Animation2 animation, String path, int scaleFactor, boolean useScaleFactor) {
        return loadAnimation(animation, path, scaleFactor, useScaleFactor, false);
    }
	
	/**
     * 加载新的animation
     */
    public static Animation2 loadAnimation(Animation2 animation, String path, int scaleFactor, boolean useScaleFactor, boolean usePool) {
        // With useScaleFactor, an animation that is already loaded is kept and only a null one is
        // loaded. Without it, a fresh Animation2 is loaded on every call. In both cases a null or
        // empty path leaves the passed animation as it is.
        if ((useScaleFactor && animation == null) || (!useScaleFactor)) {
            if (path != null && !path.equals("")) {
                animation = new Animation2();
                animation.load(path, "pics", scaleFactor, usePool);
            }
        }
        // Returns null when nothing could be loaded and no animation was passed; the log line
        // names the path.
        if (animation == null) {
            DebugLog.log("the Ani path : " + path + " is not found!!");
        }
        return animation;
    }

    /**
     * 加载新的IMAGE
     */
    public static Image loadImage(Image image, String path, int scaleFactor, boolean useScaleFactor) {
        // Same reuse rule as loadAnimation: with useScaleFactor, only a null image is loaded;
        // otherwise the path is loaded again whenever it is non-empty.
        if ((useScaleFactor && image == null) || (!useScaleFactor)) {
            if (path != null && !path.equals("")) {
                image = ImageLoader.loadImage(path, scaleFactor);
            }
        }
        if (image == null) {
            DebugLog.log("the img path : " + path + " is not found!!");
        }
        return image;
    }

    public static String formatCountdown(long time) {
        int se = 0;
        int m = 0;
        int h = 0;

        String timeS = null;
        // Counts down to time against GameData.getServerTime(). It returns null once time has been
        // reached. Hours do not wrap at 24: 3735000 ms remaining gives "01:02:15".
        long nowtime = GameData.getServerTime();
        long lasttime = time - nowtime;
        se = (int) (lasttime / 1000 % 60);// 秒
        m = (int) (lasttime / 1000 / 60) % 60;// 分钟
        h = (int) (lasttime / 1000 / 60 / 60);
        // 大于0时才格式化,否则为null
        if (lasttime > 0) {
            if (h >= 10)
                timeS = h + ":";
            else
                timeS = "0" + h + ":";
            if (m >= 10)
                timeS = timeS + m + ":";
            else
                timeS = timeS + "0" + m + ":";
            if (se >= 10)
                timeS = timeS + se;
            else
                timeS = timeS + "0" + se;
        }
        return timeS;
    }

    /**
     * Shortens the decimal text of number with the units 亿 and 万. Let n be digitCount(number).
     * Above 9 it keeps the first n - 8 characters and adds 亿, whatever s is. Otherwise s picks the
     * 万 threshold: above 5 for s 0, above 4 for s 1. Any other s leaves the number whole. The kept
     * part is cut, not rounded.
     */
    public static String formatChineseNumber(long number, int s) {
        String num = number + "";
        if (digitCount(number) > 9) {
            // With n = 10, the first 2 characters are kept, so 1234567890 becomes "12亿".
            num = num.substring(0, digitCount(number) - 8) + "亿";
        } else if (s == 0) {
            if (digitCount(number) > 5) {
                // With s 0, 123456 (n = 6) keeps its first 2 characters and becomes "12万", while
                // 12345 stays whole.
                num = num.substring(0, digitCount(number) - 4) + "万";
            }
        } else if (s == 1) {
            if (digitCount(number) > 4) {
                // With s 1 the threshold is lower: 12345 (n = 5) keeps 1 character and becomes
                // "1万".
                num = num.substring(0, digitCount(number) - 4) + "万";
            }
        }
        return num;
    }

    public static String formatChineseNumberSimple(long number) {
        String num = number + "";// 原始数字
        // The same as formatChineseNumber(number, 0), which uses the 5-digit threshold for 万.
        return formatChineseNumber(number, 0);
    }

    /**
     * 获取当前可用内存
     * 
     * @param ctx
     *            上下文信息
     */
    public static String describeMemory(Context ctx) {
        // Reads the system memory info: available memory, whether the system counts as low on
        // memory, and the threshold at which that starts. Both sizes are formatted for people by
        // Android's Formatter.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mInfo);
        return Formatter.formatFileSize(ctx, mInfo.availMem) + ",低内存状态=" + mInfo.lowMemory + ",临界值=" + Formatter.formatFileSize(ctx, mInfo.threshold);
    }

    public static String describeTotalMemory(Context ctx) {
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal:   2048000 kB". Splitting on
            // whitespace puts the number at index 1.
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            arrayOfString = str2.split("\\s+");
            // The value is in kB, so 2048000 becomes 2097152000 bytes before formatting.
            initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();
        } catch (Exception e) {
            // On any failure initial_memory stays 0, so the result is the formatted size of zero
            // bytes.
            e.printStackTrace();
        }
        return Formatter.formatFileSize(ctx, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * Sets up a MenuList in one call: width, place, padding, scrolling with its line spacing, text
     * and background. A null list is skipped.
     */
    public static void drawTextBlock(MenuList ml, String text, int x, int y, int width, int padding, int lineSpace, boolean canScroll, boolean hasBg, Paint p) {
        if (ml != null) {
            ml.setWidth(width);
            ml.setPosition(x, y);
            ml.setPadding(padding);
            ml.setScrollable(canScroll, lineSpace);
            ml.setText(text, p);
            ml.setBackgroundVisible(hasBg);
        }
    }

    /**
     * The prefix that the trace and verbose log calls put on this class's lines.
     */
    private static final String logTag = CommonUtil.class.getSimpleName() + " ";

    /**
     * 从assets中获取文件写入到sd卡
     * 
     * @param ctx
     *            上下文信息
     * @param assetFileName_req
     *            要从assets中读取的文件名
     * @param writeFileName
     *            要写入sd卡的文件路径
     * @param canAlter
     *            允许更改后缀(允许真实文件和要获取的文件不一样时，换后缀去获取)
     * @return true成功 false失败
     */
    public static boolean copyAssetToSdcard(Context ctx, String assetFileName_req, String writeFileName, boolean canAlter) {
        // Asset names have no leading '/', so "/data/a.txt" is opened as "data/a.txt".
        if (assetFileName_req.startsWith("/")) { // 如果输入的文件名以"/"开头，去掉它
            assetFileName_req = assetFileName_req.substring(1, assetFileName_req.length());
        }

        DebugLog.traceCall(logTag, "writeFileFromAssets", "Assets中读取的文件名=" + assetFileName_req);
        DebugLog.traceCall(logTag, "writeFileFromAssets", "写入的路径=" + writeFileName);
        String alternatePic = assetFileName_req; // 要在asset里读取的替换文件
        InputStream fromFileInput = null;
        try {
            // The first try uses the name as given. A missing asset lands in the
            // FileNotFoundException branch, and any other failure is only printed.
            fromFileInput = ctx.getAssets().open(assetFileName_req);
        } catch (FileNotFoundException e) {
            if (canAlter) {
                // When canAlter is set, the paired extension is tried, so "a.png" falls back to
                // "a.gf".
                alternatePic = swapExtension(alternatePic);

                DebugLog.traceCall(logTag, "writeFileFromAssets", "没找到文件，替换文件后缀继续查找" + alternatePic);

                try {
                    fromFileInput = ctx.getAssets().open(alternatePic);
                } catch (FileNotFoundException e1) {
                    DebugLog.traceCall(logTag, "writeFileFromAssets", "替换文件后缀后继续找仍然没找到" + alternatePic);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (fromFileInput != null) {
                    DebugLog.traceCall(logTag, "writeFileFromAssets", "替换文件后缀后继续找到了" + alternatePic);
                    // The target path gets the same swap, so the file written to the card carries
                    // the extension of the asset that was actually found.
                    writeFileName = swapExtension(writeFileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fromFileInput != null) {
            DebugLog.traceCall(logTag, "writeFileFromAssets", "找到了" + alternatePic + "并开始写入到sdcard");
            try {
                File fileWriteTo = new File(writeFileName);
                // Creates missing parent folders and an empty file before the stream opens. An
                // existing file is overwritten from its start.
                if (!fileWriteTo.exists()) {
                    if (!fileWriteTo.getParentFile().exists()) {
                        fileWriteTo.getParentFile().mkdirs();
                    }
                    fileWriteTo.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(fileWriteTo);
                try {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // Copies in 1 KB chunks until read returns no more bytes.
                    while ((byteCount = fromFileInput.read(buffer)) > 0) {// 循环读取
                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入文件
                    }
                } finally {
                    fos.close();// 关闭流
                }

                // Returns true only after the whole copy. The finally block closes the asset
                // stream on success and on failure alike.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fromFileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no asset was found, with or without the swap, or when the copy threw.
        return false;
    }

    /**
     * 根据原路径转换后缀：<br /> txt->bin,bin->txt,png->gf,gf->png,jpg->jp,jp->jpg,gif->fig,fig->gif,mp3->m3,m3->mp3,mp4->m4,m4->mp4
     * 
     * @param path
     *            要转换后缀的路径
     * @return 转换后缀后的路径，如果成功
     */
    public static String swapExtension(String path) {
        // Maps each extension to its pair and back (txt/bin, png/gf, jpg/jp, gif/fig, mp3/m3,
        // mp4/m4), so "/res/a.png" gives "/res/a.gf" and "/res/a.gf" gives "/res/a.png". Any other
        // ending gives null, so callers get null for unknown kinds.
        StringBuffer res = null;
        String resStr = null;
        if (path.endsWith(".txt")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".bin").toString();
        } else if (path.endsWith(".bin")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".txt").toString();
        } else if (path.endsWith(".png")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".gf").toString();
        } else if (path.endsWith(".gf")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 3)).append(".png").toString();
        } else if (path.endsWith(".jpg")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".jp").toString();
        } else if (path.endsWith(".jp")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 3)).append(".jpg").toString();
        } else if (path.endsWith(".gif")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".fig").toString();
        } else if (path.endsWith(".fig")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".gif").toString();
        } else if (path.endsWith(".mp3")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".m3").toString();
        } else if (path.endsWith(".m3")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 3)).append(".mp3").toString();
        } else if (path.endsWith(".mp4")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 4)).append(".m4").toString();
        } else if (path.endsWith(".m4")) {
            res = new StringBuffer();
            resStr = res.append(path.substring(0, path.length() - 3)).append(".mp4").toString();
        }
        return resStr;
    }

    /**
     * 用字节数组写入到sd卡
     * 
     * @param bytes
     *            字节数组流
     * @param path
     *            文件写入路径名
     */
    public static void saveBytesToFile(byte[] bytes, String path) {

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        // A null array writes nothing and only logs.
        if (bytes != null) {

            try {
                File fileWriteTo = new File(path);
                // Creates the parent folders first; an existing file is overwritten.
                if (!fileWriteTo.getParentFile().exists()) {
                    fileWriteTo.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(fileWriteTo);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the buffered stream first, which flushes its bytes to the file, then
                // closes the file stream. Each close failure is only printed.
                if (bos != null) {
                    try {
                        bos.close();// 关闭流
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();// 关闭流
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            DebugLog.traceCall(logTag, "writeFileFromBytes", "源文件字节数组=null");
        }
    }

    /**
     * 从otherFilepath写一份到path(path目录不存在时会自动创建出来)<br />
     * 
     * @param otherFilepath
     *            复制源文件的路径
     * @param path
     *            要写入的路径
     */
    public static void copyFile(String otherFilepath, String path) {
        // Copies the whole source file to path in 1 KB chunks, creating path's folders as needed.
        // A missing source is only logged, and an I/O error goes to standard error, so the caller
        // cannot tell whether the copy happened.
        try {
            File otherFile = new File(otherFilepath);
            if (otherFile.exists()) {
                File fileWriteTo = new File(path);
                if (!fileWriteTo.getParentFile().exists()) {
                    fileWriteTo.getParentFile().mkdirs();
                }
                InputStream inStream = new FileInputStream(otherFile); // 读入原文件
                BufferedInputStream bis = new BufferedInputStream(inStream);
                try {
                    FileOutputStream fs = new FileOutputStream(fileWriteTo);
                    BufferedOutputStream bos = new BufferedOutputStream(fs);
                    try {
                        int byteread = 0;
                        byte[] buffer = new byte[1024];
                        while ((byteread = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, byteread);
                        }
                    } finally {
                        // Closing the buffered output flushes its last chunk. It runs even when a
                        // read fails partway through.
                        bos.close();
                    }
                } finally {
                    bis.close();
                }
            } else {
                DebugLog.traceCall(logTag, "writeFileFromOtherFile", "源文件不存在");
            }
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    /**
     * path is relative to the cache folder and starts with '/', as in "/role.dat". Errors are
     * printed and not returned.
     */
    public static void writeCacheFile(String path, byte[] bytes) {
        try {
            DebugLog.verboseCall(logTag, "createCacheFile", "创建文件的路径filePath:" + getCachePath() + path);
            File fileWriteTo = new File(getCachePath() + path);
            if (!fileWriteTo.getParentFile().exists()) {
                fileWriteTo.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(fileWriteTo);
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's bytes, or null when the file is missing or the read fails.
     */
    public static byte[] readCacheFile(String path) {
        DebugLog.verboseCall(logTag, "readCacheFile", "读取文件的路径：" + getCachePath() + path);
        byte[] returnBytes = null;
        try {
            File readFileFrom = new File(getCachePath() + path);
            if (readFileFrom.exists()) {
                FileInputStream fis = new FileInputStream(readFileFrom);
                // The array is sized from available(), and one read call fills it.
                returnBytes = new byte[fis.available()];
                fis.read(returnBytes);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnBytes = null;
        }
        return returnBytes;
    }

    /**
     * Returns true whether or not the file existed or the delete succeeded.
     */
    public static boolean deleteCacheFile(String path) {
        DebugLog.verboseCall(logTag, "deleteCacheFile", "删除文件的路径：" + getCachePath() + path);
        File fileToDelete = new File(getCachePath() + path);
        if (fileToDelete != null && fileToDelete.exists()) {
            fileToDelete.delete();
        }
        return true;
    }

    public static boolean findCacheFile(String path) {
        DebugLog.verboseCall(logTag, "findCacheFile", "查找文件的路径：" + getCachePath() + path);
        return new File(getCachePath() + path).exists();
    }

    /**
     * 删除资源目录下的文件，不存在时删除换后缀后的文件
     */
    public static void deleteResourceFile(String path) {
        // Deletes the resource at path. Only when it is absent is the file with the swapped
        // extension deleted, so "/a.png" falls back to "/a.gf".
        File file = new File(getResourcePath() + path);
        if (file != null) {
            if (file.exists()) {
                file.delete();
            } else {
                String altPath = swapExtension(path);
                File altFile = new File(getResourcePath() + altPath);
                if (altFile != null && altFile.exists()) {
                    altFile.delete();
                }
            }
        }
    }

    /**
     * 检查资源目录下是否存在该文件或换后缀后的文件
     */
    public static boolean resourceFileExists(String path) {
        // True when the resource exists under its own extension or under the swapped one.
        boolean exists = true;
        File file = new File(getResourcePath() + path);
        if (file != null) {
            if (file.exists()) {
                return exists;
            }
            String altPath = swapExtension(path);
            File altFile = new File(getResourcePath() + altPath);
            if (altFile != null && altFile.exists()) {
                return exists;
            }
        }
        return false;
    }

    /**
     * The full path of the last writeSdCardFile call. It is set before the write, so it holds the
     * path even if the write then fails.
     */
    static String lastWrittenPath;

    /**
     * Writes bytes to path under the SD card's root; path starts with '/'. Returns false when the
     * card is not mounted or the write throws.
     */
    public static boolean writeSdCardFile(String path, byte[] bytes) {
        boolean isSuccess = false;
        try {
            String sdCardStatus = Environment.getExternalStorageState();
            if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) { // 有SD卡
                File sdCardDir = Environment.getExternalStorageDirectory();
                File fileWriteTo = new File(sdCardDir.getCanonicalFile() + path);
                DebugLog.print(logTag + "sdCardDir.getCanonicalFile() + filePath:" + sdCardDir.getCanonicalFile() + path);
                lastWrittenPath = sdCardDir.getCanonicalFile() + path;
                if (!fileWriteTo.getParentFile().exists()) {
                    fileWriteTo.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(fileWriteTo);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static void drawGlText(GL10 gl, String text, int x, int y, int width, int height, int align, Paint p) {
        // Switches the shared Graphics' batching off so the text is drawn at once, then on again
        // afterwards. Batching is on after the call whatever it was before.
        Graphics.getInstance(gl).setBatching(false);
        Graphics.getInstance(gl).drawText(gl, text, x, y, width, height, align, p);
        Graphics.getInstance(gl).setBatching(true);
    }

    public static void drawGlText(GL10 gl, String text, int x, int y, int style, Paint p) {
        Graphics.getInstance(gl).setBatching(false);
        Graphics.getInstance(gl).drawText(gl, text, x, y, style, p);
        Graphics.getInstance(gl).setBatching(true);
    }

    /**
     * Draws each line with anchor 20 (top and left, 16 | 4). Line i sits at y + (spaceY +
     * fontHeight) * i, so with a font height of 20 and spaceY 4, the third line is 48 below y.
     */
    static public void drawMultilineText(GL10 gl, String text, int x, int y, String[] texts, int spaceY, int width, int color, Paint p) {
        int h = getFontHeight(p);
        if (texts == null) {
            // Without prepared lines, text is wrapped by wrapText at "|" marks and at width.
            texts = wrapText(p, text, "|", width);
        }

        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                p.setColor(color);
                Graphics.getInstance(gl).drawText(gl, texts[i], x, y + (spaceY + h) * i, 20, p);
                // The paint is set back to white after each line, so p is white when the call
                // returns.
                p.setColor(Color.WHITE);
            }
        }
    }

    /**
     * Turns an anchored point into the top-left corner of a w by h box. The bits are 4 left, 1
     * horizontal centre and 8 right, then 16 top, 2 vertical centre and 32 bottom. With x 100, w
     * 40 and anchor 1 | 2, the x becomes 80. When an axis has none of its bits, its coordinate
     * stays 0.
     */
    public static int[] computeAnchoredPosition(int x, int y, int w, int h, int anchor) {
        int[] anchorXY = new int[2];
        if ((anchor & 4) == 4) {
            anchorXY[0] = x;
        } else if ((anchor & 1) == 1) {
            anchorXY[0] = x - w / 2;
        } else if ((anchor & 8) == 8) {
            anchorXY[0] = x - w;
        }
        if ((anchor & 16) == 16) {
            anchorXY[1] = y;
        } else if ((anchor & 2) == 2) {
            anchorXY[1] = y - h / 2;
        } else if ((anchor & 32) == 32) {
            anchorXY[1] = y - h;
        }
        return anchorXY;
    }

    /**
     * 检查String是否属于空
     * 
     * @param string
     * @return true:空字符串 false:非空字符串
     */
    public static boolean isEmpty(String string) {
        // The text "null", in any letter case, also counts as empty, since some data carries it in
        // place of a missing value.
        return string == null || "".equals(string) || "null".equalsIgnoreCase(string);
    }

    /**
     * 检查字符串数组中是否包含以某字符串相等的项
     * 
     * @param array
     *            被检测的字符串数组
     * @param str
     *            比较相等的字符串
     * @return true:存在相等的项 false:不存在相等的项
     */
    public static final boolean containsString(String[] array, String str) {
        boolean contain = false;
        for (int i = 0; array != null && i < array.length; i++) {
            // Compares with each item's equals, so every item must be non-null. A null array gives
            // false.
            if (array[i].equals(str)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * 检查String中是否包含码值大于255的字符
     * 
     * @param str
     *            要检测的字符串
     * @return true:包含 false:不包含
     */
    public static final boolean hasNonLatin1(String str) {
        boolean isNon = false;
        if (!isEmpty(str)) {// 不空
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Any char above 255 (outside Latin-1), such as a Chinese character, makes the
                // result true. Empty or null text is false.
                if (c > 255) {
                    isNon = true;
                    break;
                }
            }
        }
        return isNon;
    }

    /**
     * 从字符串数组中移除特定项
     * 
     * @param array
     *            字符串数组
     * @param str
     *            要移除的项
     * @return 移除项后新的字符串数组(没有相等的项时原样返回)
     */
    public static final String[] removeString(String[] array, String str) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i].equals(str)) {
                // Only the first equal item is removed; later duplicates stay.
                array = removeAt(array, i);
                break;
            }
        }
        return array;
    }

    /**
     * 检查String是否属于0-9范围
     * 
     * @param string
     * @return true:[属于0-9范围] false:[不属于0-9范围]
     */
    public static final boolean isDigits(String string) {
        // True only for non-empty text made wholly of the digits 0 to 9: "0123" passes, while
        // "-1", "1.5" and "" do not.
        boolean isDigits = false;
        if (!isEmpty(string)) {// 不空
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (c >= '0' && c <= '9') {
                    continue;
                } else {// 遇到不属于0-9范围字符
                    return isDigits;
                }
            }
            isDigits = true;// 通过筛选
        }
        return isDigits;
    }

    /**
     * 去掉字符串中[...]与{...}包围的内容
     */
    public static String stripTags(String text) {
        // The two replaceAll calls drop every bracketed run and every braced run: "a[b]c{d}e"
        // becomes "ace".
        return text.replaceAll("\\[[^]]+\\]", "").replaceAll("\\{[^}]+\\}", "").replace("\\{[^]]+\\}", "")
                .replace("\\[[^]]+\\]", "");
    }

    /**
     * 从JSONObject中根据键key获得一个int[]
     * 
     * @param json
     *            要解析的json对象
     * @param key
     *            键
     * @return 指定key的int[]
     */
    public static int[] toIntArray(JSONObject json, String key) {
        // Null json or a missing key both give null.
        return json == null ? null : toIntArray(json.optJSONArray(key));
    }

    /**
     * 从JSONObject中根据键key获得一个int[][]
     * 
     * @param json
     *            要解析的json对象
     * @param key
     *            键
     * @return 指定key的int[][]
     */
    public static int[][] toIntMatrix(JSONObject json, String key) {
        return json == null ? null : toIntMatrix(json.optJSONArray(key));
    }

    public static int[] toIntArray(JSONArray json, int i) {
        return json == null ? null : toIntArray(json.optJSONArray(i));
    }

    public static int[] toIntArray(JSONArray json) {
        int[] a = null;
        if (json == null) {
            return a;
        }

        // optInt gives 0 for any item that is not a number, so the length always matches the JSON
        // array.
        a = new int[json.length()];
        for (int i = 0; i < json.length(); i++) {
            a[i] = json.optInt(i);
        }
        return a;
    }

    public static int[][] toIntMatrix(JSONArray json) {
        int[][] a = null;
        if (json == null)
            return a;
        a = new int[json.length()][];
        for (int i = 0; i < json.length(); i++) {
            JSONArray row = json.optJSONArray(i);
            // A row that is not a JSON array stays null in the result.
            if (row != null) {
                a[i] = new int[row.length()];
                for (int j = 0; j < row.length(); j++) {
                    a[i][j] = row.optInt(j);
                }
            }
        }
        return a;
    }

    public static long parseTimeToSeconds(String time) {
        int[] timeS = GameUtil.splitToInts(time, ":");
        // "01:02:03" gives 3723. Any text that does not split into exactly three parts gives 0.
        return timeS != null && timeS.length == 3 ? timeS[0] * 3600 + timeS[1] * 60 + timeS[2] : 0;
    }

    public static String formatFileSize(long size) {
        // The size in megabytes, rounded half up to one decimal. Sizes from about 0.05 M up print
        // as megabytes: 1572864 gives "1.5M".
        float nKByte = 1024 * 1024;
        float fSize = new BigDecimal(size / nKByte).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        String outSize = null;
        if (fSize > 0) {
            outSize = fSize + "M";
        } else if (size >= 1024) {
            outSize = size / 1024 + "K";
        } else {
            outSize = size + "字节";
        }
        return outSize;
    }

    /**
     * 获得周一至周日排列的一周值(周一：1，周日：7)
     * 
     * @param millis
     * @return 经过转换的一周值
     */
    public static int getMondayBasedWeekDay(long millis) {
        return getWeekDay(millis, true);
    }

    /**
     * 获得与ISO 8601标准对应的星期值（周一：1，周日：7）
     * 
     * @param millis
     * @return 星期值
     */
    public static int getIsoWeekDay(long millis) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; the table turns Sunday into 7 and moves
        // the other days down by one. This uses the default time zone.
        int[] i = new int[] { 7, 1, 2, 3, 4, 5, 6 };
        Date date = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return i[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 获得指定时间所在天(GMT+8)的0点0分0秒0毫秒对应的毫秒数.
     * 
     * @param millis
     *            时间毫秒值
     * @return 时间毫秒值所在日期的0点0分0秒0毫秒对应的毫秒数.
     */
    public static long startOfDay(long millis) {
        // The day is cut in GMT+8 whatever the device's zone, so the result can fall on a
        // different calendar day than getWeekDay uses.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 获得指定时间所在天(GMT+8)的0点0分0秒0毫秒对应的毫秒数.
     * 
     * @param millis
     *            时间毫秒值
     * @return 时间毫秒值所在日期的 0点0分0秒0毫秒对应的毫秒数(按GMT+8调整).
     */
    public static long startOfDayGmt8(long millis) {
        // Computes exactly what startOfDay does.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 在start-end区间内去掉exceptValues中的值后，随机取出targetLength个值组成数组.
     * 
     * @param start
     *            求值区间（含）开始
     * @param end
     *            求值区间结束（含）
     * @param targetLength
     *            返回值期望长度
     * @param exceptValues
     *            要排除的值
     * @return 随机取出的值组成的数组，区间内没有可取的值时为null
     */
    public static int[] computeOffsetPair(int start, int end, int targetLength, int[] exceptValues) {
        // The count of candidates: the size of the range minus the values to leave out. For 1..5
        // without {3}, that is 4.
        int fitLen = (end - start + 1) - (exceptValues != null ? exceptValues.length : 0);
        int[] result = null;
        if (fitLen > 0 && targetLength > 0) {
            int[] fitOffsetX = new int[fitLen];
            // 得到符合条件的期望值组成的数组
            for (int j = 0; fitOffsetX != null && j < fitOffsetX.length && start <= end; start++) {
                boolean isExcept = false;
                if (exceptValues != null) {
                    for (int a = 0; a < exceptValues.length; a++) {
                        if (start == exceptValues[a]) {
                            isExcept = true;
                            break;
                        }
                    }
                    if (!isExcept) {
                        fitOffsetX[j++] = start;
                    }
                } else {
                    fitOffsetX[j++] = start;
                }
            }
            // 从期望值中取值
            for (int i = 0; fitOffsetX != null && i < targetLength; i++) {
                int mi = randomInt(0, fitOffsetX.length - 1);
                result = appendInt(result, fitOffsetX[mi]);
                fitOffsetX = removeValue(fitOffsetX, fitOffsetX[mi]);
            }
        }
        return result;
    }

    /**
     * 产生一个介于min-max之间的随机数
     *
     * @param min
     * @param max
     */
    public static int randomInt(int min, int max) {
        // Folds a random int into the range size and shifts it by min, so randomInt(3, 5) yields
        // 3, 4 or 5.
        int result = Math.abs(new Random().nextInt());
        result %= (max - min + 1);
        return result + min;
    }

    /**
     * Like the other appendN helpers: a new array one longer with value at the end, or a
     * single-item array for null. The input array is left unchanged.
     */
    public static long[] append2(long[] array, long value) {
        long[] b = null;
        if (array == null) {
            b = new long[] { value };
        } else {
            b = new long[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Bitmap[] append9(Bitmap[] array, Bitmap value) {
        Bitmap[] b = null;
        if (array == null) {
            b = new Bitmap[] { value };
        } else {
            b = new Bitmap[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Equipment[] append7(Equipment[] array, Equipment value) {
        Equipment[] b = null;
        if (array == null) {
            b = new Equipment[] { value };
        } else {
            b = new Equipment[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Item[] append6(Item[] array, Item value) {
        Item[] b = null;
        if (array == null) {
            b = new Item[] { value };
        } else {
            b = new Item[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static AttributeNames[] append5(AttributeNames[] array, AttributeNames value) {
        AttributeNames[] b = null;
        if (array == null) {
            b = new AttributeNames[] { value };
        } else {
            b = new AttributeNames[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Effect[] append4(Effect[] array, Effect value) {
        Effect[] b = null;
        if (array == null) {
            b = new Effect[] { value };
        } else {
            b = new Effect[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Image[] append3(Image[] array, Image value) {
        Image[] b = null;
        if (array == null) {
            b = new Image[] { value };
        } else {
            b = new Image[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    public static Animation2[] append8(Animation2[] array, Animation2 value) {
        Animation2[] b = null;
        if (array == null) {
            b = new Animation2[] { value };
        } else {
            b = new Animation2[array.length + 1];
            System.arraycopy(array, 0, b, 0, array.length);
            b[b.length - 1] = value;
        }
        return b;
    }

    /** As append(Object[], Object) for sprites: the copy keeps the array's own class while it holds the value (an AttributeNames[] stays one). */
    public static Sprite[] append(Sprite[] array, Sprite value) {
        return (Sprite[]) append((Object[]) array, (Object) value);
    }

    /**
     * A new array with value at index 0 and the old items shifted one place right; null gives a
     * single-item array.
     */
    public static String[] prepend(String[] array, String value) {
        String[] b = null;
        if (array == null) {
            b = new String[] { value };
        } else {
            b = new String[array.length + 1];
            System.arraycopy(array, 0, b, 1, array.length);
            b[0] = value;
        }
        return b;
    }

    /**
     * 从起点向终点逐点逼近，生成pointCount个点
     * 
     * @param x1
     *            起点x值
     * @param y1
     *            起点y值
     * @param x2
     *            终点x值
     * @param y2
     *            终点y值
     * @param pointCount
     *            包含起点和终点在内的点数
     * @return 各点的(x, y)作为二维数组返回
     */
    public static int[][] makeCurvePoints(int x1, int y1, int x2, int y2, int pointCount) {
        int[][] points = null;
        // Returns null for fewer than 3 points, because the path needs at least one point between
        // the two ends.
        if (pointCount < 3) { // 点数不足3个不曲线计算
            return points;
        }

        // Works in MathUtils fixed point. The straight distance between the ends is split into
        // innerCount equal steps.
        long dx = MathUtils.toFixed(Math.abs(x1 - x2));
        long dy = MathUtils.toFixed(Math.abs(y1 - y2));
        long distance = MathUtils.sqrt(MathUtils.multiply(dx, dx) + MathUtils.multiply(dy, dy));

        int innerCount = pointCount - 2;

        points = appendIntRow(points, new int[] { x1, y1 });
        long curveAngle = GameUtil.angleBetween(x1, y1, x2, y2);
        // With pointCount 4 and a distance of 100, innerCount is 2, so each step is 50 units long.
        long step = MathUtils.divide(distance, MathUtils.toFixed(innerCount));
        for (int i = 0; i < innerCount; i++) {
            int[] point = new int[2];

            point[0] = MathUtils.fromFixed(MathUtils.multiply(MathUtils.cos(curveAngle), step));
            point[1] = MathUtils.fromFixed(MathUtils.multiply(MathUtils.sin(curveAngle), step));

            // 当前点加上偏移量
            point[0] += points[i][0];
            point[1] += points[i][1];

            // 计算点[i+2]到目标点的偏移角
            curveAngle = GameUtil.angleBetween(point[0], point[1], x2, y2);

            points = appendIntRow(points, point);
        }
        // The last point is the exact end, whatever the steps reached.
        points = appendIntRow(points, new int[] { x2, y2 });

        return points;
    }

    /**
     * 按角度和长度计算x、y方向的偏移量(定点数)，各自不超过长度
     * 
     * @param angle
     *            角度
     * @param length
     *            长度
     * @return long[]{x, y}
     */
    public static long[] makeCurvePoints(int angle, int length) {

        // Brings the angle into 0..359 (for angles of -360 and above) before converting it to
        // fixed-point radians.
        long cosA = MathUtils.degreesToRadians(MathUtils.toFixed((angle + 360) % 360));
        long longLength = MathUtils.toFixed(length);

        long x = MathUtils.multiply(longLength, MathUtils.cos(cosA));
        // Only the upper side is capped at length, so a negative offset passes through as it is.
        x = x > longLength ? longLength : x;
        long y = MathUtils.multiply(longLength, MathUtils.sin(cosA));
        y = y > longLength ? longLength : y;

        return new long[] { x, y };
    }

    /**
     * 以(x, y)为原点，按makeCurvePoints(int, int)生成roadLength个点的坐标
     * 
     * @param x
     *            原点x坐标
     * @param y
     *            原点y坐标
     * @param angle
     *            传给makeCurvePoints(int, int)的长度
     * @param startPoint
     *            第一个点的角度
     * @param endPoint
     *            角度范围，按roadLength等分
     * @param roadLength
     *            生成的点数(不超过endPoint)
     * @return 各点的(x, y)作为二维数组返回
     */
    public static int[][] samplePathPoints(int x, int y, int angle, int startPoint, int endPoint, int roadLength) {
        // Places points on an arc of radius angle around (x, y). The first point is at startPoint
        // degrees, and the points are spread over endPoint degrees.
        int[][] points = null;
        if (roadLength < 0) { // 点数短于0个不算path
            return points;
        }

        // Caps the count at endPoint, so the gap between points is at least 1 degree.
        if (roadLength > endPoint) {
            roadLength = endPoint;
        }
        // Integer division: an endPoint of 360 with 8 points puts them 45 degrees apart, while 360
        // with 7 gives gaps of 51.
        int pointDeltaLength = endPoint / roadLength;
        for (int i = 0; i < roadLength; i++) {

            long[] point = makeCurvePoints(pointDeltaLength * i + startPoint, angle);

            // makeCurvePoints returns fixed-point offsets, so they are converted back to pixels
            // before they are added to the centre.
            points = appendIntRow(points, new int[] { x + MathUtils.fromFixed(point[0]), y + MathUtils.fromFixed(point[1]) });
        }
        return points;
    }

    /**
     * 希尔排序
     * 
     * @param a
     *            要排序的数组
     * @param acsOrDesc
     *            0为升序，否则为降序
     * @return 排序后的数组
     */
    public static int[] shellSort(int[] a, int acsOrDesc) {
        // Sorts in place and returns the same array. A null array gives null.
        if (a == null)
            return null;
        int nElems = a.length;
        // 增量每次减半
        int h = 0;
        // The gap starts at half the length and halves each round: 8 items use gaps 4, 2 and then
        // 1. The last round is a plain insertion sort.
        for (h = nElems / 2; 0 != h; h /= 2) {
            for (int i = h; i < nElems; ++i) {
                int temp = a[i];
                int shiftPos = i - h;
                int itemToCmp = a[shiftPos];
                if (0 == acsOrDesc) {// 升序排序
                    // Moves larger items one gap to the right until temp's place is found,
                    // stopping at the array's start.
                    while ((temp < itemToCmp) && (shiftPos >= 0) && (shiftPos < nElems)) {
                        a[shiftPos + h] = a[shiftPos];
                        shiftPos -= h;
                        if (shiftPos < 0 || shiftPos >= nElems) {
                            break;
                        }
                        itemToCmp = a[shiftPos];
                    }
                } else {// 降序排序
                    while ((temp > itemToCmp) && (shiftPos >= 0) && (shiftPos < nElems)) {
                        a[shiftPos + h] = a[shiftPos];
                        shiftPos -= h;
                        if (shiftPos < 0 || shiftPos >= nElems) {
                            break;
                        }
                        itemToCmp = a[shiftPos];
                    }
                }
                // Puts temp in the slot the shifting left open.
                a[shiftPos + h] = temp;
            }
        }
        return a;
    }

    /**
     * 获得格式化为XX天XX时XX分XX秒的时间.
     * 
     * @param time
     *            时间毫秒值
     */
    public static String formatDuration(long time) {
        // Omits zero parts: 90061000 ms gives "1天1时1分1秒", while 3600000 gives just "1时". Zero or
        // negative time gives "".
        String now_time = "";
        if (time > 0) {
            int sec = 0;
            int min = 0;
            int hour = 0;
            int day = 0;
            sec = (int) (time / 1000 % 60);// 秒
            min = (int) (time / 1000 / 60) % 60;// 分钟
            // Hours here wrap at 24, because whole days are split off.
            hour = (int) (time / 1000 / 60 / 60) % 24;// 时
            day = (int) (time / 1000 / 60 / 60) / 24;// 天
            if (day > 0) {
                now_time = day + "天";
            }
            if (hour > 0) {
                now_time += hour + "时";
            }
            if (min > 0) {
                now_time += min + "分";
            }
            if (sec > 0) {
                now_time += sec + "秒";
            }
        }
        return now_time;
    }

    /**
     * 获得格式化为XX:XX:XX的时间.
     * 
     * @param time
     *            时间毫秒值
     */
    public static String formatClock(long time) {
        // Hours do not wrap: 90061000 ms is 25 hours, 1 minute and 1 second, so it gives
        // "25:01:01". Zero or negative time gives "".
        int se = 0;
        int m = 0;
        int h = 0;
        String timeS = "";

        if (time > 0) {
            se = (int) (time / 1000 % 60);// 秒
            m = (int) (time / 1000 / 60) % 60;// 分钟
            h = (int) (time / 1000 / 60 / 60);

            if (h >= 10)
                timeS = h + ":";
            else
                timeS = "0" + h + ":";
            if (m >= 10)
                timeS = timeS + m + ":";
            else
                timeS = timeS + "0" + m + ":";
            if (se >= 10)
                timeS = timeS + se;
            else
                timeS = timeS + "0" + se;
        }

        return timeS;
    }

    /**
     * 获得格式化为XX:XX的时间.
     * 
     * @param time
     *            时间毫秒值
     */
    public static String formatMinutesSeconds(long time) {
        int se = 0;
        int m = 0;
        String timeS = "";

        if (time > 0) {
            se = (int) (time / 1000 % 60);// 秒
            // Minutes do not wrap into hours: 3735000 ms gives "62:15".
            m = (int) (time / 1000 / 60);// 分钟

            if (m >= 10)
                timeS = m + ":";
            else
                timeS = "0" + m + ":";
            if (se >= 10)
                timeS = timeS + se;
            else
                timeS = timeS + "0" + se;
        }
        return timeS;
    }

    /**
     * 获得格式化为MM月dd日HH点的时间.
     * 
     * @param millis
     *            时间毫秒值
     */
    public static String formatMonthDayHour(long millis) {
        // A new formatter is made on each call, so calls from different threads share no formatter
        // state. The zone is fixed at GMT+8.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH点");
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        String time = sdf.format(new Date(millis));
        return time;
    }

    /**
     * 获得格式化为XX天前,XX小时前,XX分钟前,XX秒前的时间.
     * 
     * @param millis
     *            时间毫秒值
     */
    public static String formatRelativeTime(long millis) {
        // Only the largest unit is shown: 5400000 ms (90 minutes) gives "1小时前", and 59000 gives
        // "59秒前". Zero or negative values give "".
        int sec = 0;
        int min = 0;
        int hour = 0;
        int day = 0;
        if (millis > 0) {
            hour = (int) (millis / 1000 / 60 / 60);// 时
            day = (int) (millis / 1000 / 60 / 60) / 24;// 天
            // Days are tested before hours, so 25 hours is "1天前", not "25小时前".
            if (day > 0) {
                return day + "天前";
            }
            if (hour > 0) {
                return hour + "小时前";
            }
            min = (int) (millis / 1000 / 60);// 分钟
            if (min > 0) {
                return min + "分钟前";
            }
            sec = (int) (millis / 1000);// 秒
            if (sec > 0) {
                return sec + "秒前";
            }
        }
        return "";
    }

    /**
     * 获得格式化为x年x月x日的时间.
     * 
     * @param millis
     *            时间毫秒值
     */
    public static String formatDate(long millis) {
        // Always in GMT+8, so formatDate(0) is "1970年01月01日".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        String time = sdf.format(new Date(millis));
        return time;
    }

    /**
     * 获得格式化为x年x月x日 xx:xx:xx的时间.
     * 
     * @param millis
     *            时间毫秒值
     */
    public static String formatDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        String time = sdf.format(new Date(millis));
        return time;
    }

    /**
     * 获得格式化为xx:xx:xx的时间.
     * 
     * @param millis
     *            时间毫秒值
     */
    public static String formatTime(long millis) {
        // The fixed zone shifts the clock: formatTime(0) gives "08:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        String time = sdf.format(new Date(millis));
        return time;
    }

    /**
     * 先按rowSplitter分割字符串，再将每段按colSplitter分割，组成二维字符串数组
     * 
     * @return String[][]，string为null时为null
     */
    public static final String[][] splitNested(String string, String rowSplitter, String colSplitter) {
        // Splits into rows, then splits each row into cells: "1,2;3,4" with ";" and "," gives
        // {{"1","2"},{"3","4"}}. Null text gives null.
        String[][] ns = null;
        if (string != null) {
            String[] colss = split(string, rowSplitter);// 行(;)
            if (colss != null) {
                for (int s = 0; s < colss.length; s++) {
                    ns = appendRow(ns, split(colss[s], colSplitter));// 列(,)
                }
            }
        }
        return ns;
    }

    /** 将二维字符串数组逐项转为int */
    public static int[][] toIntMatrix(String[][] str) {

        // Converts each cell with toInt and keeps the shape, row by row.
        int[][] array = null;
        if (str != null) {
            for (int sForSize = 0; sForSize < str.length; sForSize++) {
                int[] row_array = null;
                for (int iterator = 0; iterator < str[sForSize].length; iterator++) {
                    row_array = GameUtil.appendInt(row_array, toInt(str[sForSize][iterator]));
                }
                array = appendIntRow(array, row_array);
            }
        }

        return array;
    }

    /**
     * 设置闪烁绘制的颜色
     * 
     * @param pressedColor
     *            正常被绘制的颜色
     * @param releasedColor
     *            为1时闪烁为绿色，否则为红色
     * @return 当前要绘制的颜色
     */
    public static int selectColor(int pressedColor, int releasedColor) {
        // Flashes on a 6-frame cycle of CityScene.frameCounter. On frame remainder 1 it returns
        // green (releasedColor 1) or red (any other value); on every other frame it returns
        // pressedColor.
        int selecetdColor = pressedColor;
        if (CityScene.frameCounter % 6 == 1) {
            if (releasedColor == 1) {
                selecetdColor = 0xFF00FF00;
            } else {
                selecetdColor = 0xFFFF0000;
            }
        } else if (CityScene.frameCounter % 6 == 4) {
            selecetdColor = pressedColor;
        }
        return selecetdColor;
    }

    /**
     * 获得当前app的版本名称
     * 
     * @param ctx
     *            上下文信息
     * @return 当前版本名称，获取失败时为空字符串
     */
    public static String getAppVersionName(Context ctx) {
        // Falls back to "" when the package info cannot be read.
        String version = "";
        try {
            // 包管理操作管理类
            PackageManager pm = ctx.getPackageManager();
            String pkName = ctx.getPackageName();
            version = pm.getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 创建一个按图片设定size的面板按钮
     * 
     * @param ctx
     *            上下文
     * @param button
     *            要创建的按钮
     * @param str
     *            按钮文本
     * @param upImage
     *            按钮未点击显示的图片
     * @param downImage
     *            按钮点击后显示的图片
     * @return 创建的button
     */
    public static Button2 createSizedButton(Context ctx, Button2 button, String str, Image upImage, Image downImage) {
        button = new Button2(ctx);
        button.setUpImage(upImage);
        button.setDownImage(downImage);
        // The button takes its size from upImage, so upImage must not be null.
        button.setWidth(upImage.getWidth());
        button.setHeight(upImage.getHeight());

        button.setText(str);
        return button;
    }
    
    /**
     * 创建一个自动缩放的ListView
     * @param ctx 上下文
     * @param lv 要创建的ListView
     * @param img 背景图
     * @return 创建的lv
     */
    public static IconButton createFlexibleListView(Context ctx, IconButton lv, Image img) {
        // Like createListView, but the new list scales its background to its size.
        lv = new IconButton(ctx);
        lv.setImage(img);
        lv.setAutoScale(true);
        return lv;
    }

    /** The folder of the cache files (no trailing '/'; the paths given start with '/'). */
    public static String getCachePath() {
        return getStoragePath() + "/cache";
    }

    /** The folder of the downloaded resources (no trailing '/'; the paths given start with '/'). */
    public static String getResourcePath() {
        return getResourceDir().getPath();
    }

    /** Deletes the file at this path; true when it is gone. */
    public static boolean deleteFile(String path) {
        // True when nothing is left at path: the file was already missing, or the delete worked.
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** The touch area of a cell at x, y of w by h, widened by margin on each side. */
    public static int[][] createHitAreas(int x, int y, int w, int h, int margin) {
        // Widens the cell by margin on every side: x 10, y 20, w 30, h 40 with margin 5 give {5,
        // 15, 40, 50}.
        return new int[][] { { x - margin, y - margin, w + margin * 2, h + margin * 2 } };
    }

    /** A rolling count: a random value between value and value + change, for a frame. */
    public static int animateValue(int value, int change) {
        // A negative change counts down: value 10 with change 5 gives 10..15, and with change -5
        // gives 5..10. A change of 0 gives value.
        return change > 0 ? randomInt(value, value + change) : randomInt(value + change, value);
    }

    private static Image inviteImage;
    private static Image acceptImage;

    /** Icon of the invite button. */
    public static Image getInviteImage() {
        // Loaded once at scale 1 and kept in the static field for every later call.
        if (inviteImage == null) {
            inviteImage = ImageLoader.loadImage("/ui/icon_invite.png", 1);
        }
        return inviteImage;
    }

    /** Icon of the button that accepts an invitation. */
    public static Image getAcceptImage() {
        // Loaded and kept in the same way as the invite icon.
        if (acceptImage == null) {
            acceptImage = ImageLoader.loadImage("/ui/icon_accept.png", 1);
        }
        return acceptImage;
    }

    public static void drawOutlinedText(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint p) {
        // Hands the text straight to the shared Graphics, which draws it in color inside an
        // outline of outlineColor.
        Graphics.getInstance(gl).drawOutlinedString(gl, text, x, y, color, outlineColor, anchor, p);
    }

    public static TabButton createTab(Context ctx, TabButton tab, Image image) {
        // The tab argument is replaced by a new TabButton, so the caller must keep the returned
        // one.
        tab = new TabButton(ctx);
        tab.setImage(image);
        return tab;
    }

    /** The ints of the JSON array under key (e.g. "random": [3, 1, 4]), or null without one. */
    public static int[] getIntArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    /**
     * A copy of a with v added at its end; a null array gives an array of v's class, and a v that
     * the array's class can't hold gives an array of the nearest class that holds both.
     */
    public static Object[] append(Object[] a, Object v) {
        // The new array takes the old array's component class, or, when a is null, v's own class.
        Class<?> type = a != null ? a.getClass().getComponentType() : v.getClass();
        // Climbs the class tree until the type can hold v, so an AttributeNames[] given a plain
        // Object becomes an Object[]. A null v keeps the type as it is.
        while (v != null && !type.isInstance(v)) {
            type = type.getSuperclass();
        }
        // Reflection makes an array of exactly that class, one longer than a.
        Object[] b = (Object[]) java.lang.reflect.Array.newInstance(type, (a == null ? 0 : a.length) + 1);
        if (a != null) {
            System.arraycopy(a, 0, b, 0, a.length);
        }
        b[b.length - 1] = v;
        return b;
    }
}
