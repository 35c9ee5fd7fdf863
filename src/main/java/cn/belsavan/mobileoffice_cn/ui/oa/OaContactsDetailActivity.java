/*
 * Displays one OA contact's details and refreshes them from the server. The caller passes an
 * OAUser in the intent, and initData rejects a missing one. initViews first renders that passed
 * copy with setData, then loadData runs a background fetch of the full user list. That fetch
 * rewrites the local contact table, swaps in the matching fresh user by user_id and posts message
 * 253 so setData renders again. Clicks on phone and email fields open action dialogs, and the chat
 * and record entries open IM screens with a MessageItem built from the user.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.entity.MessageItem;
import cn.belsavan.server_im.ui.IM_ChatActivity;
import cn.belsavan.server_im.ui.IM_ChatSearchRecordActivity;

import java.util.List;

public class OaContactsDetailActivity extends BaseActivity {
    private OAUser mUser;
    private DBUtils mDb;

    /**
     * The user must be Serializable because it travels as an intent extra; the "params" key must
     * match the one initData reads.
     */
    public static void gotoContactDetailPage(Activity context, OAUser user) {
        Intent intent = new Intent(context, OaContactsDetailActivity.class);
        intent.putExtra("params", user);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        mUser = (OAUser) getIntent().getSerializableExtra("params");
        // Without a user the page aborts through initDataError(false) before the DB helper is
        // created, so later methods rely on mUser being non-null.
        if (mUser == null) {
            initDataError(false);
            return false;
        }
        // Only used inside loadData's background run to replace the cached contact list.
        mDb = new DBUtils();
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.friend_info));
        // setData runs before loadData so the passed-in values appear at once; the server result
        // re-renders the same views later.
        setData();
        loadData();
    }

    @Override
    public void initListener() {
        // All six views share onClick below; the chat and record views may be hidden by setData,
        // which removes them as click targets.
        findViewById(R.id.tv_friend_tel).setOnClickListener(this);
        findViewById(R.id.tv_friend_office_tel).setOnClickListener(this);
        findViewById(R.id.tv_friend_other_tel).setOnClickListener(this);
        findViewById(R.id.tv_friend_email).setOnClickListener(this);
        findViewById(R.id.tv_chat).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_tel:
                // Each phone view passes its own field; an empty number is only rejected after the
                // user picks an action in the dialog.
                showTelDg(mUser.getTel());
                break;
            case R.id.tv_friend_office_tel:
                showTelDg(mUser.getOffice_tel());
                break;
            case R.id.tv_friend_other_tel:
                showTelDg(mUser.getOther_tel());
                break;
            case R.id.tv_friend_email:
                showEmailDg(mUser.getEmail());
                break;
            case R.id.tv_chat:
                // The avatar text is the whole name when it has two or fewer characters, otherwise
                // its last two; for a name "ABCDE" the avatar is "DE".
                MessageItem item = new MessageItem();
                item.setItemId(mUser.getUser_id());
                String name = mUser.getUser_name();
                item.setItemName(name);
                if (name.length() <= 2) {
                    item.setItemAva(name);
                } else {
                    item.setItemAva(name.substring(name.length() - 2));
                }
                IM_ChatActivity.gotoThisPage(mActivity, 1, item);
                break;
            case R.id.tv_record:
                // Built exactly like the chat item so the record search screen gets the same id,
                // name and avatar text.
                MessageItem item1 = new MessageItem();
                item1.setItemId(mUser.getUser_id());
                String name1 = mUser.getUser_name();
                item1.setItemName(name1);
                if (name1.length() <= 2) {
                    item1.setItemAva(name1);
                } else {
                    item1.setItemAva(name1.substring(name1.length() - 2));
                }
                IM_ChatSearchRecordActivity.gotoThisPage(mActivity, 1, item1);
                break;
        }
    }

    /**
     * The callback's run executes off the UI thread, while handleMessage receives what run posts
     * through the handler, so views are only touched there.
     */
    void loadData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread asyOkHttpThread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                // A null list ends the task silently: the database is left as is and no 253 is
                // sent, so the screen keeps its first render.
                List<OAUser> re = OANetHelper.getAllUser(asyOkHttpThread, okHttpUtils, handler);
                if (re == null) {
                    return;
                }
                // Clearing before inserting replaces the whole cached contact table with the fresh
                // list; the usual-user count is updated only after the new rows exist.
                mDb.clearOaUser();
                mDb.insertOaUser(re);
                mDb.updateUsualUserCount();
                // The loop does not stop at the first match, so if user_ids repeat, the last
                // matching entry becomes mUser.
                for (OAUser oaUser : re) {
                    if (oaUser.getUser_id().equals(mUser.getUser_id())) {
                        mUser = oaUser;
                    }
                }
                // 253 is the only code handleMessage reacts to; it triggers the second setData
                // with the refreshed user.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandled = true;
                if (msg.what == 253) {
                    setData();
                } else {
                    // Any other code is reported as not handled here.
                    isHandled = false;
                }
                return isHandled;
            }
        }).start();

    }

    /**
     * Runs twice per page load, once with the intent's user and once with the server copy; each
     * empty field shows the placeholder "-暂无-".
     */
    private void setData() {
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_name, mUser.getUser_name());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_code, mUser.getUser_code());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_tel, mUser.getTel().isEmpty() ? "-暂无-" : mUser.getTel());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_email, mUser.getEmail().isEmpty() ? "-暂无-" : mUser.getEmail());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_office_tel, mUser.getOffice_tel().isEmpty() ? "-暂无-" : mUser.getOffice_tel());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_other_tel, mUser.getOther_tel().isEmpty() ? "-暂无-" : mUser.getOther_tel());
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_b_dept, mUser.getDept_name_all().isEmpty() ? "-暂无-" : mUser.getDept_name_all());
        // Same placeholder rule with the test inverted; the position name goes into the
        // tv_friend_dept view.
        UiUtil.setTextView(OaContactsDetailActivity.this, R.id.tv_friend_dept, !mUser.getPos_name().isEmpty() ? mUser.getPos_name() : "-暂无-");
        // Chat and record are shown only when the ServerIM flag is set and the IM login succeeded;
        // the check repeats on each setData call.
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM) && IM_Static.isLoginSuccess()) {
            findViewById(R.id.tv_chat).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_record).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_chat).setVisibility(View.GONE);
            findViewById(R.id.tv_record).setVisibility(View.GONE);
        }
    }

    private void showTelDg(final String tel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The array order fixes the meaning of which: index 0 dials, index 1 opens SMS.
        builder.setItems(new String[]{getString(R.string.send_call), getString(R.string.send_sms)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is checked only after a choice, so the dialog still appears
                        // for an empty number and the toast follows the tap.
                        if (TextUtils.isEmpty(tel)) {
                            Toast.makeText(mActivity, "电话号码不可用", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (which == 0) {
                            // The dial action opens the dialer with the number filled in rather
                            // than placing the call.
                            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                    Uri.parse("tel:" + tel));
                            startActivity(phoneIntent);
                        } else if (which == 1) {
                            // SENDTO with an smsto: URI opens a messaging app addressed to the
                            // number.
                            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
                            startActivity(messageIntent);
                        }
                    }
                });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only the positive button acts; cancel passes a null listener, which just closes the dialog.
     */
    private void showEmailDg(final String email) {
        new AlertDialog.Builder(mActivity).setTitle(R.string.remind)
                .setMessage("是否向该邮箱发送邮件？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(mActivity, "邮箱地址不可用", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // ACTION_SEND with a recipient array in EXTRA_EMAIL and a text/plain type
                        // lets the system offer apps able to send the message.
                        Intent SendMail = new Intent(Intent.ACTION_SEND);
                        String[] recipients = {email};
                        SendMail.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                        SendMail.setType("text/plain");
                        startActivity(SendMail);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts_detail;
    }
}
