/*
 * Runs the app's main screen: a ViewPager of fragments created by reflection from build-config
 * class names, with a row of bottom tabs kept in step with the current page. Creation and start
 * also launch background jobs through AsyOkHttpThread. Each job does network or file work in run()
 * on a worker thread and reacts on the UI thread in handleMessage(). The jobs are a version check
 * and log upload run once per instance, automatic attendance clock-in driven by location updates,
 * IM login, and a group-chat poll that restarts itself about every three seconds through the
 * shared IM_Static flags. onActivityResult sends scanned QR codes to login or sign confirmation
 * pages and passes every result on to the attached fragments, while destroy and back clean the
 * cache and, depending on network flags, log out and release the application.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.attendance.entity.result.ClockInCheckCResult;
import cn.belsavan.attendance.utils.AttendanceHelper;
import cn.belsavan.im.entity.IM_Group;
import cn.belsavan.im.entity.IM_Static;
import cn.belsavan.im.ui.IM_Activity;
import cn.belsavan.im.utils.IMNetHelper;
import cn.belsavan.mobileoffice_cn.BuildConfig;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.ActivityManager;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.AppUtil;
import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;
import cn.belsavan.mobileoffice_cn.entitywoa.QRLogin;
import cn.belsavan.mobileoffice_cn.entitywoa.QRSign;
import cn.belsavan.mobileoffice_cn.entitywoa.QRType;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.logic.ReportLog;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.ui.listener.OnClickTab;
import cn.belsavan.mobileoffice_cn.utils.BadgeUtil;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.NotifyChannelUtil;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.mobileoffice_cn.utils.SoundCtrl;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultAppVersionLast;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

/**
 * 主界面ViewPage
 */
