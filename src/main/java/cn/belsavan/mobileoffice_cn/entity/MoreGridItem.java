/*
 * Describes one tab or grid entry with a text label, a type, a default drawable and an optional
 * icon file. Setting imgname rebuilds imgurl by appending the name to the app's pictures
 * directory, and testImgUrl turns rptType, imgname and imgurl into an icon code. Setting param
 * splits it on semicolons into paramList for index lookups. getParamByList also splits param
 * lazily when the list is still empty. The other setters store their values unchanged.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.os.Environment;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 软件运行不同的图标显示
 *
 *
 */
public class MoreGridItem implements Serializable {

    private String text;
    private int type;
    private int imgdef;
    /**
     * imgname starts as "0", so a new item makes testImgUrl return -1 unless rptType is "0".
     */
    private String imgname = "0";
    private String imgpath = "";
    /**
     * Starts as an empty string rather than null, so the isEmpty check in testImgUrl works on a
     * new item.
     */
    private String imgurl = "";
    private String clsname = "";
    /**
     * Starts empty, so the lazy split in getParamByList gives one empty-string element; index 0
     * then returns "" rather than "-1".
     */
    private String param = "";
    private String rptType;

    private String mr_id;
    private String flag; //9-区tab  8-选项tab  0-未读数目tab
    private String parentId;
    private String parentName;
    private String idx;

    private List<String> paramList = new ArrayList<String>();
    private boolean has_new;

    public int getType() {
        return type;
    }

    /**
     * Every item starts with R.mipmap.tab as its default image; the no-argument constructor calls
     * this one with type 0.
     */
    public MoreGridItem(int Type)
    {
        type = Type;
        imgdef = R.mipmap.tab;
    }

    public String getRptType()
    {
        return rptType;
    }

    public void setRptType(String rptType)
    {
        this.rptType = rptType;
    }

    public MoreGridItem() {
        this(0);
    }

    /**
     * Checks run in order: rptType "0" returns 2; imgname "0" returns -1; an empty imgurl returns
     * 0; otherwise the result is 1 if the file at imgurl exists and 0 if not. The codes match
     * CapitalGridItem.testImgUrl, but the -1 case tests imgname where that method tests rcid.
     */
    public int testImgUrl() {
        if ("0".equals(rptType))
        {
            return 2;
        } else if ("0".equals(imgname)) {
            /* img_type为0时，使用默认指定颜色 */
            return -1;
        } else {
            if (imgurl.isEmpty()) {
                return 0;
            } else {
                File file = new File(imgurl);
                return file.exists() ? 1 : 0;
            }
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getClsname() {
        return clsname;
    }

    public void setClsname(String clsname) {
        this.clsname = clsname;
    }

    public String getParam() {
        return param;
    }

    //设置参数
    public void setParam(String param) {
        // Splitting at once keeps paramList in step with param; for example, "7;x" gives [7, x],
        // so getParamByList(1) returns "x".
        this.param = param;
        setParamList(sqlitParams());
    }

    public String getParamByList(int index) {
        // The re-split runs whenever the list is empty. A param of "-" splits to nothing, so it is
        // re-split on every call and always returns "-1".
        if (paramList.isEmpty()) {
            setParamList(sqlitParams());
        }

        return paramList.size() > index ? paramList.get(index) : "-1";
    }

    private void setParamList(List<String> paramList) {
        this.paramList = paramList;
    }

    //图标地址
    public String getImgurl() {
        return imgurl;
    }

    public int getImgdef() {
        return imgdef;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getImgname() {
        return imgname;
    }

    //设置图标地址
    public void setImgname(String imgname) {
        try {
            this.imgname = imgname;
            // imgname is appended as is to the pictures directory string. If the lookup throws,
            // imgname is already updated and imgurl is cleared.
            this.imgurl = FileUtil.getDiskFileDir(MoaApplication.getInstance(), Environment.DIRECTORY_PICTURES) + imgname;
        } catch (IOException e) {
            e.printStackTrace();
            this.imgurl = "";
        }
    }

    //字符串转化成列表
    private List<String> sqlitParams() {
        ArrayList<String> paramList = new ArrayList<String>();

        // A lone "-" means no parameters. split drops trailing empty pieces, so "a;;" gives [a].
        if (!param.equals("-"))
            Collections.addAll(paramList, param.split(";"));
        return paramList;
    }

    public String getMr_id() {
        return mr_id;
    }

    public void setMr_id(String mr_id) {
        this.mr_id = mr_id;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public boolean isHas_new() {
        return has_new;
    }

    public void setHas_new(boolean has_new) {
        this.has_new = has_new;
    }

    /**
     * Prints every field except has_new, each under its own name apart from rptType, which is
     * labelled rpttype.
     */
    @Override
    public String toString() {
        return "MoreGridItem{" +
                "text='" + text + '\'' +
                ", type=" + type +
                ", imgdef=" + imgdef +
                ", imgname='" + imgname + '\'' +
                ", imgpath='" + imgpath + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", clsname='" + clsname + '\'' +
                ", param='" + param + '\'' +
                ", rpttype='" + rptType + '\'' +
                ", mr_id='" + mr_id + '\'' +
                ", flag='" + flag + '\'' +
                ", parentId='" + parentId + '\'' +
                ", parentName='" + parentName + '\'' +
                ", idx='" + idx + '\'' +
                ", paramList=" + paramList +
                '}';
    }
}
