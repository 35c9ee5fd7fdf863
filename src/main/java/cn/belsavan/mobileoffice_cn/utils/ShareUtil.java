/*
 * Moves shared content into and out of the app. handleShare reads an incoming ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent and calls exactly one OnShareResult method, chosen from the extras
 * and the MIME type; for any other action it calls nothing. The outgoing path downloads a box,
 * cloud or group file through DownLoadHelper. When the helper handles a message with what 255 and
 * a path, that path is wrapped in a FileProvider content uri and passed to sendShare, which opens
 * the system chooser with read access granted.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import androidx.core.content.FileProvider;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroupFile;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.mobileofficeassistant.utils.DownLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享：接收其他应用分享来的内容，把本应用的文件分享给其他应用
 */
public class ShareUtil {

    public enum ShareType {
        TEXT, IMAGE, FILE
    }

    public interface OnShareResult {
        void onTextResult(String text);

        void onTextFilesResult(ArrayList<Uri> uris);

        void onImageResult(Uri uri);

        void onImagesResult(ArrayList<Uri> uris);

        void onFileResult(Uri uri);

        void onFilesResult(ArrayList<Uri> uris);

        void onFailedResult();
    }

    /**
     * 解析分享进来的Intent（ACTION_SEND / ACTION_SEND_MULTIPLE），按内容类型回调
     */
    public static void handleShare(Intent intent, OnShareResult result) {
        String action = intent.getAction();
        // A null type becomes "" so the startsWith checks below fail quietly and fall through to
        // the file branches instead of throwing.
        String type = intent.getType() == null ? "" : intent.getType();
        if (Intent.ACTION_SEND.equals(action)) {
            // A stream uri takes priority, so EXTRA_TEXT is read only when no stream is attached.
            // For example, a "text/plain" share with a uri goes to onFileResult, not onTextResult.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    result.onTextResult(text);
                } else {
                    result.onFailedResult();
                }
            } else if (type.startsWith("image/")) {
                result.onImageResult(uri);
            } else {
                result.onFileResult(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // A missing or empty list is reported as a failure. Otherwise the MIME prefix picks
            // the callback: for example, "image/jpeg" goes to onImagesResult, "text/csv" to
            // onTextFilesResult and "application/pdf" to onFilesResult.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris == null || uris.isEmpty()) {
                result.onFailedResult();
            } else if (type.startsWith("image/")) {
                result.onImagesResult(uris);
            } else if (type.startsWith("text/")) {
                result.onTextFilesResult(uris);
            } else {
                result.onFilesResult(uris);
            }
        }
    }

    /**
     * 下载收发件箱/云盘中的文件后分享给其他应用
     */
    public static void shareFileByFid(Activity activity, String fid, InOutFile file) {
        // A file_type of 1 gets the is_dir message and no download is started.
        if (file.getFile_type() == 1) {
            android.widget.Toast.makeText(activity, R.string.is_dir, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // Only inbox files send their own server id; every other box type sends "-1" as the sid.
        String sid = file.getType() == InOutFile.BoxType.INBOX ? file.getFile_server_id() : "-1";
        downAndShare(activity, DownLoadHelper.makeFTPParams(fid, sid), file.getFile_name());
    }

    /**
     * 下载群文件后分享给其他应用
     */
    public static void shareGroupFileByFid(Activity activity, File_ChatGroupFile file) {
        downAndShare(activity, DownLoadHelper.makeFTPParams(file.getFile_id(), file.getFile_sid()), file.getFile_name());
    }

    /**
     * 把本应用的文件（content uri）分享给其他应用
     */
    public static void sendShare(Context context, Uri uri, ShareType type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(type == ShareType.IMAGE ? "image/*" : (type == ShareType.TEXT ? "text/plain" : "*/*"));
        // Grants read access, so the app picked in the chooser can open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_to));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void downAndShare(final Activity activity, HashMap<String, String> params, String name) {
        DownLoadHelper helper = new DownLoadHelper(activity, DownLoadHelper.DownType.FTP, params, name, "") {
            @Override
            public boolean handle(Context context, Message msg) {
                // The helper's own handling runs first, and its return value is passed back
                // unchanged; sharing only adds to it.
                boolean result = super.handle(context, msg);
                // Sharing is triggered only by a message with what 255 and a non-null obj. In that
                // case obj is read as the local file path.
                if (msg.what == 255 && msg.obj != null) {
                    // Receivers get a content uri from FileProvider under FileUtil.AUTHORITY
                    // rather than a raw file path.
                    Uri uri = FileProvider.getUriForFile(activity, FileUtil.AUTHORITY, new File((String) msg.obj));
                    String fname = (String) msg.obj;
                    // The type is chosen only by FileUtil.isPic on the path, so this path never
                    // shares as TEXT.
                    sendShare(activity, uri, FileUtil.isPic(fname) ? ShareType.IMAGE : ShareType.FILE);
                }
                return result;
            }
        };
        // All three flags are set before start(), so they are in place before the download begins.
        helper.setIsOpenFile(false);
        helper.setIsDownForever(false);
        helper.setIsReqPer(true);
        helper.start();
    }
}
