/*
 * Loads the vacation opinion record for a work item on tap and opens VacationOpinionActivity with
 * it, passing the page type given to the constructor. run stores the fetched opinion in a field
 * and posts 253, which handleMessage answers by opening the page.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultVacationOpinion;
import cn.belsavan.vacation.VacationOpinionActivity;
import cn.belsavan.vacation.util.VacationNetHelper;

public class OnClickRecord implements View.OnClickListener, AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {

  private final OAWork mWork;
  private final Context mContext;
  private final int pageType;
  private ResultVacationOpinion opinion;

  public OnClickRecord(Context context, OAWork work, int pageType) {
    this.mContext = context;
    this.mWork = work;
    this.pageType = pageType;
  }

  @Override
  public void onClick(View v) {

    new AsyOkHttpThread(mContext, this)
        .setHintMsg(mContext.getString(R.string.loading_wait))
        .start();
  }

  @Override
  public void run(AsyOkHttpThread thread, OkHttpUtils httpTool, Handler handler) throws Exception {
    // 253 is posted whether or not this returns null, so the page may receive a null opinion.
    opinion = VacationNetHelper.getTraverOpinion(thread, httpTool, handler, OAWork.getWorkBillId(mWork));
    handler.sendEmptyMessage(253);
  }

  @Override
  public boolean handleMessage(Message msg) {

    if (msg.what == 253) {
      // mContext must be an Activity, or this cast throws.
      VacationOpinionActivity.gotoThisPage((Activity) mContext, opinion, mWork,pageType);
      return true;
    }

    if (msg.what == 247) {
      return true;
    }

    // Any code other than 253 and 247 shows msg.obj as a toast, printed as "null" when obj is
    // null, and reports the message as unhandled.
    Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();

    return false;
  }
}
