/*
 * Builds the capital module's second-level menu screen for the MoreGridItem passed in the "item"
 * extra. getData first logs in to the capital service with the current user id and a password
 * fetched through OANetHelper. It stores the returned token, user fields and system year in
 * StaticData. Only after that succeeds does it install the pull-to-refresh listener and trigger a
 * refresh. The refresh's loadMenu request fetches the menu tree and rebuilds one grid section per
 * non-leaf top-level entry. Tapping a grid cell opens CapitalSearchActivity or the activity class
 * named by the item's phoneUrl, and onDestroy clears the capital data in StaticData.
 */
package cn.belsavan.capital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.capital.adapter.CapitalgridAdapter;
import cn.belsavan.capital.entity.CapitalMenu;
import cn.belsavan.capital.entity.CapitalType;
import cn.belsavan.capital.entity.result.LoginResult;
import cn.belsavan.capital.entity.result.MenuResult;
import cn.belsavan.capital.utils.CapitalAddress;
import cn.belsavan.capital.utils.CapitalStatic;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.view.MaxGridView;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

/**
 * 二级菜单
 */
public class CapitalMenuActivity extends BaseActivity {

    /**
     * The current menu tree; setMenu reads it, and each successful load replaces it wholesale.
     */
    private List<CapitalMenu> mMenuData;
    private LinearLayout mLl_capital;
    private MoreGridItem mMoreGridItem;

    private SuperSwipeRefreshLayout mLl_refresh;
    /**
     * Stays null until setView runs. onMoreRefresh calls it directly, so setView must run first.
     */
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

    private SuperSwipeLayoutDraw mLayoutDraw;

    @Override
    protected boolean initData() {
        // Created before the intent checks, so the list exists even when initData fails.
        mMenuData = new ArrayList<>();

        Intent intent = getIntent();
        if (intent == null) {
            initDataError(true);
            return false;
        }
        // The page title comes from this item, so initViews depends on it being non-null here.
        mMoreGridItem = (MoreGridItem) intent.getSerializableExtra("item");
        if (mMoreGridItem == null) {
            initDataError(true);
            return false;
        }

        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, mMoreGridItem.getText());
        mLl_capital = findViewById(R.id.ll_capital);

