/*
 * Holds shared name constants and the helpers that fill request parameter maps and scan procedure
 * results for errors. putDefaultDBInfo seeds every map built in OAImpWorkHelper, ReportNetHelper
 * and SalaryNetHelper. putUserInfoByType copies one stored user setting into a map.
 * checkProcResultParse finds the first error entry in a result list. The map helpers create a map
 * when given null and return the map they filled, so calls can be chained.
 */
package cn.belsavan.mobileoffice_cn.utils.sharelib;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.utils.Config;

import java.util.HashMap;
import java.util.List;

public class SharedLibHelper {

    /**
     * Only SYS_LoadDBDate, OA_loadGroupMsgById and the PL_ names are public. The rest have package
     * access and are visible only inside this sharelib package.
     */
    public static final String SYS_LoadDBDate = "getDBSysdate"; //加载db系统时间
    static final String SYS_LoadConfig    = "sys_loadConfigByKey"; //加载系统配置

    static final String FTP_loadUserFriend   = "ftp_loadUserFriend"; //查看好友用户
    static final String FTP_loadUserGroup    = "ftp_loadUserGroup"; //查看用户组
    static final String FTP_addUserCouldDiskFile = "ftp_addUserCloud";//用户保存云盘文件
    static final String FTP_deleteUserCouldDiskFile = "ftp_delUserCloud";//用户删除云盘文件
    static final String FTP_loadUserCloudFile = "ftp_loadUserCloud"; //加载用户云盘中存储的文件列表
    static final String FTP_loadRecvFile     = "ftp_loadRecvFile";//获取当前用户的接收文件
    static final String FTP_loadSendFile     = "ftp_loadSendFile";//获取当前用户的发送文件
    static final String FTP_chatMsgHis       = "ftp_chatmsghis"; //获取聊天记录
    static final String FTP_loadFileByMsg    = "ftp_loadFileByMsg";
    static final String FTP_loadFileBySendMsg = "ftp_loadFileBySendMsg";//加载发送文件
    static final String LOAD_groupFile        = "loadGroupFile";
    static final String FTP_loadSendFileDetail = "ftp_loadSendFileUser";
    static final String LOAD_groupUser     = "loadGroupUser"; //加载群组用户

    static final String OA_loadGroupInfo   = "oa_loadGroupInfo"; //加载相关群组全部信息
    static final String OA_loadGroupInfoById = "oa_loadGroupInfoById"; //通过用户群组ID加载相关群组卡片信息
    static final String OA_loadGroupMsgHis   = "oa_loadGroupMsgHis"; //加载相关群组聊天信息
    public static final String OA_loadGroupMsgById   = "oa_loadGroupMsgById"; //加载相关群组聊天信息

    public static final String PL_LoadPLUser      = "pl_loadUserInfo";
    public static final String PL_LoadUserInfo    = "pl_loadUserInfoById";
    public static final String PL_LoadType        = "pl_loadType";
    public static final String PL_LoadExist       = "pl_loadExist";
    public static final String PL_LoadHoliday     = "pl_loadHoliday";
    public static final String PL_LoadTaskBill    = "pl_loadTaskBill";
    public static final String PL_LoadTaskBillDoing = "pl_loadTaskBillDoing";
    public static final String PL_LoadTaskBillDone  = "pl_loadTaskBillDone";
    public static final String PL_LoadTaskBillById  = "pl_loadTaskBillById";
    public static final String PL_LoadTaskBillByFlag  = "pl_loadTaskBillByFlag";
    public static final String PL_LoadFlowBill      = "pl_loadFlowBill";
    public static final String PL_LoadTaskBillByMonth = "pl_loadTaskBillByUserMonth";
    public static final String PL_LoadTaskBillDetail  = "pl_loadTaskBillDetail";
    public static final String PL_LoadTaskFlow        = "pl_loadTaskFlow";
    public static final String PL_LoadTaskFile        = "pl_loadTaskFile";

    /**
     * 向parameterMap的请求中放入用户信息
     */
    public static HashMap<String,String> putUserInfoByType(HashMap<String,String> parameterMap, UserInfoType ut, String keyWord){
        // A null map is replaced by a new one, so a caller may pass null to start a chain.
        if(parameterMap == null) parameterMap = new HashMap<>();
        String config_K = "";
        // Each UserInfoType maps to the key its setting is stored under; for example, User_Div
        // reads division and User_sid reads workserver_id. All five constants have a case, so the
        // default is reached only if a constant is added. A null ut makes the switch throw
        // NullPointerException.
        switch (ut){
          case User_id:config_K = "user_id";break;
          case User_name:config_K = "user_name";break;
          case User_code:config_K = "user_code";break;
          case User_Div:config_K = "division";break;
          case User_sid:config_K = "workserver_id";break;
          default:config_K = "";break;
        }

        Config.SharedConfig sharedConfig = new Config.SharedConfig();
        // Without a keyWord the value is stored under its config key; with one it is stored under
        // keyWord instead. Example: User_id with keyWord in_user_id puts the stored user_id value
        // under in_user_id.
        if(keyWord == null || keyWord.isEmpty())
            parameterMap.put(config_K, sharedConfig.getConfig(config_K,""));
        else
            parameterMap.put(keyWord, sharedConfig.getConfig(config_K,""));

        return parameterMap;
    }

    /**
     * 向parameterMap的请求中放入默认DB信息
     */
    public static HashMap<String,String> putDefaultDBInfo(HashMap<String,String> parameterMap){
        // The three load_ entries are always written and overwrite any values already in a
        // passed-in map.
        if(parameterMap == null) parameterMap = new HashMap<>();
        //load_year:0000
        parameterMap.put("load_year", "0000");
        //load_div:000000
        parameterMap.put("load_div", "000000");
        //load_bcode:000
        parameterMap.put("load_bcode", "000");

        return parameterMap;
    }

    /**
     * 检查返回数据库解析到结果集中的错误
     * @param lpr 解析到结果集
     * @return 错误的返回结果
     */
    public static String checkProcResultParse(List<ProcResult> lpr){
        // A null list counts as no error and returns null.
        String error = null;
        if(lpr == null) return error;
        for (ProcResult pr:lpr){
            // Entries typed -1 or -2 are errors unless their text contains ORA-24338. The break
            // keeps the first match, so if entries 1 and 3 both fail, only entry 1's text is
            // returned.
            if((-2 == pr.getType() || -1 == pr.getType())
                    && !pr.getStrResult().contains("ORA-24338")
                    /*不拦截ORA24338*/){
                error = pr.getStrResult();
                break;
            }
        }
        return error;
    }

    /**类型常量*/
    public enum UserInfoType { User_id,User_name,User_code,User_Div,User_sid}
}
