/*
 * Holds one device binding record for a user and turns it into labelled rows for a detail screen.
 * Apart from the login history list, the fields have only getters. getEquipmentList builds the
 * rows in a fixed order. It calls isAndroidX to choose between a single Android_ID row built from
 * imei and separate IMEI, IMSI, ICCID and phone rows parsed through EquipmentMsgUtil. isAndroidX
 * uses isNumber to test the leading version characters.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.entity.ItemGovernDetail;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserBindList implements Serializable {

    private String id;
    private String userId;
    private String userName;
    private String imei;
    private String imsi;
    private String telNum;
    private String telAndroid;
    private String telBrand;
    private String telManufacturer;
    private String telModel;
    private String telVersion;
    private String cdate;
    private String pk;
    private String udate;
    private String status;
    private String flag;
    private String checkUserId;
    private String checkUserName;
    private String lastLoginTime;
    private String utype;

    /**
     * The only field with a setter; it stays null until setLoginHistories is called, and the list
     * passed in is stored as is, not copied.
     */
    private List<UserLoginHistory> loginHistories;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getTelNum() {
        return telNum;
    }

    public String getTelModel() {
        return telModel;
    }

    public String getTelAndroid() {
        return telAndroid;
    }

    public String getTelBrand() {
        return telBrand;
    }

    public String getTelManufacturer() {
        return telManufacturer;
    }

    public String getTelVersion() {
        return telVersion;
    }

    public String getCdate() {
        return cdate;
    }

    public String getUdate() {
        return udate;
    }

    public String getStatus() {
        return status;
    }

    public String getFlag() {
        return flag;
    }

    public String getPk() {
        return pk;
    }

    /**
     * Maps a null utype to an empty string so getEquipmentList can call equals without a null
     * check; null or any value other than "0" then shows as the other user type.
     */
    public String getuType() {
        return utype == null ? "" : utype;
    }

    public String getCheckUserId() {
        return checkUserId;
    }

    public String getCheckUserName() {
        return checkUserName;
    }


    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public List<UserLoginHistory> getLoginHistories() {
        return loginHistories;
    }

    public void setLoginHistories(List<UserLoginHistory> loginHistories) {
        this.loginHistories = loginHistories;
    }

    /**
     * Rows come out in this order: time, reviewer (type 1 only), user type, device identifiers,
     * model, Android version, brand, manufacturer, version. Type 0 labels the first row as
     * application time and any other value labels it review time, but only exactly 1 adds the
     * reviewer row, so type 2 gets the review label with no reviewer; both labels show cdate.
     */
    public List<ItemGovernDetail> getEquipmentList(int type) {
        List<ItemGovernDetail> list = new ArrayList<>();
        ItemGovernDetail govern;

        govern = new ItemGovernDetail();
        govern.setName(type == 0 ? "申请时间" : "审核时间");
        govern.setContent(cdate);
        list.add(govern);

        if (type == 1) {
            govern = new ItemGovernDetail();
            govern.setName("审核人");
            // A null or empty reviewer name is shown as automatic review.
            govern.setContent(TextUtils.isEmpty(checkUserName) ? "自动审核" : checkUserName);
            list.add(govern);
        }

        govern = new ItemGovernDetail();
        govern.setName("用户类型");
        govern.setContent(getuType().equals("0") ? "OA用户" : "其他用户");
        list.add(govern);

        // Unknown or two-digit Android versions get only the Android_ID row; other versions get
        // the parsed identifier rows instead.
        if (isAndroidX()) {
            govern = new ItemGovernDetail();
            govern.setName("Android_ID");
            govern.setContent(EquipmentMsgUtil.starAndroidIDMd5(imei));
            list.add(govern);
        } else {
            // Each parse gives an array or null; null skips the whole row, otherwise each element
            // becomes one line, joined by newlines with none at either end, so two values a and b
            // give starInfo(a), a newline, then starInfo(b).
            String[] imeiInfo = EquipmentMsgUtil.parseImei(imei);

            if (imeiInfo != null) {
                govern = new ItemGovernDetail();
                govern.setName("IMEI");

                StringBuilder imeiInfoBuilder = new StringBuilder();

                for (int i = 0; i < imeiInfo.length; i++) {
                    if (i != 0)
                        imeiInfoBuilder.append("\n");
                    imeiInfoBuilder.append(EquipmentMsgUtil.starInfo(imeiInfo[i]));
                }

                govern.setContent(imeiInfoBuilder.toString());

                list.add(govern);
            }

            String[] imsiInfo = EquipmentMsgUtil.parseImsi(imsi);

            if (imsiInfo != null) {
                govern = new ItemGovernDetail();
                govern.setName("IMSI");

                StringBuilder imsiInfoBuilder = new StringBuilder();
                for (int i = 0; i < imsiInfo.length; i++) {
                    if (i != 0)
                        imsiInfoBuilder.append("\n");
                    imsiInfoBuilder.append(EquipmentMsgUtil.starInfo(imsiInfo[i]));
                }

                govern.setContent(imsiInfoBuilder.toString());

                list.add(govern);
            }

            String[] iccidInfo = EquipmentMsgUtil.parseIccid(imsi);

            if (iccidInfo != null) {
                govern = new ItemGovernDetail();
                govern.setName("ICCID");
                StringBuilder iccidInfoBuilder = new StringBuilder();
                for (int i = 0; i < iccidInfo.length; i++) {
                    if (i != 0)
                        iccidInfoBuilder.append("\n");
                    iccidInfoBuilder.append(EquipmentMsgUtil.starInfo(iccidInfo[i]));
                }
                govern.setContent(iccidInfoBuilder.toString());
                list.add(govern);
            }

            // Phone values go through starPhoneNum instead of starInfo.
            String[] phoneInfo = EquipmentMsgUtil.parsePhone(telNum);
            if (phoneInfo != null) {
                govern = new ItemGovernDetail();
                govern.setName("电话号码");
                StringBuilder phoneInfoBuilder = new StringBuilder();
                for (int i = 0; i < phoneInfo.length; i++) {
                    if (i != 0)
                        phoneInfoBuilder.append("\n");
                    phoneInfoBuilder.append(EquipmentMsgUtil.starPhoneNum(phoneInfo[i]));
                }
                govern.setContent(phoneInfoBuilder.toString());
                list.add(govern);
            }
        }

        // These rows are added even when their field is null, so their content may be null.
        govern = new ItemGovernDetail();
        govern.setName("手机型号");
        govern.setContent(telModel);
        list.add(govern);

        govern = new ItemGovernDetail();
        govern.setName("Android版本号");
        govern.setContent(telAndroid);
        list.add(govern);

        govern = new ItemGovernDetail();
        govern.setName("手机品牌");
        govern.setContent(telBrand);
        list.add(govern);

        govern = new ItemGovernDetail();
        govern.setName("手机制造商");
        govern.setContent(telManufacturer);
        list.add(govern);

        govern = new ItemGovernDetail();
        govern.setName("手机版本号");
        govern.setContent(telVersion);
        list.add(govern);

        return list;
    }

    /**
     * True when telAndroid is null or empty, or when its first two characters are digits forming a
     * number above 9. Traced: "10" gives 10 and true; "9.0" takes "9.", fails the digit test and
     * gives false; "8" is shorter than two characters and gives false; "09" gives 9 and false.
     */
    private boolean isAndroidX() {
        // 未知版本按 Android X 及以上处理
        boolean is = true;
        if (!TextUtils.isEmpty(telAndroid)) {
            is = false;
            if (telAndroid.length() >= 2) {
                //这里只做字符串处理，一位数算正常，两位数且大于9算 Android X
                String numTemp = telAndroid.substring(0, 2);
                if (isNumber(numTemp) && Integer.parseInt(numTemp) > 9)
                    is = true;
            }
        }

        return is;
    }

    /**
     * The pattern must match the whole text; a null argument becomes the text "null" through
     * String.valueOf and returns false. The pattern is compiled again on every call.
     */
    public static boolean isNumber(Object str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(String.valueOf(str)).matches();
    }
}
