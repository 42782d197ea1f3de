/*
 * Static helpers read facts about the running app and device: manifest meta-data, version, locale,
 * screen size, network state, location and identifiers, plus small string and hash utilities. The
 * class has no fields, so calls share no state and may come in any order. Several readers build on
 * one another. hasPermission gates the telephony, location, Wi-Fi and network-type reads, and
 * getConfigLocale feeds the time zone, country and language readers. padToLength shapes each part
 * of getUniqueId, and readDisplayMetricsField supplies getResolution. Most readers catch failures
 * and log them through Logger, returning a fallback such as "Unknown", an empty string, null or -1
 * instead of throwing.
 */
package com.fendavel.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfo {
    // Reads a hidden int field of DisplayMetrics by reflection; -1 if it is not available.
    private static int readDisplayMetricsField(Object displayMetrics, String fieldName) {
        int i = -1;
        try {
            Field declaredField = DisplayMetrics.class.getDeclaredField(fieldName);
            // setAccessible lets getInt read the field even though it is not public; a missing
            // field or a refused access throws and ends in the -1 return.
            declaredField.setAccessible(true);
            return declaredField.getInt(displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    // Returns the value part of the first line of /proc/cpuinfo.
    public static String readCpuInfo() {
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        String readLine;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader, 1024);
            // Only the first line is read; the buffered reader and the file reader are each closed
            // in finally, and any close failure is ignored.
            readLine = bufferedReader.readLine();
        } catch (Exception e) {
            Logger.warn("PlayDataAgent", "read file /proc/cpuinfo error", e);
            readLine = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
        }
        // Keeps the trimmed text after the first occurrence of the character code passed to
        // indexOf; if that character is absent, indexOf gives -1 and the whole trimmed line is
        // kept. An empty or unreadable file yields null.
        return readLine != null ? readLine.substring(readLine.indexOf(58) + 1).trim() : null;
    }

    public static String getAppKey(Context context) {
        String str = null;
        try {
            // When the manifest has no meta-data at all, metaData is null and getString throws;
            // the catch below then logs an error and null is returned.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (applicationInfo != null) {
                str = applicationInfo.metaData.getString("PLAYDATA_APPKEY");
                // An empty value is returned as it came, so the result may be null, an empty
                // string, or a trimmed key of exactly 16 characters.
                if (TextUtils.isEmpty(str)) {
                    Logger.warn("PlayDataAgent", "Could not read PLAYDATA_APPKEY meta-data from AndroidManifest.xml.");
                } else {
                    str = str.trim();
                    // Any other length after trimming, e.g. 15 or 17 characters, is turned into
                    // null without a log entry.
                    if (str.length() != 16) {
                        str = null;
                    }
                }
            } else {
                Logger.warn("PlayDataAgent", "Could not read PLAYDATA_APPKEY meta-data from AndroidManifest.xml.");
            }
        } catch (Exception e) {
            Logger.error("PlayDataAgent", "Could not read PLAYDATA_APPKEY meta-data from AndroidManifest.xml.", e);
        }
        return str;
    }

    public static String md5Upper(String str) {
        // Returns the MD5 of the text as 32 upper-case hex characters, or null for null input or a
        // digest failure; the bytes come from the platform default charset.
        if (str != null) {
            StringBuffer stringBuffer = new StringBuffer();
            byte[] bytes = str.getBytes();
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.reset();
                instance.update(bytes);
                byte[] digest = instance.digest();
                for (int i = 0; i < digest.length; i++) {
                    // %02X formats a negative Byte as its unsigned value, so -1 becomes "FF" and
                    // 10 becomes "0A".
                    stringBuffer.append(String.format("%02X", new Object[]{Byte.valueOf(digest[i])}));
                }
                return stringBuffer.toString();
            } catch (Exception e) {
            }
        }
        return null;
    }

    // Pads with '0' or cuts the string to exactly the given length.
    public static String padToLength(String str, int i) {
        int i2 = 0;
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(str)) {
            i2 = str.length();
            stringBuffer.append(str);
        }
        String substring;
        // Examples: ("abc", 5) gives "abc00", ("abcdef", 4) gives "abcd", and null or "" with 3
        // gives "000". The length must not be negative, since substring would then throw.
        if (i2 < i) {
            for (int i3 = i2; i3 < i; i3++) {
                stringBuffer.append("0");
            }
            substring = stringBuffer.toString();
        } else {
            substring = stringBuffer.substring(0, i);
        }
        return substring;
    }

    public static boolean hasPermission(Context context, String str) {
        // Checks the permission for this app's own package; only a result of 0 counts as granted.
        return context.getPackageManager().checkPermission(str, context.getPackageName()) == 0;
    }

    public static long currentTimeSeconds() {
        // Milliseconds since the epoch divided by 1000, truncated to whole seconds.
        return new Date().getTime() / 1000;
    }

    public static String getChannel(Context context) {
        String toString;
        // Unlike getAppKey, this never returns null: every failure path, including absent or null
        // meta-data, yields "".
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (applicationInfo == null) {
                toString = "";
                Logger.warn("PlayDataAgent", "Could not read PLAYDATA_CHANNEL meta-data from AndroidManifest.xml.");
            } else {
                toString = null;
                if (applicationInfo.metaData.containsKey("PLAYDATA_CHANNEL")) {
                    Object obj = applicationInfo.metaData.get("PLAYDATA_CHANNEL");
                    if (obj != null) {
                        // The meta-data value may be of any type and is turned into text with
                        // toString, so a numeric channel such as 123 becomes "123".
                        toString = obj.toString();
                    }
                }
                if (TextUtils.isEmpty(toString)) {
                    toString = "";
                    Logger.warn("PlayDataAgent", "Could not read PLAYDATA_CHANNEL meta-data from AndroidManifest.xml.");
                } else {
                    toString = toString.trim();
                }
            }
        } catch (Exception e) {
            toString = "";
            Logger.error("PlayDataAgent", "Could not read PLAYDATA_CHANNEL meta-data from AndroidManifest.xml.", e);
        }
        return toString;
    }

    public static boolean isValidIdentifier(String str) {
        // The whole string must consist of word characters and dots: "com.app_1" matches, "a-b"
        // does not, and an empty string matches too.
        return Pattern.compile("[\\w\\.]*").matcher(str).matches();
    }

    public static String getVersionName(Context context) {
        String str = "Unknown";
        try {
            // "Unknown" is returned only when the package is not found; otherwise versionName is
            // returned as the package manager gives it, which can be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("PlayDataAgent", "error in getAppVersionCode", e);
            return str;
        }
    }

    public static String getVersionCode(Context context) {
        String str = "Unknown";
        try {
            // The integer versionCode is returned as decimal text, e.g. 42 becomes "42".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("PlayDataAgent", "error in getAppVersionCode", e);
            return str;
        }
    }

    // Raw time zone offset in whole hours; 8 if it cannot be read.
    public static int getTimeZoneOffset(Context context) {
        int i = 8;
        try {
            // The raw offset in milliseconds ignores daylight saving, and integer division
            // truncates toward zero: +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
            return (Calendar.getInstance(getConfigLocale(context)).getTimeZone().getRawOffset() / 1000) / 3600;
        } catch (Exception e) {
            Logger.debug("PlayDataAgent", "error in getTimeZone", e);
            return i;
        }
    }

    public static String getCountry(Context context) {
        String str = null;
        try {
            // getConfigLocale never returns null, so a blank country code is the usual way to
            // reach "Unknown"; if an exception escapes before that, null is returned.
            Locale configLocale = getConfigLocale(context);
            if (configLocale != null) {
                str = configLocale.getCountry();
            }
            if (TextUtils.isEmpty(str)) {
                str = "Unknown";
            }
        } catch (Exception e) {
            Logger.warn("PlayDataAgent", "error in getCountry", e);
        }
        return str;
    }

    public static String getLanguage(Context context) {
        String str = null;
        try {
            // Same fallbacks as getCountry: a blank language code becomes "Unknown", while an
            // exception before that leaves null.
            Locale configLocale = getConfigLocale(context);
            if (configLocale != null) {
                str = configLocale.getLanguage();
            }
            if (TextUtils.isEmpty(str)) {
                str = "Unknown";
            }
        } catch (Exception e) {
            Logger.warn("PlayDataAgent", "error in getLanguage", e);
        }
        return str;
    }

    // "a" + 16 chars of ANDROID_ID + 15 chars of device id + nine zeros.
    public static String getUniqueId(Context context) {
        // The result is always 1 + 16 + 15 + 9 = 41 characters. A missing ANDROID_ID or device id
        // becomes zeros, as does a device id that cannot be read. Other exceptions from the system
        // calls are not caught here.
        StringBuffer stringBuffer = new StringBuffer();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String str = null;
        // The device id is asked for only when the telephony service exists and the phone state
        // permission is granted; otherwise it stays null and padToLength turns it into 15 zeros.
        if (telephonyManager != null && hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                str = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Logger.warn("PlayDataAgent", "Could not get device id.", e);
            }
        }
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        stringBuffer.append("a");
        // Each id is padded or cut before lower-casing, so an ANDROID_ID of 20 characters keeps
        // only its first 16, and any letters end up in lower case.
        stringBuffer.append(padToLength(string, 16).toLowerCase());
        stringBuffer.append(padToLength(str, 15).toLowerCase());
        stringBuffer.append("000000000");
        return stringBuffer.toString();
    }

    public static Location getLastLocation(Context context) {
        Location lastKnownLocation = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The "gps" provider is tried first under the fine location permission; only when it
            // yields nothing is the "network" provider tried under the coarse permission.
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                lastKnownLocation = locationManager.getLastKnownLocation("gps");
            }
            if (lastKnownLocation != null) {
                Logger.debug("PlayDataAgent", "get location from gps:" + lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
            } else {
                if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                    lastKnownLocation = locationManager.getLastKnownLocation("network");
                }
                if (lastKnownLocation != null) {
                    Logger.debug("PlayDataAgent", "get location from network:" + lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
                }
            }
            if (lastKnownLocation == null) {
                Logger.debug("PlayDataAgent", "Could not get location from GPS or Cell-id, lack ACCESS_COARSE_LOCATION or ACCESS_COARSE_LOCATION permission?");
            }
        } catch (Exception e) {
            // An exception is logged and whatever location was already found is returned, possibly
            // null.
            Logger.warn("PlayDataAgent", e.getMessage());
        }
        return lastKnownLocation;
    }

    public static String getMacAddress2(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                // The address is returned upper-cased; a null address, a missing permission or any
                // failure gives "".
                return macAddress != null ? macAddress.toUpperCase() : "";
            } else {
                Logger.warn("PlayDataAgent", "Could not get mac address.[lack permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception localException) {
            Logger.warn("PlayDataAgent", "Could not get mac address." + localException.toString());
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            // No permission check is made here; any failure, including a missing permission, gives
            // false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return false;
    }

    // "width*height"; uses the non-compat size unless the app runs in any-density mode.
    public static String getResolution(Context context) {
        String str = "Unknown";
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int i;
            int i2;
            // While the tested flag bit is clear, the hidden non-compat sizes are tried; if either
            // read returns -1, the public widthPixels and heightPixels are used instead.
            if ((context.getApplicationInfo().flags & 0x2000) == 0) {
                i = readDisplayMetricsField(displayMetrics, "noncompatWidthPixels");
                i2 = readDisplayMetricsField(displayMetrics, "noncompatHeightPixels");
            } else {
                i = -1;
                i2 = -1;
            }
            if (i == -1 || i2 == -1) {
                i = displayMetrics.widthPixels;
                i2 = displayMetrics.heightPixels;
            }
            StringBuffer stringBuffer = new StringBuffer();
            // E.g. a width of 1080 and a height of 1920 give "1080*1920".
            return stringBuffer.append(i).append("*").append(i2).toString();
        } catch (Exception e) {
            Logger.warn("PlayDataAgent", "error in getResolution", e);
            return str;
        }
    }

    // Returns {access type, mobile subtype name}.
    public static String[] getNetworkType(Context context) {
        String[] strArr = new String[2];
        strArr[0] = "Unknown";
        strArr[1] = "Unknown";
        // Without the network state permission, or with no active network, both entries stay
        // "Unknown".
        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    // Network types other than the two checked here leave the first entry
                    // "Unknown"; for type 1 the second entry also stays "Unknown".
                    if (activeNetworkInfo.getType() == 1) {
                        strArr[0] = "Wi-Fi";
                    } else if (activeNetworkInfo.getType() == 0) {
                        int subtype = activeNetworkInfo.getSubtype();
                        // Mobile subtypes 1, 2 and 4 are reported as "2G" and every other mobile
                        // subtype as "3G"; the second entry then holds the subtype name.
                        if (subtype == 1 || subtype == 4 || subtype == 2) {
                            strArr[0] = "2G";
                        } else {
                            strArr[0] = "3G";
                        }
                        strArr[1] = activeNetworkInfo.getSubtypeName();
                    }
                }
            }
        }
        return strArr;
    }

    public static String getOperatorName(Context context) {
        String str = "Unknown";
        try {
            // The name is returned as the telephony service gives it, possibly empty; "Unknown"
            // comes only when the call throws.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            Logger.debug("PlayDataAgent", "error in getOperatorName", e);
            return str;
        }
    }

    // Carrier WAP gateway to use as proxy on mobile WAP access points, else null.
    public static String getProxyHost(Context context) {
        String str = null;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            // With no active network, or a network of type 1, or no extra info, no proxy is
            // returned.
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == 1) {
                    return null;
                }
                String extraInfo = activeNetworkInfo.getExtraInfo();
                Logger.debug("PlayDataAgent", "net type:" + extraInfo);
                if (extraInfo == null) {
                    return null;
                }
                // The extra info must equal one of the three names exactly, including case; any
                // other value returns null.
                if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap") || extraInfo.equals("uniwap")) {
                    str = "10.0.0.172";
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static Locale getConfigLocale(Context context) {
        Locale locale = null;
        try {
            Configuration configuration = new Configuration();
            // A fresh Configuration is filled from the system settings; if its locale stays unset
            // or the call throws, Locale.getDefault() is used, so the method never returns null.
            Settings.System.getConfiguration(context.getContentResolver(), configuration);
            if (configuration != null) {
                locale = configuration.locale;
            }
        } catch (Exception e) {
            Logger.warn("PlayDataAgent", "error in getConfigLocale");
        }
        return locale == null ? Locale.getDefault() : locale;
    }
}
