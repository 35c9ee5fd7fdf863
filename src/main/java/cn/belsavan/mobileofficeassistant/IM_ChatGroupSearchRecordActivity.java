/*
 * Shows a chat group's message history in a list and lets the user filter it. initData reads the
 * group from the "params" bundle, then getData runs loadData. loadData fetches the history on a
 * background AsyncProcess into mAllData and shows it, or shows an error view that can be tapped to
 * retry. Tapping the search icon swaps the title for a search box and points the adapter at
 * mSearchData. Typing schedules doSearch, which filters mAllData off the main thread and copies
 * the hits into mSearchData. mIsSearching and mPendingSearch keep one filter running at a time,
 * and both back actions leave search mode before they leave the screen.
 */
package cn.belsavan.mobileofficeassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatGroupRecordAdapter;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageRecord;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IM_ChatGroupSearchRecordActivity extends BaseActivity{
	/**
	 * Full history from the last successful load; the adapter shows this list outside search mode,
	 * and every search reads it.
	 */
	private List<File_ChatGroup_MessageRecord> mAllData;
	private IM_ChatGroupRecordAdapter mAdapter;
	private TextView mTitle_text;
	private RecyclerView mRcy_record;
	private TextView mTv_errorView;
	private ImageView mIv_set;
	private EditText mEt_search;
	/**
	 * True while the search box is shown; both back actions and late search results check it.
	 */
	private boolean mSearchingFlag = false;
	/**
	 * Reused list of hits shown during search mode; it is created on the first search and emptied
	 * at each new one.
	 */
	private List<File_ChatGroup_MessageRecord> mSearchData;
	/**
	 * True while a background filter runs; further search requests wait and the latest one runs
	 * when it finishes.
	 */
	private boolean mIsSearching = false;
	/**
	 * Holds only the newest waiting query; each call made while a filter is busy overwrites the
	 * earlier one.
	 */
	private String mPendingSearch;

	private File_ChatGroup mGroup;

	/**
	 * Closes the screen and returns false when the intent, its "params" bundle or the "data" group
	 * is missing, so later steps can rely on mGroup being set.
	 */
	@Override
	protected boolean initData() {
		Intent intent = getIntent();
        if(intent == null || getIntent().getBundleExtra("params")==null){
        	Toast.makeText(this, R.string.chat_room_initdata_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        mGroup = (File_ChatGroup) getIntent().getBundleExtra("params").getSerializable("data");
        if(mGroup == null){
        	Toast.makeText(this, R.string.chat_room_initdata_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return mGroup != null;
	}



	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTitle_text = (TextView) findViewById(R.id.title_text);
		mTitle_text.setText(R.string.chat_group_detail_record);
		mIv_set = (ImageView) findViewById(R.id.set);
		mIv_set.setImageResource(R.mipmap.tit_search);

		// search box replaces the title while searching
		mEt_search = new EditText(this);
		// Copying the title's layout params lets the box fill the title's place in the bar when
		// the two swap visibility.
		mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
		mEt_search.setVisibility(View.GONE);
		mEt_search.setHintTextColor(getResources().getColor(R.color.dark_text));
		mEt_search.setMaxLines(1);
		((LinearLayout)findViewById(R.id.lay_title)).addView(mEt_search,1);

		mRcy_record = (RecyclerView) findViewById(R.id.rcy_group_record);
		mRcy_record.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is built on mAllData before any load, so a later setData with the filled
		// list shows the history.
		mAllData = new ArrayList<File_ChatGroup_MessageRecord>();
		mAdapter = new IM_ChatGroupRecordAdapter(this, mAllData);
		mRcy_record.setAdapter(mAdapter);

		mTv_errorView = (TextView) findViewById(R.id.tv_error_view);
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

			@Override
			public void afterTextChanged(final Editable s) {
				// Each edit schedules its own search 500 ms later, and the text is read when the
				// delay ends. Rapid edits therefore run with the latest text, and calls that
				// arrive while a filter is busy collapse into mPendingSearch.
				mEt_search.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Lowercasing here pairs with the lowercased fields in doSearch, so
						// matching ignores case.
						doSearch(s.toString().toLowerCase());
					}
				}, 500);
			}
		});
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// Positions past the end of the list currently shown, full or filtered, are
				// ignored.
				if(mAdapter.getData().size()<=position)
					return;
				Intent intent = new Intent(IM_ChatGroupSearchRecordActivity.this, IM_ChatGroupSearchRecordDetailActivity.class);
				Bundle bundle = new Bundle();
				// The chosen record is passed in a "params" bundle under "data", the keys the
				// detail screen reads.
				bundle.putSerializable("data", (Serializable) mAdapter.getData().get(position));
				intent.putExtra("params", bundle);
				startActivity(intent);
			}
		});
		mAdapter.setmOnLongClickListener(new OnLongClickListener() {
			@Override
			public void OnLongClick(View itemView, int position) {
				if(position>=mAdapter.getData().size()){
					return;
				}
				// Records flagged GROUP get no copy menu; all others open onLongClickDialog with
				// their message text.
				if(mAdapter.getData().get(position).getFlag()== File_ChatGroup_MessageLine.MessageState.GROUP){
					return ;
				}
				onLongClickDialog(itemView,mAdapter.getData().get(position).getMsg());
			}
		});
	}

	@Override
	public void getData() {
		loadData();
	}

	@Override 
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
	    	// In search mode the title-bar back button only leaves search, the same as
	    	// onBackPressed.
	    	if(mSearchingFlag){
	    		quitSearch();
			}else{
				finish();
			}
		} else if (id == R.id.set) {
			startSearch();
		} else if (id == R.id.tv_error_view) {
			// The error view also works as a retry button that reruns the load.
			loadData();
	    }
	}
	
	@Override
	public void onBackPressed() {
		if(mSearchingFlag){
			quitSearch();
		}else{
			super.onBackPressed();
		}
	}

	private void loadData(){
		AsyncProcess loadProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {

			@Override
			public void run(AsyncProcess process, Context c) {
				// Runs on the AsyncProcess worker; a null from the helper means the load failed
				// and is reported as 240.
				List<File_ChatGroup_MessageRecord> datas = FileTransNetHelper.loadGroupChatHistory(process, mGroup.getId());
				if(datas ==null){
					process.sendEmptyMessage(240);
					return;
				}
				// mAllData is replaced only on success, so a failed reload keeps the earlier
				// records.
				mAllData.clear();
				mAllData.addAll(datas);

				process.sendEmptyMessage(255);
			}

			@Override
			public boolean handle(Context c, Message msg) {
				switch(msg.what){
					case 255:
						mRcy_record.setVisibility(View.VISIBLE);
						mTv_errorView.setVisibility(View.GONE);
						mAdapter.setData(mAllData);
						return true;
					// 240 comes from run above when the result is null; 247 is handled the same
					// way, hiding the list and showing the error view.
					case 240:
					case 247:
						mRcy_record.setVisibility(View.GONE);
						mTv_errorView.setVisibility(View.VISIBLE);
						break;
				}
				return false;
			}
		});
		loadProcess.showProgressDlg(R.string.loading_wait, false, false);
		loadProcess.start();
	}

	private void startSearch() {
		mSearchingFlag = true;
		if(mSearchData == null){
			mSearchData = new ArrayList<File_ChatGroup_MessageRecord>();
		}else{
			mSearchData.clear();
		}
		// The adapter starts on the emptied result list, so search mode opens with no rows until a
		// query has run.
		mAdapter.setData(mSearchData);

		mIv_set.setVisibility(View.GONE);
		mTitle_text.setVisibility(View.GONE);
		mEt_search.setVisibility(View.VISIBLE);
		mEt_search.requestFocus();
		// The hint places the record count between string resources; for example, 120 loaded
		// records put 120 in the middle.
		mEt_search.setHint(getString(R.string.zai)+mAllData.size()+getString(R.string.chat_group_search_hint)+getString(R.string.do_search));
	}

	private void doSearch(final String strSearch) {
		final List<File_ChatGroup_MessageRecord> results = new ArrayList<File_ChatGroup_MessageRecord>();
		AsyncProcess searchProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
			@Override
			public void run(AsyncProcess process, Context c) {
				// Each record is checked against five lowercased forms: the message, its pinyin,
				// the sender name, its pinyin, and the time formatted as yyyy-MM-dd HH:mm:ss. An
				// empty query matches every record, because any string contains the empty string.
				// A query such as 12:30 matches any record whose time text contains it, for
				// example one sent at 12:30:05.
				for (File_ChatGroup_MessageRecord item : mAllData) {
					String msg = item.getMsg().toLowerCase();
					String msg_pinyin = PinYin.getPinYin(item.getMsg()).toLowerCase();
					String name = item.getUser_name().toLowerCase();
					String name_pinyin = PinYin.getPinYin(item.getUser_name()).toLowerCase();
					String time = DateTime.fmtDateTime(item.getTime(), "yyyy-MM-dd HH:mm:ss").toLowerCase();
					if(msg.contains(strSearch)
							|| msg_pinyin.contains(strSearch)
							|| name.contains(strSearch)
							|| name_pinyin.contains(strSearch)
							|| time.contains(strSearch)){
						// Hits collect in this call's own list and are copied into mSearchData
						// only in the handler on the main thread.
						results.add(item);
					}

				}
				process.sendEmptyMessage(255);
			}

			@Override
			public boolean handle(Context c, Message msg) {
				switch(msg.what){
					case 255:
						mSearchData.clear();
						mSearchData.addAll(results);
						// Results that arrive after the user has left search mode are stored but
						// not shown, so they never replace the full history.
						if(mSearchingFlag){
							mAdapter.setData(mSearchData);
						}
						return true;
					case 246:
						mIsSearching = false;
						runPendingSearch();
						break;
				}
				return false;
			}
		});

		// Only one filter runs at a time; the flag is cleared by the handler on 246, which comes
		// after the results (255) or an error (247).
		if(!mIsSearching){
			searchProcess.start();
			mIsSearching = true;
		}else{
			mPendingSearch = strSearch;
		}
	}

	/**
	 * Called when a filter finishes. It clears the slot before calling doSearch, which then starts
	 * the stored query because mIsSearching is false again.
	 */
	private void runPendingSearch() {
		if(mPendingSearch != null){
			String next = mPendingSearch;
			mPendingSearch = null;
			doSearch(next);
		}
	}

	/**
	 * Restores the title bar, hides the keyboard and points the adapter back at mAllData.
	 */
	private void quitSearch() {
		mSearchingFlag = false;
		mIv_set.setVisibility(View.VISIBLE);
		mTitle_text.setVisibility(View.VISIBLE);
		mEt_search.setVisibility(View.GONE);
		// Clearing the box still triggers the text watcher and schedules a search for the empty
		// query. Its results stay hidden because mSearchingFlag is already false.
		mEt_search.setText("");
		mEt_search.clearFocus();
		KeyBoard.hideInput(this,mEt_search);

		mAdapter.setData(mAllData);
	}

	/**
	 * 点击长按弹出可以复制文字
	 *
	 */
	private void onLongClickDialog(final View itemView, final  String msg){
		// Marks the row as selected while the one-entry popup is shown; choosing entry 0 passes
		// the message to TextUtil.copyText.
		itemView.setSelected(true);
		final List<PopWindowUtils.PopChooseEntity> datas = new ArrayList<>();
		datas.add(new PopWindowUtils().new PopChooseEntity(null, "复制"));
		PopWindowUtils.showListPopup(itemView,this, datas,
				new PopWindowUtils.PopListener() {

					@Override
					public void onChose(int postion) {
						switch (postion) {
							case 0:
								TextUtil.copyText(IM_ChatGroupSearchRecordActivity.this,msg);
								break;
						}
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_imchat_groupsearch;
	}
}
