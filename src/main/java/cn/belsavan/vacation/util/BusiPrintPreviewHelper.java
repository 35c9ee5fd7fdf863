/*
 * Renders a business-trip record into a preview bitmap with PrintCtrl and the busitripbill.xml
 * template, then reports the outcome to a listener. showPrintPreView first requests the storage
 * permission group. On grant it shows a progress dialog and starts an AsyncProcess, whose run
 * callback builds the page text with getPrintStr, renders it and sends code 255. handle then
 * passes the bitmap to onSuccess, or calls onFailed when rendering gave null. On denial the user
 * is sent to the app's detail settings and the listener is never called.
 */
package cn.belsavan.vacation.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.printctrl.logic.PrintCtrl;
import cn.belsavan.vacation.askele.BusiTrip;

import java.util.HashMap;
import java.util.List;

public class BusiPrintPreviewHelper {
    private Activity mActivity;
    /**
     * Written by the run callback and read in handle, so it carries the rendered result from one
     * to the other.
     */
    private Bitmap mBitmap;
    private BusiTrip mBusiTrip;

    public BusiPrintPreviewHelper(Activity activity, BusiTrip busiTrip) {
        mActivity = activity;
        mBusiTrip=busiTrip;
    }

    public void showPrintPreView(final PrintPreviewListener listener) {
        final AsyncProcess ap = new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {

            @Override
            public void run(AsyncProcess ap, Context context) {
                mBitmap = PrintCtrl.doPrint(context, "busitripbill.xml", getPrintStr(), 0, Bitmap.Config.RGB_565);
                // 255: 生成成功
                ap.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        if (mBitmap != null) {
                            listener.onSuccess(mBitmap);
                        } else {
                            listener.onFailed();
                        }
                        return true;

                    // Code 247 is treated as a failure as well; the run callback above only sends
                    // 255.
                    case 247:
                        listener.onFailed();
                        return true;

                    // Returning false marks any other message as not handled here.
                    default:
                        return false;
                }
            }
        });
        PermissionUtils.requestPermissions("android.permission-group.STORAGE").
                permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        ap.showProgressDlg(R.string.image_creating_preview, false, false);
                        ap.start();
                    }

                    @Override
                    public void onFailed(List<String> deniedList) {
                        PermissionUtils.gotoAppDetail(mActivity, mActivity.getString(R.string.read_phone_state));
                    }
                }).preparePermissions();
    }

    private HashMap<String, String> getMapData() {
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    /**
     * Builds a Pages/Page document of R elements named by template field, escaping free text with
     * escapeXml. Address rows are numbered from 1: address index 0 fills c11 and c12, and index 1
     * fills c21 and c22. Each address array needs at least two elements, and the user and the
     * user's department must be non-null, or this throws.
     */
    private String getPrintStr(){
        StringBuilder sb=new StringBuilder();
        sb.append("<Pages>").append("<Page>");

        sb.append("<R  n=\"username\">").append(escapeXml(mBusiTrip.getUser().getName())).append("</R>");
        sb.append("<R  n=\"dept\">").append(escapeXml(mBusiTrip.getUser().getDept().getName())).append("</R>");
        sb.append("<R  n=\"reason\">").append(escapeXml(mBusiTrip.getReason())).append("</R>");
        sb.append("<R  n=\"pay_dept\">").append(escapeXml(mBusiTrip.getPayDept())).append("</R>");
        // Fixed text rather than user input, so it is appended without escaping.
        sb.append("<R  n=\"vehicle\">").append(mBusiTrip.isTakeCar()?"是":"否").append("</R>");
        for (int i = 0; i < mBusiTrip.getAddresses().size(); i++) {
            sb.append("<R  n=\"c").append(String.valueOf(i+1)).append("1\">")
                    .append(escapeXml(mBusiTrip.getAddresses().get(i)[0])).append("</R>");
            sb.append("<R  n=\"c").append(String.valueOf(i+1)).append("2\">")
                    .append(escapeXml(mBusiTrip.getAddresses().get(i)[1])).append("</R>");
        }
        // The end of the range uses the return time when it is set and falls back to the end time
        // otherwise; both ends go through parseDate2Halfday and are trimmed.
        String ts = "自" +
                VacationTimeUtils.parseDate2Halfday(mBusiTrip.getS_time()).trim() +
                "至" +
                VacationTimeUtils.parseDate2Halfday(mBusiTrip.getR_time() != null
                        ? mBusiTrip.getR_time() : mBusiTrip.getE_time()).trim();
        sb.append("<R  n=\"time\">").append(ts).append("</R>");
        sb.append("</Page>").append("</Pages>");
        return sb.toString();
    }

    /**
     * Converts any value with String.valueOf, so a null field prints as the text "null"; for
     * example, "A&B" becomes "A&amp;B".
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * onSuccess receives the rendered bitmap; onFailed carries no reason and covers both a null
     * render and code 247.
     */
    public interface PrintPreviewListener {
        void onSuccess(Bitmap bitmap);

        void onFailed();
    }
}
