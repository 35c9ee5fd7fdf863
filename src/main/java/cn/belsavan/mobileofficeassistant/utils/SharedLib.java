/*
 * Wraps a native library, loaded once when the class is initialized, and keeps one native
 * connection handle per instance in mConn. Each instance method passes mConn to a native
 * counterpart. HashMap arguments are flattened into alternating key/value String arrays by
 * map2string, and String-array replies are turned back into maps by string2map. The constructors
 * open the connection and release frees it and resets the handle to -1, and finalize also calls
 * release. The static natives take no connection, and the CMD_ constants are the codes passed as
 * cmd to the doCommand family.
 */
package cn.belsavan.mobileofficeassistant.utils;

import cn.belsavan.mobileofficeassistant.entity.MoaResult;

import java.util.HashMap;
import java.util.Map;

public class SharedLib
{
  static
  {
    // Loading in the static initializer means the natives are bound before any of them can be
    // called, and a missing library fails class initialization with UnsatisfiedLinkError.
    System.loadLibrary("wwtd-ndkbase");
  }
  /**
   * Command codes are passed unchanged as the cmd argument of the native doCommand, doCommand2,
   * doCommandV and loadDataByCmd calls, so their values must match what the native side expects.
   */
  public static final int CMD_LOGIN = 196609;
  public static final int CMD_LOAD_DATA = 196610;
  public static final int CMD_LOAD_DATA_MU = 196616;
  public static final int CMD_BINDPHONE = 196612;
  public static final int CMD_OA_NEXT_STEP = 196614;
  public static final int CMD_OA_NEXT_STEP_MUIL = 196615;
  public static final int CMD_OA_BACK_STEP = 196617;
  public static final int CMD_OA_NEXTNODES = 196620;
  public static final int CMD_LOAD_FILE = 196613;
  public static final int CMD_OA_WORKFLOW = 196618;
  public static final int CMD_MODPWD = 9;
  public static final int CMD_OA_GETAPPDATA = 196624;
  public static final int CMD_YSZX_LOADDATA = 196619;
  public static final int CMD_YSZX_LOADWF = 196622;
  public static final int CMD_OA_MODPHRASE = 196623;
  public static final int CMD_YSZX_SIGN = 196621;
  public static final int CMD_YSZX_WORKFLOW = 196625;
  public static final int CMD_WOA_LOADUSERFINFO = 786435;
  public static final int CMD_WOA_UPFILE = 786437;
  public static final int CMD_WOA_JAVA_DWFILE = 786433;
  public static final int CMD_WOA_CHANGEDOC = 786434;
  public static final int CMD_WOA_JAVA_DWFILE_HISTORY = 786442;
  public static final int CMD_VOTE_NEWBILL = 655361;
  public static final int CMD_VOTE_MODVOTED = 655362;
  public static final int CMD_VOTE_WEIGHTMNG = 655363;
  public static final int CMD_VOTE_DETAILITEMMNG = 655364;
  public static final int CMD_VOTE_BILLEND = 655365;
  public static final int CMD_LSZB_XMZJMNG = 458753;
  public static final int CMD_LSZB_XMZJNEXT = 458754;
  public static final int CMD_LSZB_XMZJRECALL = 458755;
  public static final int CMD_LSZB_DWJKMNG = 458756;
  public static final int CMD_LSZB_DWJKNEXT = 458757;
  public static final int CMD_LSZB_DWJKRECALL = 458758;
  public static final int CMD_LSZB_ZFKMNG = 458759;
  public static final int CMD_LSZB_RZMNG = 458760;
  public static final int CMD_LSZB_DWFILE = 458761;
  public static final int CMD_PL_GETFLOWTASK = 524289;
  public static final int CMD_PL_NEWTASK = 524290;
  public static final int CMD_PL_UPDATETASK = 524291;
  public static final int CMD_PL_NEWTASKD = 524292;
  public static final int CMD_MOA_REPORTCRASH = 196627;
  public static final int CMD_MOA_ALLOWBIND = 196630;
  public static final int CMD_MOA_CANCELBIND = 196631;
  public static final int CMD_MOA_IGNOREBIND = 196632;
  public static final int CMD_MOA_LOADYSZXUSERFINO = 196633;
  public static final int CMD_MOA_YSZXRPTSEARCH = 196634;
  public static final int CMD_MOA_UPLOADFILE = 196635;
  public static final int CMD_MOA_DELFILE = 196636;
  public static final int CMD_MOA_MANUALRPTDMOD = 196637;
  public static final int CMD_MOA_LOADDATA2 = 196638;
  public static final int CMD_MOA_JAVA_CHANGEFILE = 196639;
  public static final int CMD_MOA_JAVA_DWFILE = 196640;
  public static final int CMD_MOA_JAVA_LOADFILENAME = 196641;
  public static final int CMD_MOA_BINDSALPER = 196642;
  public static final int CMD_MOA_UNBINDSALPER = 196643;
  public static final int CMD_MOA_FTP_DWFILE = 196644;
  public static final int CMD_MOA_FTP_UPFILE = 196645;
  public static final int CMD_MOA_FTP_RMFILE = 196646;
  public static final int CMD_MOA_FTP_CHAT = 196647;
  public static final int CMD_MOA_FTP_FRIENDGROUP = 196648;
  public static final int CMD_MOA_FTP_FRIEND = 196649;
  public static final int CMD_MOA_FTP_FRIENDINFO = 196650;
  public static final int CMD_MOA_FTP_WSLIST = 196651;
  public static final int CMD_MOA_FTP_DIVLIST = 196652;
  public static final int CMD_MOA_FTP_EULIST = 196653;
  public static final int CMD_MOA_FTP_FILETRANSSUCC = 196654;
  public static final int CMD_MOA_FTP_FILERECALL = 196655;
  public static final int CMD_MOA_FTP_DELFILEMSG = 196656;
  public static final int CMD_MOA_FTP_UPDATEFILESTATE = 196657;
  public static final int CMD_MOA_FTP_GETCHATMSG = 196658;
  public static final int CMD_MOA_GRP_LOADDATA = 196659;
  public static final int CMD_MOA_GRP_CREATEGROUP = 196660;
  public static final int CMD_MOA_GRP_MODGROUP = 196661;
  public static final int CMD_MOA_GRP_DISMISSGROUP = 196662;
  public static final int CMD_MOA_GRP_ADDGROUPUSER = 196663;
  public static final int CMD_MOA_GRP_RMGROUPUSER = 196664;
  public static final int CMD_MOA_GRP_QUITGROUP = 196665;
  public static final int CMD_MOA_GRP_SENDGROUPMSG = 196666;
  public static final int CMD_MOA_GRP_UPLOADGROUPFILE = 196667;
  public static final int CMD_MOA_GRP_DOWNLOADGROUPFILE = 196668;
  public static final int CMD_MOA_GRP_DELGROUPFILE = 196669;
  public static final int CMD_MOA_GRP_GETCHATMSG = 196670;
  /**
   * These three codes are the ones SharedLibHelper uses for loadOracleProc, loadOracleFun and
   * loadOracleProcNum.
   */
  public static final int CMD_DBPROC_ORA = 10;
  public static final int CMD_DBPFUN_ORA = 11;
  public static final int CMD_DBPROCS_ORA = 12;
  
