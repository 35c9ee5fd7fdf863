/*
 * Static helpers over SharedLib that replace null arguments with defaults, call one SharedLib
 * method, and release the connection afterwards when isClose is true. doCommand2 chooses between
 * an encoded and a plain command from the load_bcode value. loadOracleProc and loadOracleProcNum
 * send a database command and, on result "0", read param_num typed output values from a raw reader
 * on the same connection into a ProcResult list. checkProcResultParse scans such a list for error
 * text, and loadOracleFun returns a single out_value. The database helpers never release the
 * connection themselves, so the caller must call release afterwards.
 */
package cn.belsavan.mobileofficeassistant.utils;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.Config.SharedConfig;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileofficeassistant.entity.MoaResult;
import cn.belsavan.mobileofficeassistant.entity.ProcResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedLibHelper
{
  public static final String SYS_LoadDBDate = "getDBSysdate";
  public static final String PL_LoadFlowBill = "pl_loadFlowBill";
  public static final String PL_LoadTaskBill = "pl_loadTaskBill";
  public static final String PL_LoadUserInfo = "pl_loadUserInfoById";
  public static final String PL_LoadPLUser = "pl_loadUserInfo";
  public static final String PL_LoadTaskFlow = "pl_loadTaskFlow";
  public static final String PL_LoadType = "pl_loadType";
  public static final String PL_LoadHoliday = "pl_loadHoliday";
  public static final String PL_LoadTaskBillDetail = "pl_loadTaskBillDetail";
  public static final String PL_LoadTaskFile = "pl_loadTaskFile";
  static final String SYS_LoadConfig = "sys_loadConfigByKey";
  static final String LOAD_groupUser = "loadGroupUser";
  static final String LOAD_groupFile = "loadGroupFile";
  static final String OA_loadGroupInfo = "oa_loadGroupInfo";
  static final String OA_loadGroupInfoById = "oa_loadGroupInfoById";
  public static final String OA_loadGroupMsgById = "oa_loadGroupMsgById";
  static final String OA_loadGroupMsgHis = "oa_loadGroupMsgHis";
  static final String FTP_loadUserFriend = "ftp_loadUserFriend";
  static final String FTP_loadUserGroup = "ftp_loadUserGroup";
  static final String FTP_chatMsgHis = "ftp_chatmsghis";
  static final String FTP_loadSendFile = "ftp_loadSendFile";
  static final String FTP_loadSendFileDetail = "ftp_loadSendFileUser";
  static final String FTP_loadRecvFile = "ftp_loadRecvFile";
  static final String FTP_addUserCouldDiskFile = "ftp_addUserCloud";
  static final String FTP_loadUserCloudFile = "ftp_loadUserCloud";
  static final String FTP_deleteUserCouldDiskFile = "ftp_delUserCloud";
  static final String FTP_loadFileByMsg = "ftp_loadFileByMsg";
  static final String FTP_loadFileBySendMsg = "ftp_loadFileBySendMsg";
  public static final String PL_LoadTaskBillDoing = "pl_loadTaskBillDoing";
  public static final String PL_LoadTaskBillDone = "pl_loadTaskBillDone";
  public static final String PL_LoadTaskBillById = "pl_loadTaskBillById";
  public static final String PL_LoadTaskBillByFlag = "pl_loadTaskBillByFlag";
  public static final String PL_LoadTaskBillByMonth = "pl_loadTaskBillByUserMonth";
  public static final String PL_LoadExist = "pl_loadExist";
  
  /**
   * Each constant selects one SharedConfig key in putUserInfoByType.
   */
  public static enum UserInfoType { User_id, User_name, User_code, User_Div, User_sid;
  }
  
  /**
   * Reads the selected config value, defaulting to "", and stores it under putKey when that is
   * non-empty, otherwise under the config key itself; for example User_Div with a null putKey sets
   * args["division"] to the configured division. A null args gets a new map, which is returned.
   */
  public static HashMap<String, String> putUserInfoByType(HashMap<String, String> args, UserInfoType infoType, String putKey)
  {
    if (args == null) {
      args = new HashMap();
    }
    String key = "";
    switch (infoType)
    {
    
    case User_id:  key = "user_id";
      break;
    
    case User_name:  key = "user_name";
      break;
    
    case User_code:  key = "user_code";
      break;
    
    case User_Div:  key = "division";
      break;
    
    case User_sid:  key = "workserver_id";
    }
    SharedConfig sc = new SharedConfig();
    if ((putKey != null) && (!putKey.isEmpty())) {
      args.put(putKey, sc.getConfig(key, ""));
    } else {
      args.put(key, sc.getConfig(key, ""));
    }
    return args;
  }
  
  /**
   * Overwrites any existing values for these three keys; with load_bcode "000", doCommand2 takes
   * the plain doCommand path.
   */
  public static HashMap<String, String> putDefaultDBInfo(HashMap<String, String> args)
  {
    if (args == null) {
      args = new HashMap();
    }
    args.put("load_year", "0000");
    args.put("load_div", "000000");
    args.put("load_bcode", "000");
    return args;
  }
  
  /**
   * An empty procName returns null before any call, so the connection is not released even when
   * isClose is true.
   */
  public static MoaResult loadData(SharedLib sharedLib, String procName, HashMap<String, String> args, boolean isClose)
  {
    if (procName.isEmpty()) {
      return null;
    }
    // A null args becomes an empty map because map2string reads map.size().
    MoaResult result = sharedLib.loadData(procName, args == null ? new HashMap() : args);
    // Release happens only after the result has been read back, so closing cannot cut off the
    // reply.
    if (isClose) {
      sharedLib.release();
    }
    return result;
  }
  
  public static MoaResult[] loadDataMu(SharedLib sharedLib, String procName, HashMap<String, String> args, boolean isClose)
  {
    if (procName.isEmpty()) {
      return null;
    }
    MoaResult[] result = sharedLib.loadDataMu(procName, args == null ? new HashMap() : args);
    if (isClose) {
      sharedLib.release();
    }
    return result;
  }
  
  public static MoaResult loadDataByCmd(SharedLib sharedLib, String procName, int cmd, HashMap<String, String> args, boolean isClose)
  {
    if (procName.isEmpty()) {
      return null;
    }
    MoaResult result = sharedLib.loadDataByCmd(procName, cmd, args == null ? new HashMap() : args);
    if (isClose) {
      sharedLib.release();
    }
    return result;
  }
  
  /**
   * The reply is converted with string2map before the optional release.
   */
  public static HashMap<String, String> doCommand(SharedLib sharedLib, int cmd, HashMap<String, String> args, boolean isClose)
  {
    String[] result = sharedLib.doCommand(cmd, args == null ? new HashMap() : args);
    HashMap<String, String> retMap = SharedLib.string2map(result);
    if (isClose) {
      sharedLib.release();
    }
    return retMap;
  }
  
  public static HashMap<String, String> doCommand2(SharedLib sharedLib, int cmd, HashMap<String, String> args, boolean isClose)
  {
    if (args == null) {
      args = new HashMap();
    }
    // A missing load_bcode gives null, which never equals "026", so the plain doCommand path is
    // used.
    String usrCode = args.get("load_bcode");
    // unit code "026" needs the configured encoding
    String[] result = "026".equals(usrCode) ? sharedLib.doCommand2(cmd, args, (String)new DBUtils().selectGradle("oaEncode")) : sharedLib.doCommand(cmd, args);
    HashMap<String, String> retMap = SharedLib.string2map(result);
    if (isClose) {
      sharedLib.release();
    }
    return retMap;
  }
  
  /**
   * A null args becomes an empty array, which is sent through doCommandV.
   */
  public static HashMap<String, String> doCommand(SharedLib sharedLib, int cmd, String[] args, boolean isClose)
  {
    String[] result = sharedLib.doCommand(cmd, args == null ? new String[0] : args);
    HashMap<String, String> retMap = SharedLib.string2map(result);
    if (isClose) {
      sharedLib.release();
    }
    return retMap;
  }
  
  /**
   * A null params is replaced by putDefaultDBInfo. proc_name is written into the caller's own map.
   * The command runs with isClose false because the raw reader created next must read from the
   * same open connection.
   */
  public static List<ProcResult> loadOracleProc(SharedLib sharedLib, String procName, HashMap<String, String> params)
  {
    if (params == null) {
      params = putDefaultDBInfo(null);
    }
    // Kept for parseString and parseCursor, which take it alongside the reader.
    String usrCode = params.get("load_bcode");
    params.put("proc_name", procName);
    HashMap<String, String> retMap = doCommand2(sharedLib, SharedLib.CMD_DBPROC_ORA, params, false);
    List<ProcResult> retList = new ArrayList();
    if (retMap == null)
    {
      retList.add(new ProcResult("返回结果为空"));
      return retList;
    }
    // Only result "0" leads to reading output parameters; any other result falls through to a
    // single entry holding the server message.
    if ("0".equals(retMap.get("result")))
    {
      int reader = sharedLib.makeRawReader();
      try
      {
        // A missing or non-numeric param_num throws NumberFormatException, which the catch below
        // turns into one entry holding the exception text.
        int paramcount = Integer.parseInt(retMap.get("param_num"));
        if (paramcount <= 0)
        {
          retList.add(new ProcResult("参数为空"));
          return retList;
        }
        for (int i = 0; i < paramcount; i++)
        {
          // each output parameter starts with a one-byte type tag
          byte fieldTyp = SharedLib.readRawByReader(1, reader)[0];
          // Tag 1 becomes type 1, tag 0 becomes type -1 (which checkProcResultParse reports as
          // error text), tag 2 is parsed as a cursor and tag 3 as an int; the tag order on the
          // stream sets the list order.
          switch (fieldTyp)
          {
          case 1: {
            ProcResult procResult = new ProcResult();
            procResult.setType(1);
            procResult.parseString(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 0: {
            ProcResult procResult = new ProcResult();
            procResult.setType(-1);
            procResult.parseString(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 2: {
            ProcResult procResult = new ProcResult();
            procResult.setType(2);
            procResult.parseCursor(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 3: {
            ProcResult procResult = new ProcResult();
            procResult.setType(3);
            procResult.parseInt(reader);
            retList.add(procResult);
            break;
          }
          default: 
            // Any results already parsed are discarded so the list holds only the error entry.
            retList.clear();
            retList.add(new ProcResult("未知的返回类型"));
            return retList;
          }
        }
        return retList;
      }
      catch (Exception e)
      {
        // As with an unknown tag, partial results are dropped and only the exception text is
        // returned.
        retList.clear();
        retList.add(new ProcResult(e.toString()));
        return retList;
      }
      finally
      {
        // The finally block runs before every return inside try, so the reader is released on
        // success, early return and exception alike.
        if (reader != 0) {
          SharedLib.releaseRawReader(reader);
        }
      }
    }
    retList.add(new ProcResult(retMap.get("message")));
    return retList;
  }
  
  /**
   * Returns the text of the first entry with type -1 or -2 whose text lacks "ORA-24338", or null
   * if there is none; for example, a list holding only a type -1 entry with "ORA-24338 ..." yields
   * null.
   */
  public static String checkProcResultParse(List<ProcResult> resultList)
  {
    if (resultList == null) {
      return null;
    }
    for (ProcResult procResult : resultList) {
      if (((-1 == procResult.getType()) || (-2 == procResult.getType())) && 
        (!procResult.getStrResult().contains("ORA-24338"))) {
        return procResult.getStrResult();
      }
    }
    return null;
  }
  
  /**
   * On success this returns out_value, for example {result=0, out_value=5} returns "5". When
   * result is not "0", the message is logged and the result code itself is returned, for example
   * "-1". A missing result or out_value returns null.
   */
  public static String loadOracleFun(SharedLib sharedLib, String funcName, HashMap<String, String> params)
  {
    if (params == null) {
      params = putDefaultDBInfo(null);
    }
    params.put("func_name", funcName);
    HashMap<String, String> retMap = doCommand2(sharedLib, SharedLib.CMD_DBPFUN_ORA, params, false);
    if ((retMap == null) || (!retMap.containsKey("result")))
    {
      Log.e("loadOracleFun", "loadOracleFun Error Result!");
      return null;
    }
    if (!"0".equals(retMap.get("result")))
    {
      Log.e("loadOracleFun", retMap.get("message"));
      return retMap.get("result");
    }
    if (!retMap.containsKey("out_value"))
    {
      Log.e("loadOracleFun", "loadOracleFun Out_value Error");
      return null;
    }
    return retMap.get("out_value");
  }
  
  /**
   * Same reading loop as loadOracleProc but with CMD_DBPROCS_ORA and no proc_name added, so params
   * must already carry whatever the command needs.
   */
  public static List<ProcResult> loadOracleProcNum(SharedLib sharedLib, HashMap<String, String> params)
  {
    if (params == null) {
      params = putDefaultDBInfo(null);
    }
    String usrCode = params.get("load_bcode");
    // isClose is false so the following makeRawReader still has an open connection.
    HashMap<String, String> retMap = doCommand2(sharedLib, SharedLib.CMD_DBPROCS_ORA, params, false);
    List<ProcResult> retList = new ArrayList();
    if (retMap == null)
    {
      retList.add(new ProcResult("返回结果为空"));
      return retList;
    }
    if ("0".equals(retMap.get("result")))
    {
      int reader = sharedLib.makeRawReader();
      try
      {
        int paramcount = Integer.parseInt(retMap.get("param_num"));
        if (paramcount <= 0)
        {
          retList.add(new ProcResult("参数为空"));
          return retList;
        }
        for (int i = 0; i < paramcount; i++)
        {
          // each output parameter starts with a one-byte type tag
          byte fieldTyp = SharedLib.readRawByReader(1, reader)[0];
          switch (fieldTyp)
          {
          case 1: {
            ProcResult procResult = new ProcResult();
            procResult.setType(1);
            procResult.parseString(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 0: {
            ProcResult procResult = new ProcResult();
            procResult.setType(-1);
            procResult.parseString(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 2: {
            ProcResult procResult = new ProcResult();
            procResult.setType(2);
            procResult.parseCursor(reader, usrCode);
            retList.add(procResult);
            break;
          }
          case 3: {
            ProcResult procResult = new ProcResult();
            procResult.setType(3);
            procResult.parseInt(reader);
            retList.add(procResult);
            break;
          }
          default: 
            retList.clear();
            retList.add(new ProcResult("未知的返回类型"));
            return retList;
          }
        }
        return retList;
      }
      catch (Exception e)
      {
        retList.clear();
        retList.add(new ProcResult(e.toString()));
        return retList;
      }
      finally
      {
        if (reader != 0) {
          SharedLib.releaseRawReader(reader);
        }
      }
    }
    retList.add(new ProcResult(retMap.get("message")));
    return retList;
  }
}
