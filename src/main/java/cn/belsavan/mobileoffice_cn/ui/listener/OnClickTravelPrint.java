/*
 * Handles a print tap for a work item, optionally checking first whether an opinion record exists.
 * When mNeedOpin is false, run goes straight to VacationNetHelper.getImgId. When it is true, run
 * fetches the opinion and either goes on to getImgId or sets next to RECORD and posts 253.
 * handleMessage reads next to decide whether 253 opens the opinion page or goes to doPrint.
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

/**
 * 获取图片ID
 *
 */
public class OnClickTravelPrint implements View.OnClickListener, AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread> {

  private final Context mContext;
  private final OAWork mWork;
  private final int pageType;
  private final boolean mNeedOpin;
  private ResultVacationOpinion opinion;
  /**
   * Written in run and read in handleMessage; it matters only when mNeedOpin is true.
   */
  private String next = "";

  public OnClickTravelPrint(Context context, OAWork work, int pageType, boolean mNeedOpin) {
    this.mContext = context;
    this.mWork = work;
    this.pageType = pageType;
    this.mNeedOpin = mNeedOpin;
  }

  @Override
  public void onClick(View v) {

    new AsyOkHttpThread(mContext, this)
        .setHintMsg(mContext.getString(R.string.loading_wait))
        .start();
  }

  @Override
  public void run(AsyOkHttpThread thread, OkHttpUtils httpTool, Handler handler) throws Exception {

    String bill_id = OAWork.getWorkBillId(mWork);

    if (mNeedOpin) {

      opinion = VacationNetHelper.getTraverOpinion(thread, httpTool, handler, OAWork.getWorkBillId(mWork));

      // A null opinion or a getExists of 0 counts as no record, so the user is sent to the opinion
      // page instead.
      if (opinion != null && opinion.getExists() != 0) {
        next = "PRINT";
        VacationNetHelper.getImgId(bill_id, mWork, httpTool, thread, handler);
      } else {
        next = "RECORD";
        handler.sendEmptyMessage(253);
      }

    } else {
      VacationNetHelper.getImgId(bill_id, mWork, httpTool, thread, handler);
    }

  }

  @Override
  public boolean handleMessage(Message msg) {

    if (msg.what == 253) {
      if (mNeedOpin) {

        if (next.equals("RECORD")) {
          VacationOpinionActivity.gotoThisPage((Activity) mContext, opinion, mWork, pageType);
          return true;
        } else {
          return VacationNetHelper.doPrint((Activity) mContext, msg);
        }

      } else {
        return VacationNetHelper.doPrint((Activity) mContext, msg);
      }
    }

    if (msg.what == 247) {
      return true;
    }

    Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();

    return false;
  }
}
