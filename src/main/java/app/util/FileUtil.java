/*
 * File helpers: hex encoding of byte arrays, recursive directory deletion, the MD5 digest of a
 * file's contents, and extraction of an MD5 from a file name of the form name_<32 hex>.srt.
 * md5OfFile streams the file through MessageDigest and passes the 16-byte digest to bytesToHex.
 * The result is 32 lowercase hex characters.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * 根据byte数组，生成16进制数
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, and one-digit results get a leading 0, so
            // every byte yields two characters: -1 becomes ff and 10 becomes 0a.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public static void deleteFolder(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    public static void deleteRecursively(File file) {
        if (null != file && file.exists()) {
            // Only a directory is removed. A path naming a plain file, or a path that does not
            // exist, is left as it is. If listFiles returns null, the directory itself is kept.
            if (file.isDirectory()) {
                if (file.listFiles() != null) {
                    for (File f : file.listFiles()) {
                        if (f.isFile()) {
                            f.delete();
                        } else if (f.isDirectory()) {
                            deleteRecursively(f);
                        }
                    }
                    // The directory is deleted after its contents, since File.delete fails on a
                    // non-empty directory.
                    file.delete();
                }
            }
        }
    }

    /**
     * 获取文件MD5校验码
     *
     * @param file 文件
     * @return 文件MD5校验码
     */
    public static String md5OfFile(File file) {
        // Anything that is not an existing regular file gives null.
        if (!file.isFile()) {
            return null;
        }
        int len;
        byte[] buf = new byte[1024];
        MessageDigest md5;

        try {
            //获取MD5算法
            md5 = MessageDigest.getInstance("MD5");
            //创建一个输入流
            FileInputStream in = new FileInputStream(file);
            //循环读取文件
            while ((len = in.read(buf, 0, 1024)) != -1) {
                //将读取的文件内容更新到摘要
                md5.update(buf, 0, len);
            }
            //关闭输入流
            in.close();
        } catch (Exception e) {
            // Any failure while opening or reading the file returns null instead of a partial
            // digest.
            e.printStackTrace();
            return null;
        }
        //计算摘要，获取MD5值
        byte[] b = md5.digest();
        return bytesToHex(b).toLowerCase();
    }

    /**
     * 从文件名解析出md5值
     *
     * @param fileName 如 字幕_0509ee0e72f7e8354ab599e8380d7b7f.srt
     * @return 解析出来的MD5值.
     */
    public static String extractMd5FromName(String fileName) {
        String md5 = "";
        // A name without an underscore gives an empty string.
        if (!fileName.contains("_")) return md5;
        // Keeps the text after the last underscore up to its first dot, so the name must have a
        // dot after that underscore. The result is returned, lowercased, only when it is exactly
        // 32 characters long; otherwise the result is an empty string.
        fileName = fileName.substring(fileName.lastIndexOf("_") + 1);
        fileName = fileName.substring(0, fileName.indexOf("."));
        if (fileName.length() == 32) {
            md5 = fileName.toLowerCase();
        }
        return md5;
    }
}
