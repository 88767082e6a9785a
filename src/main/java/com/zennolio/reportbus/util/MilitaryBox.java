/*
 * Static helpers that gather what a report says about the device and app: declared permission
 * groups, a device or Android ID, a network class, app version, RAM, CPU, storage and screen
 * figures, plus MD5 hex digests and form-encoded request bodies. Memory and CPU figures come from
 * /proc and /sys through the private readLine, which returns the first line starting with a
 * prefix, or null. Most figures are returned as decimal strings. Many helpers swallow lookup
 * failures and return a fallback such as "", "0", 0 or Build.HARDWARE. The class holds no mutable
 * state.
 */
package com.zennolio.reportbus.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设备、内存、CPU、存储、屏幕信息与权限、签名、参数工具
 */
public final class MilitaryBox {
    /**
     * Groups checked by isPermissionGroupRequested, and each must be declared in full to count.
     */
    public static final String[] INTERNET = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * manifest 是否声明了整组权限
     */
    public static boolean isPermissionGroupRequested(Context context, String[] group) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Checks only what the manifest declares, not what the user granted. A manifest with
            // no permissions gives a null array and so false, while an empty group gives true
            // because containsAll of nothing holds.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(group));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 上报所需的全部权限：网络、存储与设备信息
     */
    public static boolean isPermissionGroupRequested(Context context) {
        // Short-circuits, so the first group that is not fully declared ends the check with false.
        return isPermissionGroupRequested(context, INTERNET) && isPermissionGroupRequested(context, STORAGE)
                && isPermissionGroupRequested(context, PHONE);
    }

    /**
     * Rejects negative durations and converts to milliseconds. For example ("timeout", 2, SECONDS)
     * returns 2000, while ("timeout", -1, SECONDS) throws IllegalArgumentException with message
     * "timeout < 0".
     */
    public static long checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException(name + " < 0");
        return unit.toMillis(duration);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // The telephony ID is read only when READ_PHONE_STATE is granted at runtime. Any
            // exception while reading it is only logged at debug level.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Logger.d("no device id: " + e.getMessage());
        }
        // A null or empty telephony ID falls back to ANDROID_ID, so the method always returns some
        // string, at worst the "" from getAndroid.
        return TextUtils.isEmpty(deviceId) ? getAndroid(context) : deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * @return 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G及以上
     */
    @SuppressLint("MissingPermission")
    public static int getNetWordType(Context context) {
        // Only the active network is classified, and no network or a not-yet-connected one gives
        // 0.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        // Wi-Fi is recognised by type. Any other connected network goes through the subtype
        // switch, so an unlisted subtype, such as LTE or an unknown one, gives 4.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            default:
                return 4;
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        // True for any connected active network, whether Wi-Fi or mobile.
        return getNetWordType(context) != 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Falls back to 0 when the package lookup fails, as getAppVersionName falls back to
            // "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 总内存（字节），读自 /proc/meminfo
     */
    public static String getRamTotalMemory() {
        String line = readLine("/proc/meminfo", "MemTotal");
        if (line == null) return "0";
        // MemTotal is listed in kB: every non-digit is stripped and the number multiplied by 1024.
        // For example "MemTotal:  3876544 kB" becomes 3876544, then "3969581056".
        return String.valueOf(Long.parseLong(line.replaceAll("\\D+", "")) * 1024);
    }

    public static String getRamAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes, as ActivityManager reports it at the moment of the call.
        return String.valueOf(info.availMem);
    }

    public static String getCpuHardWare() {
        String line = readLine("/proc/cpuinfo", "Hardware");
        // Tries the Hardware line first, then model name. The text after the first colon is
        // returned trimmed, so "Hardware : ABC" gives "ABC". With neither line present,
        // Build.HARDWARE is used.
        if (line == null) line = readLine("/proc/cpuinfo", "model name");
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 最高主频（kHz），读自 /sys
     */
    public static String getCpuMaxFrep() {
        // An empty prefix matches any line, so the file's first line, the frequency in kHz, is
        // returned trimmed. If the file cannot be read, the result is "".
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
        return line == null ? "" : line.trim();
    }

    public static String getRomTotalMemory() {
        // Measures the partition behind Environment.getDataDirectory, in bytes.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getTotalBytes());
    }

    public static String getRomAvailableMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getAvailableBytes());
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, width first, for example "1080*2340". The two numbers
        // follow the current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getMD5String(String text) {
        try {
            // Encodes as UTF-8 before hashing, so the digest does not depend on the platform's
            // default charset. A null text throws inside the try and so also ends in "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte to two lowercase hex digits, so the 16-byte MD5 digest becomes
            // 32 characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            Logger.e(e);
            return "";
        }
    }

    /**
     * 表单编码的请求体，空值不上传
     */
    public static String getParams(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are left out entirely, while an empty string
                // value is still sent as "key=".
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // '&' goes only between pairs. For example {a=1, b="x y"} gives "a=1&b=x+y", in
                // the map's iteration order.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(e);
        }
        return body.toString();
    }

    private static String readLine(String file, String prefix) {
        // try-with-resources closes the reader on every path, including the early return of a
        // matching line.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) return line;
            }
        } catch (Exception e) {
            // A missing or unreadable file is logged at debug level, and the method then returns
            // null.
            Logger.d(file + ": " + e.getMessage());
        }
        return null;
    }
}
