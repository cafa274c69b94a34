/*
 * On creation it gives Preferences the application context and builds the server address from the
 * asset settings. It then hands the report to a background thread, which fills DeviceInfo before
 * serializing it. The answer code or the failure is only logged, and nothing is retried.
 */
package com.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.data.util.AppLogger;
import com.data.util.AssetProperties;
import com.data.util.DeviceInfo;
import com.data.util.Preferences;
import com.data.util.ServerInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Started with the app: prepares the device facts of {@code com.data.util} and reports them once
 * to the server ({@code POST http://<first of ip_addresses>:<server_port>/device}, a JSON body
 * from {@link DeviceInfo#buildDeviceInfoJson}).
 */
public class SocketService extends Service {

    private final AppLogger logger = AppLogger.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences gets the application context, which outlives this service.
        Preferences.getInstance().setContext(getApplicationContext());
        ServerInfo server = new ServerInfo();
        server.setIp(AssetProperties.getValue("ip_addresses").split(",")[0].trim());
        server.setPort(Integer.parseInt(AssetProperties.getValue("server_port")));
        // Android throws NetworkOnMainThreadException for network I/O on the main thread.
        new Thread(() -> report(server), "SocketService").start();
    }

    private void report(ServerInfo server) {
        DeviceInfo.init(getApplicationContext());
        byte[] body = DeviceInfo.buildDeviceInfoJson().getBytes(StandardCharsets.UTF_8);
        try {
            URL url = new URL("http", server.getIp(), server.getPort(), "/device");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // With output enabled, HttpURLConnection sends the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Reading the response code completes the exchange.
            logger.info("device report: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            logger.error("device report failed: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
