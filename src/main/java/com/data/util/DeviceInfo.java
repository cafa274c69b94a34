/*
 * Gathers device identifiers and packs them into a JSON string in buildDeviceInfoJson: a
 * persistent id, Ethernet and Wi-Fi MAC, CPU serial, build fields and connection type. init must
 * run first, because the package, launcher and connection-type lookups read appContext. init
 * itself reads a preference, so Preferences must already have its context. Several results are
 * cached in static fields and are recomputed only while they are empty. MAC lookups fall back from
 * sysfs files to API paths that depend on the Android version.
 */
package com.data.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import app.pool.ServerPools;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//获取设备各个基本信息
public class DeviceInfo {
    public static String    packageName    = "";
    public static String    launcherPackage    = "";
    /**
     * Set by init; the lookups that need a Context dereference it without a null check.
     */
    public static Context       appContext;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    public static String getChannelId() {
        return Preferences.getInstance().getString("ChannelId", "");
    }

    /**
     * Returns the JSON text, or an empty string if a put fails; "time" is the current epoch
     * milliseconds as a string, "cpuid" is always empty and "sn" carries the CPU serial.
     */
    public static String buildDeviceInfoJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("curr_id", getUuid());
            long nowTs = System.currentTimeMillis();
            json.put("time", String.valueOf(nowTs));
            json.put("mac", getMacAddress());
            json.put("wifimac", getMacAddressByApi());
            json.put("cpuid", "");
            String snCode = getCpuSerial();
            json.put("sn", snCode);
            json.put("model", Build.MODEL);
            json.put("system", Build.VERSION.RELEASE);
            json.put("brand",  Build.BRAND);
            json.put("contype",  NetworkUtil.getConnectionType(appContext) );
            AppLogger.getInstance().info("DeviceInfoJson=" + json);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lookup order is the in-memory ServerPools.deviceUuid, then the stored "uuid" preference,
     * then DeviceUtils.getUniqueDeviceId(prefix). If that is still empty, a prefixed random UUID
     * is used. For example "box_" plus a 36-character UUID gives 40 characters.
     */
    public static String getUuid() {
        if (TextUtils.isEmpty(ServerPools.deviceUuid)) {
            String uuid = Preferences.getInstance().getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                // Each newly obtained id is written back to preferences so later runs reuse it.
                uuid = DeviceUtils.getUniqueDeviceId(PhoneUtils.isPhone() ? "phone_" : "box_");
                Preferences.getInstance().putString("uuid", uuid);
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = (PhoneUtils.isPhone() ? "phone_" : "box_") + UUID.randomUUID().toString();
                Preferences.getInstance().putString("uuid", uuid);
            }
            ServerPools.deviceUuid = uuid;
        }
        return ServerPools.deviceUuid;
    }

    public static void init(Context ctx) {

        appContext = ctx;
        // Goes through Preferences, so its context must be set before init; the returned value is
        // not kept.
        getChannelId();

        refreshPackageName();
        getLauncherPackage();

    }

    public static String getLauncherPackage() {
        if (!TextUtils.isEmpty(launcherPackage)) {
            return launcherPackage;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // A HOME intent resolves to the default launcher; when no default is set, the system
        // chooser in package "android" comes back instead, so that case is reported as null. Null
        // results are not cached, so later calls retry the lookup.
        ResolveInfo resolveInfo = appContext.getPackageManager().resolveActivity(intent, 0);

        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }

        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return null;
        }

        launcherPackage = resolveInfo.activityInfo.packageName;

        return launcherPackage;
    }

    /**
     * Prefers the eth0 address from sysfs and falls back to the Wi-Fi lookup on a read error or
     * empty text. It then strips separators and lower-cases, so "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff".
     */
    public static String getMacAddress() {

        String mac = "";

        try {
            FileInputStream fis = new FileInputStream("/sys/class/net/eth0/address");
            // Seventeen bytes is the length of a colon-separated six-byte address, so a trailing
            // newline in the file is not read.
            byte[] buffer = new byte[17];
            fis.read(buffer, 0, 17);
            mac = new String(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();

            mac = getMacAddressByApi();
        }

        if (mac.equals("")) {
            mac = getMacAddressByApi();
        }

        if (mac.contains(":")) {
            mac = mac.replace(":", "");
            mac = mac.trim();
        }

        if (mac.contains("-")) {
            mac = mac.replace("-", "");
            mac = mac.trim();
        }

        mac = mac.toLowerCase();

        return mac;
    }

    /**
     * Used only on API 23. It reads the first line of the wlan0 address file through a shell cat.
     * If that yields nothing, it reads the eth0 address file and keeps its first 17 characters
     * upper-cased. Any exception leaves an empty string.
     */
    private static String getWifiMacFromShell() {
        String macSerial = "";

        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if ("".equals(macSerial)) {
            try {
                String mac = readFileText("/sys/class/net/eth0/address");
                mac = mac.toUpperCase();
                macSerial = mac.substring(0, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return macSerial;
    }

    /**
     * Returns the hardware address of the interface named wlan0 as upper-case hex pairs joined by
     * colons, or an empty string when there is no such interface or enumeration throws.
     */
    private static String getWifiMacFromInterfaces() {
        try {
            for (Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces(); nifs != null && nifs.hasMoreElements(); ) {
                NetworkInterface nif = nifs.nextElement();
                byte[] macArr = nif.getHardwareAddress();
                if (macArr == null || macArr.length == 0) {
                    continue;
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : macArr) {
                    // %02X on a byte prints its unsigned value, so byte -1 becomes "FF" and 0x0A
                    // becomes "0A"; the trailing colon is removed below.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                String mac = sb.toString();

                if (nif.getName().equals("wlan0")) {
                    return mac;
                }
            }
        } catch (SocketException e) {
            // ignored, an empty address is returned
        }
        return "";
    }

    private static String getMacAddressByApi() {
        String mac = "";

        // API 23 uses the shell path, API 24 and above the interface list, and anything older gets
        // an empty string.
        if (android.os.Build.VERSION.SDK_INT >= 23 && android.os.Build.VERSION.SDK_INT < 24) {
            mac = getWifiMacFromShell();
        } else if (android.os.Build.VERSION.SDK_INT >= 24) {
            mac = getWifiMacFromInterfaces();
        }

        return mac;
    }

    public static String cpuSerial = "";

    public static String getPackageName() {
        if (!TextUtils.isEmpty(packageName))
            return packageName;
        Context context = appContext.getApplicationContext();
        packageName = context.getPackageName();

        return packageName;
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Serial" and keeps the text after its
     * first colon, trimmed, so "Serial : 00000000ABCD1234" gives "00000000abcd1234". A found value
     * is cached, but an empty result is not, so the file is read again on each call until a serial
     * turns up.
     */
    public static String getCpuSerial() {
        if (!TextUtils.isEmpty(cpuSerial)) {
            return cpuSerial.toLowerCase();
        }

        String sPath = "/proc/cpuinfo";
        FileReader fr;

        File fp = new File(sPath);
        if (fp.exists()) {

            try {
                fr = new FileReader(fp);
                BufferedReader bt = new BufferedReader(fr);
                String readLine = "";
                while (readLine != null) {
                    readLine = bt.readLine();
                    if (readLine != null && !TextUtils.isEmpty(readLine)) {
                        if (readLine.contains("Serial")) {
                            break;
                        }
                    }

                }
                if (readLine != null && !TextUtils.isEmpty(readLine) && readLine.contains("Serial")) {
                    cpuSerial = readLine.substring(readLine.indexOf(":") + 1).trim();
                } else {
                    cpuSerial = "";
                }

                bt.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return cpuSerial.toLowerCase();
    }

    private static String readFileText(String fileName) throws IOException {
        FileReader reader = new FileReader(fileName);
        String text = readAll(reader);
        reader.close();
        return text;
    }

    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int bufSize = 0;
        // read returns -1 only at end of stream; zero-length reads are skipped rather than ending
        // the loop.
        while ((bufSize = rd.read(buf)) >= 0) {
            if (bufSize > 0) {
                sb.append(buf, 0, bufSize);
            }
        }
        return sb.toString();
    }

    /**
     * Unlike getPackageName, overwrites the cached name unconditionally.
     */
    public static void refreshPackageName() {
        Context context = appContext.getApplicationContext();
        packageName = context.getPackageName();
    }


    public static boolean isValidIp(String ip) {
        Pattern pattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        Matcher matcher = pattern.matcher(ip);

        return matcher.matches();
    }

}
