/*
 * Screen that composes a message with a required recipient list, optional SMS recipients and file
 * attachments, then posts it through OANetHelper.doNewCall. Recipient and file pickers are started
 * from onClick and their picks come back through onActivityResult, which refills the member lists
 * in place. getData reads the "sms_inner" user setting on a background thread and changeSmsPer
 * shows or hides the SMS controls to match. sendCall checks the input and starts uploadFile at
 * index 0, which uploads one file at a time and collects each returned id. Once the files run out
 * it submits the message, and on success clearPageData resets the form.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.entitywoa.WOAFileType;
import cn.belsavan.mobileoffice_cn.ui.adapter.NBYBHasChooseAdapter;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileUpLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OaNetCallSendActivity extends BaseActivity {
    private TextView mTv_send_people;
    private LinearLayout mLay_send_choose;
    private NBYBHasChooseAdapter mSendAdapter;
    /**
     * Main recipients, shared with mSendAdapter; like mSms below, it is only cleared and refilled,
     * never reassigned, and each change is followed by notifyDataSetChanged on the adapter built
     * from it.
     */
    private List<OARecver> mSender = new ArrayList<>();

    private TextView mTv_sms_people;
    private LinearLayout mLay_sms_choose;
    private NBYBHasChooseAdapter mSmsAdapter;
    private List<OARecver> mSms = new ArrayList<>();
    private LinearLayout mLay_sms_ckb;
    private CheckBox mCkb_sms;

    /**
     * Starts false and is set from getData's background callback; the UI is only updated from it
     * through changeSmsPer once the handler message arrives.
     */
    private boolean mHasSmsPer = false;

    private EditText mEt_Call;
    private TextView mTv_send_file;
    private LinearLayout mLay_send_file_list;

    private final static int REQUEST_SEND = 10000;
    private final static int REQUEST_SMS = 10002;
    private final static int REQUEST_FILE = 10003;
    /**
     * Upper bound on main recipients checked in sendCall: 50 passes, 51 is rejected with a toast.
     */
    private final int CALL_LIMIT = 50;

    /**
     * Attachments in the order they will be uploaded; mFileIds receives the server id of each
     * upload in that same order.
     */
    private List<File> mFiles = new ArrayList<>();
    private List<String> mFileIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_netcallsend;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.netcall_send));

        mTv_send_people = findViewById(R.id.tv_send_people);

        mLay_send_choose = findViewById(R.id.lay_send_choose);
        // Hidden until at least one recipient is picked; onActivityResult and clearPageData switch
        // it.
        mLay_send_choose.setVisibility(View.GONE);
        SwipeMenuRecyclerView rv_stypelist = findViewById(R.id.lv_send_choose);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_stypelist.setLayoutManager(manager);
        mSendAdapter = new NBYBHasChooseAdapter(this, mSender);
        rv_stypelist.setAdapter(mSendAdapter);

        mTv_sms_people = findViewById(R.id.tv_sms_people);

        mLay_sms_choose = findViewById(R.id.lay_sms_choose);
        mLay_sms_choose.setVisibility(View.GONE);
        SwipeMenuRecyclerView rv_stypelist1 = findViewById(R.id.lv_sms_choose);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        rv_stypelist1.setLayoutManager(manager1);
        mSmsAdapter = new NBYBHasChooseAdapter(this, mSms);
        rv_stypelist1.setAdapter(mSmsAdapter);

        mLay_sms_ckb = findViewById(R.id.lay_sms_ckb);
        mCkb_sms = findViewById(R.id.ckb_sms);
        // mHasSmsPer is still false here, so the SMS checkbox and picker stay hidden until
        // getData's result arrives.
        changeSmsPer();

        mEt_Call = findViewById(R.id.ed_prompt);
        KeyBoard.hideInput(this, mEt_Call);

        mTv_send_file = findViewById(R.id.tv_send_file);
        mLay_send_file_list = findViewById(R.id.lay_send_file_list);
    }

    @Override
    public void initListener() {
        findViewById(R.id.lay_send_people).setOnClickListener(this);
        findViewById(R.id.lay_sms_people).setOnClickListener(this);
        findViewById(R.id.lay_send_file).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiUtil.setOAHintArrow(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_send_people:
                OaUserChooseActivity.gotoOaUserChoosePage(mActivity, REQUEST_SEND, mSender);
                break;
            case R.id.lay_sms_people:
                // SMS recipients can only be picked once main recipients exist; the limit page
                // gets both the current recipients and the current SMS selection.
                if (mSender.isEmpty()) {
                    Toast.makeText(mActivity, R.string.netcall_null_send, Toast.LENGTH_SHORT).show();
                } else {
                    OaUserChooseActivity.gotoOaUserLimitPage(mActivity, REQUEST_SMS, mSender, mSms);
                }
                break;
            case R.id.lay_send_file:
                FileUtil.chooseFileMULTIPLE(mActivity, REQUEST_FILE);
                break;
            case R.id.btn_ok:
                sendCall();
                break;
            case R.id.bt_cancel:
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every list and label as it was.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_SEND) {
                List<OARecver> result = OaUserChooseActivity.getResult(data);
                mSender.clear();
                mSender.addAll(result);
                mSendAdapter.notifyDataSetChanged();
                if (mSender.isEmpty()) {
                    mLay_send_choose.setVisibility(View.GONE);
                    mTv_send_people.setText(R.string.please_check);
                } else {
                    mLay_send_choose.setVisibility(View.VISIBLE);
                    mTv_send_people.setText(R.string.ischecked);
                }
            } else if (requestCode == REQUEST_SMS) {
                List<OARecver> result = OaUserChooseActivity.getResult(data);
                mSms.clear();
                mSms.addAll(result);
                mSmsAdapter.notifyDataSetChanged();
                if (mSms.isEmpty()) {
                    mLay_sms_choose.setVisibility(View.GONE);
                    mTv_sms_people.setText(R.string.please_check);
                } else {
                    mLay_sms_choose.setVisibility(View.VISIBLE);
                    mTv_sms_people.setText(R.string.ischecked);
                }
            } else if (requestCode == REQUEST_FILE) {
                // A new file pick replaces the old selection, including any uploaded ids and rows.
                // Duplicates are dropped with File.equals, so picking a, b, a keeps two files and
                // the label shows a count of 2.
                List<File> result = FileUtil.getFilesFromIntent(mActivity, data);
                mFiles.clear();
                mFileIds.clear();
                mLay_send_file_list.removeAllViews();
                for (File file : result) {
                    if (!mFiles.contains(file)) {
                        mFiles.add(file);
                    }
                }
                mTv_send_file.setText("选择了" + mFiles.size() + "个文件");
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                for (File file : mFiles) {
                    addFileList(inflater, file);
                }
            }
        }
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils http, Handler handler) throws Exception {
                // Permission counts as granted only when the result has at least three entries and
                // the third has a non-zero row; a two-entry result means no permission. If
                // checkOaResult fails, no message is sent and the controls stay as they were.
                List<ProcResult> results = OANetHelper.getUserConfigByK(asyOkHttpThread, http, "sms_inner");
                if (OANetHelper.checkOaResult(handler, results)) {
                    if (results.size() >= 3 && results.get(2).getRow() != 0) {
                        mHasSmsPer = true;
                        handler.sendEmptyMessage(253);
                    } else {
                        mHasSmsPer = false;
                        handler.sendEmptyMessage(252);
                    }
                }

            }

            @Override
            public boolean handleMessage(Message msg) {
                // Both outcomes need the same UI refresh, since changeSmsPer reads mHasSmsPer by
                // itself.
                switch (msg.what) {
                    case 253:
                    case 252:
                        changeSmsPer();
                        return true;
                }
                return false;
            }
        }).start();
    }

    private void sendCall() {
        // Content made only of whitespace counts as empty, but the untrimmed text is what gets
        // sent later.
        if (TextUtils.isEmpty(mEt_Call.getText().toString().trim())) {
            Toast.makeText(mActivity, R.string.netcall_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSender.isEmpty()) {
            Toast.makeText(mActivity, R.string.netcall_null_send, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSender.size() > CALL_LIMIT) {
            Toast.makeText(mActivity, "选择的寻呼接收人不能多于" + CALL_LIMIT + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        // ids from an earlier, interrupted attempt would be sent twice
        mFileIds.clear();
        uploadFile(0);
    }

    /**
     * Recursive upload chain: each successful upload calls this again with index + 1, so files go
     * one at a time. The send branch runs when there are no files or the index is past the end,
     * for example index 2 with two files.
     */
    private void uploadFile(int index) {
        if (mFiles == null || mFiles.isEmpty() || index >= mFiles.size()) {
            final String content = mEt_Call.getText().toString();
            // 发送人员
            String to = OARecver.getSendStr(mSender);
            // 短信接收人员
            String sendsms;
            // A checked box sends SMS to every main recipient and overrides any separate SMS
            // picks; otherwise the picked SMS list is used, and if that is empty the value is an
            // empty string.
            if (mCkb_sms.isChecked()) {
                sendsms = OARecver.getSendStr(mSender);
            } else if (!mSms.isEmpty()) {
                sendsms = OARecver.getSendStr(mSms);
            } else {
                sendsms = "";
            }

            // Joins the ids with commas and no trailing separator: ids "a" and "b" give "a,b", and
            // no ids give an empty string.
            StringBuilder fileIds = new StringBuilder();
            for (String fileId : mFileIds) {
                if (fileIds.length() == 0) {
                    fileIds.append(fileId);
                } else {
                    fileIds.append(",").append(fileId);
                }
            }
            final String attachs;
            if (fileIds.length() == 0) {
                attachs = "";
            } else {
                attachs = fileIds.toString();
            }
            OANetHelper.doNewCall(mActivity, content, to, content, mHasSmsPer, sendsms, attachs,
                    new OANetHelper.DoOptListener() {
                        @Override
                        public void onSuccess() {
                            clearPageData();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        } else {
            final File file = mFiles.get(index);
            // Each upload sends the file name, its MD5 and the message file type, along with the
            // file itself.
            FileUpLoadHelper fileUpLoadHelper = new FileUpLoadHelper(mActivity,
                    FileUpLoadHelper.UpType.WOA,
                    FileUpLoadHelper.makeWOAByTypeParams(file.getName(), FileUtil.md5(file), WOAFileType.message),
                    file) {
                @Override
                public boolean handleMessage(Message msg) {
                    // The base helper handles the message first; its return value is kept only for
                    // codes this override does not handle.
                    boolean handle = super.handleMessage(msg);
                    switch (msg.what) {
                        case 253: {
                            // uploaded, continue with the next file
                            String fileId = (String) msg.obj;
                            // The id arrives as msg.obj and is appended before the next upload
                            // starts, which keeps mFileIds in the same order as mFiles.
                            mFileIds.add(fileId);
                            uploadFile(index + 1);
                        }
                        break;
                        case 249:
                        case 250:
                        case 251:
                        case 252:
                        // Any failure code shows a toast and ends the chain, so the message is not
                        // sent; pressing send again restarts from the first file.
                        case 254: {
                            Toast.makeText(OaNetCallSendActivity.this.mActivity, "文件上传失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                        default:
                            return handle;
                    }
                    return true;
                }
            };
            fileUpLoadHelper.start();
        }
    }

    /**
     * Runs only after a successful send and puts recipients, SMS picks, files, labels and text
     * back to their empty state.
     */
    private void clearPageData() {
        mSender.clear();
        mSendAdapter.notifyDataSetChanged();
        mTv_send_people.setText(R.string.please_check);
        mLay_send_choose.setVisibility(View.GONE);

        mSms.clear();
        mSmsAdapter.notifyDataSetChanged();
        mTv_sms_people.setText(R.string.please_check);
        mLay_sms_choose.setVisibility(View.GONE);

        mFiles.clear();
        mFileIds.clear();
        mTv_send_file.setText(R.string.please_check);
        mLay_send_file_list.removeAllViews();

        mEt_Call.setText("");
    }

    /**
     * With permission, the chosen-SMS list keeps whatever visibility onActivityResult gave it;
     * without permission, that list is hidden along with the checkbox and the picker row.
     */
    private void changeSmsPer() {
        if (mHasSmsPer) {
            mLay_sms_ckb.setVisibility(View.VISIBLE);
            findViewById(R.id.lay_sms_people).setVisibility(View.VISIBLE);
        } else {
            mLay_sms_ckb.setVisibility(View.GONE);
            mLay_sms_choose.setVisibility(View.GONE);
            findViewById(R.id.lay_sms_people).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one removable row for a chosen file. Confirming the dialog removes the file from mFiles
     * and its row, then updates the count label. mFileIds is left alone because sendCall clears it
     * before each upload run.
     */
    private void addFileList(LayoutInflater inflater, final File file) {
        // Passing the parent with attachToRoot false gives the row the container's layout params,
        // and the explicit addView below then attaches it.
        final View view = inflater.inflate(R.layout.annex_row, mLay_send_file_list, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                        .setMessage("是否取消选择此文件?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFiles.remove(file);
                        mLay_send_file_list.removeView(view);
                        mTv_send_file.setText("选择了" + mFiles.size() + "个文件");
                    }
                }).setNegativeButton(R.string.cancel, null).setCancelable(true).create().show();
            }
        });
        ImageView mIconView = view.findViewById(R.id.annex_ico);
        TextView mTv_filename = view.findViewById(R.id.annex_text);
        mIconView.setImageResource(FileUtil.getFileIcon(file.getName()));
        // The file name is rendered through Html.fromHtml, so markup characters in a name are
        // interpreted rather than shown literally.
        mTv_filename.setText(Html.fromHtml(file.getName()));
        mLay_send_file_list.addView(view);
    }
}
