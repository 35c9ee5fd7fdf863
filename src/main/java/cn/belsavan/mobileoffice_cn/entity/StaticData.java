/*
 * Holds process-wide shared state: five static session strings that are read and written through
 * static accessors and wiped together by clearCapitalData, a static friend-group list that callers
 * only ever see as copies, and a reflection helper that turns a resource name into its int ID. An
 * instance carries the remind list and the CurRemindLoaded counter, and gStaticData is a static
 * slot for one such instance.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileofficeassistant.entity.File_FriendGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class StaticData {

    public static StaticData gStaticData;

    public final ArrayList<Remind> Reminds;
    private ChooseNode[] UserSentences;
    private static final ArrayList<File_FriendGroup> friendList=new ArrayList<>();
    public int CurRemindLoaded;

    private static String gCapitalToken;
    private static String gCapitalUserId;
    private static String gCapitalUserCode;
    private static String gCapitalUserName;
    private static String gCapitalYear;

    /**
     * Starts with an empty remind list, no user sentences and CurRemindLoaded at 0, then logs the
     * construction.
     */
    public StaticData() {
        Reminds = new ArrayList<>();
        UserSentences = null;

        CurRemindLoaded = 0;

        Log.d("Construct");
    }

    /**
     * 通过资源名称获取对应的ID号
     * @param resName 图片名
     * @param type R.mipmap.class 图片在mipmap目录下 or R.drawable.class 图片在drawable目录下
     */
    public static int getResId(String resName,Class<?> type) {
        // Stays -1 when the field is missing, is not an int, or cannot be read; the exception is
        // only printed, never rethrown.
        int resId = -1;
        try {
            Field field = type.getDeclaredField(resName);
            resId = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    public static ArrayList<File_FriendGroup> getFriendList(){
        // Returns a shallow copy, so adding to or removing from the result does not change the
        // stored list.
        return new ArrayList<>(friendList);
    }
    public static void setFriendList(ArrayList<File_FriendGroup> groupList){
        // Replaces the whole contents; groupList must not be null, or addAll fails after the old
        // entries are already gone.
        friendList.clear();
        friendList.addAll(groupList);
    }

    public static String getCapitalToken() {
        return gCapitalToken;
    }

    public synchronized static void setCapitalToken(String Token) {
        gCapitalToken = Token;
    }

    public static String getCapitalUserId() {
        return gCapitalUserId;
    }

    public static void setCapitalUserId(String UserId) {
        gCapitalUserId = UserId;
    }

    public static String getCapitalUserCode() {
        return gCapitalUserCode;
    }

    public static void setCapitalUserCode(String UserCode) {
        gCapitalUserCode = UserCode;
    }

    public static String getCapitalUserName() {
        return gCapitalUserName;
    }

    public static void setCapitalUserName(String UserName) {
        gCapitalUserName = UserName;
    }

    public static String getgCapitalYear() {
        return gCapitalYear;
    }

    public static void setgCapitalYear(String year) {
        gCapitalYear = year;
    }

    /**
     * After this, every capital getter returns null until its setter runs again.
     */
    public static void clearCapitalData() {
        StaticData.gCapitalToken = null;
        StaticData.gCapitalUserId = null;
        StaticData.gCapitalUserCode = null;
        StaticData.gCapitalUserName = null;
        StaticData.gCapitalYear = null;
    }
}
