package cn.belsavan.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.im.entity.IM_Read;
import cn.belsavan.im.ui.adapter.IM_ChatGroupReadAdapter;
import cn.belsavan.im.utils.IMNetHelper;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.MaxGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天组服务记录详情
 */

public class IM_ChatGroupSearchRecordDetailActivity extends BaseActivity {

     /**
      * Message being shown. It comes from the launch intent under "message" inside the "data"
      * bundle.
      */
     private IM_Message mData;
     private List<IM_Read> mUnread;
     private List<IM_Read> mRead;

     private TextView mTv_msg;//内容
     /**
      * Both lists are owned here and passed to the adapter by reference. getData clears and
      * refills them in place so the adapter sees the new rows.
      */
     private LinearLayout mLay_read;//消息回执布局：只有自己发的消息才有消息回执
     private TextView mTv_unRead;//未读
     private TextView mTv_read;//已读
     private View mUnReadLine;//未读下方线
     private View mReadLine;//已读下方线
     private MaxGridView mRcy_msg;//消息

     private IM_ChatGroupReadAdapter mAdapter;

     public static void gotoThisPage(Activity activity, int reqCode, IM_Message data) {
          Intent intent = new Intent(activity, IM_ChatGroupSearchRecordDetailActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("message", data);
          intent.putExtra("data", bundle);
          activity.startActivityForResult(intent, reqCode);
     }

     @Override
     protected int getLayoutId() {
          // The full-screen flag is set as a side effect of supplying the layout.
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN );
          return R.layout.activity_im_groupsearchdetail;
     }

     @Override
     protected boolean initData() {
          Intent intent = getIntent();
          if (intent == null) {
               initDataError(true);
               return false;
          }
          Bundle bbData = intent.getBundleExtra("data");
          if (bbData == null) {
               initDataError(true);
               return false;
          }
          mData = (IM_Message) bbData.getSerializable("message");
          if (mData == null) {
               initDataError(true);
               return false;
          }
          mUnread = new ArrayList<>();
          mRead = new ArrayList<>();
          return true;
     }

     @Override
     protected void initViews(Bundle savedInstanceState) {
          UiUtil.bindBack(mActivity, R.id.back);
          UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.im_chat_record_read));
          mTv_msg = findViewById(R.id.tv_msg);
          mTv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
          mTv_msg.setText(mData.getText());

          mLay_read = findViewById(R.id.lay_read);
          mTv_unRead = findViewById(R.id.tv_label_one);
          mTv_unRead.setText(R.string.im_chat_unread);
          mTv_read = findViewById(R.id.tv_label_two);
          mTv_read.setText(R.string.im_chat_read);
          mUnReadLine = findViewById(R.id.line_label_one);
          mReadLine = findViewById(R.id.line_label_two);
          mRcy_msg = findViewById(R.id.rcy_msg);
          // Readers are laid out five per row.
          mRcy_msg.setNumColumns(5);
          // The unread list is shown first, matching the default tab.
          mAdapter = new IM_ChatGroupReadAdapter(mUnread, this);
          mRcy_msg.setAdapter(mAdapter);
     }

     @Override
     public void initListener() {
          mTv_msg.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IM_ChatGroupSearchRecordDetailActivity.this);
                    builder.setItems(new String[]{getString(R.string.copy)},
                         new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                   switch (which) {
                                        case 0:
                                             TextUtil.copyText(IM_ChatGroupSearchRecordDetailActivity.this, mData.getText());
                                   }
                              }
                         });
                    builder.setCancelable(true);
                    builder.create().show();
                    // Returns false, so the long click is not marked as consumed.
                    return false;
               }
          });

          mTv_unRead.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // Both tabs go back to gray before the chosen one is highlighted.
                    resetTextView();
                    mTv_unRead.setTextColor(getColor(R.color.main_title));
                    UiUtil.setViewBg(mUnReadLine,R.color.bg_blue);
                    mAdapter.setData(mUnread);
                    mAdapter.notifyDataSetChanged();
               }
          });

          mTv_read.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    resetTextView();
                    mTv_read.setTextColor(getColor(R.color.main_title));
                    UiUtil.setViewBg(mReadLine,R.color.bg_blue);
                    mAdapter.setData(mRead);
                    mAdapter.notifyDataSetChanged();
               }
          });
     }

     @Override
     public void getData() {
          AsyOkHttpThread okHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
               @Override
               public void run(AsyOkHttpThread t, OkHttpUtils mOkHttp, Handler mWorkerHandler) throws Exception {
                    List<IM_Read> result = IMNetHelper.getMsgRead(t, mOkHttp, mWorkerHandler, mData.getMsgId());
                    if (result == null) {
                         return;
                    }
                    mUnread.clear();
                    mRead.clear();
                    for (IM_Read data : result) {
                         // A bread value of exactly 1 counts as read. Any other value is counted
                         // as unread.
                         if (data.getBread() == 1) {
                              mRead.add(data);
                         } else {
                              mUnread.add(data);
                         }
                    }
                    mWorkerHandler.sendEmptyMessage(253);
               }

               @Override
               public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                         case 253:
                              // Tab labels carry counts, for example the unread label followed by
                              // " (3)".
                              String unRead = getString(R.string.im_chat_unread) + " (" + mUnread.size() + ")";
                              mTv_unRead.setText(unRead);
                              String read = getString(R.string.im_chat_read) + " (" + mRead.size() + ")";
                              mTv_read.setText(read);
                              mAdapter.notifyDataSetChanged();
                              return true;
                    }
                    return false;
               }
          });
          //判断是否自己的发的消息
          if (mData.getCu_id().equals(OANetHelper.getUserID())) {
               // Read receipts are fetched and shown only when the message's cu_id equals the
               // current user's ID. Otherwise the receipt tabs and grid stay hidden.
               okHttpThread.setHintMsg(getString(R.string.loading_wait)).start();
               mLay_read.setVisibility(View.VISIBLE);
               mRcy_msg.setVisibility(View.VISIBLE);
          } else {
               mLay_read.setVisibility(View.GONE);
               mRcy_msg.setVisibility(View.GONE);
          }
     }

     private void resetTextView() {
          mTv_unRead.setTextColor(getColor(R.color.dark_text));
          UiUtil.setViewBg(mUnReadLine,R.color.bg_gray);
          mTv_read.setTextColor(getColor(R.color.dark_text));
          UiUtil.setViewBg(mReadLine,R.color.bg_gray);
     }
}
