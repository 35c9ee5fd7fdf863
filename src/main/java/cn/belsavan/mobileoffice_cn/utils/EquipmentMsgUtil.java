/*
 * Reads device and SIM identifiers through TelephonyManager, the secure settings and the telephony
 * siminfo content provider, and joins them into strings with fixed separators. The constructor
 * sets the context, the TelephonyManager and its Class object once, and these are shared by all
 * instance methods. The reflective per-slot getters need both the manager and the Class object,
 * and return an empty string when either is null. Per-slot IMSI and ICCID reads first map a slot
 * index to a subscription id through siminfo. The getAll methods join slot 0 and slot 1 with a
 * colon and fall back to the default getters, and getSimInfoAll puts a semicolon between IMSI and
 * ICCID. The static parse and star methods split and mask such strings.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class EquipmentMsgUtil {

    private Context mContext;

    /**
     * Stays null if the constructor could not obtain it, and every default getter then returns an
     * empty string.
     */
    private TelephonyManager mTelMgr = null;
    /**
     * Used to look up TelephonyManager overloads that take a slot or subscription id by
     * reflection. When it is null, the per-slot getters return an empty string.
     */
    private Class<?> mTelephonyManagerClass;


    public EquipmentMsgUtil(Context context) {
        super();
        mContext = context;
        // With a null context, getSystemService throws NullPointerException, which is caught here
        // and leaves both fields null instead of failing construction.
        try {
            mTelMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
        } catch (ClassNotFoundException | NullPointerException e) {
            Log.e(EquipmentMsgUtil.class.getSimpleName() + " Init Error", e.toString());
        }
    }

    /**
     * Builds a throwaway instance from the activity. When SdkVerCheckUtils.isGreaterAndroid10()
     * holds it returns the processed Android ID, and otherwise the colon-joined IMEIs, so the
     * format of the result depends on that check.
     */
    public static String getDeviceId(Activity context) {
        EquipmentMsgUtil msgUtil = new EquipmentMsgUtil(context);
        if (SdkVerCheckUtils.isGreaterAndroid10()) {
            return msgUtil.hashAndroidID();
        }
        return msgUtil.getAllImei();
    }

    /**
     * These static getters read android.os.Build fields directly and need no instance.
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String getPhoneAndroidVer() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    public static String getPhoneMfrs() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getPhoneDisplay() {
        return android.os.Build.DISPLAY;
    }

    /**
     * Returns an empty string only when the lookup throws. The setting itself may come back null,
     * and callers must allow for that.
     */
    public String getAndroidID() {
        try {
            return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(EquipmentMsgUtil.class.getSimpleName() + " getAndroidID error", e.toString());
        }
        return "";
    }

    /**
     * Applies DataFormater.stringToMd5 twice to the Android ID and upper-cases the second result.
     */
    public String hashAndroidID() {
        String md5Android = DataFormater.stringToMd5(getAndroidID());
        return DataFormater.stringToMd5(md5Android).toUpperCase();
    }

    /**
     * The default getters return whatever the single-slot TelephonyManager call gives, including
     * null. Only a missing manager produces an empty string.
     */
    public String getDefImei() {
        if (null == mTelMgr) {
            return "";
        } else {
            return mTelMgr.getDeviceId();
        }
    }

    /**
     * Calls getDeviceId(int) by reflection with the slot index. A failed lookup or invocation is
     * printed and gives null, while a missing manager gives an empty string, so callers must treat
     * both as no value.
     */
    public String getImei(int slotId) {
        if (null == mTelMgr || null == mTelephonyManagerClass) {
            return "";
        } else {
            String imei = null;
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = int.class;

            try {
                Method getImei = mTelephonyManagerClass.getMethod("getDeviceId", paramTypes);
                Object[] param = new Object[1];
                param[0] = slotId;
                imei = (String) getImei.invoke(mTelMgr, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imei;
        }
    }


    public String getDefImsi() {
        if (null == mTelMgr) {
            return "";
        } else {
            return mTelMgr.getSubscriberId();
        }
    }

    public String getImsi(int slotId) {
        if (null == mTelMgr || null == mTelephonyManagerClass) {
            return "";
        } else {
            // Get SubScriberID by sim 1-2
            int subId = getSubIdByIndex(slotId);
            // A slot with no siminfo row gives null here, not an empty string.
            if (-1 == subId) return null;
            String imsi = null;
            try {
                // Above API 21 the overload takes an int subscription id, and on API 21 a long. A
                // mismatched type makes getMethod throw, which is caught and yields null. Below
                // API 21 neither branch runs and the result is null.
                if (Build.VERSION.SDK_INT > 21) {
                    Method getSubScriberId = mTelephonyManagerClass.getMethod("getSubscriberId", new Class[]{int.class});
                    imsi = (String) getSubScriberId.invoke(mTelMgr, subId);
                } else if (Build.VERSION.SDK_INT == 21) {
                    Method getSubscriberId = mTelephonyManagerClass.getMethod("getSubscriberId", new Class[]{long.class});
                    imsi = (String) getSubscriberId.invoke(mTelMgr, (long) subId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return imsi;
        }
    }

    public String getDefIccid() {
        if (null == mTelMgr) {
            return "";
        } else {
            return mTelMgr.getSimSerialNumber();
        }
    }

    public String getIccid(int slotId) {
        if (null == mTelMgr || null == mTelephonyManagerClass) {
            return "";
        } else {
            // Get subscription id by sim 1-2
            int subId = getSubIdByIndex(slotId);
            String iccid = null;
            try {
                if (Build.VERSION.SDK_INT > 21) {
                    Method getSimSerialNumber = mTelephonyManagerClass.getMethod("getSimSerialNumber", new Class[]{int.class});
                    iccid = (String) getSimSerialNumber.invoke(mTelMgr, subId);
                } else if (Build.VERSION.SDK_INT == 21) {
                    Method getSimSerialNumber = mTelephonyManagerClass.getMethod("getSimSerialNumber", new Class[]{long.class});
                    iccid = (String) getSimSerialNumber.invoke(mTelMgr, (long) subId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return iccid;
        }
    }

    public String getDefPhoneNum() {
        if (null == mTelMgr) {
            return "";
        } else {
            return mTelMgr.getLine1Number();
        }
    }

    /**
     * Scans every siminfo row (the selection 0=0 matches all rows) for the first whose sim_id
     * equals the index, and returns its number column. A null cursor or no match leaves the empty
     * string.
     */
    public String getPhoneNum(int index) {
        String phoneNum = "";
        Uri uri = Uri.parse("content://telephony/siminfo");
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{"_id", "sim_id", "number"}, "0=0", new String[]{},
                null);
        if (cursor != null) {
            // Cursor must call moveToNext()
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("sim_id")) == index) {
                    phoneNum = cursor.getString(cursor.getColumnIndex("number"));
                    break;
                }
            }
            // The close runs on both the matched and unmatched paths, because the loop only breaks
            // and never returns.
            cursor.close();
        }
        return phoneNum;
    }

    /**
     * Maps a slot index to the siminfo _id, which the reflective IMSI and ICCID calls use as the
     * subscription id. A result of -1 means no row had that sim_id or the query returned null.
     */
    private int getSubIdByIndex(int index) {
        int subId = -1;
        Uri uri = Uri.parse("content://telephony/siminfo");
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{"_id", "sim_id"}, "0=0", new String[]{},
                null);
        if (cursor != null) {
            // Cursor must call moveToNext()
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("sim_id")) == index) {
                    subId = cursor.getInt(cursor.getColumnIndex("_id"));
                    break;
                }
            }
            cursor.close();
        }
        return subId;
    }

    /***
     * 获取登录验证聚合
     */
    private String getAllLoginSign() {
        StringBuilder str = new StringBuilder();
        /**
         * Android 10 and above: use the Android ID
         */
        if (SdkVerCheckUtils.isGreaterAndroid10()) {
            // If getAndroidID returns null, StringBuilder.append writes the text null, which
            // getAllSign later turns into an empty string.
            str.append(getAndroidID());
            return str.toString();
        }

        try {
            //默认值
            String defIccid = getDefIccid();
            String defImei = getDefImei();

            String iccid = getIccid(0);
            String imei = getImei(0);
            String iccid1 = getIccid(1);
            String imei1 = getImei(1);

            if (!TextUtils.isEmpty(iccid)) {
                if (!TextUtils.isEmpty(iccid1)) {
                    // ICCIDs are written in ascending String order, so swapping the cards between
                    // slots gives the same sign. For example, B in slot 0 and A in slot 1 give AB.
                    if (iccid.compareTo(iccid1) <= 0) {
                        str.append(iccid);
                        str.append(iccid1);
                    } else {
                        str.append(iccid1);
                        str.append(iccid);
                    }
                } else {
                    str.append(iccid);
                }
            } else {
                // Slot 0 decides here: if its ICCID is empty, the default ICCID is used even when
                // slot 1 has one.
                str.append(defIccid);
            }

            // IMEIs keep slot order, unlike the ICCIDs. Slot 1's IMEI is appended only when slot
            // 0's is present.
            if (!TextUtils.isEmpty(imei)) {
                str.append(imei);
                if (!TextUtils.isEmpty(imei1)) {
                    str.append(imei1);
                }
            } else {
                str.append(defImei);
            }
        } catch (Exception e) {
            Log.e(EquipmentMsgUtil.class.getSimpleName() + " getAllLoginSign Error", e.toString());
            e.printStackTrace();
            // Any failure while reading both slots falls back to the default ICCID plus the
            // default IMEI, or "" when those reads fail too.
            try {
                return getDefSign();
            } catch (Exception e2) {
                Log.e(EquipmentMsgUtil.class.getSimpleName() + " getDefSign Error", e2.toString());
                return "";
            }
        }

        return str.toString();
    }


    /**
     * 获取签名ICCID+IMEI
     */
    public String getAllSign() {
        // Maps both a null result and the literal text null, produced when a null value was
        // appended, to an empty string.
        String iid = getAllLoginSign();

        if (null != iid) {
            if ("null".equals(iid)) {
                return "";
            } else {
                return iid;
            }
        } else {
            return "";
        }
    }

    /**
     * 默认签名
     */
    public String getDefSign() {
        // Concatenates the default ICCID and IMEI with no separator. A null from either getter is
        // appended as the text null.
        StringBuilder str = new StringBuilder();
        str.append(getDefIccid());
        str.append(getDefImei());
        return str.toString();
    }

    /***
     * 获取IMEI号，双卡获取以及一卡默认显示处理
     */
    public String getAllImei() {
        // Slot 0 A and slot 1 B give A:B. Only slot 1 gives B with no leading colon, because the
        // colon is added only after a non-empty part. If neither slot has a value, the result is
        // the default IMEI.
        String imei1 = getImei(0);
        String imei2 = getImei(1);
        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(imei1)) {
            str.append(imei1);
        }
        if (!TextUtils.isEmpty(imei2)) {
            if (!TextUtils.isEmpty(str.toString())) {
                str.append(":");
            }
            str.append(imei2);
        }
        //为空默认显示
        if (TextUtils.isEmpty(str.toString())) {
            str.append(getDefImei());
        }
        return str.toString();
    }

    /***
     * 获取IMSI号，双卡获取以及一卡默认显示处理
     */
    public String getAllImsi() {
        // Uses the same joining rule as getAllImei. The null that getImsi returns for an unknown
        // slot counts as empty.
        String imsi1 = getImsi(0);
        String imsi2 = getImsi(1);
        StringBuilder str = new StringBuilder();

        if (!TextUtils.isEmpty(imsi1)) {
            str.append(imsi1);
        }
        if (!TextUtils.isEmpty(imsi2)) {
            if (!TextUtils.isEmpty(str.toString())) {
                str.append(":");
            }
            str.append(imsi2);
        }
        //为空默认显示
        if (TextUtils.isEmpty(str.toString())) {
            str.append(getDefImsi());
        }

        return str.toString();
    }

    /***
     * 获取ICCID号，双卡获取以及一卡默认显示处理
     */
    public String getAllIccid() {
        String iccid1 = getIccid(0);
        String iccid2 = getIccid(1);
        StringBuilder str = new StringBuilder();

        if (!TextUtils.isEmpty(iccid1)) {
            str.append(iccid1);
        }
        if (!TextUtils.isEmpty(iccid2)) {
            if (!TextUtils.isEmpty(str.toString())) {
                str.append(":");
            }
            str.append(iccid2);
        }
        //为空默认显示
        if (TextUtils.isEmpty(str.toString())) {
            str.append(getDefIccid());
        }
        return str.toString();
    }


    /***
     * 拼接所有sim卡信息：格式为
     *
     * imsi;iccid
     * imsi1:imsi2;iccid1
     * imsi;iccid1:iccid2
     * imsi1:imsi2;iccid1:iccid2
     *
     * 有;的地方：左边是imsi，右边是iccid
     * 有:的地方：分别代表sim1，sim2的信息
     */
    public String getSimInfoAll() {
        // The semicolon is always written, so no IMSI with ICCID X gives ;X, and IMSI Y with no
        // ICCID gives Y;. These are the forms parseImsi and parseIccid split.
        StringBuilder str = new StringBuilder();
        String imsi = getAllImsi();
        String iccid = getAllIccid();

        if (!TextUtils.isEmpty(imsi)) {
            str.append(imsi);
        }
        str.append(";");
        if (!TextUtils.isEmpty(iccid)) {
            str.append(iccid);
        }

        return str.toString();
    }

    /***
     * 获取手机号码
     */
    public String getAllPhoneNum() {
        // Joins the siminfo numbers for sim_id 0 and 1 like getAllImei, falling back to
        // getLine1Number when both are empty.
        String phoneNum1 = getPhoneNum(0);
        String phoneNum2 = getPhoneNum(1);
        StringBuilder str = new StringBuilder();

        if (!TextUtils.isEmpty(phoneNum1)) {
            str.append(phoneNum1);
        }
        if (!TextUtils.isEmpty(phoneNum2)) {
            if (!TextUtils.isEmpty(str.toString())) {
                str.append(":");
            }
            str.append(phoneNum2);
        }
        //为空默认显示
        if (TextUtils.isEmpty(str.toString())) {
            str.append(getDefPhoneNum());
        }
        return str.toString();
    }

    /***
     * 规则：;前面为IMSI，后面为ICCID；:分隔sim1、sim2的信息
     */
    public static String[] parseImsi(String imsi) {
        String[] tempStr = null;
        if (TextUtils.isEmpty(imsi)) {
            return null;
        }
        // Input without a semicolon is returned whole as a single element.
        if (!imsi.contains(";")) {
            return new String[]{imsi};
        }

        // String.split drops trailing empty parts, so Y; gives the single part Y, and A:B;C gives
        // two parts and returns A and B. A lone semicolon splits to no parts and falls through to
        // null.
        String[] temini = imsi.split(";");
        if (temini.length == 2) {
            return temini[0].split(":");
        } else if (temini.length == 1) {
            if (imsi.startsWith(";")) {
                return null;
            }
            return temini[0].split(":");
        }

        return tempStr;
    }


    // 规则：;前面为IMSI，后面为ICCID；:分隔sim1、sim2的信息
    public static String[] parseIccid(String iccid) {
        String[] tempStr = null;
        if (TextUtils.isEmpty(iccid)) {
            return null;
        }
        // Unlike parseImsi, input with no semicolon yields null, since the ICCID part is the one
        // right of the semicolon.
        if (!iccid.contains(";")) {
            return null;
        }

        // Y;C:D returns C and D. Y; splits to one part and ends with a semicolon, so it gives
        // null. A lone semicolon splits to no parts and also gives null.
        String[] temini = iccid.split(";");
        if (temini.length == 2) {
            return temini[1].split(":");
        } else if (temini.length == 1) {
            if (iccid.endsWith(";")) {
                return null;
            }
            return temini[0].split(":");
        }

        return tempStr;
    }

    public static String[] parseImei(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Splits A:B into A and B. A string made only of colons splits to no parts and gives null.
        String[] tempStr = str.split(":");
        if (tempStr.length == 0) {
            return null;
        }

        return tempStr;
    }

    public static String[] parsePhone(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Uses the same splitting as parseImei, suited to the colon-joined output of
        // getAllPhoneNum.
        String[] tempStr = str.split(":");
        if (tempStr.length == 0) {
            return null;
        }
        return tempStr;
    }

    /**
     * 处理数据脱敏*号操作
     */
    public static String starInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        // Keeps the last four characters and stars the rest, so 1234567890 becomes six stars
        // followed by 7890. Values of four or fewer characters come back unchanged.
        int length = info.length();
        if (length <= 4) {
            return info;
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < (length - 4); i++) {
            str.append("*");
        }
        str.append(info, (length - 4), length);
        return str.toString();
    }

    /**
     * 手机号码脱敏
     */
    public static String starPhoneNum(String info) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        //替换多余符号
        if (info.contains("+86")) {
            // The replace removes every +86, not just a leading one.
            info = info.replace("+86", "");
        }
        int length = info.length();
        // Fewer than 11 remaining characters give an empty string. Otherwise the first three and
        // last four are kept around four stars, so +8612345678901 becomes 123****8901, and longer
        // numbers lose all their middle digits.
        if (length < 11) {
            return "";
        }
        return info.substring(0, 3) + "****" + info.substring(length - 4, length);
    }

    /**
     * 特殊脱敏
     */
    public static String starAndroidIDMd5(String info) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        // Keeps the first and last four characters with one star per hidden character, so
        // abcdefghijkl becomes abcd****ijkl. Values of eight or fewer characters come back
        // unchanged.
        int length = info.length();
        if (length <= 8) {
            return info;
        }

        StringBuilder str = new StringBuilder();
        str.append(info, 0, 4);
        for (int i = 0; i < (length - 8); i++) {
            str.append("*");
        }
        str.append(info, (length - 4), length);
        return str.toString();
    }
}