  public static native int initial(int paramInt1, byte[] paramArrayOfByte, String paramString1, String paramString2, int paramInt2, int paramInt3, int paramInt4);
  
  public static native String getSession();
  
  /**
   * Returns the handle that the no-argument constructor stores in mConn, and every
   * connection-taking native below receives it.
   */
  native int makeConnect();
  
  native int makeConnWithSec(int level);
  
  native void freeConnect(int conn);
  
  native String[] readObj(int conn);
  
  public static native String[] readHexObj(String paramString);
  
  /**
   * Reads len bytes directly from the connection, while makeRawReader and readRawByReader read
   * through a separate reader handle instead.
   */
  native byte[] readRaw(int len, int conn);
  
  /**
   * Returns a reader handle for the static readRawByReader and releaseRawReader; SharedLibHelper
   * treats 0 as no reader and releases any other value in a finally block.
   */
  native int makeRawReader(int conn);
  
  public static native byte[] readRawByReader(int len, int reader);
  
  public static native void releaseRawReader(int reader);
  
  native void writeRaw(byte[] data, int len, int conn);
  
  native int bindPhone(String[] args, int conn);
  
  native int bindPhoneByType(String[] args, int conn);
  
  native String[] bindPhoneByTypeObj(String[] args, int conn);
  
  /**
   * Takes the pairs produced by map2string; doCommandV takes the same cmd and conn but receives a
   * caller-built array as is.
   */
  native String[] doCommand(int cmd, String[] args, int conn);
  
  /**
   * Same as doCommand plus an encoding name, which SharedLibHelper.doCommand2 supplies only for
   * one unit code.
   */
  native String[] doCommand2(int cmd, String[] args, int conn, String enc);
  
  native String[] doCommandV(int cmd, String[] args, int conn);
  
  native String[] signYszx(String[] args, int conn);
  
  native String[] login(String userId, int conn);
  
  native String[] loginByType(String userId, int conn);
  
  native MoaResult loadData(String procName, String[] args, int conn);
  
  native MoaResult loadDataByCmd(String procName, int cmd, String[] args, int conn);
  
  native MoaResult loadDataByCmd2(String paramString1, int paramInt, String[] paramArrayOfString, int paramInt2, String paramString2);
  
