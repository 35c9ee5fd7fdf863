/*
 * Gathers static helpers for the app's files: folder paths in app and public storage, name,
 * extension, size and MIME helpers, local copies of picked content, FileProvider-based opening,
 * and cache cleanup. rootDir is the shared base, using the external files dir when there is one
 * and internal files otherwise. getDiskFileDir, calcCacheFileSize and clearCacheFile all work on
 * it, and the size and clear methods skip the same log and crash folders through isLogDir.
 * getFileFromUris copies into the cache folder under choose/<millis>, which the clear methods
 * empty again.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsAIDL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths and helpers for the app's files.
 */
public class FileUtil {

    /** FileProvider authority declared in the manifest */
    public static final String AUTHORITY = "cn.belsavan.mobileoffice_cn.fileProvider";

    /** folder of the public storage that holds the app's shared files */
    private static final String PUBLIC_DIR = "WWKJMobileOffice";
    /** folder under DCIM for saved pictures */
    private static final String PUBLIC_PIC_DIR = "WWKJMobileOfficePic";
    /** folder under the cache dir for files copied from other apps */
    private static final String CHOOSE_DIR = "choose";

    /**
     * Units go in steps of 1024, and the index into this array is the power of 1024 that
     * getFileUnit and calcFileSizeByUnit rely on.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The app's own root folder, ending in "/": "log/", "crash/" and file names are appended to it.
     */
    public static String getDiskFileDir(Context context) throws IOException {
        File dir = rootDir(context);
        // Creates the folder on first use; if mkdirs fails and the folder is still missing, an
        // IOException is thrown instead of returning the path.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("create " + dir);
        }
        return dir.getAbsolutePath() + "/";
    }

    private static File rootDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The app's folder of the given type (e.g. Environment.DIRECTORY_PICTURES), ending in "/".
     */
    public static String getDiskFileDir(Context context, String type) throws IOException {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            // The internal fallback uses the type as a subfolder name, for example files/Pictures.
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The app's external folder, or null when external storage is not available.
     */
    public static File testDiskFileDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Public folder for files opened by other apps (WPS), ending in "/".
     */
    public static String getPublicPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PUBLIC_DIR + "/";
    }

    /**
     * Public picture folder (DCIM/WWKJMobileOfficePic), without a trailing "/".
     */
    public static String getPublicPicPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/" + PUBLIC_PIC_DIR;
    }

    /**
     * Public download folder of the app, without a trailing "/".
     */
    public static String getPublicDownPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/" + PUBLIC_DIR;
    }

    /**
     * Extension with its leading ".", case kept ("a.PDF" gives ".PDF"); "" when there is none.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = getFileName(fileName);
        // The dot is searched in the bare name so dots in folder names don't count: "a.b/readme"
        // gives "" and "x.tar.gz" gives ".gz".
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot);
    }

    /**
     * File name without its folders.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Both separators are checked; with neither present idx is -1 and the whole string is
        // returned.
        int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(idx + 1);
    }

    /**
     * File name usable on the local disk: the folders are dropped and a name longer than the
     * file system allows is cut, keeping its extension.
     */
    public static String subFileName(String fileName) {
        String name = getFileName(fileName);
        final int max = 80;
        // For example, a 100-character name ending in ".docx" becomes its first 75 characters plus
        // ".docx", 80 in total.
        if (name.length() <= max) {
            return name;
        }
        String ext = getFileExt(name);
        // An extension of 80 characters or more can't be kept, so the name is simply cut at 80.
        if (ext.length() >= max) {
            return name.substring(0, max);
        }
        return name.substring(0, max - ext.length()) + ext;
    }

    /**
     * Shortened name for display: "abcdefgh...xyz.doc" when the name is long.
     */
    public static String getEllipsisFileName(String fileName) {
        if (fileName == null) {
            return "";
        }
        final int max = 20;
        if (fileName.length() <= max) {
            return fileName;
        }
        // Keeps 8 leading and 9 trailing characters: "abcdefghijklmnopqrstuvw.doc" (27 characters)
        // gives "abcdefgh...stuvw.doc".
        return fileName.substring(0, 8) + "..." + fileName.substring(fileName.length() - 9);
    }

    /**
     * MIME type for an extension given with or without the leading ".".
     */
    public static String getMIMEType(String ext) {
        if (ext == null) {
            return "*/*";
        }
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        // Lowercased with Locale.ROOT, so "DOCX" maps the same way whatever the device locale.
        e = e.toLowerCase(Locale.ROOT);
        // The platform's map is tried first; the switch only covers extensions it doesn't know.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        if (type != null) {
            return type;
        }
        switch (e) {
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            case "zip":
                return "application/zip";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            default:
                return "*/*";
        }
    }

    /**
     * Icon of the file's type: UiUtil's table.
     */
    public static int getFileIcon(String fileName) {
        return UiUtil.getFileBigIcon(fileName);
    }

    public static boolean isPic(String fileName) {
        // The check ignores case, so "IMG.JPG" counts as a picture; a name without an extension
        // gives "" and false.
        switch (getFileExt(fileName).toLowerCase(Locale.ROOT)) {
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".gif":
            case ".bmp":
            case ".webp":
                return true;
            default:
                return false;
        }
    }

    /**
     * MD5 of the file's bytes as 32 lowercase hex characters; "" when the file can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so the whole file is never held in memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so 0x0a becomes
                // "0a"; the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unit that suits the size: B, KB, MB, GB or TB.
     */
    public static String getFileUnit(long size) {
        int idx = 0;
        double v = size;
        // Divides while the value is at least 1024 and a larger unit exists: 1023 stays B, 1536
        // gives KB, and anything from 1024 TB up stays TB.
        while (v >= 1024 && idx < UNITS.length - 1) {
            v /= 1024;
            idx++;
        }
        return UNITS[idx];
    }

    /**
     * Size in the given unit, rounded to two decimals.
     */
    public static double calcFileSizeByUnit(long size, String unit) {
        int idx = 0;
        // An unknown unit leaves idx at 0, so the size comes back in bytes.
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(unit)) {
                idx = i;
            }
        }
        double v = size / Math.pow(1024, idx);
        // Rounds to two decimals: 1536 bytes in KB is 1.5, and 1,100,000 bytes in MB is 1.049…
        // which becomes 1.05.
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Readable size, e.g. "1.5MB".
     */
    public static String calcFileSize(long size) {
        String unit = getFileUnit(size);
        double v = calcFileSizeByUnit(size, unit);
        // Whole values drop the ".0": 2048 gives "2KB" and 1536 gives "1.5KB".
        if (v == Math.floor(v)) {
            return (long) v + unit;
        }
        return v + unit;
    }

    /**
     * Size of the cached files (downloads in the app's folder apart from logs, and the cache
     * folder), in MB.
     */
    public static Long calcCacheFileSize(Context context) {
        // Adds up the cache folder and every entry of the root folder except the log and crash
        // folders.
        long total = dirSize(context.getCacheDir());
        File[] files = rootDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                if (!isLogDir(f)) {
                    total += dirSize(f);
                }
            }
        }
        // Integer division, so the result is rounded down to whole MB: 1.9 MB reports 1.
        return total / (1024 * 1024);
    }

    /**
     * Deletes the cached files (see calcCacheFileSize) and says so.
     */
    public static void clearCacheFile(Activity activity) {
        // false keeps the cache folder itself and removes only its contents.
        clearDir(activity.getCacheDir(), false);
        File[] files = rootDir(activity).listFiles();
        if (files != null) {
            for (File f : files) {
                if (!isLogDir(f)) {
                    // true also deletes each top-level entry, file or folder, apart from the log
                    // and crash folders.
                    clearDir(f, true);
                }
            }
        }
        // The toast is posted to the UI thread, so this method can be called from a worker thread.
        activity.runOnUiThread(() ->
                Toast.makeText(activity, R.string.clear_cache_done, Toast.LENGTH_SHORT).show());
    }

    /**
     * Deletes the temporary files when the app is left (may run on a worker thread).
     */
    public static void clearCacheFileWhenQuit(Activity activity) {
        // Only the cache folder is emptied here; the files in the root folder stay.
        clearDir(activity.getCacheDir(), false);
    }

    /**
     * Deletes everything inside the folder, keeping the folder.
     */
    public static void clearDirByPath(String path) {
        if (path == null) {
            return;
        }
        clearDir(new File(path), false);
    }

    public static void chooseFileMULTIPLE(Activity activity, int requestCode) {
        // Both pickers allow several files, and the result comes to onActivityResult with the
        // given requestCode.
        chooseFile(activity, "*/*", requestCode);
    }

    public static void chooseFileMULTIPLEPic(Activity activity, int requestCode) {
        chooseFile(activity, "image/*", requestCode);
    }

    /**
     * Files the user chose (onActivityResult of chooseFileMULTIPLE / chooseFileMULTIPLEPic).
     */
    public static List<File> getFilesFromIntent(Activity activity, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            // Several picks arrive as ClipData, while a single pick may only set getData, so
            // ClipData is checked first and getData is the fallback.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        return getFileFromUris(activity, uris);
    }

    /**
     * Local files for the uris: file uris as they are, content uris copied into the cache folder.
     */
    public static List<File> getFileFromUris(Activity activity, List<Uri> uris) {
        List<File> files = new ArrayList<>();
        if (uris == null) {
            return files;
        }
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            // A uri without a scheme is treated as a plain path.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                if (uri.getPath() != null) {
                    files.add(new File(uri.getPath()));
                }
                continue;
            }
            try {
                // Each copy goes into a folder named after the current millis under cache/choose.
                File dir = new File(activity.getCacheDir(), CHOOSE_DIR + "/" + System.currentTimeMillis());
                if (!dir.exists() && !dir.mkdirs()) {
                    continue;
                }
                // The name comes from the provider's DISPLAY_NAME and is cut to 80 characters by
                // subFileName.
                File out = new File(dir, subFileName(queryName(activity, uri)));
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) {
                        continue;
                    }
                    copy(in, os);
                }
                files.add(out);
            } catch (IOException | SecurityException e) {
                // A uri that fails is logged and skipped, so the returned list can be shorter than
                // the input.
                e.printStackTrace();
            }
        }
        return files;
    }

    public static List<Uri> getUrisFromFiles(Context context, List<File> files) {
        List<Uri> uris = new ArrayList<>();
        for (File f : files) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for AUTHORITY.
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, f));
        }
        return uris;
    }

    /**
     * Intent that shows the file in an app that can open its type.
     */
    public static Intent getOpenFileIntent(String path, Activity activity) {
        return makeOpenIntent(path, activity);
    }

    public static void openFile(String path, Context context) {
        // For a missing file, only a toast is shown and no activity is started.
        if (path == null || !new File(path).exists()) {
            Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = makeOpenIntent(path, context);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the file in WPS through its service; without WPS the file is opened as usual.
     */
    public static void openFileByWps(final Activity activity, final String path, WpsAIDL wpsAIDL) {
        // Both the not-found and the failed callbacks fall back to openFile; the success callback
        // does nothing more.
        wpsAIDL.initWpsAndOpenFile(path, WpsAIDL.OAPASSWORD, new WpsAIDL.BindListener() {
            @Override
            public void onWpsNotFound() {
                Toast.makeText(activity, "检测到未安装WPS专业版", Toast.LENGTH_LONG).show();
                openFile(path, activity);
            }

            @Override
            public void onFailed() {
                openFile(path, activity);
            }

            @Override
            public void onSuccess(WpsAIDL wpsAidl) {
            }
        });
    }

    /**
     * Saves the picture as JPEG at DCIM/&lt;dirName&gt;&lt;fileName&gt; (fileName starts with "/")
     * and tells the gallery.
     */
    public static void saveSignImage(Context context, String dirName, String fileName, Bitmap bitmap) {
        // dirName is taken relative to DCIM.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.i("FileUtil", "create dir error! dir=" + dir);
        }
        // A "/" is added only when fileName lacks one, so "sign.jpg" and "/sign.jpg" give the same
        // path.
        File file = new File(dir.getAbsolutePath() + (fileName.startsWith("/") ? "" : "/") + fileName);
        try (OutputStream os = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The media scanner is told only after the write succeeded, so the picture appears in the
        // gallery.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static Intent makeOpenIntent(String path, Context context) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Sends a content uri rather than a file path; the grant flag below lets the receiving app
        // read it.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        intent.setDataAndType(uri, getMIMEType(getFileExt(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void chooseFile(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // CATEGORY_OPENABLE limits the choices to items that can be opened as a stream, which
        // getFileFromUris reads them as.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_file)), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_choose_file, Toast.LENGTH_SHORT).show();
        }
    }

    private static String queryName(Context context, Uri uri) {
        String name = null;
        // Asks only for DISPLAY_NAME; a failing query is logged and the fallback name is used.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (name == null || name.isEmpty()) {
            // The fallback is the uri's last path segment without folders, or "file" when the uri
            // has no segments.
            name = uri.getLastPathSegment() == null ? "file" : getFileName(uri.getLastPathSegment());
        }
        return name;
    }

    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            os.write(buf, 0, n);
        }
    }

    private static boolean isLogDir(File f) {
        // Only folders named exactly "log" or "crash" count; a plain file with such a name is
        // still treated as cache.
        return f.isDirectory() && ("log".equals(f.getName()) || "crash".equals(f.getName()));
    }

    private static long dirSize(File f) {
        // Null or missing entries add 0.
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        // listFiles returns null on an I/O error, and such a folder counts as empty.
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                total += dirSize(c);
            }
        }
        return total;
    }

    /**
     * Depth-first: children are deleted before their folder, because File.delete fails on a folder
     * that isn't empty.
     */
    private static void clearDir(File f, boolean self) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files) {
                    clearDir(c, true);
                }
            }
        }
        // With self false the top folder is kept; a failed delete is only logged.
        if (self && !f.delete()) {
            Log.i("FileUtil", "delete error! file=" + f);
        }
    }
}
