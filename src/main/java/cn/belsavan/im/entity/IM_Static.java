/*
 * Holds mutable flags and a shared group list in static fields, so every screen that reads them
 * sees the same values; IM_Activity sets CHAT_TOP true in onStart and false in onDestroy.
 */
package cn.belsavan.im.entity;

import java.util.ArrayList;
import java.util.List;

public class IM_Static {
    /**
     * 轮询时间
     */
    public static final int MSG_LOOP = 1000;

    /**
     * 是否自动刷新界面 如果是 轮询到新消息 直接刷新界面 否则不用刷新 直接清除未读消息数量
     */
    public static boolean AUTOREFRESH = false;

    /**
     * 是否正在刷新
     */
    public static boolean REFRESHING = false;


    private static List<IM_Group> mTempList = new ArrayList<>();

    /**
     * 消息标记
     */
    public static int GMSG_LAST_COUNT = 0;

    public static List<IM_Group> getmTempList() {
        return mTempList;
    }

    public static void setmTempList(List<IM_Group> mTempList) {
        IM_Static.mTempList = mTempList;
    }

    public static boolean CHAT_TOP = false;
}
