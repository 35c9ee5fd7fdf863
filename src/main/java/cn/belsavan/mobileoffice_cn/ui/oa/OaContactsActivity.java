/*
 * Shows the contact list and offers a title-bar search over the users stored in the local
 * database. onStart calls loadContacts, which uses the "FirstRefresh" config value and the VPN and
 * app state to choose between a server fetch (loadData) and a plain database read
 * (loadContactsFromDB). A successful fetch rewrites the user table and then calls
 * loadContactsFromDB. That method reads on a background thread and refills mPersons on the main
 * thread for the expandable list. startSearch, doSearch and quitSearch move the screen in and out
 * of a search mode tracked by isSearching.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsEListAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsSearchResultAdapter;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.ShortCutUtils;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OaContactsActivity extends BaseActivity {

	private TextView mTitle_text;
	private EditText mEt_search;
	private ExpandableListView mContactsLV;
	private ListView mLv_searchResult;
	private SuperSwipeLayoutDraw mLayoutDraw;
	private SuperSwipeRefreshLayout mRefreshLayout;
	private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
	private List<OAUser> mPersons = new ArrayList<>();// 所有联系人
	/**
	 * Filled by the worker in loadContactsFromDB and swapped in on the main thread, then copied
	 * into mPersons when the list is redrawn.
	 */
	private List<OAUser> mTempPersons = new ArrayList<>();
	private List<OAUser> mUsualPerson = new ArrayList<>();// 经常联系的人
	private ContactsEListAdapter mContactsListAdapter;
	private ContactsSearchResultAdapter mResultAdapter;
	private DBUtils mDb = new DBUtils();
	private MoaApplication mApp = MoaApplication.getInstance();
	private ImageView iv_set;
	private ImageView mImg_search;
	/**
	 * Holds the "FirstRefresh" config read in loadContacts; while it is not "1", loadData stores
	 * "1" after its first successful fetch.
	 */
	private String mRefreshValue = "";
	private List<OAUser> mAllUserList = new ArrayList<>();// 搜索前得到的所有联系人
	/**
	 * Shared with mResultAdapter, so doSearch clears and refills this same list rather than
	 * replacing it.
	 */
	private List<OAUser> mSearchResult = new ArrayList<>();
	/**
	 * Set only in startSearch's handler and cleared by quitSearch; the back button and the back
	 * key both check it.
	 */
	private boolean isSearching = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contacts;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTitle_text = (TextView) findViewById(R.id.title_text);
		mTitle_text.setText(R.string.contacts);
		iv_set = (ImageView) findViewById(R.id.set);
		iv_set.setImageResource(R.mipmap.tit_more);
		mContactsLV = (ExpandableListView) findViewById(R.id.contacts_list);
		mRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.rl_refresh);
		mLayoutDraw = new SuperSwipeLayoutDraw(this, mRefreshLayout);
		mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
		LinearLayout mTitleLv = (LinearLayout) findViewById(R.id.lay_title);

		// The search icon is built in code and reuses iv_set's layout params so both title icons
		// get the same size; it goes in at index 2 of the title layout.
		mImg_search = new ImageView(this);
		mImg_search.setImageResource(R.mipmap.tit_search);
		mImg_search.setPadding(ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8));
		mImg_search.setLayoutParams(iv_set.getLayoutParams());
		mTitleLv.addView(mImg_search, 2);

		// The search box reuses the title text's layout params and sits at index 1, hidden until
		// startSearch shows it in place of the title.
		mEt_search = new EditText(this);
		mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
		mEt_search.setVisibility(View.GONE);
		mEt_search.setHintTextColor(getResources().getColor(R.color.dark_text));
		mEt_search.setMaxLines(1);
		mTitleLv.addView(mEt_search, 1);

		mLv_searchResult = (ListView) findViewById(R.id.lv_searchResult);
		// The adapter is given mPersons itself, so later reloads must change that list in place.
		mContactsListAdapter = new ContactsEListAdapter(mPersons, this);
		mContactsLV.setAdapter(mContactsListAdapter);
		mResultAdapter = new ContactsSearchResultAdapter(mSearchResult, this);
		mLv_searchResult.setAdapter(mResultAdapter);


	}


	@Override
	protected boolean initData() {

		// Nothing is loaded here; loading starts in onStart.
		return true;
	}

	@Override
	public void initListener() {
		iv_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(findViewById(R.id.set));
			}
		});

		mImg_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While searching, the first press only leaves search mode; a second press closes
				// the screen.
				if (isSearching)
					quitSearch();
				else
					finish();
			}
		});

		mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh shows the header progress and takes the same path as the menu's
				// refresh item.
				mLayoutDraw.setHeaderProgressShow();
				doCheck();
			}

			@Override
			public void onPullEnable(boolean enable) {

			}

			@Override
			public void onPullDistance(int distance) {
				mLayoutDraw.setHeaderDragprogress(distance);

			}
		};
		mRefreshLayout.setOnPullRefreshListener(mRefreshListener);

		mContactsLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int position, int childPosition, long id) {
				OAUser person = (OAUser) mContactsListAdapter.getChild(position, childPosition);
				// Entries with an empty user_id open nothing; others get their usual-contact count
				// raised by 1 before the detail page opens.
				if (!TextUtils.isEmpty(person.getUser_id())) {
					mDb.changeUsualUserCount(person.getUser_id(), 1);
					OaContactsDetailActivity.gotoContactDetailPage(mActivity, person);
				}
				return true;
			}
		});
		mContactsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// The flat position is mapped to a group and child. Children of the first group
				// are read as usual contacts at the child index; anything else opens no dialog.
				long packed = mContactsLV.getExpandableListPosition(position);
				int child = ExpandableListView.getPackedPositionChild(packed);
				if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
						&& ExpandableListView.getPackedPositionGroup(packed) == 0 && child < mUsualPerson.size()) {
					final String code = mUsualPerson.get(child).getUser_id();
					AlertDialog.Builder builder = new AlertDialog.Builder(OaContactsActivity.this);
					LayoutInflater inflater = LayoutInflater.from(OaContactsActivity.this);
					View itemView = inflater.inflate(R.layout.dialog_deleteusual, parent, false);
					builder.setView(itemView);
					final Dialog dialog = builder.create();
					TextView delete = (TextView) itemView.findViewById(R.id.tv_deleteUsual);
					delete.setText("删除");
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// After the row is deleted the whole list is reloaded from the
							// database, so the first group no longer shows that contact.
							mDb.deleteUsualUser(code);
							loadContactsFromDB();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					return true;
				}
				// The long press is consumed even when no dialog opens, for example on a group
				// header.
				return true;
			}
		});

		mEt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text is trimmed and lowercased here and again in doSearch, so the key always
				// arrives normalised.
				doSearch(s.toString().trim().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes mSearchResult directly, the same list the result
				// adapter shows.
				OAUser person = mSearchResult.get(position);
				if (!TextUtils.isEmpty(person.getUser_id())) {
					mDb.changeUsualUserCount(person.getUser_id(), 1);
					OaContactsDetailActivity.gotoContactDetailPage(mActivity, person);
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flag is put on the new intent and set as the current one, so a later onStart reads
		// it through getIntent.
		intent.putExtra("isWidget", true);
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getIntent().getBooleanExtra("isWidget", false)) {
			// When the flag is set, the top-right icon becomes a refresh button that starts the
			// refresh animation and listener directly instead of opening the popup menu.
			iv_set.setImageResource(R.mipmap.tit_refresh);
			iv_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRefreshLayout.setRefreshing(true);
					mRefreshListener.onRefresh();
				}
			});
		}
		// Loading runs on every onStart, so coming back to the screen reloads the contacts.
		loadContacts();
	}

	private void loadContacts() {
		mRefreshValue = mDb.selectConfigValue("FirstRefresh");
		// Any value other than "1", including an empty or missing entry, forces the network path
		// through doCheck.
		if (!"1".equals(mRefreshValue)) {
			doCheck();
		} else {
			checkLife();
		}
	}

	private void checkLife() {
		// A server fetch happens only when the VPN is connected, the app is receiving messages and
		// it is working; each of the three other branches reads only the database.
		if (FlagHelper.isConnectVpn()) {
			if (mApp.isRecvMessage()) {
				if (mApp.isWorking()) {
					loadData();
				} else {
					loadContactsFromDB();
				}
			} else {
				loadContactsFromDB();
			}
		} else {
			loadContactsFromDB();
		}
	}

	private void doCheck() {
		// With the VPN connected but the app not receiving messages, the user sees a toast and is
		// sent to the splash screen in a new task, and this screen finishes. If the app is not
		// working it is restarted before the fetch. Without the VPN the fetch runs directly.
		if (FlagHelper.isConnectVpn()) {
			if (mApp.isRecvMessage()) {
				if (!mApp.isWorking()) {
					mApp.reStartWork();
				}
				loadData();
			} else {
				Toast.makeText(this, R.string.unlogin, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		} else {
			loadData();
		}
	}

	// Database-only work runs offline too (AsyOkHttpThread refuses to run without a network).
	private void runLocal(final AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> callBack) {
		// The handler is bound to the main looper and forwards to the callback's handleMessage, so
		// the UI work runs on the main thread. run gets null for ref and okhttp, so callbacks used
		// here must not touch them.
		final Handler handler = new Handler(Looper.getMainLooper(), callBack::handleMessage);
		new Thread(() -> {
			try {
				callBack.run(null, null, handler);
			} catch (Exception e) {
				// If run throws, the exception is only printed and no message is sent, so the
				// screen keeps its previous state.
				e.printStackTrace();
			}
		}).start();
	}

	private void loadContactsFromDB() {
		runLocal(new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread ref, OkHttpUtils okhttp, Handler handler) {
				final List<OAUser> temp = new ArrayList<>();
				// selectUsualPhone returns a new list.
				List<OAUser> usualAll = mDb.selectUsualPhone();

				int size = usualAll.size();
				// The list is trimmed from its end: with 12 usual contacts and a limit of 10, the
				// entries at indices 11 and 10 are deleted. The list is then read again below.
				int limit = (Integer) mDb.selectGradle("PHONE_LIMIT");
				while (size > limit) {
					mDb.deleteUsualUser(usualAll.get(size - 1).getUser_id());
					size--;
				}

				final List<OAUser> usual = mDb.selectUsualPhone();
				temp.addAll(usual);
				temp.addAll(mDb.selectOaUser());
				if (!temp.isEmpty()) {// 将管理用户设置为不显示
					// Walking backwards keeps each removal from shifting entries that are still to
					// be checked.
					for (int i = temp.size() - 1; i >= 0; i--) {
						if (temp.get(i).getUser_code() != null && temp.get(i).getUser_code().contains("Admin"))
							temp.remove(i);
					}
				}
				// The usual contacts kept for long-press indexing skip the same entries.
				for (int i = usual.size() - 1; i >= 0; i--) {
					if (usual.get(i).getUser_code() != null && usual.get(i).getUser_code().contains("Admin"))
						usual.remove(i);
				}
				// The worker fills only local lists. The fields and the adapter's list are swapped
				// on the handler side, so they only change there.
				handler.post(() -> {
					// This runnable is posted to the same handler before the message below, so the
					// fields are already replaced when handleMessage reads mTempPersons.
					mUsualPerson = usual;
					mTempPersons = temp;
				});
				handler.sendEmptyMessage(0x0FD);
			}

			@Override
			public boolean handleMessage(Message msg) {
				boolean ishandled = true;
				switch (msg.what) {
					case 0x0FD:
						// mPersons is cleared and refilled rather than reassigned, because the
						// adapter also holds a reference to it.
						mPersons.clear();
						mPersons.addAll(mTempPersons);
						mContactsListAdapter.setList(mPersons);
						mContactsListAdapter.notifyDataSetChanged();
						// Only the first group is expanded, and only when there is at least one
						// contact.
						if (!mPersons.isEmpty()) {
							mContactsLV.expandGroup(0);
						}
						mLayoutDraw.setHint(R.string.load_data_success);
						break;
					default:
						ishandled = false;
						break;
				}
				return ishandled;
			}
		});
	}


	/**
	 * The network fetch runs through AsyOkHttpThread. If run gets null from getAllUser it returns
	 * without sending any message. Otherwise it replaces the stored users, updates the
	 * usual-contact counts and signals the handler. The handler records the first refresh and
	 * reloads the list from the database.
	 */
	void loadData() {
		new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean ishandled = true;
				switch (msg.what) {
					case 0x0FD:
						// The config is written only when it was not already "1", so it is
						// inserted once rather than on every fetch.
						if (!"1".equals(mRefreshValue)) {
							mDb.insertConfig("FirstRefresh", "1");
						}
						loadContactsFromDB();
						break;
					case 0x0FC:
						// Message 0x0FC only changes the header hint; the list keeps its previous
						// contents.
						mLayoutDraw.setHint(R.string.load_data_failed_retry);
						break;
					default:
						ishandled = false;
						break;
				}
				return ishandled;
			}

			@Override
			public void run(AsyOkHttpThread ref, OkHttpUtils okhttp, Handler handler) throws Exception {
				List<OAUser> allperpson = OANetHelper.getAllUser(ref, okhttp, handler);
				if (allperpson == null)
					return;
				// The table is cleared before the insert, so afterwards it holds only the fetched
				// users.
				mDb.clearOaUser();
				mDb.insertOaUser(allperpson);
				mDb.updateUsualUserCount();
				handler.sendEmptyMessage(0x0FD);
			}
		}).start();
	}


	private void showPopupWindow(View parent) {
		List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
		// The chosen index in onChose follows this list's order: 0 is refresh and 1 is the
		// shortcut.
		PopWindowUtils.PopChooseEntity entity1 = new PopWindowUtils().new PopChooseEntity("gray_refresh", getString(R.string.f5));
		PopWindowUtils.PopChooseEntity entity2 = new PopWindowUtils().new PopChooseEntity("gray_shortcut", getString(R.string.add_shortcut));
		list.add(entity1);
		list.add(entity2);
		PopWindowUtils.showTitlePop(parent, OaContactsActivity.this, list, new PopWindowUtils.PopListener() {
			@Override
			public void onChose(int i) {
				switch (i) {
					case 0:
						doCheck();
						break;
					case 1:
						autoCreateShortcut();
						break;
					default:
						break;
				}
			}
		});
	}

	public void autoCreateShortcut() {
		// Adds a home-screen shortcut that opens this activity, using the contacts title and the
		// user icon.
		ShortCutUtils.createShortCutActive(getApplication(), "moa.belsavan.cn/shortCut/contacts",
				OaContactsActivity.class,
				getString(R.string.app_name2),
				getString(R.string.contacts),
				R.mipmap.user_64);
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same rule as the title-bar back button: it leaves search mode
		// before leaving the screen.
		if (isSearching)
			quitSearch();
		else
			super.onBackPressed();
	}

	private void startSearch() {
		// The users are collected on a worker thread; only users with a non-empty user_id are
		// kept. The UI switches to search mode in the handler, after mAllUserList is filled. With
		// 40 such users the hint shows 40 between the surrounding strings.
		runLocal(new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread ref, OkHttpUtils okhttp, Handler handler) throws Exception {
				mAllUserList.clear();
				List<OAUser> list = mDb.selectOaUser();
				for (OAUser item : list) {
					if (!TextUtils.isEmpty(item.getUser_id())) {
						mAllUserList.add(item);
					}
				}
				handler.sendEmptyMessage(0x0FD);
			}

			@Override
			public boolean handleMessage(Message msg) {
				boolean ishandled = true;
				switch (msg.what) {
					case 0x0FD:
						isSearching = true;
						iv_set.setVisibility(View.GONE);
						mImg_search.setVisibility(View.GONE);
						mTitle_text.setVisibility(View.GONE);
						mEt_search.setVisibility(View.VISIBLE);
						mEt_search.requestFocus();
						mEt_search.setHint(getString(R.string.zai) + mAllUserList.size() + getString(R.string.this_contacts) +
								getString(R.string.do_search));
						break;
					default:
						ishandled = false;
						break;
				}
				return ishandled;
			}
		});
	}

	private void doSearch(String key) {
		key = key.trim().toLowerCase();
		mSearchResult.clear();
		// An empty key shows the contact list again and hides the results. No matching is done in
		// that case.
		if (key.isEmpty()) {
			mRefreshLayout.setVisibility(View.VISIBLE);
			mLv_searchResult.setVisibility(View.GONE);
		} else {
			mRefreshLayout.setVisibility(View.GONE);
			mLv_searchResult.setVisibility(View.VISIBLE);
			for (OAUser item : mAllUserList) {
				if (TextUtils.isEmpty(item.getUser_id())) {
					continue;
				}
				String tempName = item.getUser_name().trim();
				// A user matches if the key is found in any of several fields: the name as
				// written, its PinYin.getPinYin form, that form passed through
				// PinYin.getUpperCase, the user code, or any of the three phone numbers. Each
				// candidate field is trimmed and lowercased before the check. For example, the key
				// "138" matches every user whose tel, office_tel or other_tel contains "138".
				if (tempName.contains(key)
						|| PinYin.getPinYin(tempName).toLowerCase().contains(key)
						|| PinYin.getUpperCase(PinYin.getPinYin(tempName)).toLowerCase().contains(key)
						|| (item.getUser_code() != null &&
						item.getUser_code().trim().toLowerCase().contains(key))
						|| (!TextUtils.isEmpty(item.getTel()) &&
								item.getTel().trim().toLowerCase().contains(key))
						|| (!TextUtils.isEmpty(item.getOffice_tel()) &&
								item.getOffice_tel().trim().toLowerCase().contains(key))
						|| (!TextUtils.isEmpty(item.getOther_tel()) &&
								item.getOther_tel().trim().toLowerCase().contains(key))) {
					mSearchResult.add(item);
				}
			}
			mResultAdapter.notifyDataSetChanged();
		}
	}

	private void quitSearch() {
		// Clearing the text fires the text watcher, which calls doSearch with an empty key and so
		// brings the contact list back. This happens before mAllUserList is emptied.
		isSearching = false;
		iv_set.setVisibility(View.VISIBLE);
		mImg_search.setVisibility(View.VISIBLE);
		mTitle_text.setVisibility(View.VISIBLE);
		mEt_search.setVisibility(View.GONE);
		mEt_search.setText("");
		mEt_search.clearFocus();
		KeyBoard.hideInput(this, mEt_search);
		mAllUserList.clear();
	}

}
