/*
 * Deletes one server-side file by id in the background: start hands this object to an AsyncProcess
 * as its callback. run sends CMD_MOA_FTP_RMFILE with the fid over the connection from
 * proc.connectServer, then posts message 255 and releases the connection. handle returns false for
 * every message.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;

public class Trans_DeleteFile
  implements AsyncProcess.AsyncCallback
{
  private Context mContext;
  private String mFid;
  
  public Trans_DeleteFile(Context context, String fid)
  {
    this.mContext = context;
    this.mFid = fid;
  }
  
  public void start()
  {
    new AsyncProcess(this.mContext, this).start();
  }
  
  /**
   * A non-"0" result throws with the server message before message 255 is sent and before the
   * release.
   */
  public void run(AsyncProcess proc, Context context)
  {
    // The map holds only fid, whose key is already lower-case, so map2string leaves it as is.
    HashMap<String, String> params = new HashMap(2);
    params.put("fid", this.mFid);
    SharedLib sharedLib = proc.connectServer();
    
    HashMap<String, String> ret = SharedLib.string2map(sharedLib.doCommand(SharedLib.CMD_MOA_FTP_RMFILE, params));
    if (!((String)ret.get("result")).equals("0")) {
      throw new RuntimeException((String)ret.get("message"));
    }
    proc.sendEmptyMessage(255);
    sharedLib.release();
  }
  
  public boolean handle(Context context, Message msg)
  {
    return false;
  }
}
