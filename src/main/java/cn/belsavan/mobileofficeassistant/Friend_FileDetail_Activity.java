/*
 * Shows one friend's details and the actions on that friend. initData takes the File_Friend passed
 * in, and getData reloads it through FileTransNetHelper.loadFriendInfo inside an AsyncProcess. On
 * message 255 setData fills the views; otherwise a toast is shown and the screen closes. The
 * title-bar menu leads to ctrlFriend, which either changes the remark or deletes the friend. A
 * successful remark change updates the shown name and keeps the screen open, while a delete closes
 * it. Both callbacks use message 255 for success and 240 for failure.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.IM_Message;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Friend_FileDetail_Activity extends BaseActivity {
    private File_Friend mFriend;

    @Override
    protected boolean initData() {
        // The input must be a Bundle under "params" whose "data" entry is a File_Friend. When no
        // friend is found, initDataError(false) is called and false is returned.
        Bundle bundle = getIntent().getBundleExtra("params");
        mFriend = (File_Friend) bundle.getSerializable("data");
        if (mFriend == null) {
            initDataError(false);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.friend_info));

        ImageView set = (ImageView) findViewById(R.id.set);
        set.setImageResource(R.mipmap.tit_more_white);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(findViewById(R.id.set));
            }
        });
    }

    @Override
    public void getData() {
        AsyncProcess ap = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context mContext) {
                // A null load posts 240. On success mFriend is replaced before 255 is posted, so
                // setData reads the loaded copy rather than the one passed in.
                File_Friend result = FileTransNetHelper.loadFriendInfo(process, mFriend);
                if (result == null) {
                    process.sendEmptyMessage(240);
                    return;
                }
                mFriend = result;
                process.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context mContext, Message msg) {
                switch (msg.what) {
                    case 255:
                        setData();
                        return true;
                    case 240:
                    // Codes 240 and 247 are handled alike: a retry toast, then the screen closes.
                    // Any other code returns false and is left unhandled here.
                    case 247:
                        Toast.makeText(mContext, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                }
                return false;
            }
        });
        // The progress dialog is set up before start, so it covers the whole load.
        ap.showProgressDlg(R.string.loading_wait, false, false);
        ap.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //发消息
        if (id == R.id.tv_send_msg) {
            // The chat screen gets the same "params"/"data" bundle shape this screen reads, with
            // an IM_Message wrapping the friend in place of a File_Friend.
            Intent intent = new Intent(this, IM_ChatActivity.class);
            IM_Message message = new IM_Message();
            message.setFreind(mFriend);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", message);
            intent.putExtra("params", bundle);
            startActivity(intent);
        }
    }

    private void setData() {
        // Only type codes "1", "3" and "-9" get a label; any other code leaves the type text
        // empty.
        String type = "";
        switch (mFriend.getType()) {
            case "1":
                type = "财政用户";
                break;
            case "3":
                type = "单位用户";
                break;
            case "-9":
                type = "其他用户";
                break;
        }
        // A null status, or any status other than "2" or "3", keeps the default text.
        String statu = "未知";
        if (mFriend.getStatu() != null) {
            switch (mFriend.getStatu()) {
                case "2":
                    statu = "在职";
                    break;
                case "3":
                    statu = "离职";
                    break;
            }
        }

        // A remark is shown in place of the name only when it is non-null and non-empty; an empty
        // remark falls back to the name.
        UiUtil.setTextView(this, R.id.tv_name, mFriend.getFriend_remark() != null && !mFriend.getFriend_remark().isEmpty() ? mFriend.getFriend_remark() : mFriend.getName());
        UiUtil.setTextView(this, R.id.tv_code, mFriend.getCode());
        // An empty number, or the stored "NULL" text, shows a placeholder instead.
        UiUtil.setTextView(this, R.id.tv_friend_tel, (mFriend.getTel().isEmpty() || mFriend.getTel().equals("NULL")) ? "-暂无-" : mFriend.getTel());
        UiUtil.setTextView(this, R.id.tv_friend_div, mFriend.getDivName());
        // The pieces are joined with no spaces: dName "Finance", dCode "01" and pos "Clerk" give
        // "Finance(01)Clerk".
        UiUtil.setTextView(this, R.id.tv_friend_dept, mFriend.getdName() + "(" + mFriend.getdCode() + ")" + mFriend.getPos());
        UiUtil.setTextView(this, R.id.tv_friend_type, type);
        UiUtil.setTextView(this, R.id.tv_friend_statu, statu);
        // The send-message click handler is set only here, after a successful load, so a click
        // reaches onClick only once mFriend has been refreshed.
        findViewById(R.id.tv_send_msg).setOnClickListener(this);
        findViewById(R.id.tv_friend_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Friend_FileDetail_Activity.this);
                builder.setItems(new String[]{getString(R.string.send_call), getString(R.string.send_sms)}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is checked again when tapped, by the same empty-or-"NULL"
                        // rule used for display, so neither the call option nor the SMS option
                        // runs with an unusable number.
                        String tel = mFriend.getTel();
                        if (tel.isEmpty() || tel.equals("NULL")){
                            Toast.makeText(Friend_FileDetail_Activity.this, "电话号码不可用", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The which index follows the order of the setItems array: 0 opens the
                        // dialer with the number filled in, and 1 opens an SMS composer addressed
                        // through smsto.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + tel));
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intents = new Intent(
                                        Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                        + tel));

                                startActivity(intents);
                                break;
                        }


                    }
                });

                builder.setCancelable(true);
                builder.create().show();
            }
        });
    }

    private void showPopupWindow(View view) {
        List<PopWindowUtils.PopChooseEntity> popList = new ArrayList<>();
        // PopChooseEntity is an inner class, so each entry is built from its own PopWindowUtils
        // instance.
        PopWindowUtils.PopChooseEntity changeList = new PopWindowUtils().new PopChooseEntity("friend_remark_change", getString(R.string.change_remark));
        PopWindowUtils.PopChooseEntity delList = new PopWindowUtils().new PopChooseEntity("friend_delete", getString(R.string.delete_friend));
        popList.add(changeList);
        popList.add(delList);
        PopWindowUtils.showTitlePop(view, this, popList, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int which) {
                // The which index follows the order of popList: 0 is the remark change and 1 is
                // the delete.
                switch (which) {
                    case 0:
                        //修改备注
                        strInPutDlg();
                        break;
                    case 1:
                        //删除好友
                        ctrlFriend(mFriend, FileTransNetHelper.FriendActionCode.DeleteFriend, null);
                        break;
                }
            }
        });
    }

    private void strInPutDlg() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
        dialog.setView(view);
        dialog.setMessage(R.string.please_input_remark);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is sent as it is, even when empty; the neutral button below sends
                // "" to clear the remark on purpose.
                String remark = et_remark.getText().toString();
                ctrlFriend(mFriend, FileTransNetHelper.FriendActionCode.mRemarkFriend, remark);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setNeutralButton(R.string.friend_remark_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ctrlFriend(mFriend, FileTransNetHelper.FriendActionCode.mRemarkFriend, "");
            }
        });
        dialog.create().show();
    }

    /**
     * 好友操作
     */
    private void ctrlFriend(final File_Friend friend, final FileTransNetHelper.FriendActionCode actionCode, final String remark) {
        final AsyncProcess ap = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context mContext) {
                // The result map's "result" entry is "0" on success. Any other value is put into
                // msg.obj as an error code to display.
                HashMap<String, String> result = FileTransNetHelper.ctrlFriend(process, actionCode, friend, remark);
                if (result == null) {
                    process.sendEmptyMessage(240);
                    return;
                }
                if (result.get("result").equals("0")) {
                    process.sendEmptyMessage(255);
                } else {
                    Message msg = process.newMsg();
                    msg.what = 240;
                    msg.obj = result.get("result");
                    process.sendMessage(msg);
                }
            }

            @Override
            public boolean handle(Context mContext, Message msg) {
                switch (msg.what) {
                    case 255:
                        // RESULT_OK is set on every success so the caller can tell that something
                        // changed. A remark change rewrites the shown name in place, while a
                        // delete closes the screen.
                        setResult(RESULT_OK, new Intent());
                        if (actionCode == FileTransNetHelper.FriendActionCode.mRemarkFriend){
                            if (remark != null && !remark.isEmpty()){
                                UiUtil.setTextView(Friend_FileDetail_Activity.this, R.id.tv_name, remark);
                            }else {
                                // A cleared remark falls back to the friend's name, the same rule
                                // setData uses.
                                UiUtil.setTextView(Friend_FileDetail_Activity.this, R.id.tv_name, mFriend.getName());
                            }
                        }else {
                            finish();
                        }
                        return true;
                    case 240:
                        // A 240 that comes from a null result has no obj, so it ends quietly with
                        // no toast.
                        if (msg.obj != null) {
                            Toast.makeText(mContext, getString(R.string.deal_error) + "错误代码:" + msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                return false;
            }
        });

        // A remark change starts at once. A delete first shows a confirmation, and ap starts only
        // when OK is pressed, which is why ap is final and can be reached from that listener.
        if (actionCode == FileTransNetHelper.FriendActionCode.mRemarkFriend) {
            ap.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.remind).setMessage(R.string.friend_delete_hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ap.start();
                }
            }).setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filefriend_detail;
    }
}
