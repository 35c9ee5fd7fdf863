/*
 * Desk screen fragment with two swipeable tabs and a title bar that holds a messaging icon and a
 * scan icon. initViews builds the pages, adds the scan icon, starts badge polling and registers a
 * broadcast receiver. initListener then wires tab highlighting, opens the page in mOpenidx and
 * hooks up scanning. The first page depends on FlagHelper: IM_Activity when FileTransOnly is set,
 * otherwise WaitActivity. The second page is always OaDoneActivity. The unread badge on mIv_set is
 * polled every three seconds under OA_IM, and under ServerIM it is read from the database on start
 * and on message broadcasts.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.ui.oa.OaDoneActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaJSTXActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.WaitActivity;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileofficeassistant.IM_Activity;
import cn.belsavan.server_im.database.DBUtils;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.view.zxing.CustomCaptureActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

public class DeskActivity extends BaseFragment implements View.OnClickListener
{
    private TextView    mWaitTV;        // "待办"
    private TextView    mRemindTV;      // "已办/提醒"
    private View        mWaitLine;      // 待办下面的横线
    private View        mRemindLine;    // 已办/提醒下面的横线
    private ImageView   mIv_set;        // 即时通讯标题栏控件
    private ImageView   mImg_scan;      // 扫一扫
    private ViewPager   mPageVp;        // 底部滚动的视图

    /**
     * Pages in tab order: index 0 pairs with mWaitTV and index 1 with mRemindTV. The list is
     * cleared in onDestroyView so a rebuilt view does not stack duplicate pages.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.desk_layout;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(Bundle bundle, View v)
    {
        ((TextView)v.findViewById(R.id.title_text)).setText(R.string.desk);

        mIv_set = v.findViewById(R.id.set);
        mIv_set.setImageResource(R.mipmap.tit_jstx_white); /*即时通讯图标*/
        mIv_set.setOnClickListener(this);
        // Under ServerIM_MAIN the messaging icon is hidden. It is still looked up first because
        // the scan icon copies its layout params and loopMsg posts on it.
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN))
        {
            mIv_set.setVisibility(View.GONE);
        }
        else
        {
            mIv_set.setVisibility(View.VISIBLE);
        }

        LinearLayout layout_title = v.findViewById(R.id.lay_title);
        // The scan icon is built in code with 8 dp padding on every side. It reuses mIv_set's
        // layout params so both title icons size alike, and it is inserted as child index 2 of the
        // title row.
        mImg_scan = new ImageView(mActivity);
        mImg_scan.setImageResource(R.mipmap.tit_scan);/*扫一扫图标*/
        mImg_scan.setPadding(ViewCalc.dip2px(mActivity, 8), ViewCalc.dip2px(mActivity, 8)
                , ViewCalc.dip2px(mActivity, 8), ViewCalc.dip2px(mActivity, 8));
        mImg_scan.setLayoutParams(mIv_set.getLayoutParams());
        layout_title.addView(mImg_scan, 2);

        v.findViewById(R.id.ll_label_one).setOnClickListener(this);
        v.findViewById(R.id.ll_label_two).setOnClickListener(this);

        mWaitTV = v.findViewById(R.id.tv_label_one);
        mRemindTV = v.findViewById(R.id.tv_label_two);
        mRemindTV.setText(R.string.message);
        mWaitLine = v.findViewById(R.id.line_label_one);
        mRemindLine = v.findViewById(R.id.line_label_two);
        mPageVp = v.findViewById(R.id.pager);

        // The label and the page are chosen together, so the first tab's text always matches its
        // content.
        if(FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)){
            Fragment fragment = new IM_Activity();
            mWaitTV.setText(R.string.desk_chat);
            mFragmentList.add(fragment);
        }else{
            Fragment fragment = new WaitActivity();
            mWaitTV.setText(R.string.wait);
            mFragmentList.add(fragment);
        }

        Fragment fragment = new OaDoneActivity();
        mRemindTV.setText(R.string.done);
        mFragmentList.add(fragment);

        // setOffscreenPageLimit(1) keeps one page on either side alive, so with two pages both
        // stay created while swiping.
        mPageVp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList));
        mPageVp.setOffscreenPageLimit(1);

        // The receiver registered here is released in onDestroy, not onDestroyView.
        loopMsg();
        MoaApplication.SetReceiver(mActivity, mDynamicReceiver);
    }

    @Override
    public void initListener() {
        mPageVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            //页面滑动时
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            //页面选择时
            @Override
            public void onPageSelected(int position)
            {
                // Both tabs are first reset to grey, then only the selected one is highlighted.
                // Any position other than 0 or 1 leaves both tabs grey.
                mWaitTV.setTextColor(getResources().getColor(R.color
                        .title_noselect));
                UiUtil.setViewBg(mWaitLine, R.color.bg_gray);

                mRemindTV.setTextColor(getResources().getColor(R.color
                        .title_noselect));
                UiUtil.setViewBg(mRemindLine, R.color.bg_gray);

                switch (position)
                {
                    case 0:
                    {
                        mWaitTV.setTextColor(getResources().getColor(R.color
                                .title_select));
                        UiUtil.setViewBg(mWaitLine, R.color.title_line);
                        break;
                    }
                    case 1:
                    {
                        mRemindTV.setTextColor(getResources().getColor(R.color
                                .title_select));
                        UiUtil.setViewBg(mRemindLine, R.color.title_line);
                        break;
                    }
                }
            }

            //页面滑动状态发生变化时
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // setCurrentItem does not report a selection when the index is already current, as with 0
        // on a fresh pager, so setPosition paints the tabs directly.
        mPageVp.setCurrentItem(mOpenidx);
        setPosition(mOpenidx);

        mImg_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera permission is requested before each scan. On denial the user is sent to
                // the app's settings page, with the camera named.
                PermissionUtils.requestPermissions(Manifest.permission_group.CAMERA).permissionCallback(new PermissionListener() {

                    @Override
                    public void onSuccess() {
                        // The scan is launched through mActivity, so the ZXing result goes to the
                        // hosting activity's onActivityResult rather than to this fragment. It
                        // looks for QR codes only, locks orientation, uses camera 0, does not beep
                        // and returns the barcode image.
                        IntentIntegrator integrator = new IntentIntegrator(mActivity);
                        integrator.setCaptureActivity(CustomCaptureActivity.class);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                        integrator.setPrompt("请对准二维码");
                        integrator.setOrientationLocked(true);
                        integrator.setCameraId(0);
                        integrator.setBeepEnabled(false);
                        integrator.setBarcodeImageEnabled(true);
                        integrator.initiateScan();
                    }

                    @Override
                    public void onFailed(List<String> deniedList) {
                        PermissionUtils.gotoAppDetail(mActivity, "摄像头");
                    }
                }).preparePermissions();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Tab taps only move the pager; the highlight change arrives through onPageSelected.
        switch (v.getId())
        {
            // 待办
            case R.id.ll_label_one:
            {
                mPageVp.setCurrentItem(0);
                break;
            }
            // 已办
            case R.id.ll_label_two:
            {
                mPageVp.setCurrentItem(1);
                break;
            }
            case R.id.set:// 即时通讯
            {
                // Targets are checked in order: OA_IM chat; ServerIM chat, only after a successful
                // IM_Static login and otherwise a toast; the OaJSTXActivity contacts page as
                // fallback. If several flags are set, OA_IM wins.
                if (FlagHelper.hasImServer(FlagHelper.IMType.OA_IM))
                {
                    Intent intent = new Intent(getActivity(), cn.belsavan.im.ui.IM_Activity.class);
                    startActivity(intent);
                }
                // 跳转ServerIM
                else if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM))
                {
                    if (IM_Static.isLoginSuccess()){
                        Intent intent = new Intent(getActivity(), cn.belsavan.server_im.ui.IM_Activity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(mActivity, "获取即时通讯身份失败,可尝试重新登录或联系管理员", Toast.LENGTH_SHORT).show();
                    }
                }
                // 通讯录
                else
                {
                    Intent intent = new Intent(getActivity(), OaJSTXActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Page opened by initListener. It is reset to 0 in onDestroyView, so a rebuilt view opens the
     * first tab unless setOpenIdx is called again.
     */
    private int mOpenidx = 0;

    /**
     * Safe to call before the view exists: the index is always stored, and the pager moves at once
     * only while the fragment is added. Otherwise initListener applies the index later.
     */
    public void setOpenIdx(int oindex)
    {
        this.mOpenidx = oindex;
        if(isAdded()) mPageVp.setCurrentItem(mOpenidx);
    }

    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null action would make the string switch throw, so it is dropped first. Both the
            // single and the group message actions refresh the badge.
            if (intent.getAction() == null) return;
            switch (intent.getAction())
            {
                case "cn.belsavan.IM_SERVER_MESSAGE":
                case "cn.belsavan.IM_SERVER_MESSAGE_GROUP":
                {
                    getUnreadMsgNum();
                    break;
                }
            }
        }
    };

    //重置文字和横线的颜色
    public void setPosition(int i)
    {
        mWaitTV.setTextColor(getResources().getColor(R.color.title_noselect));
        UiUtil.setViewBg(mWaitLine, R.color.bg_gray);

        mRemindTV.setTextColor(getResources().getColor(R.color.title_noselect));
        UiUtil.setViewBg(mRemindLine, R.color.bg_gray);

        switch (i)
        {
            case 0:
            {
                mWaitTV.setTextColor(getResources().getColor(R.color.title_select));
                UiUtil.setViewBg(mWaitLine, R.color.title_line);
                break;
            }
            case 1:
            {
                mRemindTV.setTextColor(getResources().getColor(R.color.title_select));
                UiUtil.setViewBg(mRemindLine, R.color.title_line);
                break;
            }
        }
    }

    // 刷新未读消息图标
    @Override
    public void onStart()
    {
        // A count that changed while this screen was stopped is picked up on return.
        getUnreadMsgNum();
        super.onStart();
    }



    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mOpenidx = 0;
        mFragmentList.clear();
    }

    @Override
    public void onDestroy()
    {
        // Unregistering here, not in onDestroyView, keeps the receiver active while the view is
        // torn down and rebuilt.
        MoaApplication.ReleaseReceiver(mActivity, mDynamicReceiver);
        super.onDestroy();
    }

    private void loopMsg()
    {
        // Runs only under OA_IM. Every 3000 ms it shows the badged icon while GMSG_LAST_COUNT is
        // nonzero, and the plain icon otherwise, then reschedules itself. One call therefore keeps
        // the loop going.
        if (FlagHelper.hasImServer(FlagHelper.IMType.OA_IM))
            mIv_set.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (cn.belsavan.im.entity.IM_Static.GMSG_LAST_COUNT != 0)
                    {
                        mIv_set.setImageResource(R.mipmap.tit_jstx_white02);
                    } else
                    {
                        mIv_set.setImageResource(R.mipmap.tit_jstx_white);
                    }
                    loopMsg();
                }
            }, 3000);
    }

    private void getUnreadMsgNum() {
        // Works only under ServerIM and after login. Any nonzero unread sum, for example 3, shows
        // tit_jstx_white02, and 0 restores tit_jstx_white. Without login the icon is left as it
        // is.
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM)) {
            if (IM_Static.isLoginSuccess()) {
                DBUtils dbUtils = new DBUtils();
                int num = dbUtils.getUnreadSum();
                if (num != 0) {
                    mIv_set.setImageResource(R.mipmap.tit_jstx_white02);
                } else {
                    mIv_set.setImageResource(R.mipmap.tit_jstx_white);
                }
            }
        }
    }
}
