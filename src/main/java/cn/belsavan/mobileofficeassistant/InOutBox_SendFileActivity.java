/*
 * Lets the user pick one receiver and one or more files, then sends the files one at a time. Each
 * file is uploaded over FTP through UpLoadHelper, and the sid that comes back goes to
 * sendToFriend, which notifies the friend on a background AsyncProcess and stores the returned
 * chat line locally. Files come from a share intent, from the "file" extra set by uploadToFriend,
 * or from the multi-file chooser, and each source replaces mFiles through showChoseFile. mSendIdx
 * is the shared cursor: each successful notification advances it and calls sendFile again, and
 * after the last file the activity finishes with RESULT_OK.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.logic.WwActivityLifecycleCallbacks;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.ShareUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.database.DBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.UpLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InOutBox_SendFileActivity extends BaseActivity {
    /**
     * Receiver chosen in the CHOOSE_USER result; sendFile refuses to start while it is null, and
     * both the network call and DBUtils use it.
     */
    private File_Friend mFriend;
    private TextView    mTv_receiver;//接受者姓名
    private TextView    mEt_message;//要发送的消息
    private TextView    mTv_file;//要发送的文件

    /**
     * Created in initViews and refilled in place by showChoseFile; its order is the send order.
     */
    private List<File> mFiles;
    /**
     * Only meaningful while below mFiles.size(); both the send button and a new file choice reset
     * it, so a press after a partial failure starts again from the first file.
     */
    private int mSendIdx = 0;//当前发送的索引

    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private static final int CHOOSE_FILE = 10000;
    private static final int CHOOSE_USER = 10001;

    /**
     * In-app entry point: passes a single File as the serializable "file" extra, which
     * appInSideSendToFriend reads back.
     */
    public static void uploadToFriend(Activity activity, File file) {
        Intent intent = new Intent(activity, InOutBox_SendFileActivity.class);
        intent.putExtra("file", file);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendsendfile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        // Must exist before any showChoseFile call, because that method clears and fills this list
        // rather than creating a new one.
        mFiles = new ArrayList<>();
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.send_file);

        LinearLayout lay_receiver = (LinearLayout) findViewById(R.id.lay_receiver);
        lay_receiver.setOnClickListener(this);
        mTv_receiver = (TextView) findViewById(R.id.tv_receiver);

        mEt_message = (TextView) findViewById(R.id.et_message);

        LinearLayout lay_file = (LinearLayout) findViewById(R.id.lay_file);
        lay_file.setOnClickListener(this);
        mTv_file = (TextView) findViewById(R.id.tv_file);

        findViewById(R.id.btn_sendfile).setOnClickListener(this);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void getData() {
        // Share content is read first, then the in-app "file" extra; any source that supplies
        // files replaces the list rather than adding to it.
        getShare();
        appInSideSendToFriend();
    }

    private void getShare() {
        // Sharing needs the file-transfer IM server flag; without it the screen closes before the
        // intent is read.
        if (!FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            Toast.makeText(this, R.string.do_share_nonsupport, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // When checkLife reports no live session, the user is sent to the splash screen and this
        // screen closes.
        if (!WwActivityLifecycleCallbacks.checkLife()) {
            Toast.makeText(this, R.string.unlogin, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // An exception while parsing the share intent closes the screen, whereas onFailedResult
        // only shows a toast and keeps it open.
        try {
            ShareUtil.handleShare(getIntent(), new ShareUtil.OnShareResult() {
                @Override
                public void onTextResult(String text) {
                    // Shared text prefills the message field, whose text is sent along with every
                    // file.
                    mEt_message.setText(text);
                }

                @Override
                public void onTextFilesResult(ArrayList<Uri> uris) {
                    showChoseFile(FileUtil.getFileFromUris(InOutBox_SendFileActivity.this, uris));
                }

                @Override
                public void onImageResult(Uri imageUri) {
                    // A single URI is wrapped in a one-element list so it goes through the same
                    // conversion as the multi-URI callbacks.
                    List<Uri> uris = new ArrayList<>();
                    uris.add(imageUri);
                    showChoseFile(FileUtil.getFileFromUris(InOutBox_SendFileActivity.this, uris));
                }

                @Override
                public void onImagesResult(ArrayList<Uri> imageUris) {
                    showChoseFile(FileUtil.getFileFromUris(InOutBox_SendFileActivity.this, imageUris));
                }

                @Override
                public void onFileResult(Uri fileUri) {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(fileUri);
                    showChoseFile(FileUtil.getFileFromUris(InOutBox_SendFileActivity.this, uris));
                }

                @Override
                public void onFilesResult(ArrayList<Uri> fileUris) {
                    showChoseFile(FileUtil.getFileFromUris(InOutBox_SendFileActivity.this, fileUris));
                }

                @Override
                public void onFailedResult() {
                    Toast.makeText(InOutBox_SendFileActivity.this, R.string.do_share_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, R.string.do_share_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_receiver:
                Intent selectuser = new Intent(InOutBox_SendFileActivity.this, Friend_FileChooseActivity.class);
                startActivityForResult(selectuser, CHOOSE_USER);
                break;
            case R.id.lay_file:
                FileUtil.chooseFileMULTIPLE(InOutBox_SendFileActivity.this, CHOOSE_FILE);
                break;
            case R.id.btn_sendfile:
                // The button always starts the chain from the first file.
                mSendIdx = 0;
                sendFile();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_FILE: {
                // A cancelled pick leaves the current file list untouched.
                if (resultCode != RESULT_OK) {
                    return;
                }
                mSendIdx = 0;
                showChoseFile(FileUtil.getFilesFromIntent(this, data));
                break;
            }
            case CHOOSE_USER: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The label shows the code before the name when a code exists, for example code
                // "12" gives "12 " followed by the name.
                mFriend = (File_Friend) data.getSerializableExtra("selected");
                if (mFriend != null) {
                    if (mFriend.getCode() == null) {
                        mTv_receiver.setText(mFriend.getFriend_user_name());
                    } else {
                        mTv_receiver.setText(mFriend.getCode() + " " + mFriend.getFriend_user_name());
                    }
                }
            }
        }
    }

    private void appInSideSendToFriend() {
        File file = (File) getIntent().getSerializableExtra("file");
        // Null when the screen was not opened through uploadToFriend.
        if (file == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        files.add(file);
        showChoseFile(files);
    }

    private void showChoseFile(List<File> files) {
        mFiles.clear();
        mFiles.addAll(files);
        // One file shows its name; several show the count between two string resources, so 3 files
        // give MULTIPLE_1 + "3" + MULTIPLE_2. An empty list leaves the previous text on screen.
        if (mFiles.size() == 1) {
            mTv_file.setText(mFiles.get(0).getName());
        } else if (!mFiles.isEmpty()) {
            String msg = getString(R.string.file_choose_MULTIPLE_1) + mFiles.size() + getString(R.string.file_choose_MULTIPLE_2);
            mTv_file.setText(msg);
        }
    }

    /**
     * 上传当前索引的文件，成功后通知接收者
     */
    private void sendFile() {
        // Three guards run in order: a receiver is set, there are files, and the index is still in
        // range; the last one ends the chain without a message.
        if (mFriend == null) {
            Toast.makeText(this, R.string.please_choosereceiver, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mFiles == null || mFiles.isEmpty()) {
            Toast.makeText(this, R.string.please_choosefile, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSendIdx >= mFiles.size()) {
            return;
        }

        final File file = mFiles.get(mSendIdx);
        // FTP parameters are the file name, its size in bytes as a decimal string, and the MD5 of
        // its content.
        UpLoadHelper uploadFile = new UpLoadHelper(mActivity, UpLoadHelper.UpType.FTP
                , UpLoadHelper.makeFTPParams(file.getName(), String.valueOf(file.length()), FileUtil.md5(file)), file) {
            @Override
            public boolean handle(Context context, Message msg) {
                // The base handler sees every message first; codes 255 and 247 are consumed here,
                // and any other code returns the base result.
                boolean handle = super.handle(context, msg);
                switch (msg.what) {
                    case 255: {//上传成功
                        // On success obj carries the sid as a String; if it is null, nothing is
                        // sent and the chain stops. The message text is read at this point, so
                        // edits made during the upload are included.
                        if (msg.obj != null) {
                            String sid = (String) msg.obj;
                            sendToFriend(sid, mEt_message.getText().toString(), file);
                        }
                        return true;
                    }
                    case 247: {//上传失败
                        Toast.makeText(context, R.string.file_sendchoose_error, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return handle;
            }
        };
        // Results come back through handle above.
        uploadFile.start();
    }

    /**
     * 通知接收者文件已上传，并保存发送记录
     */
    private void sendToFriend(final String fid, final String msg, final File file) {
        AsyncProcess transFile = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255: {//成功
                        // obj is a message line only when chat_result1 was "0"; for "1" an empty
                        // 255 arrives, so the toast and the advance still happen but nothing is
                        // stored.
                        if (msg.obj instanceof IM_MessageLine) {
                            IM_MessageLine line = (IM_MessageLine) msg.obj;
                            DBUtils dbUtils = new DBUtils();
                            dbUtils.addMsg_checkName(mFriend, line);
                        }
                        // Reports the position of the file just sent, so the second file shows
                        // send_success + "2" + MULTIPLE_2.
                        Toast.makeText(context
                                , context.getString(R.string.send_success)
                                + (mSendIdx + 1) + context.getString(R.string.file_choose_MULTIPLE_2)
                                , Toast.LENGTH_SHORT).show();
                        // With 3 files, indices 0 and 1 advance to the next upload and index 2
                        // finishes the screen with RESULT_OK.
                        if (mSendIdx < mFiles.size() - 1) {
                            mSendIdx++;
                            sendFile();
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        return true;
                    }
                    case 247: {
                        Toast.makeText(context, R.string.file_send_failed, Toast.LENGTH_SHORT).show();//发送失败
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void run(AsyncProcess process, Context context) {
                // A "result" other than "0" posts no message from here.
                HashMap<String, String> map = FileTransNetHelper.sendFileSuccessToFriend(process, fid, msg, file, mFriend);
                if (map.get("result").equals("0")) {
                    Message ipMsg = process.newMsg();
                    IM_MessageLine line = new IM_MessageLine();
                    // chat_result1 picks the outcome: "0" builds a full line, "1" reports bare
                    // success, and any other value throws with message1 as the text.
                    switch (map.get("chat_result1")) {
                        case "0": {
                            line.setMsg_id(Integer.parseInt(map.get("chat_id1")));
                            line.setState(IM_MessageLine.MessageState.SELF);
                            line.setType(IM_MessageLine.MessageType.FILE);
                            // Stored in seconds, as IM_Adapter multiplies send_time by 1000 when
                            // it displays it.
                            line.setSend_time(Integer.parseInt(map.get("chat_time1")));
                            line.setContent(DataFormater.chatMsgParse(map.get("chat_msg1")));

                            // The same chat_msg1 string is parsed three ways: display content,
                            // file message id and file sid. parseInt throws if a parsed part is
                            // not numeric.
                            line.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(map.get("chat_msg1"))));
                            line.setFileSid(Integer.parseInt(DataFormater.chatSidParse(map.get("chat_msg1"))));

                            ipMsg.what = 255;
                            ipMsg.obj = line;
                            process.sendMessage(ipMsg);
                            break;
                        }
                        case "1": {
                            process.sendEmptyMessage(255);
                            break;
                        }
                        default:
                            throw new RuntimeException(map.get("message1"));
                    }
                }
            }
        });
        // The dialog is set up before start so it is in place while run executes.
        transFile.showProgressDlg(R.string.loading_wait, false, false);
        transFile.start();
    }

}
