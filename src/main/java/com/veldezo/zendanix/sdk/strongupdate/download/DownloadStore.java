/*
 * Keeps small string values as one UTF-8 file per key in a subfolder of the app's files directory,
 * so save and load round-trip by key. Both swallow I/O errors: save only prints the stack trace,
 * and load then returns an empty string.
 */
package com.veldezo.zendanix.sdk.strongupdate.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import mobi.zendanix.integrate.net.HttpClient;

/**
 * 下载信息的备份，与偏好设置分开保存：文件目录下每个 key 一个小文件
 */
public class DownloadStore {

    private static File getFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "sm_update");
        // Called on every access so save works on first use; the result is ignored because mkdirs
        // also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, key);
    }

    public static void save(Context context, String value, String key) {
        try {
            FileOutputStream out = new FileOutputStream(getFile(context, key));
            // A saved null is written as empty text, so load can't tell it from a key that was
            // never saved.
            out.write((value == null ? "" : value).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有保存过时返回 ""
     */
    public static String load(Context context, String key) {
        File file = getFile(context, key);
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(HttpClient.readAll(new FileInputStream(file)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
