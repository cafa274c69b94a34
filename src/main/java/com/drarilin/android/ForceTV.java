/*
 * Drives a native streaming proxy from the forcetv library that listens on local HTTP port 9906.
 * startProxy checks /proc/net/tcp for an existing socket on that port and starts the native side
 * only when none is found. After that, channels are controlled by GET requests to cmd.xml on
 * 127.0.0.1. switchChannel first stops every channel, then asks the proxy to switch and returns
 * the local URL the stream will be served from.
 */
package com.drarilin.android;

import android.text.TextUtils;
import android.util.Log;

import app.common.util.LogUtil;
import app.util.MacAddressUtil;
import app.util.Md5Util;

import com.lanvelor.model.ForceTVChannelInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class ForceTV {
    static {
        // Runs when the class is first loaded, so any use of ForceTV fails with
        // UnsatisfiedLinkError if the library is not packaged.
        System.loadLibrary("forcetv");
    }

    LogUtil logger = LogUtil.getInstance();

    private String argument = "";

    /**
     * Sized from argument plus one, so the last byte stays zero after startProxy copies the
     * argument bytes in; with the empty argument this is a single zero byte.
     */
    private byte[] argBuffer = new byte[argument.length() + 1];
    private ChannelInfoLoader infoLoader = new ChannelInfoLoader();

    public native int start(int httpPort, int outBuffer);

    /**
     * The ":26B2" match in isPpshellRunning is fixed text, so it tracks this value only while it
     * stays 9906.
     */
    public static int port = 9906;

    public native int startWithLog(int httpPort, int outBuffer, byte[] argument);

    public native int stop();

    private boolean isPpshellRunning() {
        boolean runningFlag = false;

        File file = new File("/proc/net/tcp");
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line = "";
            while (line != null) {
                line = bufferedReader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    // 0x26B2 is the proxy's local port 9906
                    if (line != null && line.contains(":26B2")) {
                        // Lines of 81 characters or fewer are skipped. Otherwise the six
                        // characters starting at offset 75, with spaces removed, count as running
                        // unless they equal "0".
                        if (line.length() > (75 + 6)) {
                            String code = line.substring(75, 75 + 6);
                            code = code.replace(" ", "");
                            if (!code.equals("0")) {
                                runningFlag = true;
                                break;
                            }
                        }
                    }


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return runningFlag;
    }

    public static void stopAllChannels() {
        InputStream stream = null;
        try {
            URL stopUrl = new URL("http://127.0.0.1" + ":" + ForceTV.port
                    + "/cmd.xml?cmd=stop_all_chan");
            // Opening the stream sends the command; the response body is never parsed, and
            // exceptions are printed and swallowed.
            stream = stopUrl.openStream();


            InputSource in = new InputSource(new InputStreamReader(stream, "UTF-8"));
            stream.close();
            stream = in.getByteStream();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ForceTVChannelInfo queryChannelInfo(String channelId) {

        return infoLoader.load("http://127.0.0.1" + ":" + port + "/cmd.xml?cmd=query_chan_info&id=" + channelId);

    }

    public String switchChannel(String server, String channelId) {
        if (TextUtils.isEmpty(channelId.trim())) {
            return "";
        }

        stopAllChannels();

        String serverUrl = "http://127.0.0.1" + ":" + port + "/cmd.xml?cmd=";

        String cmd = "switch_chan";

        // userid embeds the wlan0 MAC and an MD5 of the eth0 MAC; server and channelId are
        // appended as given, without URL encoding.
        String requestUrl = serverUrl + cmd + "&id=" + channelId + "&server=" + server + "&userid="+ "$user=$mac="+MacAddressUtil.getWlan0Mac() + "$key="+Md5Util.md5(MacAddressUtil.getEth0Mac())+"&ratekbps=10240";

        requestUrl(requestUrl);

        return "http://127.0.0.1" + ":" + port + "/" + channelId;
    }

    public void startProxy() {
        boolean ppshellRunning = isPpshellRunning();

        System.arraycopy(argument.getBytes(), 0, argBuffer, 0, argument.length());
        if (ppshellRunning == false) {
            // start ppshell
            logger.warn("ppshell is close -- ");
            int ret = 0;

            int httpPort = port;

            // 512 KiB times 180, which is 94,371,840, passed to the native side as outBuffer.
            int outBuffer = (512 * 1024 * 180);

            // The native return code is only logged under the "jni" tag and is not checked.
            ret = this.startWithLog(httpPort, outBuffer, argBuffer);

            Log.d("jni", String.valueOf(ret));


        } else {
            logger.warn("ppshell is open -- ");
        }
    }

    public void requestUrl(String url) {
        InputStream stream = null;
        try {
            stream = new URL(url).openStream();

            InputSource in = new InputSource(new InputStreamReader(stream, "UTF-8"));
            stream.close();
            stream = in.getByteStream();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