  native MoaResult[] loadDataMu(String procName, String[] args, int conn);
  
  /**
   * -1 marks "no open connection"; release checks it so freeConnect runs at most once per opened
   * handle.
   */
  int mConn = -1;
  
  /**
   * super.finalize runs first, then release; a connection already released leaves mConn at -1, so
   * this call does nothing.
   */
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    release();
  }
  
  public SharedLib()
  {
    this.mConn = makeConnect();
  }
  
  /**
   * Resetting mConn after freeing makes repeated calls, including the one from finalize, no-ops.
   */
  public void release()
  {
    if (this.mConn != -1)
    {
      freeConnect(this.mConn);
      this.mConn = -1;
    }
  }
  
  public SharedLib(int level)
  {
    this.mConn = makeConnWithSec(level);
  }
  
  /**
   * A null native reply is passed through as null instead of being sent to string2map, which would
   * dereference it.
   */
  public HashMap<String, String> login(String userId)
  {
    String[] rv = login(userId, this.mConn);
    if (rv != null) {
      return string2map(rv);
    }
    return null;
  }
  
  public HashMap<String, String> loginByType(String userId)
  {
    String[] rv = loginByType(userId, this.mConn);
    if (rv != null) {
      return string2map(rv);
    }
    return null;
  }
  
  /**
   * Keys reach the native side lower-cased because they go through map2string.
   */
  public String[] doCommand(int cmd, HashMap<String, String> args)
  {
    return doCommand(cmd, map2string(args), this.mConn);
  }
  
  public String[] doCommand2(int cmd, HashMap<String, String> args, String enc)
  {
    return doCommand2(cmd, map2string(args), this.mConn, enc);
  }
  
  /**
   * Unlike the map overload, this goes to doCommandV and sends args untouched, so keys keep their
   * case and pair order is the caller's.
   */
  public String[] doCommand(int cmd, String[] args)
  {
    return doCommandV(cmd, args, this.mConn);
  }
  
  public String[] signYszx(HashMap<String, String> args)
  {
    return signYszx(map2string(args), this.mConn);
  }
  
  /**
   * Returns the native int status directly, without any map conversion.
   */
  public int bindPhone(HashMap<String, String> args)
  {
    return bindPhone(map2string(args), this.mConn);
  }
  
  public int bindPhoneByType(HashMap<String, String> args)
  {
    return bindPhoneByType(map2string(args), this.mConn);
  }
  
  public String[] bindPhoneByTypeObj(HashMap<String, String> args)
  {
    return bindPhoneByTypeObj(map2string(args), this.mConn);
  }
  
  public MoaResult loadData(String procName, HashMap<String, String> args)
  {
    return loadData(procName, map2string(args), this.mConn);
  }
  
  public MoaResult[] loadDataMu(String procName, HashMap<String, String> args)
  {
    return loadDataMu(procName, map2string(args), this.mConn);
  }
  
  public MoaResult loadDataByCmd(String procName, int cmd, HashMap<String, String> args)
  {
    return loadDataByCmd(procName, cmd, map2string(args), this.mConn);
  }
  
  // Flattens the map into alternating lower-cased keys and values.
  public static String[] map2string(HashMap<String, String> map)
  {
    // The array is twice the map size so each entry fills one key slot and one value slot, for
    // example {User_ID=7} becomes ["user_id", "7"]; pair order follows HashMap iteration and is
    // not fixed.
    String[] rv = new String[map.size() * 2];
    int i = 0;
    for (Map.Entry<String, String> kv : map.entrySet())
    {
      rv[i] = kv.getKey().toLowerCase();i++;
      rv[i] = kv.getValue();i++;
    }
    return rv;
  }
  
  // Rebuilds a map from alternating keys and values; keys are lower-cased.
  public static HashMap<String, String> string2map(String[] strs)
  {
    // Expects an even-length array, and the capacity is sized to the number of pairs.
    HashMap<String, String> rv = new HashMap(strs.length / 2);
    for (int i = 0; i < strs.length;)
    {
      // Keys that collide after lower-casing keep the later value, for example
      // ["Result","0","result","1"] yields {result=1}.
      rv.put(strs[i].toLowerCase(), strs[(i + 1)]);
      i += 2;
    }
    return rv;
  }
  
  public byte[] readRaw(int len)
  {
    return readRaw(len, this.mConn);
  }
  
  /**
   * The reader is opened on this instance's connection, so it must be created while mConn is still
   * open, before release.
   */
  public int makeRawReader()
  {
    return makeRawReader(this.mConn);
  }
  
  public void writeRaw(byte[] data, int len)
  {
    writeRaw(data, len, this.mConn);
  }
  
  public String[] readObj()
  {
    return readObj(this.mConn);
  }
}
