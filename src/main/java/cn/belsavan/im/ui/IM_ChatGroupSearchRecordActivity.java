/*
 * Shows a group's chat history and lets the user filter it locally. The group arrives as a
 * serializable extra inside a bundle; loadData fetches its message history through IMNetHelper
 * into mAllData, and handleMessage then hands that list to the record adapter. Tapping the search
 * icon swaps the title for an edit box and points the adapter at a separate result list. Each text
 * change schedules a filter over mAllData 500 ms later, and only one filter runs at a time; the
 * newest query made meanwhile waits in mPendingSearch. Back closes the search first, restoring the
 * full list, and only then leaves.
 */
package cn.belsavan.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.im.ui.adapter.IM_ChatGroupRecordAdapter;
import cn.belsavan.im.utils.IMNetHelper;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群组记录
 */
public class IM_ChatGroupSearchRecordActivity extends BaseActivity {

     /**
      * Set by initData; its id selects whose history loadData requests.
      */
     private IM_Group mImGroup;

     private TextView mTitle_text;//标题
     private ImageView mIv_set;//设置（搜索）
     private EditText mEt_search;//搜索框

     private RecyclerView mRcy_record;//展示记录列表
     private TextView mTv_errorView;//错误显示

     private IM_ChatGroupRecordAdapter mAdapter;
     /**
      * The full history; the same list object is given to the adapter at construction, refilled in
      * place by loadData and scanned by every filter.
      */
     private List<IM_Message> mAllData;
     /**
      * Latest filter result; created on the first startSearch and reused and cleared afterwards,
      * so the adapter can keep holding it.
      */
     private List<IM_Message> mSearchData;

     /**
      * True while the search bar is open; decides what back does and whether a finished filter may
      * replace the adapter's data.
      */
     private boolean mSearchingFlag = false;
     /**
      * True while a filter thread is running; mPendingSearch then holds the query asked for in the
      * meantime, or null when there is none.
      */
     private boolean mIsSearching = false;
     private String mPendingSearch;

     /**
      * Request code passed when opening the record detail page.
      */
     private final static int REQ_RECORD_DETAIL = 1;//记录详情

     /**
      * The group is stored under key "group" in a bundle put as extra "data"; initData reads the
      * same two keys, so they must change together.
      */
     public static void gotoThisPage(Activity activity, int reqCode, IM_Group group) {
          Intent intent = new Intent(activity, IM_ChatGroupSearchRecordActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("group", group);
          intent.putExtra("data", bundle);
          activity.startActivityForResult(intent, reqCode);
     }

     @Override
     protected int getLayoutId() {
          return R.layout.activity_im_groupsearch;
     }

     /**
      * Each missing piece (no intent, no bundle, no group) calls initDataError(true) and returns
      * false; true comes back only once mImGroup is set.
      */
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
          mImGroup = (IM_Group) bbData.getSerializable("group");
          if (mImGroup == null) {
               initDataError(true);
               return false;
          }
          return true;
     }

     @Override
     protected void initViews(Bundle savedInstanceState) {

          mTitle_text = findViewById(R.id.title_text);
          mTitle_text.setText(R.string.chat_group_detail_record);
          mIv_set = findViewById(R.id.set);
          mIv_set.setImageResource(R.mipmap.tit_search);

          // The search box is built in code, takes the title's layout params and is inserted at
          // index 1 of the title bar, hidden until startSearch.
          mEt_search = new EditText(this);
          mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
          mEt_search.setVisibility(View.GONE);
          mEt_search.setHintTextColor(getColor(R.color.dark_text));
          mEt_search.setMaxLines(1);
          LinearLayout layTitle = findViewById(R.id.lay_title);
          layTitle.addView(mEt_search, 1);

          mRcy_record = findViewById(R.id.rcy_group_record);
          mRcy_record.setLayoutManager(new LinearLayoutManager(this));
          mAllData = new ArrayList<>();
          mAdapter = new IM_ChatGroupRecordAdapter(this, mAllData);
          mRcy_record.setAdapter(mAdapter);

          mTv_errorView = findViewById(R.id.tv_error_view);
          mTv_errorView.setVisibility(View.GONE);
     }

