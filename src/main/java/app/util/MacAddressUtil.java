/*
 * Reads the device's network hardware address from the Linux sysfs files. getEth0Mac tries eth0,
 * falls back to getWlan0Mac, and returns 12 lowercase hex digits with the separators removed.
 * readEth0MacQuietly reads only eth0 and returns an empty string on failure. getWlan0Mac runs cat
 * for wlan0; if that yields nothing, it reads eth0 through readFileText and readAll and returns
 * the uppercase form with colons.
 */
package app.util;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * MacAddressUtil
 */
public class MacAddressUtil {

    /**
     * 读取以太网 mac 地址
     * @return 去掉分隔符的小写 mac 地址
     */
    public static String getEth0Mac() {
        String mac = "";
        try {
            // 从文件里面读取eth0
            FileInputStream inputStream = new FileInputStream("/sys/class/net/eth0/address");
            // 17 bytes hold six two-digit hex pairs and five colons. A single read may return
            // fewer bytes, which leaves the rest of the array zero.
            byte[] bytes = new byte[17];
            inputStream.read(bytes, 0, bytes.length);
            mac = new String(bytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable eth0 file sends the call to the wlan0 path.
            mac = getWlan0Mac();
        }

        // 为空时改读 wlan0
        if (mac.equals("")) {
            mac = getWlan0Mac();
        }

        // 去除 mac 中的特殊字符 :
        if (mac.contains(":")) {
            // Removing the colons turns the 17-character form into 12 hex digits. trim also drops
            // the zero bytes left by a short read, because trim removes every character at or
            // below a space.
            mac = mac.replace(":", "").trim();
        }

        if (mac.contains("-")) {
            mac = mac.replace("-", "").trim();
        }

        // Lowercased here, because the eth0 fallback inside getWlan0Mac returns uppercase text.
        return mac.toLowerCase();
    }

    /**
     * 读取以太网地址
     * @return 读取以太网地址, 为空字符串, 如读取失败
     */
    public static String readEth0MacQuietly() {
        String mac = "";

        try {
            // 从文件里面读取eth0
            FileInputStream inputStream = new FileInputStream("/sys/class/net/eth0/address");
            byte[] bytes = new byte[17];
            inputStream.read(bytes, 0, bytes.length);
            mac = new String(bytes);
            inputStream.close();

            // 去除 eth0 mac 中的特殊字符 :
            if (mac.contains(":")) {
                mac = mac.replace(":", "").trim();
            }
            // 去除 eth0 mac 中的特殊字符 -
            if (mac.contains("-")) {
                mac = mac.replace("-", "").trim();
            }
        } catch (IOException ex) {
            // The error is printed and the empty string is returned; this method has no wlan0
            // fallback.
            ex.printStackTrace();
        }

        return mac.toLowerCase();
    }

    /**
     * 获取 wlan0 的 Mac 地址，失败时读取 eth0
     *
     * @return Mac地址
     */
    public static String getWlan0Mac() {
        String macSerial = "";
        String str = "";
        try {
            // Runs cat in a separate process and reads its output, instead of opening the file
            // directly.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop stops at the first line read; str starts as an empty string only so that
            // the loop is entered.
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

        // If wlan0 gave nothing, the first 17 characters of the eth0 file are used, uppercased. A
        // shorter file makes substring throw, which keeps the empty result.
        if (null == macSerial || "".equals(macSerial)) {
            try {
                String filePath = "/sys/class/net/eth0/address";
                String fileText = readFileText(filePath);
                macSerial = fileText.toUpperCase().substring(0, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return macSerial;
    }

    public static String readFileText(String fileName) throws IOException {
        FileReader fr = new FileReader(fileName);
        String str = readAll(fr);
        fr.close();
        return str;
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] chars = new char[1024 * 4];
        // Reads 4096 characters at a time until read returns -1. The reader is not closed here;
        // readFileText does that.
        int len = reader.read(chars);
        while (len >= 0) {
            builder.append(chars, 0, len);
            len = reader.read(chars);
        }
        return builder.toString();
    }

}
