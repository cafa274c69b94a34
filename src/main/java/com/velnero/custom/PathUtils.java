/*
 * Builds directory path strings that end in a slash, including the app's data directory path read
 * from its ApplicationInfo.
 */
package com.velnero.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PathUtils {
  /**
   * 把path去掉前后空格，并以/结尾
   * @param path 输入的path参数
   * @return 处理之后的path路径
   */
  public static String normalizePath(String path) {
    String result = "/";
    if (path != null) result = path.trim() + "/";
    // Drops the added slash when the trimmed input already ended in one: "a/" becomes "a//" then
    // "a/", while a lone "/" gives "//", which has length 2 and stays.
    if (result.length() > 2 && result.charAt(result.length() - 2) == '/')
      result = result.substring(0, result.length() - 1);
    return result;
  }

  public static String getDataDirPath(Context context) {
    ApplicationInfo info = context.getApplicationInfo();
    if (info.dataDir != null)
      return normalizePath(info.dataDir);
    else
      return "/data/data/" + info.packageName + "/";
  }
}