     @Override
     public void initListener() {

          mIv_set.setOnClickListener(this);
          findViewById(R.id.back).setOnClickListener(this);
          mTv_errorView.setOnClickListener(this);

          mEt_search.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {

               }

               // Every edit posts its own runnable and none is cancelled, so each change ends in a
               // doSearch call; the text is read when the runnable fires, and it is lowercased to
               // match the lowercased fields in the filter.
               @Override
               public void afterTextChanged(final Editable s) {
                    mEt_search.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                              doSearch(s.toString().toLowerCase());
                         }
                    },500);
               }
          });

          mAdapter.setOnItemClickListener(new OnItemClickListener() {
               @Override
               public void onItemClick(View view, int position) {
                    // The position is checked against whichever list is shown now, full or
                    // filtered, so a click on a row that no longer exists is ignored.
                    if (mAdapter.getData().size() <= position) {
                         return;
                    }

                    IM_Message message = mAdapter.getData().get(position);
                    // 图片及类型13、14的消息直接下载打开，其余进入详情
                    if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() ||
                        message.getType() == 13 ||
                        message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() ||
                        message.getType() == 14) {
                         {
                              // Image messages and types 13 and 14 are handed to
                              // FileDownLoadHelper with the message's file id and text instead of
                              // opening the detail page.
                              FileDownLoadHelper helper = (new FileDownLoadHelper(mActivity,
                                   FileDownLoadHelper.DownType.WOA,
                                   FileDownLoadHelper.makeWOAParams(message.getFile_id()),
                                   message.getText(), "chat"));
                              helper.setIsReqPer(true);
                              helper.setIsDownForever(false);
                              helper.setIsOpenFile(true);
                              helper.start();
                         }
                    } else {
                         // Every other message type opens the detail page with this message.
                         IM_ChatGroupSearchRecordDetailActivity.gotoThisPage(mActivity, REQ_RECORD_DETAIL,
                              message);
                    }
               }
          });

          mAdapter.setmOnLongClickListener(new OnLongClickListener() {
               @Override
               public void OnLongClick(View view, int potision) {
                    // Out-of-range positions and EVENT messages get no menu; any other message
                    // offers copying its text.
                    if (potision >= mAdapter.getData().size()) {
                         return;
                    }
                    if (mAdapter.getData().get(potision).getType() == IMessage.MessageType.EVENT.ordinal()) {
                         return;
                    }
                    onLongClickDialog(view, mAdapter.getData().get(potision).getText());
               }
          });
     }

     @Override
     public void getData() {
          loadData();
     }


     @Override
     public void onClick(View v) {
          // The title-bar back button behaves like onBackPressed: it closes an open search before
          // finishing.
          switch (v.getId()) {
               case R.id.back:
                    if (mSearchingFlag) {
                         quitSearch();
                    } else {
                         finish();
                    }
                    break;
               case R.id.set:
                    startSearch();
                    break;
               // The error view doubles as a retry button.
               case R.id.tv_error_view:
                    loadData();
                    break;
          }
     }

     @Override
     public void onBackPressed() {
          if (mSearchingFlag) {
               quitSearch();
          } else {
               super.onBackPressed();
          }
     }

     /**
      * A null result returns without sending a message, so this callback leaves the views as they
      * are. On success the list is refilled and 253 is sent; codes 249–252 and 254 hide the list
      * and show the error view.
      */
     private void loadData() {
          AsyOkHttpThread okHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
               @Override
               public void run(AsyOkHttpThread t, OkHttpUtils mOkHttp, Handler mWorkerHandler) throws Exception {
                    List<IM_Message> result = IMNetHelper.getGroupMsgHis(t, mOkHttp, mWorkerHandler, mImGroup.getId());
                    if (result == null) {
                         return;
                    }
                    // Refilled in place rather than replaced, because the adapter, the search hint
                    // and the filter all refer to this same list object.
                    mAllData.clear();
                    mAllData.addAll(result);
                    mWorkerHandler.sendEmptyMessage(253);
               }

               @Override
               public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                         case 253:
                              mRcy_record.setVisibility(View.VISIBLE);
                              mTv_errorView.setVisibility(View.GONE);
                              mAdapter.setData(mAllData);
                              return true;
                         case 249:
                         case 250:
                         case 251:
                         case 252:
                         case 254:
                              mRcy_record.setVisibility(View.GONE);
                              mTv_errorView.setVisibility(View.VISIBLE);
                              break;
                    }
                    return false;
               }
          });
          okHttpThread.setHintMsg(getString(R.string.loading_wait)).start();
     }

     /**
      * 开始搜索
      */
     private void startSearch() {
          // Previous results are cleared and shown, so the list stays empty until the first filter
          // finishes.
          mSearchingFlag = true;
          if (mSearchData == null) {
               mSearchData = new ArrayList<>();
          } else {
               mSearchData.clear();
          }
          mAdapter.setData(mSearchData);
          mIv_set.setVisibility(View.GONE);
          mTitle_text.setVisibility(View.GONE);
          mEt_search.setVisibility(View.VISIBLE);
          mEt_search.requestFocus();
          // The hint embeds the record count; with 120 loaded messages the number 120 appears in
          // it.
          mEt_search.setHint(getString(R.string.im_chat_zai) + mAllData.size() +
               getString(R.string.chat_group_search_hint) + getString(R.string.do_search));
     }

     /**
      * 做搜索
      */
     private void doSearch(final String strSearch) {
          AsyOkHttpThread okHttpThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
               // Each call builds a new callback with its own mFound, so results of different runs
               // never mix.
               private final List<IM_Message> mFound = new ArrayList<>();

               @Override
               public void run(AsyOkHttpThread t, OkHttpUtils mOkHttp, Handler mWorkerHandler) throws Exception {
                    // A message matches when any of five strings contains the query: its text, its
                    // sender's display name, the PinYin.getPinYin forms of both, or its time
                    // string. An empty query matches every message, since every string contains
                    // "".
                    for (IM_Message data : mAllData) {
                         String text = data.getText().toLowerCase();
                         String textChinese = PinYin.getPinYin(data.getText()).toLowerCase();
                         String name = data.getFromUser().getDisplayName().toLowerCase();
                         String nameChinese = PinYin.getPinYin(data.getFromUser().getDisplayName()).toLowerCase();
                         // The time string is not lowercased, unlike the other four fields.
                         String time = data.getTimeString();
                         if (text.contains(strSearch) ||
                              textChinese.contains(strSearch) ||
                              name.contains(strSearch) ||
                              nameChinese.contains(strSearch) ||
                              time.contains(strSearch)){
                              mFound.add(data);
                         }
                    }
                    mWorkerHandler.sendEmptyMessage(253);
               }

               @Override
               public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                         case 253:
                              // Copied into mSearchData in place because the adapter may be
                              // holding that list.
                              mSearchData.clear();
                              mSearchData.addAll(mFound);
                              // A search that ends after the search bar was closed leaves the full list shown.
                              if (mSearchingFlag) {
                                  mAdapter.setData(mSearchData);
                              }
                              // The busy flag is cleared before runPendingSearch, so the waiting
                              // query starts instead of being parked again.
                              mIsSearching = false;
                              runPendingSearch();
                              return true;
                         case 249:
                         case 250:
                         case 251:
                         case 252:
                         case 254:
                              // A failed run also releases the flag and starts any waiting query,
                              // so the queue never stalls.
                              mIsSearching = false;
                              runPendingSearch();
                              break;
                    }
                    return false;
               }
          });
          // A search requested while another is still running is kept and run when that one ends;
          // only the latest such request is kept. The thread object is built either way but
          // started only here.
          if (!mIsSearching) {
               mIsSearching = true;
               okHttpThread.start();
          } else {
               mPendingSearch = strSearch;
          }
     }

     /**
      * Example: while "a" is being filtered, "ab" and then "abc" arrive; mPendingSearch ends as
      * "abc", and only "abc" runs after "a". The field is cleared before doSearch so that the call
      * can start a new run.
      */
     private void runPendingSearch() {
          if (mPendingSearch != null) {
               String next = mPendingSearch;
               mPendingSearch = null;
               doSearch(next);
          }
     }

     /**
      * 退出搜索
      */
     private void quitSearch() {
          // The flag is cleared first so that a filter still running, and the one scheduled by
          // setText("") below, do not replace the full list.
          mSearchingFlag = false;
          mIv_set.setVisibility(View.VISIBLE);
          mTitle_text.setVisibility(View.VISIBLE);
          mEt_search.setVisibility(View.GONE);
          // This fires afterTextChanged, which schedules a doSearch("") that matches every
          // message; its result is kept in mSearchData but not shown while the search bar is
          // closed.
          mEt_search.setText("");
          mEt_search.clearFocus();
          KeyBoard.hideInput(this, mEt_search);
          mAdapter.setData(mAllData);
     }

     /**
      * 长按对话框弹出
      */
     private void onLongClickDialog(View v, final String text) {
          // The pressed row is marked selected while the popup is shown.
          v.setSelected(true);

          List<PopWindowUtils.PopChooseEntity> listItem = new ArrayList<>();
          // The single entry sits at position 0, which onChose maps to copying the text.
          listItem.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
          PopWindowUtils.showListPopup(v, this, listItem, new PopWindowUtils.PopListener() {
               @Override
               public void onChose(int pos) {
                    switch (pos) {
                         case 0:
                              TextUtil.copyText(IM_ChatGroupSearchRecordActivity.this, text);
                              break;
                    }
               }
          });
     }
}
