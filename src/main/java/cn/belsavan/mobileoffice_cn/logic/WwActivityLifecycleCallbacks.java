/*
 * Tracks the application's activities. mFrontCount counts started-but-not-stopped activities and
 * detects foreground/background switches: going from 0 to 1 calls onSwitchFront, and going from 1
 * to 0 calls onSwitchBack. mActivityList holds created activities in creation order until they are
 * destroyed. The close methods finish tracked activities, and checkLife reports whether the app
 * still receives messages, restarting work under VPN.
 */
package cn.belsavan.mobileoffice_cn.logic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 说明:生命周期，用于记录前后台
 */

public class WwActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped.
     */
    private int mFrontCount = 0;
    /**
     * Oldest first, so the last element is the most recently created activity; the add, remove and
     * close-all paths lock on the list itself.
     */
    final List<Activity> mActivityList = new LinkedList<>();

    /**
     * isShow means some activity is currently started; isFront means any activity exists, even a
     * stopped one.
     */
    public boolean isShow(){
        return (mFrontCount != 0);
    }

    public boolean isFront(){
        return (mActivityList.size() != 0);
    }

    /**
     * The list is cleared at once instead of waiting for onActivityDestroyed, which later finds
     * nothing to remove.
     */
    public void closeAll() {
        synchronized (mActivityList) {
            for (Activity activity : mActivityList) {
                activity.finish();
            }
            mActivityList.clear();
        }
        Log.i("ActivityStatus", mFrontCount + "/" + mActivityList.size());
    }
    /**
     * Every activity except the last is finished and removed from the list, so the surviving
     * top activity stays tracked.
     */
    public void closeAllButTop() {
        synchronized (mActivityList) {
            for (int idx = 0; idx < mActivityList.size(); idx++) {
                if(idx == mActivityList.size() - 1){
                    break;
                }
                mActivityList.get(idx).finish();
            }
            // The guard skips the clear for zero or one element, where nothing sits below the top.
            if (mActivityList.size() > 1) {
                mActivityList.subList(0, mActivityList.size() - 1).clear();
            }
        }
        Log.i("ActivityStatus", mFrontCount + "/" + mActivityList.size());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 创建时
        synchronized (mActivityList) {
            mActivityList.add(activity);
            Log.i("ActivityStatus","ClassName=" + activity.getClass().getSimpleName()
                    + " " + mFrontCount + "/" + mActivityList.size());
        }
    }

    /**
     * Only the first start after none were started triggers onSwitchFront; later starts only add
     * to the count.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // 运行时
        if (++mFrontCount == 1){
            // 从后台切换到前台
            MoaApplication.getInstance().onSwitchFront();
        }
        Log.i("ActivityStatus","ClassName=" + activity.getClass().getSimpleName()
                + " " + mFrontCount + "/" + mActivityList.size());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 焦点已获得
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 焦点丢失
    }

    /**
     * Reaching zero means the last started activity stopped, which signals onSwitchBack.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if(--mFrontCount == 0){
            // 从前台切换到后台
            MoaApplication.getInstance().onSwitchBack();
        }
        Log.i("ActivityStatus","ClassName=" + activity.getClass().getSimpleName()
                + " " + mFrontCount + "/" + mActivityList.size());

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 销毁时
        synchronized (mActivityList) {
            mActivityList.remove(activity);
        }
        Log.i("ActivityStatus","ClassName=" + activity.getClass().getSimpleName()
                + " " + mFrontCount + "/" + mActivityList.size());

    }

    /**
     * Finishes the most recently created tracked activity, unless it is already finishing or
     * destroyed.
     */
    public void closeTopActivity() {
        if (!mActivityList.isEmpty()) {
            Activity topActivity = mActivityList.get(mActivityList.size() - 1);
            if (!topActivity.isFinishing() && !topActivity.isDestroyed()) {
                topActivity.finish();
            }
        }
    }

    /**
     * 检查应用是否仍在接收消息；VPN环境下如未在工作则重新启动工作
     */
    public static boolean checkLife(){
        // Under VPN, an app that receives messages but is not working is restarted and still
        // reported as alive; otherwise the result is simply whether messages are received.
        MoaApplication application = MoaApplication.getInstance();
        if(FlagHelper.isConnectVpn()){
            if(application.isRecvMessage()){
                if(!application.isWorking()){
                    application.reStartWork();
                }
                return true;
            }
            return false;
        }else {
            return application.isRecvMessage();
        }
    }
}
