/*
 * Shows the staff contact list as an expandable list whose first group holds frequent contacts,
 * plus a flat list for search results. When the "FirstRefresh" config value is not "1", it first
 * fetches every user over the network and replaces the local user table; otherwise it reads the
 * database directly. Database reads run on an AsyncProcess worker, and the results are swapped
 * into mPersons and mUsualPerson on the UI thread when message 255 arrives. Search follows a fixed
 * order: startSearch snapshots the users, doSearch filters that snapshot on each keystroke, and
 * quitSearch clears it and shows the contact list again.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsEListAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsSearchResultAdapter;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsDetailActivity;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class Friend_OA_Activity extends BaseFragment{
    /**
     * Backing list passed to the contacts adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<OAUser> mPersons = new ArrayList<>();
    private ExpandableListView mContactsLV;
    private ContactsEListAdapter mContactsListAdapter;
    private DBUtils mDb;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    /**
     * Latest combined list of frequent contacts followed by all users, with entries whose user
     * code contains "Admin" removed.
     */
    private List<OAUser> mTempPersons = new ArrayList<>();
    /**
     * Frequent contacts without "Admin" codes, in the order selectUsualPhone returns them;
     * long-press positions index into this list.
     */
    private List<OAUser> mUsualPerson = new ArrayList<>();
    /**
     * Filled only by startSearch, so doSearch finds nothing after quitSearch until startSearch
     * runs again.
     */
    private List<OAUser> mAllUserList = new ArrayList<>();//搜索时保存所有用户
    private ListView mLv_searchResult;
    /**
     * The result adapter is built on this same list, so it is cleared and refilled in place and
     * list positions map straight to it.
     */
    private List<OAUser> mSearchResult = new ArrayList<>();
    private ContactsSearchResultAdapter mResultAdapter;

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        super.initViews(savedInstanceState, view);
        // The database helper and the adapters are created here, so initViews must run before
        // initListener, which ends by calling loadContacts.
        mDb = new DBUtils();

        mContactsLV = (ExpandableListView) mMainView.findViewById(R.id.contacts_list);
        mContactsListAdapter = new ContactsEListAdapter(mPersons, getActivity());
        mContactsLV.setAdapter(mContactsListAdapter);

        mRefreshLayout = (SuperSwipeRefreshLayout) mMainView.findViewById(R.id.rl_refresh);
        mLayoutDraw = new SuperSwipeLayoutDraw(getActivity(), mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());

        mLv_searchResult = (ListView) mMainView.findViewById(R.id.lv_searchResult);//搜索结果列表
        mResultAdapter = new ContactsSearchResultAdapter(mSearchResult, getActivity());
        mLv_searchResult.setAdapter(mResultAdapter);

    }

    @Override
    public void initListener() {
        // A pull always reloads from the network, whatever the FirstRefresh flag says.
        mRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mLayoutDraw.setHeaderProgressShow();
                loadData();
            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        mContactsLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                OAUser person = (OAUser) (mContactsListAdapter.getChild(groupPosition, childPosition));
                // Entries with an empty user_id are ignored: no count change and no navigation,
                // but the click is still consumed.
                if (!TextUtils.isEmpty(person.getUser_id())) {
                    // Records one more use of this contact in the frequent-contact count before
                    // its detail page opens.
                    mDb.changeUsualUserCount(person.getUser_id(), 1);
                    OaContactsDetailActivity.gotoContactDetailPage(getActivity(), person);
                }
                return true;
            }
        });

        mContactsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Flat position 0 is the first group header, so positions 1 to mUsualPerson.size()
                // are taken as the children of group 0, which loadContactsFromDB always expands.
                // position - 1 then indexes mUsualPerson.
                if (position <= mUsualPerson.size() && position > 0) {
                    // Example: with three frequent contacts, positions 1 to 3 open the dialog and
                    // position 2 targets mUsualPerson.get(1); positions 0 and 4 do nothing.
                    final String user_id = mUsualPerson.get(position - 1).getUser_id();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    LayoutInflater factory = LayoutInflater.from(mActivity);
                    final View popView = factory.inflate(R.layout.dialog_deleteusual, parent, false);
                    builder.setView(popView);
                    final Dialog dialog = builder.create();

                    final TextView deleteView = (TextView) popView.findViewById(R.id.tv_deleteUsual);
                    deleteView.setText("删除");
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting and then reloading from the database keeps the shown list
                            // and mUsualPerson in step, so later long-press indexes stay valid.
                            mDb.deleteUsualUser(user_id);
                            loadContactsFromDB();
                            dialog.dismiss();
                        }
                    });
                    // Touching outside the dialog closes it without deleting anything.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                }
                // The long press is consumed even when the row is not a frequent contact.
                return true;
            }
        });

        mLv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击搜索结果列表中的某一列
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OAUser person = mSearchResult.get(position);
                if (!TextUtils.isEmpty(person.getUser_id())) {
                    mDb.changeUsualUserCount(person.getUser_id(), 1);
                    OaContactsDetailActivity.gotoContactDetailPage(getActivity(), person);
                }
            }
        });
        // Loading starts only after every listener is attached.
        loadContacts();

    }

    /**
     * 获得通讯录列表，如果是第一次进入获取网络数据，否则从数据库中读取
     */
    private void loadContacts() {
        // selectConfigValue returns an Object, so it is compared with "1".equals; null or any
        // other value takes the network path.
        Object flag = mDb
                .selectConfigValue("FirstRefresh");
        if (!"1".equals(flag)) {// 之前尚未获取过本地通讯录。第一次获取，使用整体更新
            loadData();
        } else {// 不是第一次获取，已经有本地的通讯录数据。
            loadContactsFromDB();
            // This shows whatever mPersons holds right now; loadContactsFromDB refreshes it again when
            // its background read finishes.
            mContactsListAdapter.setList(mPersons);
            mContactsListAdapter.notifyDataSetChanged();
            mLayoutDraw.setHint(R.string.load_data_success);
        }
    }

    /**
     * 从网络获取通讯录并存入数据库
     */
    void loadData() {

        // run executes off the UI thread with the supplied handler, and handleMessage receives
        // that handler's messages; 253 means success and any other what value shows the retry
        // hint.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @SuppressWarnings("static-access")
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttp,
                            Handler handler) throws Exception {
                List<OAUser> allUser = OANetHelper.getAllUser(thread, okHttp, handler);

                // A null result leaves the local user table untouched, and run posts nothing
                // itself.
                if (allUser == null) {
                    return;
                }
                // Clearing before inserting replaces the whole user table; updateUsualUserCount
                // then runs against the new rows.
                mDb.clearOaUser();
                mDb.insertOaUser(allUser);
                mDb.updateUsualUserCount();
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    // The list is rebuilt from the database rather than from allUser, so the
                    // network path goes through the same frequent-contact trimming and filtering.
                    loadContactsFromDB();
                    mLayoutDraw.setHint(R.string.load_data_success);
                    return true;
                } else {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    return false;
                }
            }
        }).start();

    }

    private void loadContactsFromDB() {
        // These are final locals so the anonymous callback can fill them on the worker thread.
        final List<OAUser> tempPersons = new ArrayList<>();
        final List<OAUser> usualPersons = new ArrayList<>();
        new AsyncProcess(getActivity(), new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                // The read fills local lists; the shared fields are only replaced on the UI thread.
                List<OAUser> usualPhone = mDb.selectUsualPhone();

                //最常联系人超过上限后，删除超出部分的联系人
                int count = usualPhone.size();
                // The trimming loop deletes from the end of usualPhone, keeping its first maxCount
                // entries. Example: with count 12 and maxCount 10, i=12 deletes index 11, i=11
                // deletes index 10, and the loop stops at i=10.
                int maxCount = (int) mDb.selectGradle("PHONE_LIMIT");
                if (count > (maxCount)) {
                    for (int i = count; i > maxCount; i--) {
                        mDb.deleteUsualUser(usualPhone.get(i - 1).getUser_id());
                    }
                }
                // Re-read after the deletions so the trimmed set is used.
                usualPhone = mDb.selectUsualPhone();
                // Frequent contacts come first, forming the first group; a user can therefore
                // appear both there and in the full list.
                tempPersons.addAll(usualPhone);
                tempPersons.addAll(mDb.selectOaUser());
                if (!tempPersons.isEmpty()) {
                    // Walking backwards means a removal never shifts an index that has not been
                    // visited yet.
                    for (int i = tempPersons.size() - 1; i >= 0; i--) {
                        if (tempPersons.get(i).getUser_code() != null && tempPersons.get(i).getUser_code().contains("Admin")) {
                            tempPersons.remove(i);
                        }
                    }
                }
                // The frequent contacts kept for long-press indexing skip the same entries.
                for (OAUser user : usualPhone) {
                    if (user.getUser_code() == null || !user.getUser_code().contains("Admin")) {
                        usualPersons.add(user);
                    }
                }
                // Signals handle on the UI thread that both lists are ready.
                asyncProcess.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                if (msg.what == 255) {
                    // The fields are replaced only here, on the UI thread, so the adapter never
                    // sees a half-built list.
                    mTempPersons = tempPersons;
                    mUsualPerson = usualPersons;
                    mPersons.clear();
                    mPersons.addAll(mTempPersons);
                    mContactsListAdapter.setList(mPersons);
                    mContactsListAdapter.notifyDataSetChanged();
                    // Group 0 is kept expanded because the long-press handler assumes its children
                    // directly follow position 0.
                    mContactsLV.expandGroup(0);
                    mLayoutDraw.setHint(R.string.load_data_success);
                    return true;
                }
                return false;
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend_oa;
    }

    /**
     * 开启搜索的时候调用
     */
    public void startSearch() {
        // Reads the database synchronously on the calling thread and keeps only users with a
        // non-empty user_id.
        if (mAllUserList != null && mDb != null) {
            mAllUserList.clear();
            List<OAUser> allUserList = mDb.selectOaUser();
            for (OAUser oaUser : allUserList) {
                if (!TextUtils.isEmpty(oaUser.getUser_id())) {
                        mAllUserList.add(oaUser);
                }
            }
        }
    }

    /**
     * 开启之后每输入一个字都调用这个方法
     *
     * @param str 输入的搜索内容
     */
    public void doSearch(String str) {
        // The query is trimmed and lowercased; each field below is lowercased before matching,
        // except the raw name.
        str = str.trim().toLowerCase();//搜索部分都转换成小写
        if (mAllUserList != null && mSearchResult != null &&
                mRefreshLayout != null && mLv_searchResult != null && mResultAdapter != null) {
            mSearchResult.clear();
            // An empty query brings back the contact list and hides the results, returning before
            // the loop.
            if (str.isEmpty()) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLv_searchResult.setVisibility(View.GONE);
                return;
            } else {
                mRefreshLayout.setVisibility(View.GONE);
                mLv_searchResult.setVisibility(View.VISIBLE);
            }
            for (OAUser user : mAllUserList) {
                if (TextUtils.isEmpty(user.getUser_id())) {
                    continue;
                }
                String userName = user.getUser_name().trim();
                // A user matches if the query occurs in the name, in PinYin.getPinYin of the name,
                // in PinYin.getUpperCase of that text, or in the user code or any of the three
                // phone fields. Example: "138" matches a user whose tel contains "138".
                if (userName.contains(str) ||
                        PinYin.getPinYin(userName).toLowerCase().contains(str) ||
                        PinYin.getUpperCase(PinYin.getPinYin(userName)).toLowerCase().contains(str) ||
                        (user.getUser_code() != null && user.getUser_code().trim().toLowerCase().contains(str)) ||
                        (!TextUtils.isEmpty(user.getTel()) && user.getTel().trim().toLowerCase().contains(str)) ||
                        (!TextUtils.isEmpty(user.getOffice_tel()) && user.getOffice_tel().trim().toLowerCase().contains(str)) ||
                        (!TextUtils.isEmpty(user.getOther_tel()) && user.getOther_tel().trim().toLowerCase().contains(str))
                        ) {
                    mSearchResult.add(user);
                }
            }
            // The adapter is notified once, after the whole filter pass.
            mResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消搜索的时候调用
     */
    public void quitSearch() {
        if (mAllUserList != null && mRefreshLayout != null && mLv_searchResult != null) {
            // Drops the snapshot and restores the contact list; mSearchResult itself is left as
            // is.
            mAllUserList.clear();
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLv_searchResult.setVisibility(View.GONE);
        }
    }
}