public class MainTabActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = "MainTabActivity";
    /**
     * Request codes handed to the QR login and sign confirmation pages.
     */
    private static final int REQ_LOGIN = 1000;
    private static final int REQ_SIGN = 1001;
    private ViewPager mPageVp;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Set once the version check and log upload have been started, so onStart runs them at most
     * once per activity instance.
     */
    private boolean mbCheckNew = false;
    /**
     * Tab views in config order, parallel to mFragmentList when every fragment class loads;
     * onPageSelected and resetTextView index it by page position.
     */
    private ArrayList<View> mTabViewList = new ArrayList<>();
    /**
     * Guards upLoadLog against overlapping runs: it is set before the thread starts and cleared
     * only when the report flow ends.
     */
    private boolean mUploging = false;
    /**
     * Latest location from the attendance listener; it is null after a location failure, which
     * makes doClockIn return without sending anything.
     */
    private AMapLocation mCurLocal;
    /**
     * Status returned by the clock-in check; it stays -1 until a check answers, and only the value
     * 1 leads to doClockIn.
     */
    private int mClockInStatus = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared activity stack; onDestroy removes it again through
        // finishActivity.
        ActivityManager.getInstance().addActivity(this);
        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_maintab);
        BadgeUtil.resetBadgeCount(this);
        // init must come first, because initView selects a pager item and scans mFragmentList, and
        // init fills both.
        init();
        initView(getIntent());

        // The all-files permission is requested only when content upload is flagged and content
        // editing is allowed.
        if (FlagHelper.getUpContent() && OANetHelper.isCanEditContent()) {
            PermissionUtils.requestAllFilePermissions(this);
        }

        // Each background feature starts only when its flag is on; loopGroupChat also re-checks
        // its own flag, so it can be called on its own.
        if (FlagHelper.hasAttendance()) {
            autoClockIn();
        }
        if (FlagHelper.hasImServer(FlagHelper.IMType.OA_IM)) {
            loopGroupChat();
        }
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM)) {
            loginIM();
        }
    }

    /**
     * Builds one fragment and one bottom tab for each entry of BuildConfig.maintab_class; each
     * class must be a Fragment with a public no-argument constructor. An entry that fails to load
     * or instantiate is logged and skipped, leaving fewer pages than config entries.
     */
    private void init() {
        mPageVp = findViewById(R.id.pager);
        LinearLayout ll = findViewById(R.id.id_tab_ll);
        LayoutInflater from = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView;
        Fragment curFrag;
        TextView tab_text;
        for (int i = 0; i < BuildConfig.maintab_class.length; i++) {
            try {
                Class<?> cls = Class.forName(BuildConfig.maintab_class[i]);
                curFrag = (Fragment) cls.newInstance();
                mFragmentList.add(curFrag);

                tabView = from.inflate(R.layout.tab_main_bottom, ll, false);
                mTabViewList.add(tabView);
                tab_text = tabView.findViewById(R.id.id_tab_tv);
                tab_text.setText(BuildConfig.maintab_name[i]);
                // Clicking the tab moves the pager to config index i.
                tabView.setOnClickListener(new OnClickTab(i, mPageVp));
                ll.addView(tabView, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyFragmentPagerAdapter mFragPageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);

        mPageVp.setAdapter(mFragPageAdapter);
        // Keeps up to four pages on each side of the current one alive, so with five tabs or fewer
        // no fragment is torn down while swiping.
        mPageVp.setOffscreenPageLimit(4);
        // Registers the activity so onPageSelected restyles the tabs on every page change.
        mPageVp.addOnPageChangeListener(this);
    }

    /**
     * Called from onCreate and onNewIntent to apply launch extras: the page to show, the desk
     * sub-tab, and an activity to open on top.
     */
    private void initView(Intent intent) {
        String maintabName = intent.getStringExtra("maintabclassname");
        // A missing "maintabclassname" extra, or a name not found in the config, leaves idx at 0;
        // a name equal to maintab_class[2] selects page 2.
        int idx = 0;
        for (int i = 0; i < BuildConfig.maintab_class.length; i++) {
            if (maintabName == null) break;
            if (BuildConfig.maintab_class[i].equals(maintabName)) {
                idx = i;
                break;
            }
        }
        mPageVp.setCurrentItem(idx);
        // Tab styling is applied directly because ViewPager's setCurrentItem does not report a
        // page that is already current, such as index 0 on first launch.
        onPageSelected(idx);
        Fragment curFrag;
        for (int i = 0; i < mFragmentList.size(); i++) {
            curFrag = mFragmentList.get(i);
            // Only the first DeskActivity fragment gets the "desktabidx" extra, which defaults to
            // 0.
            if (curFrag instanceof DeskActivity) {
                int typeIdx = intent.getIntExtra("desktabidx", 0);
                ((DeskActivity) curFrag).setOpenIdx(typeIdx);
                break;
            }
        }

        // The extra holds a Class object; when it is present, that activity is started on top of
        // the tabs.
        Class<?> openActivity = (Class<?>) intent.getSerializableExtra("open_activity");
        if (openActivity != null) {
            Intent intentAct = new Intent(this, openActivity);
            startActivity(intentAct);
        }
    }

    /**
     * Puts the icon above a tab label, scaled to the dip22 height with its width kept in
     * proportion. For example, a 96x48 drawable at a 66 px height gives (int)(2.0 * 66) = 132 px
     * of width; the two desk icons are narrowed by a further 3 px.
     */
    void setTextViewPic(TextView textView, int icoid) {
        Drawable drawable = UiUtil.myGetDrawable(textView.getContext(), icoid);
        /// 这一步必须要做,否则不会显示.
        float intrinsicHeight = drawable.getIntrinsicHeight();
        float intrinsicWidth = drawable.getIntrinsicWidth();
        float height = getResources().getDimension(R.dimen.dip22);
        // The int cast drops the fraction before the desk adjustment is subtracted.
        float drawablesize = (int) (intrinsicWidth / intrinsicHeight * height);
        float f = drawablesize;
        if (icoid == R.mipmap.desk_select || icoid == R.mipmap.desk_unselect) {
            f = f - 3;

        }
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds exactly as given, so the computed width
            // and the full dip22 height are set here first.
            drawable.setBounds(0, 0, (int) f, (int) (height));
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView(intent);
    }

    /**
     * 滑动页面时，底部Tab效果控制
     */
    @Override
    public void onPageSelected(int position) {
        // Every tab is first reset to its unselected look, and then the tab at position gets its
        // icon from maintab_selico and the selected color; the size check skips any position
        // beyond the loaded tabs.
        resetTextView();
        TextView textView;
        if (position < mTabViewList.size()) {
            textView = mTabViewList.get(position).findViewById(R.id.id_tab_tv);
            setTextViewPic(textView, BuildConfig.maintab_selico[position]);
            textView.setTextColor(getResources().getColor(R.color.bottom_menu_select));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads maintab_unselico by the same index as the tab list, so the config icon arrays must be
     * at least as long as the loaded tabs.
     */
    private void resetTextView() {
        TextView textView;
        for (int i = 0; i < mTabViewList.size(); i++) {
            textView = mTabViewList.get(i).findViewById(R.id.id_tab_tv);
            setTextViewPic(textView, BuildConfig.maintab_unselico[i]);
            textView.setTextColor(getResources().getColor(R.color.bottom_menu_noselect));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the group-chat poll fetch again; onDestroy clears the flag.
        IM_Static.AUTOREFRESH = true;
        if (!mbCheckNew) {
            // 检查新版本
            AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
                @Override
                public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                    Map<String, String> params = new HashMap<>();
                    // The version request sends no parameters; when dealResponse returns true the
                    // response has already been handled, so nothing is posted.
                    Response response = okHttpUtils.postAESRequest(UrlAddress.OA_VERSION_LAST, params);
                    if (thread.dealResponse(response)) {
                        return;
                    }
                    String text = Objects.requireNonNull(response.body()).string();
                    text = thread.dealAESResult(text);
                    Gson gson = new Gson();
                    ResultAppVersionLast result = gson.fromJson(text, ResultAppVersionLast.class);
                    Message message = Message.obtain();
                    String code = result.getCode();
                    // A "200" code posts what 253 carrying the AppVersion; any other code posts
                    // 252 with the server message, which handleMessage leaves unclaimed by
                    // returning false.
                    if (code.equals("200")) {
                        message.what = 253;
                        AppVersion info = result.getData();
                        message.obj = info;
                    } else {
                        message.what = 252;
                        message.obj = result.getMsg();
                    }
                    handler.sendMessage(message);
                }

                @Override
                public boolean handleMessage(Message message) {
                    int what = message.what;
                    if (what == 253) {
                        MoaApplication moa = MoaApplication.getInstance();
                        int version = moa.getVersion();
                        AppVersion info = (AppVersion) message.obj;
                        // Compares integer versions. Equal versions lead to the release-notes
                        // check. A remote number above the local one logs out and resets the
                        // install-permission flag. A local number above the remote one shows an
                        // error toast. For example, local 11 against remote "12" logs out.
                        int lastVersion = Integer.parseInt(info.getCurVersion());
                        if (version == lastVersion) {
                            // 最新版本通知, 显示版本提示
                            showReleaseNotesIfVersionChanged(info);
                        } else if (version < lastVersion) {
                            // 需要升级
                            moa.logout();
                            FlagHelper.setCheckInstallPer(false);
                        } else { // else 版本非法情况:大于远程的版本号
                            Toast.makeText(MainTabActivity.this, R.string.newApp_check_err, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                    return false;
                }
            });
            thread.start();
            // Set after the thread starts, so later onStart calls, such as returning from another
            // screen, skip both the check and the log upload.
            mbCheckNew = true;
            // 上传初始化 应用日志
            upLoadLog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 2296 on Android 11 and later, a toast prompts the user to change the
        // setting if all-files access is still not granted.
        if (requestCode == 2296) {
            if (SdkVerCheckUtils.isGreaterAndroid11() && !Environment.isExternalStorageManager()) {
                Toast.makeText(MainTabActivity.this, MainTabActivity.this.getString(R.string.gotoAllFile_adjuse), Toast.LENGTH_SHORT).show();
            }
        }
        try {

            // parseActivityResult returns null for results that did not come from the scanner, so
            // those go straight to the fragment forwarding below.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                // handle scan result
                String scanStr = scanResult.getContents();
                if (!TextUtils.isEmpty(scanStr)) {
                    // A valid payload has exactly two "##"-separated JSON parts, a type object and
                    // then the login or sign data; any other number of parts gets the error toast.
                    String[] args = scanStr.split("##");
                    boolean qrValid = false;
                    if (args.length == 2) {
                        Gson gson = new Gson();
                        QRType qrType = gson.fromJson(args[0], QRType.class);
                        // A null type object or type becomes "", which matches no case and leaves
                        // qrValid false; type "1" opens the login confirmation with REQ_LOGIN, and
                        // type "2" opens the sign confirmation with REQ_SIGN.
                        switch (qrType == null || qrType.getType() == null ? "" : qrType.getType()) {
                            case "1":
                                LoginQRHintActivity.gotoThisPage(this, REQ_LOGIN, gson.fromJson(args[1], QRLogin.class));
                                qrValid = true;
                                break;
                            case "2":
                                SignQRHintActivity.gotoThisPage(this, REQ_SIGN, gson.fromJson(args[1], QRSign.class));
                                qrValid = true;
                                break;
                        }
                    }
                    if (!qrValid) {
                        Toast.makeText(this, R.string.qr_error_null, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JsonSyntaxException | Resources.NotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "QR ERROR :" + e);
            // Malformed JSON gets the same toast as an unknown code, while a missing resource is
            // only logged.
            if (e instanceof JsonSyntaxException) {
                Toast.makeText(this, R.string.qr_error_null, Toast.LENGTH_LONG).show();
            }
        }
        try {
            // Every result, QR ones included, is also handed to all attached fragments so pages
            // that started activities themselves receive their results; failures here are logged
            // and swallowed.
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragmentList = fm.getFragments();
            for (Fragment frg : fragmentList) {
                if (frg != null) {
                    frg.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "RESULT ERROR :" + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the group-chat poll from fetching; its rescheduling also ends once the activity is
        // destroyed.
        IM_Static.AUTOREFRESH = false;

        ActivityManager.getInstance().finishActivity(this);

        MoaApplication moa = MoaApplication.getInstance();

        boolean bWorking = moa.isWorking();
        Log.i(TAG, "isWorking = " + bWorking);
        // Starts the cache cleanup thread; its finish call is skipped once the activity is
        // finishing or destroyed.
        clearCacheWhenBack();
        // With no VPN and public-network mode off, leaving the main screen logs out and releases
        // the application. Before that, it opens the data-roaming settings (Android 10 and later)
        // or the APN settings when asked, and opens Wi-Fi when asked. Otherwise the application is
        // released only when it is not working.
        if (!FlagHelper.isConnectVpn() && !FlagHelper.getPublicNet()) {
            if (moa.isOpenApnActivity()) {
                if (SdkVerCheckUtils.isGreaterAndroid10()) { // 切换到数据网络
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    // The settings screen opens in a new task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            if (moa.isOpenWifi()) {
                AppUtil.openWifiNetwork(this);
            }
            moa.logout();
            moa.release(true);
        } else {
            if (!bWorking) {
                moa.release(true);
            }
        }
        mFragmentList.clear();
    }

    /**
     * Deletes cached files and the public "content/" directory on a worker thread, swallowing
     * errors, then posts 253 so the UI thread finishes the activity unless it is already finishing
     * or destroyed; back-press and destroy both use it.
     */
    void clearCacheWhenBack() {
        new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                try {
                    FileUtil.clearCacheFileWhenQuit(MainTabActivity.this);
                    FileUtil.clearDirByPath(FileUtil.getPublicPath() + "content/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(253);
            }

            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 253) {
                    if (!isFinishing() && !isDestroyed()) {
                        MainTabActivity.this.finish();
                    }
                }
                return false;
            }
        }).start();
    }

    /**
     * Runs the IM login on a worker thread; handleMessage claims no messages.
     */
    void loginIM() {
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                MoaApplication.login2IM(thread, okHttpUtils);
            }

            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "BackKey Pressed!");
        // Cleanup starts before the default back handling finishes the activity, and the guard in
        // clearCacheWhenBack then skips a second finish.
        clearCacheWhenBack();
        super.onBackPressed();
    }

    /**
     * Shows release notes once for each installed version, tracked by the "oldversion" config
     * value. With version 12 installed and "11" or nothing stored, the notes are shown and "12" is
     * stored. Later starts with "12" stored check the cache size and may show the desk help page
     * instead.
     */
    private void showReleaseNotesIfVersionChanged(AppVersion info) {
        MoaApplication moa = MoaApplication.getInstance();
        int version = moa.getVersion();
        DBUtils db = new DBUtils();
        String dbVersionStr = db.selectConfigValue("oldversion");
        if (dbVersionStr.isEmpty() || (version != Integer.parseInt(dbVersionStr))) {
            showUpdateMSG(info);
            // Stored after the dialog is shown, so the notes are not repeated on the next start.
            db.insertConfig("oldversion", String.valueOf(version)); // 存入新版本号
        } else {
            // 检测SD卡文件大小.
            checkClearFiles();

            gotoExplainPage();
        }
    }

    /**
     * Builds an HTML message: a heading with the version string, then one line for each
     * ';'-separated remark with the ';' added back; remark "a;b" becomes "<br>a;<br>b;".
     */
    private void showUpdateMSG(AppVersion info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本新特性");
        StringBuilder message = new StringBuilder();
        int versionIdx = Integer.parseInt(info.getCurVersion());
        message.append("<font color=#000000><big>").append("版本").append(AppVersion.getVerStr(versionIdx)).append("主要更新").append("</big></font>");
        message.append("<br><font color=#000000>");
        String[] msgarry = info.getRemark().split(";");
        for (String msg : msgarry) {
            message.append("<br>").append(msg).append(";");
        }
        message.append("</font>");
        message.append("<br><br>");
        builder.setMessage(Html.fromHtml(message.toString()));
        // Confirm and cancel both lead on to the desk help page.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoExplainPage();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gotoExplainPage();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the desk help page only while its flag is set, and clears the flag first so the page
     * appears once.
     */
    private void gotoExplainPage() {
        if (FlagHelper.getExplainFlag(FlagHelper.ExplainType.Desk)) {
            FlagHelper.setExplainRead(FlagHelper.ExplainType.Desk);
            ExplainActivity.gotoExplainPage(MainTabActivity.this, ExplainActivity.getDeskHelpRes());
        }
    }

    /**
     * Reads the "moa_cacheLimit" config on a worker thread; a missing value posts nothing, so no
     * check happens. The cache is measured on the UI thread: a limit of 1000 with 1500 cached
     * calls clearCacheFiles(1500).
     */
    private void checkClearFiles() {
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                String cacheMostStr = OANetHelper.loadDbConfig(thread, "moa_cacheLimit");
                if (cacheMostStr == null) {
                    return;
                }
                Long cacheMostLong = Long.parseLong(cacheMostStr);

                Message message = Message.obtain();
                message.what = 253;
                message.obj = cacheMostLong;
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 253) {
                    if (message.obj instanceof Long) {
                        Long cacheMostLong = (Long) message.obj;
                        Long cacheTotal = FileUtil.calcCacheFileSize(getApplicationContext());
                        if (cacheTotal > cacheMostLong) {
                            clearCacheFiles(cacheTotal);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        thread.start();
    }

    /**
     * A remembered Yes clears the cache silently, a remembered No does nothing, and NONE shows a
     * dialog with the cache size in its text.
     */
    private void clearCacheFiles(long sizeCache) {
        switch (FlagHelper.getIsDlgHint(FlagHelper.HintContent.CLEAR_CACHE)) {
            case Yes:
                FileUtil.clearCacheFile(this);
                break;
            case No:
                break;
            case NONE:
            default:
                View view = View.inflate(this, R.layout.question_check_dlg, null);
                String str = getString(R.string.clearcache_hint01) + sizeCache + getString(R.string.clearcache_hint02);
                TextView txt_msg = view.findViewById(R.id.txt_msg);
                txt_msg.setText(str);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With the checkbox ticked, the button pressed is saved as the remembered
                        // answer; unticked, the answer is reset to NONE so the dialog returns next
                        // time. The cache is cleared only on the positive button.
                        CheckBox cbIsShow = ((AlertDialog) dialogInterface).findViewById(R.id.cb_isShow);
                        if (cbIsShow != null && cbIsShow.isChecked()) {
                            if (which == DialogInterface.BUTTON_POSITIVE) { // yes
                                FlagHelper.setIsDlgHint(FlagHelper.HintContent.CLEAR_CACHE, FlagHelper.DialogHintShowFlag.Yes);
                            } else { // NEGATIVE no
                                FlagHelper.setIsDlgHint(FlagHelper.HintContent.CLEAR_CACHE, FlagHelper.DialogHintShowFlag.No);
                            }
                        } else {
                            FlagHelper.setIsDlgHint(FlagHelper.HintContent.CLEAR_CACHE, FlagHelper.DialogHintShowFlag.NONE);
                        }
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            FileUtil.clearCacheFile(MainTabActivity.this);
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so it closes only through a button, and both
                // buttons record the choice.
                builder.setView(view).setTitle(R.string.remind).setCancelable(false)
                        .setPositiveButton(R.string.ok, onClickListener)
                        .setNegativeButton(R.string.cancel, onClickListener);

                builder.create().show();
                break;
        }


    }

    /**
     * 上传初始化日志文件
     */
    private void upLoadLog() {
        // Captured so the nested ReportLog callbacks can refer to the activity.
        MainTabActivity activity = this;
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) {
                // The getUpLog result with false picks the report: true posts 253 for the
                // manual-extraction report, and false posts 252 for the automatic upload of
                // detected error logs.
                boolean upload = OANetHelper.getUpLog(thread, okHttpUtils, handler, false);
                if (upload) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }

            }

            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 253) {
                    AsyOkHttpThread reportThread = new AsyOkHttpThread(activity, new ReportLog(activity, "人工提取日志", false) {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 253) {
                                // When the manual report posts 253, the guard is released and
                                // upDateLogData calls getUpLog again, this time with true.
                                mUploging = false;
                                upDateLogData();
                            }
                            return super.handleMessage(message);
                        }
                    });
                    reportThread.start();
                    return true;
                } else if (message.what == 252) {
                    AsyOkHttpThread reportAsyThread = new AsyOkHttpThread(activity, new ReportLog(activity, "检测到有错误日志，自动上传", true));
                    reportAsyThread.start();
                    // The guard is released right after the automatic report starts, without
                    // waiting for it to finish.
                    mUploging = false;
                    return true;
                }
                return false;
            }
        });
        // The thread object is always built but started only when no upload is already in
        // progress.
        if (!mUploging) {
            mUploging = true;
            thread.start();
        }
    }

    /**
     * Calls getUpLog with true on a worker thread; the 253 or 252 it posts is not handled here.
     */
    private void upDateLogData() {

        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                boolean upLog = OANetHelper.getUpLog(thread, okHttpUtils, handler, true);
                if (upLog) {
                    handler.sendEmptyMessage(253);
                } else {
                    handler.sendEmptyMessage(252);
                }
            }

            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
        thread.start();
    }

    /**
     * Each location update stores the fix and runs a new clock-in check, so checks repeat until a
     * handler stops location updates. A failure clears the fix and shows a denial toast. Errors
     * from initLocation are rethrown unchecked and propagate out of onCreate.
     */
    private void autoClockIn() {
        try {
            AttendanceHelper.initLocation(this, new AttendanceHelper.LocationListener() {
                @Override
                public void localChange(AMapLocation location) {
                    mCurLocal = location;
                    checkClockIn();
                }

                @Override
                public boolean onFailed() {
                    mCurLocal = null;
                    //noinspection WrongConstant
                    Toast.makeText(MainTabActivity.this, R.string.attendance_location_deny, Toast.LENGTH_LONG).show();
                    return false;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends "latitude,longitude" and the Wi-Fi SSID. Codes "200" and "202" both store the returned
     * status, and only "200" with status 1 goes on to doClockIn. Any other code stops location
     * updates, while "202" leaves them running.
     */
    private void checkClockIn() {

        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {
                Map<String, String> params = new HashMap<>();
                // mCurLocal is read on the worker thread; the listener sets it before this thread
                // is created.
                params.put("coordinate", mCurLocal.getLatitude() + "," + mCurLocal.getLongitude());
                params.put("wifiName", AppUtil.getWifiSSID(MainTabActivity.this));
                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN_CHECK, params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String text = Objects.requireNonNull(response.body()).string();
                text = thread.dealAESResult(text);
                Gson gson = new Gson();
                ClockInCheckCResult result = gson.fromJson(text, ClockInCheckCResult.class);
                Message message = Message.obtain();
                if ("200".equals(result.getCode())) {
                    mClockInStatus = result.getData().getStatus();
                    message.what = 253;
                } else if ("202".equals(result.getCode())) {
                    mClockInStatus = result.getData().getStatus();
                    message.what = 247;
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 253:
                        if (1 == mClockInStatus) {
                            doClockIn();
                        }
                        return true;
                    case 252:
                        AttendanceHelper.stopLocation();
                        return true;
                    case 247:
                        return true;
                    // 249 and 254 stop location updates but return false, leaving those messages
                    // unclaimed.
                    case 249:
                    case 254: {
                        AttendanceHelper.stopLocation();
                        break;
                    }
                }
                return false;
            }
        });
        thread.start();
    }

    private void doClockIn() {
        final AMapLocation local = mCurLocal;
        // After a location failure there is no fix, so no clock-in request is sent.
        if (local == null) return;
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws Exception {

                // 签到地点
                Map<String, String> params = new HashMap<>();
                // local is the location held when the clock-in started; later updates don't change it.
                params.put("coordinate", local.getLatitude() + "," + local.getLongitude());
                // Success and failure each stop location updates and show a short toast.
                params.put("placeDesc", local.getAddress());
                params.put("wifiName", AppUtil.getWifiSSID(MainTabActivity.this));
                Response response = okHttpUtils.postAESRequest(UrlAddress.ATTENDANCE_CLOCKIN, params);
                if (thread.dealResponse(response)) {
                    return;
                }
                String text = Objects.requireNonNull(response.body()).string();
                text = thread.dealAESResult(text);
                Gson gson = new Gson();
                ResultBase result = gson.fromJson(text, ResultBase.class);
                Message message = Message.obtain();
                if ("200".equals(result.getCode())) {
                    message.what = 253;
                } else {
                    message.what = 252;
                    message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 253:
                        AttendanceHelper.stopLocation();
                        //noinspection WrongConstant
                        Toast.makeText(MainTabActivity.this, R.string.attendance_clock_in_auto_success, Toast.LENGTH_SHORT).show();
                        return true;
                    case 252:
                        AttendanceHelper.stopLocation();
                        //noinspection WrongConstant
                        Toast.makeText(MainTabActivity.this, R.string.attendance_clock_in_auto_failed, Toast.LENGTH_SHORT).show();
                        return true;
                }
                return false;
            }
        });
        thread.start();
    }

    private void loopGroupChat() {
        // Re-checks the OA IM flag, so a call made while the flag is off starts no thread.
        if (!FlagHelper.hasImServer(FlagHelper.IMType.OA_IM))
            return;
        AsyOkHttpThread thread = new AsyOkHttpThread(this, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils okHttpUtils, Handler handler) throws InterruptedException {
                try {
                    // Fetches only while AUTOREFRESH is set and no other refresh holds REFRESHING;
                    // the fetched groups replace IM_Static's temp list before 253 is posted.
                    if (IM_Static.AUTOREFRESH) {
                        if (!IM_Static.REFRESHING) {
                            IM_Static.REFRESHING = true;
                            // 刷新数据
                            List<IM_Group> list = IMNetHelper.getGroup(thread, okHttpUtils, handler);
                            if (list != null) {
                                IM_Static.getmTempList().clear();
                                IM_Static.getmTempList().addAll(list);
                                handler.sendEmptyMessage(253);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors post 254 with the exception text, and handleMessage only breaks on
                    // that code.
                    Message msg = handler.obtainMessage();
                    msg.what = 254;
                    msg.obj = e.toString();
                    handler.sendMessage(msg);
                } finally {
                    // The finally block always clears REFRESHING, sleeps 3000 ms on the worker
                    // thread, then posts 1000 while the activity is alive. Handling 1000 calls
                    // loopGroupChat again on a new thread, which gives a poll about every three
                    // seconds.
                    IM_Static.REFRESHING = false;
                    Thread.sleep(3000);
                    if (!isFinishing() && !isDestroyed()) {
                        handler.sendEmptyMessage(1000);
                    }
                }
            }

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 253: {
                        // Sums unread counts over all groups except the one matching
                        // IM_Activity.CHAT_ID. Counts of 2 and 3 against a last total of 4 give 5,
                        // so the total is stored, the device vibrates for 300 ms, and, unless
                        // CHAT_TOP is set, a notification opening IM_Activity is sent; a drop in
                        // the total triggers the same.
                        int unRead = 0;
                        for (IM_Group data : IM_Static.getmTempList()) {
                            if (data.getId().equals(IM_Activity.CHAT_ID)) {
                                continue;
                            }
                            unRead += data.getUnreadnum();
                        }
                        if (unRead != IM_Static.GMSG_LAST_COUNT) {
                            IM_Static.GMSG_LAST_COUNT = unRead;
                            SoundCtrl.playVibration(MainTabActivity.this, 300);
                            if (!IM_Static.CHAT_TOP) {
                                NotifyChannelUtil.sendNotify(MainTabActivity.this, NotifyChannelUtil.buildNotifyChat(MoaApplication.getInstance().getApplicationContext(),
                                        "woa.belsavan.cn/channel/chatNotify", "您有新的群聊信息", "您有新的群聊信息", "点击前往", new Intent(MoaApplication.getInstance().getApplicationContext(), IM_Activity.class)));
                            }
                        }
                    }
                    // Case 253 has no break and falls into this case, so handling a refresh never
                    // reaches case 1000.
                    case 254:
                        break;
                    case 1000: {
                        loopGroupChat();
                    }
                }
                return true;
            }
        });
        thread.start();
    }
}
