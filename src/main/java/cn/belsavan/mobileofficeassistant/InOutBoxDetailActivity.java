/*
 * Shows the details of one inbox, outbox or cloud-disk file passed in through the launching
 * intent, and lets the user download, delete or share it, or add receivers to an outbox file.
 * initData reads the InOutFile from the intent. initViews wires the title bar and the add button,
 * and getData fills label/value rows according to the box type; outbox files also fetch their
 * receiver list. Each network task is an AsyncProcess: run makes the request and posts a message
 * code, usually 255 for success and 240 for failure, and handle reacts to that code. A successful
 * delete returns INOUTBOXDETAILRESULT to the caller and closes the screen.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.FileReceiver;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.ShareUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.database.DBUtils;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.Trans_DeleteFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InOutBoxDetailActivity extends BaseActivity {
    /**
     * Result code passed to setResult after a successful delete, so the caller can tell that the
     * file is gone.
     */
    public static final int INOUTBOXDETAILRESULT = 10000;
    /**
     * The file whose details are shown. initData reads it from the intent, and every later method
     * relies on it, so the activity finishes early when it is missing.
     */
    private InOutFile mInOutFile;
    /**
     * Container for the receiver rows. Its first child is always kept, and receiver rows go in
     * from index 1 onward.
     */
    private LinearLayout mLl_main;
    /**
     * Container for the label/value property rows that setDataLine builds.
     */
    private LinearLayout mLl_detail;
    private LayoutInflater mLif;
    /**
     * Receivers of an outbox file, created only in the OUTBOX branch of getData. The add-receiver
     * path that reads this list can only be reached for outbox files, because btn_add gets its
     * click listener only there.
     */
    private List<FileReceiver> mData;
    /**
     * Request code for picking a friend to add as a receiver; onActivityResult matches on it.
     */
    public static final int ADDRECEIVER_REQUSET = 10001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inoutbox_detail;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // Expects a bundle extra "params" that holds the file under the key "data". If the file is
        // missing, the activity finishes and initData returns false.
        Bundle bundle = intent.getBundleExtra("params");
        mInOutFile = (InOutFile) bundle.getSerializable("data");
        if (mInOutFile == null) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle params) {
        UiUtil.bindBack(this, R.id.back);
        TextView tv_title = (TextView) findViewById(R.id.title_text);
        tv_title.setText(R.string.file_detail);

        ImageView popupImage = (ImageView) findViewById(R.id.set);
        popupImage.setImageResource(R.mipmap.tit_more);
        popupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });


        //动态添加View区域
        mLl_main = (LinearLayout) findViewById(R.id.ll_main);
        mLl_detail = (LinearLayout) findViewById(R.id.ll_detail);
        mLif = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only outbox files can gain receivers, so the add button is wired for OUTBOX and hidden
        // for the other two box types.
        switch (mInOutFile.getType()) {
            case OUTBOX:
                findViewById(R.id.btn_add).setOnClickListener(this);
                break;
            case INBOX:
            case CLOUD_DISK:
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void getData() {
        ImageView imageImg = (ImageView) findViewById(R.id.im_img);
        // A file_type of 1 marks a folder and gets the folder icon; any other value gets an icon
        // chosen from the file name.
        if (mInOutFile.getFile_type() == 1) {
            imageImg.setImageResource(R.mipmap.file_folders_ico);
        } else {
            imageImg.setImageResource(UiUtil.getFileBigIcon(mInOutFile.getFile_name()));
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mInOutFile.getFile_name());

        //添加时间
        setDataLine(getString(R.string.time), mInOutFile.getTime(), 1);
        //添加大小\类型\备注等
        switch (mInOutFile.getType()) {
            // Positions are child indices in mLl_detail and are inserted in rising order, so each
            // index is valid when it is used. The time row sits at 1, so outbox rows follow at 2
            // to 4, inbox rows at 2 to 7 and cloud-disk rows at 2 to 3. A file_type other than 0
            // or 1 gets no type row.
            case OUTBOX:
                setDataLine(getString(R.string.file_size), FileUtil.calcFileSize(mInOutFile.getFile_size()), 2);
                setDataLine(getString(R.string.remarks), mInOutFile.getMsg(), 3);
                if (mInOutFile.getFile_type() == 0) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_file), 4);
                } else if (mInOutFile.getFile_type() == 1) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_dir), 4);
                }
                // mData is created before loadDetail so the handler has a list to clear and
                // refill.
                mData = new ArrayList<>();
                loadDetail();
                break;
            case INBOX:
                setDataLine(getString(R.string.send_div), mInOutFile.getSend_div(), 2);
                setDataLine(getString(R.string.sender), mInOutFile.getFriend_remark(), 3);
                setDataLine(getString(R.string.file_size), FileUtil.calcFileSize(mInOutFile.getFile_size()), 4);
                setDataLine(getString(R.string.file_state), mInOutFile.getFile_state(), 5);
                setDataLine(getString(R.string.remarks), mInOutFile.getMsg(), 6);
                if (mInOutFile.getFile_type() == 0) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_file), 7);
                } else if (mInOutFile.getFile_type() == 1) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_dir), 7);
                }
                break;
            case CLOUD_DISK:
                setDataLine(getString(R.string.file_size), FileUtil.calcFileSize(mInOutFile.getFile_size()), 2);
                if (mInOutFile.getFile_type() == 0) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_file), 3);
                } else if (mInOutFile.getFile_type() == 1) {
                    setDataLine(getString(R.string.file_type), getString(R.string.tran_dir), 3);
                }
                break;
            // An unknown box type closes the screen.
            default:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // Opens the friend chooser; the chosen friend comes back in onActivityResult under
                // ADDRECEIVER_REQUSET.
                Intent intentFriendChoose = new Intent(this, Friend_FileChooseActivity.class);
                startActivityForResult(intentFriendChoose, ADDRECEIVER_REQUSET);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDRECEIVER_REQUSET:
                if (resultCode == RESULT_OK) {
                    // The chooser returns the picked friend as the serializable extra "selected".
                    // The user must confirm in the dialog before any request is sent.
                    final File_Friend freind = (File_Friend) data.getSerializableExtra("selected");
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(getString(R.string.add_receiver) + "\"" + freind.getFriend_user_name() + "\"?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    boolean flag = false;
                                    // A friend already counts as a receiver when both the division
                                    // id and the user id match an entry in mData. In that case
                                    // only a toast is shown and no request is made.
                                    for (FileReceiver receiver : mData) {
                                        if (receiver.getTdiv().equals(freind.getFriend_div_id())) {
                                            if (receiver.getTuid().equals(freind.getFriend_user_id())) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (flag) {
                                        Toast.makeText(InOutBoxDetailActivity.this, getString(R.string.has_receiver), Toast.LENGTH_SHORT).show();
                                    } else {
                                        addReceiver(freind);
                                    }
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(true).create();
                    dialog.show();
                }
                break;
        }
    }

    /**
     * 查看收发件箱\云盘文件详细内容的信息
     *
     * @param label    标题
     * @param value    内容
     * @param position 显示位置
     */
    private void setDataLine(String label, String value, int position) {
        // Inflating with attachToRoot false lets the row be inserted at the chosen index below
        // instead of being appended.
        View view = mLif.inflate(R.layout.inoutbox_row, mLl_detail, false);
        TextView tvLabel = (TextView) view.findViewById(R.id.filedshow);
        TextView tvValue = (TextView) view.findViewById(R.id.filedvalue);

        // An empty value shows the placeholder text instead of a blank cell.
        if (value.isEmpty()) {
            value = "<空>";
        }

        tvLabel.setText(label);
        tvLabel.setTextSize(14);
        tvLabel.setTextColor(getResources().getColor(R.color.dark_text));
        tvValue.setText(value);
        tvValue.setTextSize(14);
        tvValue.setTextColor(getResources().getColor(R.color.black_text));
        // position must not exceed the current child count of mLl_detail, which is why getData
        // adds its rows in increasing order.
        mLl_detail.addView(view, position);
    }

    /**
     * Adds one receiver row to mLl_main at position, showing the name, division, send time and a
     * download-state icon.
     */
    private void setDataPiece(final FileReceiver data, int position) {
        View view = mLif.inflate(R.layout.receiver_state_row, mLl_main, false);
        TextView textReceive = (TextView) view.findViewById(R.id.tv_receiver);
        TextView textReceiverDiv = (TextView) view.findViewById(R.id.tv_receiver_div);
        TextView textSendTime = (TextView) view.findViewById(R.id.tv_send_time);
        ImageView imageDown = (ImageView) view.findViewById(R.id.downl_state);

        textReceive.setText(data.getFriend_remark());
        textReceiverDiv.setText(data.getSend_div());
        textSendTime.setText(data.getTime());
        // State code "2" shows the downloaded icon; every other code, unknown ones included, shows
        // the not-downloaded icon.
        switch (data.getState_code()) {
            case "2":
                imageDown.setImageResource(R.mipmap.file_download);
                break;
            default:
                imageDown.setImageResource(R.mipmap.file_undownload);
                break;
        }
        // Rows are placed at 1 to mData.size(), so only the last row hides its divider. With three
        // receivers, positions 1 and 2 show the line and position 3 hides it.
        if (position == mData.size()) {
            view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        mLl_main.addView(view, position);
    }

    /**
     * Fetches the receivers of the outbox file and redraws their rows. addReceiver calls it again
     * after a successful add, so the new receiver appears.
     */
    private void loadDetail() {
        AsyncProcess mAsyncProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                // A null list leaves mData and the rows untouched, and no message is sent, so no
                // redraw happens. The list is passed to handle, which copies it into mData on the
                // UI thread and draws the rows from it.
                List<FileReceiver> list = FileTransNetHelper.loadSendDetail(process, mInOutFile);
                if (list != null) {
                    Message message = process.newMsg();
                    message.what = 255;
                    message.obj = list;
                    process.sendMessage(message);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        mData.clear();
                        mData.addAll((List<FileReceiver>) msg.obj);
                        // Removes the old rows from index 1 so that a repeated load does not
                        // duplicate them; the child at index 0 stays.
                        if (mLl_main.getChildCount() > 1) {
                            mLl_main.removeViews(1, mLl_main.getChildCount() - 1);
                        }
                        for (int i = 0; i < mData.size(); i++) {
                            FileReceiver data = mData.get(i);
                            setDataPiece(data, i + 1);
                        }
                        return true;
                    // Code 246 is ignored without a toast, while any other unknown code reports a
                    // load failure.
                    case 246:
                        break;
                    default:
                        Toast.makeText(context, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
                        break;
                }
                return false;
            }
        });
        mAsyncProcess.start();
    }

    private void downLoad() {
        // After a successful download of an inbox file still in state "0" or "1", the server state
        // moves to downloaded. Other box types and states skip this step.
        FileTransNetHelper.downloadInOutBoxCloudFile(this, mInOutFile, new FileTransNetHelper.DownloadFileListener() {
            @Override
            public void onSuccess(InOutFile outFile) {
                if (mInOutFile.getType().equals(InOutFile.BoxType.INBOX)) {
                    if (mInOutFile.getState_code().equals("0") || mInOutFile.getState_code().equals("1")) {
                        changeState(FileTransNetHelper.FileTransFileState.DOWNLOADFILE);
                    }
                }
            }
        });
    }

    private void deleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.tran_is_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Inbox and outbox files use a single delete request, while cloud-disk
                        // files go through two steps.
                        switch (mInOutFile.getType()) {
                            case OUTBOX:
                            case INBOX: {
                                deleteInOutBoxFile();
                                break;
                            }
                            case CLOUD_DISK:
                                String fileKey = mInOutFile.getFile_id();
                                // Trans_DeleteFile runs first with the file id. Only when it
                                // reports 255 does deleteCloudFile remove the cloud entry by its
                                // cloud id; any other code falls back to Trans_DeleteFile's own
                                // handling.
                                Trans_DeleteFile delFile = new Trans_DeleteFile(InOutBoxDetailActivity.this, fileKey) {
                                    @Override
                                    public boolean handle(Context context, Message msg) {
                                        if (msg.what == 255) {
                                            deleteCloudFile();
                                            return true;
                                        }
                                        return super.handle(context, msg);
                                    }
                                };
                                delFile.start();
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void deleteInOutBoxFile() {
        AsyncProcess mAsyncProcess = new AsyncProcess(InOutBoxDetailActivity.this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                HashMap<String, String> map = FileTransNetHelper.delFileTransFile(process, mInOutFile);
                // Success needs both result "0" and ret "1"; anything else counts as failure and
                // sends 240.
                if (map.get("result").equals("0") && map.get("ret").equals("1")) {
                    process.sendEmptyMessage(255);
                } else {
                    process.sendEmptyMessage(240);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        // changeState only starts its request for inbox files, so for an outbox
                        // file this call sends nothing.
                        changeState(FileTransNetHelper.FileTransFileState.DELETEFILE);
                        Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        setResult(INOUTBOXDETAILRESULT, new Intent());
                        finish();
                        return true;
                    case 240:
                        Toast.makeText(context, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        return true;
                }
                return false;
            }
        });
        // The progress dialog is shown before start so that it covers the whole request.
        mAsyncProcess.showProgressDlg(R.string.loading_wait, false, false);
        mAsyncProcess.start();
    }

    private void deleteCloudFile() {
        AsyncProcess process = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                // A return value of 0 means success; any other value is reported as a failed
                // delete.
                int del_result = FileTransNetHelper.deleteCloudFile(process, mInOutFile.getCloud_id());
                if (del_result == 0) {
                    process.sendEmptyMessage(255);
                } else {
                    process.sendEmptyMessage(240);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        // The file here is a cloud-disk file, so changeState builds its request
                        // but never starts it.
                        changeState(FileTransNetHelper.FileTransFileState.DELETEFILE);
                        Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        setResult(INOUTBOXDETAILRESULT, new Intent());
                        finish();
                        return true;
                    case 240:
                        Toast.makeText(context, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        return true;
                }
                return false;
            }
        });
        process.showProgressDlg(R.string.loading_wait, false, false);
        process.start();
    }


    /**
     * Registers the friend as a receiver of this outbox file, stores any returned chat message
     * locally and then reloads the receiver list.
     */
    private void addReceiver(final File_Friend freind) {
        AsyncProcess process = new AsyncProcess(InOutBoxDetailActivity.this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                HashMap<String, String> result = FileTransNetHelper.addSendReceiver(process, mInOutFile, freind);
                // A result of "0" means the receiver was added. chat_result1 then tells whether a
                // chat message came back: "0" carries one, whose id, time and parsed content fill
                // an IM_MessageLine; "1" is a success without one; any other value is a failure.
                if (result.get("result").equals("0")) {
                    Message message = process.newMsg();
                    IM_MessageLine line = new IM_MessageLine();
                    switch (result.get("chat_result1")) {
                        case "0":
                            line.setMsg_id(Integer.parseInt(result.get("chat_id1")));
                            line.setState(IM_MessageLine.MessageState.SELF);
                            line.setType(IM_MessageLine.MessageType.FILE);
                            line.setSend_time(Integer.parseInt(result.get("chat_time1")));
                            line.setContent(DataFormater.chatMsgParse(result.get("chat_msg1")));
                            line.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(result.get("chat_msg1"))));
                            line.setFileSid(Integer.parseInt(DataFormater.chatSidParse(result.get("chat_msg1"))));
                            message.what = 255;
                            message.obj = line;
                            process.sendMessage(message);
                            break;
                        case "1":
                            process.sendEmptyMessage(255);
                            break;
                        default:
                            process.sendEmptyMessage(240);
                            break;
                    }
                } else {
                    process.sendEmptyMessage(240);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        // Only a success that carried a message line writes it to the local
                        // database. Both kinds of success show the toast and reload the list.
                        if (msg.obj instanceof IM_MessageLine) {
                            IM_MessageLine line = (IM_MessageLine) msg.obj;
                            new DBUtils().addMsg_checkName(freind, line);
                        }
                        Toast.makeText(context, getString(R.string.add_receiver_success), Toast.LENGTH_SHORT).show();
                        loadDetail();
                        return true;
                    case 240:
                    // Codes 241 and 247 are handled the same way as 240.
                    case 241:
                    case 247:
                        Toast.makeText(context, R.string.add_receiver_failed, Toast.LENGTH_SHORT).show();
                        return true;
                }
                return false;
            }
        });
        process.showProgressDlg(R.string.loading_wait, false, false);
        process.start();
    }

    /**
     * 改变文件状态(只能用于收件箱)
     *
     * @param changeCode 改变状态的标识码
     */
    private void changeState(final FileTransNetHelper.FileTransFileState changeCode) {
        // Sends the state change for the file's del_id. The request is built for any box type but
        // started only for inbox files. Success posts 255, but handle ignores every message, so
        // the user never sees the outcome.
        AsyncProcess process = new AsyncProcess(InOutBoxDetailActivity.this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context context) {
                HashMap<String, String> result = FileTransNetHelper.changeFileState(process, mInOutFile.getDel_id(), changeCode);
                if (result.get("result").equals("0") && result.get("ret").equals("1")) {
                    process.sendEmptyMessage(255);
                }
            }

            @Override
            public boolean handle(Context context, Message msg) {
                return false;
            }
        });
        if (mInOutFile.getType().equals(InOutFile.BoxType.INBOX))
            process.start();
    }

    /**
     * 弹出pop_windows事件
     */
    private void showPopupWindow(View view) {
        // The order of this list fixes the indices in onChose: 0 is download, 1 is delete and 2 is
        // share. Reordering the entries means changing the switch to match.
        final List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
        PopWindowUtils.PopChooseEntity download = new PopWindowUtils().new PopChooseEntity("gray_download", getString(R.string.download));
        PopWindowUtils.PopChooseEntity delete = new PopWindowUtils().new PopChooseEntity("gray_delete", getString(R.string.delete));
        PopWindowUtils.PopChooseEntity share = new PopWindowUtils().new PopChooseEntity("gray_share", getString(R.string.file_share));
        list.add(download);
        list.add(delete);
        list.add(share);
        PopWindowUtils.showTitlePop(view, this, list, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int index) {
                switch (index) {
                    case 0:
                        downLoad();
                        break;
                    case 1:
                        deleteDialog();
                        break;
                    case 2:
                        // Shares by the file id and passes the whole file object along.
                        ShareUtil.shareFileByFid(InOutBoxDetailActivity.this, mInOutFile.getFile_id(), mInOutFile);
                        break;
                }
            }
        });
    }


}
