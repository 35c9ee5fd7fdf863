/*
 * Describes one work module by its name, title, module type, icon names, type and remark. Icon IDs
 * and menu codes are derived from these, the codes from the last "_" segment of mName.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;

import java.io.Serializable;

public class WorkType implements Serializable {
    private String mName;
    private String mTitle;
    private String mModuleType;
    private String mDeskResName;
    private String mFileResName;
    private int mType;
    private String mRemark;
    private String div_code;
    public WorkType(String name, String title, String moduleType, String resName, int type, String remark){
        mName = name;
        mTitle = title;
        mModuleType = moduleType;
        mDeskResName = resName;
        // The file icon name is the desk name plus "_40", so "work_doc" gives "work_doc_40".
        mFileResName = resName+"_40";
        mType = type;
        mRemark = remark;
    }
    public int getmType() {
        return mType;
    }

    public String getmModuleType() {
        return mModuleType;
    }

    public String getmName() {
        return mName;
    }

    public String getmTitle() {
        return mTitle;
    }

    /**
     * Looks the name up in R.mipmap by reflection; a missing icon yields -1.
     */
    public int getFileResId(){
        return StaticData.getResId(mFileResName, R.mipmap.class) ;
    }
    public int getDeskResId(){
        return StaticData.getResId(mDeskResName, R.mipmap.class) ;
    }

    public String getRemark() {
        return mRemark;
    }

    public String getWorkEleCode(){
        // For mName "WOA_ABC" the last segment is "ABC", giving "INFO_ABC_TYPE"; a name made only
        // of underscores splits to an empty array, so "" is returned.
        String  [] nameList=mName.split("_");
        String workEleCode = "";
        if(nameList.length>0){
            workEleCode="INFO_"+nameList[nameList.length-1]+"_TYPE";
        }
        return workEleCode;
    }

    public String getWorkSMenuCode(){
        String  [] nameList=mName.split("_");
        String workSMenuCode = "";
        if(nameList.length>0){
            workSMenuCode="WOA_INFO_"+nameList[nameList.length-1]+"_GL";
        }
        return workSMenuCode;
    }

    /**
     * Gives the same result as getWorkEleCode.
     */
    public String getHistoryWorkEleCode(){
        String  [] nameList=mName.split("_");
        String workEleCode = "";
        if(nameList.length>0){
            workEleCode="INFO_"+nameList[nameList.length-1]+"_TYPE";
        }
        return workEleCode;
    }

    /**
     * Uses the whole name, so "WOA_ABC" gives "WOA_ABC_GL", while getWorkSMenuCode gives
     * "WOA_INFO_ABC_GL".
     */
    public String getHistorySMenuCode(){
        return mName+"_GL";
    }
}
