/*
 * Reads string settings from assets/global.properties on the class path. The file is loaded lazily
 * on the first lookup and kept in a static Properties for every later call.
 */
package com.data.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 资源文件的加载
 */

public class AssetProperties {

    private static Properties prop;
    private static boolean hasChecked = false;

    private AssetProperties() {
    }

    public static String getValue(String name) {
        if (hasChecked == false) {
            // Loading is tried once; hasChecked is set even when loadProperties caught an
            // IOException, so later calls use whatever empty or partial table it left.
            loadProperties();
            hasChecked = true;
        }

        String value = null;
        if (prop != null) {
            value = prop.getProperty(name);
        }

        try {
            // Absent keys come back as an empty string rather than null, and every value is
            // trimmed.
            if (value == null) {
                value = "";
            }
            value = value.trim();
            value = new String(value.getBytes("UTF-8"), "UTF-8");
        } catch (Exception e) {
            return "";
        }

        return value;
    }

    public final static void loadProperties() {
        try {
            ClassLoader loader = AssetProperties.class.getClassLoader();
            InputStream in = loader.getResourceAsStream("assets/global.properties");

            prop = new Properties();
            prop.load(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
