/*
 * Holds one user's device registration record and turns it into an ordered list of
 * ItemGovernDetail label/content rows for display. getEquipmentList always puts the request time
 * and user type rows first and five device rows last. Between them, isAndroidX picks either a
 * single Android_ID row or up to four IMEI, IMSI, ICCID and phone rows. Identifier values pass
 * through EquipmentMsgUtil helpers before display instead of being shown as stored.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.EquipmentMsgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class UserEquipment implements Serializable {
    private String u_id;
    private String userId;
    private String u_code;
    private String u_name;
    private String div;
    private String ctime;
    /**
     * Device strings start as "" rather than null, so the isEmpty checks on them work on a fresh
     * object unless a setter stores null.
     */
    private String imei="";
    private String imsi="";
    private String tel_num="";
    private String tel_model="";
    private String tel_android="";
    private String tel_brand="";
    private String tel_manufacturer="";
    private String u_type;
    private String version="";
    private String status;

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setU_code(String u_code) {
        this.u_code = u_code;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public void setU_type(String u_type) {
        this.u_type = u_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setTel_num(String tel_num) {
        this.tel_num = tel_num;
    }

    public void setTel_model(String tel_model) {
        this.tel_model = tel_model;
    }

    public void setTel_android(String tel_android) {
        this.tel_android = tel_android;
    }

    public void setTel_brand(String tel_brand) {
        this.tel_brand = tel_brand;
    }

    public void setTel_manufacturer(String tel_manufacturer) {
        this.tel_manufacturer = tel_manufacturer;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public String getU_code() {
        return u_code;
    }

    public String getU_name() {
        return u_name;
    }

    public String getDiv() {
        return div;
    }

    public String getTel_num() {
        // An empty number is shown as "无"; a null stored through setTel_num would throw here.
        if(tel_num.isEmpty()){
            return "无";
        }else{
            return tel_num;
        }
    }

    private String getU_type(){
        // Only "-9" and "0" get labels, and any other code gives ""; u_type must be set first,
        // since a null value throws NullPointerException on equals.
        if(u_type.equals("-9")){
            return "非平台用户";
        }else if(u_type.equals("0")){
            return "平台用户";
        }else{
            return "";
        }
    }

    public String getStatus() {
        return status;
    }

    /**
     * Parses the raw ctime string on each call; getEquipmentList shows the raw string instead.
     */
    public Date getCtime() {
        return DateTime.parseDate(ctime);
    }
    /**
     * Builds a fresh list on each call; rows with empty values are still added, except identifier
     * rows whose parser returns null.
     */
    public List<ItemGovernDetail> getEquipmentList(){
        List<ItemGovernDetail> equipmentList = new ArrayList<>();
        ItemGovernDetail ctimeDetail = new ItemGovernDetail();
        ctimeDetail.setName("申请时间");
        ctimeDetail.setContent(ctime);
        equipmentList.add(ctimeDetail);
        ItemGovernDetail typeDetail = new ItemGovernDetail();
        typeDetail.setName("用户类型");
        typeDetail.setContent(getU_type());
        equipmentList.add(typeDetail);
        // An empty Android version, or one of 10 and above, takes this branch and shows only the
        // transformed imei string; the IMSI, ICCID and phone rows are then left out.
        if(isAndroidX()) {
            ItemGovernDetail imeiDetail = new ItemGovernDetail();
            imeiDetail.setName("Android_ID");
            imeiDetail.setContent(EquipmentMsgUtil.starAndroidIDMd5(imei));
            equipmentList.add(imeiDetail);
        }else{
            // A null result from the parser skips the IMEI row entirely; otherwise entries are
            // joined, so two parsed values a and b give "a\nb" after each passes through starInfo.
            String [] imeiList=EquipmentMsgUtil.parseImei(imei);
            if(imeiList!=null) {
                ItemGovernDetail imeiDetail = new ItemGovernDetail();
                imeiDetail.setName("IMEI");
                StringBuilder imeiBuild = new StringBuilder();
                for (int i = 0; i < imeiList.length; i++) {
                    // The separator goes before every entry but the first, so no trailing newline
                    // is added.
                    if (i != 0) {
                        imeiBuild.append("\n");
                    }
                    imeiBuild.append(EquipmentMsgUtil.starInfo(imeiList[i]));
                }
                imeiDetail.setContent(imeiBuild.toString());
                equipmentList.add(imeiDetail);
            }
            String [] imsiList=EquipmentMsgUtil.parseImsi(imsi);
            if(imsiList!=null) {
                ItemGovernDetail imsiDetail = new ItemGovernDetail();
                imsiDetail.setName("IMSI");
                StringBuilder imsiBuild = new StringBuilder();
                for (int i = 0; i < imsiList.length; i++) {
                    if (i != 0) {
                        imsiBuild.append("\n");
                    }
                    imsiBuild.append(EquipmentMsgUtil.starInfo(imsiList[i]));
                }
                imsiDetail.setContent(imsiBuild.toString());
                equipmentList.add(imsiDetail);
            }
            // As above, the row is added only when the parser returns non-null.
            String [] iccidList=EquipmentMsgUtil.parseIccid(imsi);
            if(iccidList!=null) {
                ItemGovernDetail iccidDetail = new ItemGovernDetail();
                iccidDetail.setName("ICCID");
                StringBuilder iccidBuilder = new StringBuilder();
                for (int i = 0; i < iccidList.length; i++) {
                    if (i != 0) {
                        iccidBuilder.append("\n");
                    }
                    iccidBuilder.append(EquipmentMsgUtil.starInfo(iccidList[i]));
                }
                iccidDetail.setContent(iccidBuilder.toString());
                equipmentList.add(iccidDetail);
            }
            String [] phoneNumArr=EquipmentMsgUtil.parsePhone(tel_num);
            if(phoneNumArr!=null) {
                ItemGovernDetail phoneNumDetail = new ItemGovernDetail();
                phoneNumDetail.setName("电话号码");
                StringBuilder phoneNumBuilder = new StringBuilder();
                for (int i = 0; i < phoneNumArr.length; i++) {
                    if (i != 0) {
                        phoneNumBuilder.append("\n");
                    }
                    // Phone numbers go through starPhoneNum rather than starInfo.
                    phoneNumBuilder.append(EquipmentMsgUtil.starPhoneNum(phoneNumArr[i]));
                }
                phoneNumDetail.setContent(phoneNumBuilder.toString());
                equipmentList.add(phoneNumDetail);
            }
        }
        // These five rows are added in both branches, with the stored strings as they are,
        // possibly empty.
        ItemGovernDetail modelDetail = new ItemGovernDetail();
        modelDetail.setName("手机型号");
        modelDetail.setContent(tel_model);
        equipmentList.add(modelDetail);
        ItemGovernDetail androidNumDetail = new ItemGovernDetail();
        androidNumDetail.setName("Android版本号");
        androidNumDetail.setContent(tel_android);
        equipmentList.add(androidNumDetail);
        ItemGovernDetail brandDetail = new ItemGovernDetail();
        brandDetail.setName("手机品牌");
        brandDetail.setContent(tel_brand);
        equipmentList.add(brandDetail);
        ItemGovernDetail manufacturerDetail = new ItemGovernDetail();
        manufacturerDetail.setName("手机制造商");
        manufacturerDetail.setContent(tel_manufacturer);
        equipmentList.add(manufacturerDetail);
        ItemGovernDetail versionDetail = new ItemGovernDetail();
        versionDetail.setName("手机版本号");
        versionDetail.setContent(version);
        equipmentList.add(versionDetail);
        return equipmentList;
    }
    private boolean isAndroidX(){
        // No recorded version counts as the newer case and returns true.
        if(TextUtils.isEmpty(tel_android)){
            return true;
        }else{
            String androidNum;
            // Only the first two characters are checked: "10" or "12.0" gives 10 or 12, which is
            // above 9, so true; "9.0" gives "9.", which is not all digits, and "9" is too short,
            // so both return false.
            if(tel_android.length()>=2){
                androidNum=tel_android.substring(0,2);
                // The && short-circuits, so parseInt only runs on two digit characters and cannot
                // throw.
                return isNumber(androidNum) && Integer.parseInt(androidNum) > 9;
            }else{
                return false;
            }

        }
    }
    /**
     * String.valueOf turns null into "null", which fails the match; the pattern allows zero
     * digits, so "" returns true. The pattern is compiled again on every call.
     */
    public static boolean isNumber(Object str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(String.valueOf(str)).matches();
    }
}
