/*
 * Each public method hands one of the app's storage folders to a recursive delete that removes
 * everything below it but keeps the folder itself; the external cache is only touched while
 * external storage is mounted.
 */
package com.gq.hp.downloadlib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's own data folders; the folders themselves stay.
 */
public class CleanUtil {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void cleanInternalFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void cleanInternalSp(Context context) {
        deleteContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Returns quietly on a null path, on a path that is not a directory and on a listing that
     * fails (null); deletes that fail are not reported.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied first because File.delete only removes empty directories.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
