/*
 * Serializable menu entry forming a tree through children, with a param string holding JSON.
 * CapitalgridAdapter reads its name and phoneIco to build grid cells, and getParamsObj turns param
 * into a CapitalMenuParam, whose isReceiveNode flag CapitalState uses to choose list indexes and
 * URLs.
 */
package cn.belsavan.capital.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class CapitalMenu implements Serializable {
    private String id;
    private String code;
    private String name;
    private String cdate;
    private int bdel;
    private int idx;
    private int levelNum;
    private int isLeaf;
    private String url;
    private String curl;
    private String ico;
    private String param;
    private int enabled;
    private String cname;
    private String cuId;
    private String uuId;
    private String udate;
    private int sysYear;

    private String lable;
    private int isPhone;
    /**
     * Names a mipmap resource looked up by CapitalgridAdapter; when null, the grid falls back to
     * the resource named tab.
     */
    private String phoneIco;
    private String phoneUrl;
    /**
     * Children are CapitalMenu entries too, so nested menus share this same shape.
     */
    private List<CapitalMenu> children;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCdate() {
        return cdate;
    }

    public int getBdel() {
        return bdel;
    }

    public int getIdx() {
        return idx;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public String getUrl() {
        return url;
    }

    public String getIco() {
        return ico;
    }

    public String getParam() {
        return param;
    }

    public int getEnabled() {
        return enabled;
    }

    public String getCname() {
        return cname;
    }

    public String getCurl() {
        return curl;
    }

    public String getCuId() {
        return cuId;
    }

    public String getUuId() {
        return uuId;
    }

    public String getUdate() {
        return udate;
    }

    public int getSysYear() {
        return sysYear;
    }

    public String getLable() {
        return lable;
    }

    public int getIsPhone() {
        return isPhone;
    }

    public String getPhoneIco() {
        return phoneIco;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public List<CapitalMenu> getChildren() {
        return children;
    }

    /**
     * 获取参数实例
     */
    public CapitalMenuParam getParamsObj(){
        // Null or empty param yields null; CapitalState treats a null param object as not a
        // receive node.
        if(TextUtils.isEmpty(param)){
            return null;
        }
        // Parses afresh with a new Gson on each call, so returned objects are never shared;
        // malformed JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(param,CapitalMenuParam.class);
    }
}