        mLl_refresh = findViewById(R.id.ll_refresh);
        mLayoutDraw = new SuperSwipeLayoutDraw(CapitalMenuActivity.this, mLl_refresh);
        mLl_refresh.setHeaderView(mLayoutDraw.createHeaderView());
    }

    @Override
    public void getData() {
        // The menu is only loaded from the success branch of checkUser, so no menu request is made
        // until login has succeeded and the token is stored.
        checkUser();
    }

    /**
     * 检查用户
     */
    private void checkUser() {
        // run posts username and password to CapitalAddress.LOGIN without the usual header. When
        // dealResponse returns true, run returns without sending either message, so neither branch
        // of handleMessage executes.
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils httpUtils, Handler handle) throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("username", CapitalStatic.getUserId());
                // The password is fetched through OANetHelper with the same thread and httpUtils
                // before the login post is made.
                params.put("password", OANetHelper.getCapitalPwd(thread, httpUtils));

                Response response = httpUtils.postCapitalRequestWithoutHeader(CapitalAddress.LOGIN, params);
                if (thread.dealResponse(response)) return;

                String string = Objects.requireNonNull(response.body()).string();
                LoginResult result = new Gson().fromJson(string, LoginResult.class);
                // Code "0" marks success. The token, user id, code, name and sysYear (as a string)
                // are all stored in StaticData before 253 is sent, so they are in place when the
                // handler starts the menu load. Any other code sends 252 carrying the server
                // message.
                if ("0".equals(result.getCode())) {
                    StaticData.setCapitalToken(result.getToken());
                    StaticData.setCapitalUserId(result.getUser().getId());
                    StaticData.setCapitalUserCode(result.getUser().getCode());
                    StaticData.setCapitalUserName(result.getUser().getName());
                    StaticData.setgCapitalYear(String.valueOf(result.getSysYear()));
                    // 查询用户成功，查询子目录菜单
                    handle.sendEmptyMessage(253);
                } else {
                    Message m = Message.obtain();
                    m.what = 252;
                    m.obj = result.getMsg();
                    handle.sendMessage(m);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // setView installs the listener before onMoreRefresh invokes it; in the reverse
                // order, onRefresh would be called on a null listener.
                if (msg.what == 253) {
                    setView();
                    onMoreRefresh();
                    return true;
                }
                if (msg.what == 252) {
                    // Shows the server message when it is a String, otherwise a fallback text,
                    // then closes the page, so no menu is requested after a failed login.
                    if (msg.obj instanceof String) {
                        Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "未查询到用户信息", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
                return false;
            }
        }).setHintMsg(getString(R.string.checking_user_info)).start();
    }

    /**
     * 设置布局移动时状态
     */
    private void setView() {
        // 配置回调监听
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // Both a user pull and the programmatic refresh arrive here: the header switches
                // to its progress display and loadMenu fetches the menu again.
                mLayoutDraw.setHeaderProgressShow();
                loadMenu();
            }

            @Override
            public void onPullDistance(int distance) {
                // The header's drag drawing follows the pull distance the layout reports.
                mLayoutDraw.setHeaderDragprogress(distance);
            }

            @Override
            public void onPullEnable(boolean enabled) {
            }
        };
        mLl_refresh.setOnPullRefreshListener(mRefreshListener);
    }

    /**
     * 下拉刷新
     */
    private void onMoreRefresh() {
        // Posted to the refresh layout so it runs from that view's message queue. It sets the
        // refreshing state and calls onRefresh itself, so the first menu load starts without a
        // user pull.
        mLl_refresh.post(new Runnable() {

            @Override
            public void run() {
                mLl_refresh.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    /**
     * 查询二级菜单
     */
    private void loadMenu() {
        AsyOkHttpThread thread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread currentThread, OkHttpUtils httpUtils, Handler handle) throws Exception {
                Map<String, String> params = new HashMap<>();
                // The menu request carries an empty parameter map.
                Response response = httpUtils.getCapitalRequest(CapitalAddress.MENU, params);
                if (currentThread.dealResponse(response)) return;

                String string = Objects.requireNonNull(response.body()).string();
                MenuResult result = new Gson().fromJson(string, MenuResult.class);
                if ("0".equals(result.getCode())) {
                    Message m = Message.obtain();
                    m.what = 253;
                    // The menu entries are copied into a new list that travels with the message;
                    // the handler then copies them into mMenuData.
                    m.obj = new ArrayList<>(result.getData());
                    handle.sendMessage(m);
                } else {
                    handle.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 253) {
                    // On success the menu data is replaced and every existing section removed
                    // before setMenu, so repeated refreshes never stack duplicate sections. On
                    // failure the sections already shown stay and only the header hint changes.
                    mMenuData.clear();
                    mMenuData.addAll((List<CapitalMenu>) msg.obj);
                    mLl_capital.removeAllViews();
                    setMenu();
                    mLayoutDraw.setHint(R.string.load_data_success);
                    return true;
                }
                if (msg.what == 252) {
                    mLayoutDraw.setHint(R.string.load_data_failed_retry);
                    return true;
                }
                return false;
            }
        });
        thread.start();
    }

    /**
     * 配置二级目录
     */
    private void setMenu() {
        // Only top-level entries with isLeaf 0 and non-null children become sections, and deeper
        // levels are not descended. For example, A (isLeaf 0, three children), B (isLeaf 1) and C
        // (isLeaf 0, children null) yield one section titled A with three cells.
        for (int n = 0; n < mMenuData.size(); n++) {
            CapitalMenu menu = mMenuData.get(n);
            if (menu.getIsLeaf() == 0 && menu.getChildren() != null) {
                addMoreLayout(menu.getName(), menu.getChildren());
            }
        }
    }

    /**
     * Inflates one item_grid section titled with the parent entry's name. Its adapter and click
     * listener share the same child list, so a grid position maps to the right menu item.
     */
    private void addMoreLayout(String title, List<CapitalMenu> data) {
        View inflate = View.inflate(this, R.layout.item_grid, null);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        tv_title.setText(title);

        MaxGridView gv_more = inflate.findViewById(R.id.gv_more);

        CapitalgridAdapter adapter = new CapitalgridAdapter(CapitalMenuActivity.this, data);
        gv_more.setAdapter(adapter);
        gv_more.setOnItemClickListener(new ItemClickListener(data));

        mLl_capital.addView(inflate);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private List<CapitalMenu> data;

        ItemClickListener(List<CapitalMenu> data) {
            this.data = data;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A code that CapitalType.isSearchType accepts opens CapitalSearchActivity. Any other
            // code needs phoneUrl to be a fully qualified class name that Class.forName can load;
            // otherwise the ClassNotFoundException ends in a retry toast. Either way the clicked
            // item travels as the "CapitalGridItem" extra.
            CapitalMenu item = data.get(position);
            try {
                Class<?> clazz;
                if (CapitalType.isSearchType(item.getCode())) {
                    clazz = CapitalSearchActivity.class;
                } else {
                    clazz = Class.forName(item.getPhoneUrl());
                }
                Intent intent = new Intent(CapitalMenuActivity.this, clazz);
                intent.putExtra("CapitalGridItem", item);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(CapitalMenuActivity.this, R.string.load_data_failed_retry, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The capital data that checkUser stored in StaticData is cleared when this page is
        // destroyed, before super.onDestroy runs.
        StaticData.clearCapitalData();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capitalnemu;
    }
}
