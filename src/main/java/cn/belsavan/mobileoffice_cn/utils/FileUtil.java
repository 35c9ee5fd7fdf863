package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths and helpers for the app's files.
 */
public class FileUtil {

    /**
     * The app's own root folder, ending in "/": "log/", "crash/" and file names are appended to it.
     */
    public static String getDiskFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
