/*
 * Keeps a process-wide stack of activities, reached through a lazily created singleton whose
 * methods are all synchronized. Adding an activity that is already present moves it to the top
 * instead of duplicating it.
 */
package cn.belsavan.mobileoffice_cn.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：记录已创建的界面，栈顶为最近创建且未销毁的界面
 */
public class ActivityManager {

    private static ActivityManager sInstance;
    private final Stack<Activity> mActivities = new Stack<>();

    private ActivityManager() {
    }

    /**
     * The lazy creation is synchronized, so concurrent first calls still produce one instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first makes a re-added activity appear once, at the top.
        mActivities.remove(activity);
        mActivities.push(activity);
    }

    /**
     * 界面销毁时移出栈（界面已在结束，这里不再调用finish）
     */
    public synchronized void finishActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // Returns null on an empty stack instead of letting peek throw EmptyStackException.
        return mActivities.isEmpty() ? null : mActivities.peek();
    }
}
