/*
 * Builds display strings for a pending login request from its browser, operating system and
 * address fields. Each display getter checks its source with TextUtils.isEmpty, which treats both
 * null and empty text as missing.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import android.text.TextUtils;

import java.io.Serializable;

public class QRLogin implements Serializable{

    private String id,ip,browser,os;

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getBrowser() {
        return browser;
    }

    public String getOs() {
        return os;
    }

    public String getOsShow(){
        // When os is null or empty, the text falls back to a fixed Windows label instead of being
        // left blank.
        if(!TextUtils.isEmpty(os)){
            return "登录 "+os+" OA办公";
        }else{
            return "登录 Windows OA办公";
        }
    }
    public String getBrowserShow(){
        // A missing browser gives an empty string rather than null, so the result can be placed in
        // a view without a null check.
        if(!TextUtils.isEmpty(browser)){
            return "浏览器:"+browser;
        }else{
            return "";
        }
    }
    public String getIpShow(){
        // The address works the same way as the browser: "登录地址:" plus the ip when present,
        // otherwise empty text.
        if(!TextUtils.isEmpty(ip)){
            return "登录地址:"+ip;
        }else{
            return "";
        }
    }
}
