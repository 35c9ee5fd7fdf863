/*
 * Shows a pull-to-refresh, expandable contact list and returns the tapped user to the calling
 * activity in the "Personnel" extra. gotoThisPage passes a menu code; initData reads it, and
 * loadData uses it to choose between fetching all users or one menu's users. Fetched users are
 * staged in mTempPersons before handleMessage copies them into mPersons for the adapter. The
 * search icon snapshots mPersons into mAllUserList and swaps the title for a text field; each
 * change in that field reruns doSearch into mSearchResult. isSearching makes back leave search
 * mode before it closes the page.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsEListAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.ContactsSearchResultAdapter;
import cn.belsavan.mobileoffice_cn.utils.KeyBoard;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PeopleActivity extends BaseActivity {

    private ExpandableListView mContactsLV;
    private ContactsEListAdapter mContactsListAdapter;
    /**
     * Contacts behind the expandable list. They are replaced in place only in handleMessage after
     * a successful load.
     */
    private List<OAUser> mPersons = new ArrayList<OAUser>();
    /**
     * Staging list filled by loadData's run, so the shown list changes only when handleMessage
     * copies from it.
     */
    private List<OAUser> mTempPersons = new ArrayList<OAUser>();

    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;
    private SuperSwipeLayoutDraw mLayoutDraw;
    private String mPageMenuCode;
    private TextView mTitle_text;
    private ImageView mImg_search;
    private EditText mEt_search;
    /**
     * True between startSearch's handleMessage and quitSearch; it decides what the back arrow and
     * the back key do.
     */
    private boolean isSearching = false;
    private ListView mLv_searchResult;
    private ContactsSearchResultAdapter mResultAdapter;

    /**
     * Search scope: the users with a non-empty user id. startSearch rebuilds it and quitSearch
     * empties it.
     */
    private List<OAUser> mAllUserList = new ArrayList<OAUser>();
    /**
     * Current matches. The list is passed to the result adapter once and then refilled in place by
     * doSearch, so the list object itself never changes.
     */
    private List<OAUser> mSearchResult = new ArrayList<OAUser>();
    /**
     * 公司通讯录
     *
     * @param myactivity
     * @param requestCode
     * @param menuCode
     */
    public static void gotoThisPage(Activity myactivity, int requestCode, String menuCode) {
        // The menu code travels in a nested Bundle under "data", matching what initData reads
        // back. A null or empty code makes loadData fetch all users.
        Intent intent = new Intent(myactivity, PeopleActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("type",menuCode);

        intent.putExtra("data", bundle);
        myactivity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // Without the intent or its "data" bundle, the page reports the error and returns false.
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        //获取menuCode
        mPageMenuCode = bundle.getString("type");
        // A null code becomes empty, so loadData's isEmpty check picks the all-users request
        // instead of throwing.
        if (mPageMenuCode == null) {
            mPageMenuCode = "";
        }
        return true;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitle_text = (TextView) findViewById(R.id.title_text);
        mTitle_text.setText(R.string.vacation_ask_user);

        mContactsLV = (ExpandableListView) findViewById(R.id.contacts_list);
        mRefreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.rl_refresh);
        mLayoutDraw = new SuperSwipeLayoutDraw(PeopleActivity.this, mRefreshLayout);
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
        LinearLayout layout = (LinearLayout) findViewById(R.id.lay_title);

        mImg_search = (ImageView)findViewById(R.id.set);
        mImg_search.setImageResource(R.mipmap.tit_search);

        // The search field is built in code, takes the title's layout params and is inserted at
        // index 1 of the title bar. It stays hidden until startSearch shows it in place of the
        // title.
        mEt_search = new EditText(PeopleActivity.this);
        mEt_search.setLayoutParams(mTitle_text.getLayoutParams());
        mEt_search.setVisibility(View.GONE);
        mEt_search.setHintTextColor(getResources().getColor(R.color.dark_text));
        mEt_search.setMaxLines(1);
        layout.addView(mEt_search, 1);

        mLv_searchResult = (ListView)findViewById(R.id.lv_searchResult);

        mContactsListAdapter = new ContactsEListAdapter(mPersons, this);
        mContactsLV.setAdapter(mContactsListAdapter);

        mResultAdapter = new ContactsSearchResultAdapter(mSearchResult, this);
        mLv_searchResult.setAdapter(mResultAdapter);
    }


    @Override
    public void initListener() {
        mImg_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While searching, the back arrow leaves search mode instead of closing the page,
                // as onBackPressed does.
                if (isSearching){
                    quitSearch();
                }else {
                    finish();
                }
            }
        });

        // onRefresh shows the header progress and reloads. The pull distance drives the header's
        // drag animation.
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener(){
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
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);

        mContactsLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition, long id) {
                OAUser personnel = (OAUser) mContactsListAdapter.getChild(groupPosition, childPosition);
                // A contact without a user id is ignored, yet the click is still consumed by
                // returning true. Otherwise the user rides back on the launching intent, which
                // getChooseUser reads.
                if (!TextUtils.isEmpty(personnel.getUser_id())) {
                    Intent data = getIntent();
                    data.putExtra("Personnel", personnel);
                    setResult(RESULT_OK, data);
                    finish();
                }
                return true;
            }
        });

        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change reruns the search on the trimmed, lower-cased text. An empty field
                // brings the contact list back.
                doSearch(s.toString().trim().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OAUser personnel = mSearchResult.get(position);
                // Same contract as the contact list: only users with a user id are returned.
                if (!TextUtils.isEmpty(personnel.getUser_id())) {
                    Intent data = getIntent();
                    data.putExtra("Personnel", personnel);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void getData(){
        //显示刷新状态并加载数据
        mRefreshLayout.setRefreshing(true);
        // Besides showing the refresh indicator, onRefresh is invoked directly, so the first load
        // starts without a pull gesture.
        mRefreshListener.onRefresh();
    }

    /**
     * run fetches and filters into mTempPersons, then sends 253. handleMessage turns 253 into a
     * list update with the success hint and 252 into the retry hint. For any other message it
     * returns false.
     */
    void loadData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                List<OAUser> list;
                if (mPageMenuCode.isEmpty()) {
                    //查询用户通讯录的所有用户信息
                    list = OANetHelper.getAllUser(thread, okHttpUtils, handler);
                }
                else {
                    list = OANetHelper.getMenuUser(thread, okHttpUtils, handler, mPageMenuCode);
                }

                // A null result sends no message, so the shown contacts and the refresh hint stay
                // as they were.
                if (list == null) {
                    return;
                }

                mTempPersons.clear();
                mTempPersons.addAll(list);
                //过滤admin账号
                for (OAUser person : list) {
                    // The loop walks list, not mTempPersons, so removing from the copy cannot
                    // disturb the iteration. The match is case-sensitive: a code like "sysAdmin"
                    // is dropped while "admin" is kept.
                    if (person.getUser_code() != null && person.getUser_code().contains("Admin")) {
                        mTempPersons.remove(person);
                    }
                }

                // Signals the handler that mTempPersons is ready to be shown.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    mPersons.clear();
                    mPersons.addAll(mTempPersons);
                    mContactsListAdapter.setList(mPersons);
                    mContactsListAdapter.notifyDataSetChanged();
                    if (!mPersons.isEmpty()) {
                        // The first group opens automatically. This is skipped when the list is
                        // empty, since there is no group 0.
                        mContactsLV.expandGroup(0);
                    }
                    mLayoutDraw.setHint(R.string.load_data_success);
                } else if (msg.what == 252) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                } else {
                    return false;
                }
                return true;
            }
        }).start();
    }

    @Override
    public void onBackPressed(){
        // While searching, the back key leaves search mode first, matching the back arrow.
        if(isSearching){
            quitSearch();
        }else
            super.onBackPressed();
    }

    /**
     * Reads back the user set by a click. If the extra is missing it shows a toast and returns
     * null, so callers must check for null.
     */
    public static OAUser getChooseUser(Intent data, Context context) {
        OAUser personnel = (OAUser) data.getSerializableExtra("Personnel");
        if (personnel == null) {
            Toast.makeText(context, "人员信息加载有误,请重试!", Toast.LENGTH_LONG).show();
            return null;
        }
        return personnel;
    }

    private void startSearch(){
        //收集有用户id的联系人作为搜索范围
        final List<OAUser> persons = new ArrayList<OAUser>(mPersons);
        new AsyOkHttpThread(PeopleActivity.this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {

                // The scope is rebuilt from scratch each time, so a user is never listed twice.
                mAllUserList.clear();
                for (OAUser u : persons) {
                    if (!TextUtils.isEmpty(u.getUser_id())) {
                        mAllUserList.add(u);
                    }
                }

                // Search mode is switched on only once the scope is ready.
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253){
                    // From here on, back and the back arrow call quitSearch instead of closing the
                    // page.
                    isSearching = true;
                    mImg_search.setVisibility(View.GONE);
                    mTitle_text.setVisibility(View.GONE);

                    mEt_search.setVisibility(View.VISIBLE);
                    mEt_search.requestFocus();
                    // The hint is built from string resources around the scope size, so it reports
                    // how many contacts can be searched.
                    mEt_search.setHint(getString(R.string.zai) + mAllUserList.size() + getString(R.string.this_contacts) + getString(R.string.do_search));

                    return true;
                }
                return false;
            }
        }).start();
    }
    private void doSearch(String keyword){
        // Lower-casing again does no harm for callers that already did it, and it keeps the
        // keyword side case-insensitive.
        keyword = keyword.trim().toLowerCase();

        mSearchResult.clear();

        // An empty keyword restores the contact list and hides the result list.
        if (keyword.isEmpty()){
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLv_searchResult.setVisibility(View.GONE);
        }else {
            mRefreshLayout.setVisibility(View.GONE);
            mLv_searchResult.setVisibility(View.VISIBLE);

            for (OAUser u : mAllUserList) {
                // Users without an id are skipped again, even though startSearch already filtered
                // them.
                if (TextUtils.isEmpty(u.getUser_id())) {
                    continue;
                }
                String name = u.getUser_name().trim();
                // A user matches if the keyword appears in the raw name, in either PinYin form of
                // it, or in the trimmed, lower-cased user code or any of the three phone numbers.
                // Null or empty fields are skipped; for example, "138" matches a tel of
                // "13800001111".
                if (name.contains(keyword) || PinYin.getPinYin(name).toLowerCase().contains(keyword) || PinYin.getUpperCase(PinYin.getPinYin(name)).toLowerCase().contains(keyword) || ((u.getUser_code() != null) && (u.getUser_code().trim().toLowerCase().contains(keyword))) || ((!TextUtils.isEmpty(u.getTel())) && (u.getTel().trim().toLowerCase().contains(keyword))) || ((!TextUtils.isEmpty(u.getOffice_tel())) && (u.getOffice_tel().trim().toLowerCase().contains(keyword))) || ((!TextUtils.isEmpty(u.getOther_tel())) && (u.getOther_tel().trim().toLowerCase().contains(keyword)))) {
                    mSearchResult.add(u);
                }
            }
            mResultAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Undoes startSearch: the title and search icon come back, and the field and the keyboard are
     * hidden.
     */
    private void quitSearch(){
        isSearching = false;
        mImg_search.setVisibility(View.VISIBLE);
        mTitle_text.setVisibility(View.VISIBLE);

        mEt_search.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged, which runs doSearch with an empty keyword and
        // brings the contact list back before the scope is emptied.
        mEt_search.setText("");
        mEt_search.clearFocus();
        KeyBoard.hideInput(this, mEt_search);

        // The scope is rebuilt from mPersons on the next startSearch.
        mAllUserList.clear();
    }
}
