/*
 * Displays the rule text of one vacation type, rendered from the HTML held in its detail field.
 * When that HTML contains anchors, parseDownload pairs each rendered link with the id attribute
 * read from its anchor tag. It then replaces the link with a clickable span that downloads the
 * matching file as a PDF and opens it. gotoThisPage launches the screen with the type as a
 * serializable extra, and initData reads it back under the same key.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.vacation.askele.VacationType;

import java.util.ArrayList;
import java.util.List;

public class VacationTypeDetailActivity extends BaseActivity {

    private VacationType mVacationType;
    private TextView mTv_detail;

    /**
     * Launcher. The "VacationType" key must match the one initData reads.
     */
    public static void gotoThisPage(Activity act, VacationType type) {
        Intent intent = new Intent(act, VacationTypeDetailActivity.class);
        intent.putExtra("VacationType", type);
        act.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        mVacationType = (VacationType) getIntent().getSerializableExtra("VacationType");
        if (mVacationType == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        // Title is the type name followed by the rule suffix string.
        UiUtil.setTextView(mActivity, R.id.title_text, mVacationType.getName() + mActivity.getString(R.string.vacation_rule));
        mTv_detail = (TextView) findViewById(R.id.tv_detail);
        String detailStr = mVacationType.getDetail();
        // Plain rendering first. If link parsing fails or bails out, this text stays on screen
        // without working links.
        mTv_detail.setText(Html.fromHtml(detailStr));
        // lastIndexOf at 0 or above means the detail holds at least one "<a".
        if (detailStr.lastIndexOf("<a") >= 0) {
            parseDownload(detailStr);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vacationtype_detial;
    }


    /**
     * 解析出请假类型的文件部分
     */
    private void parseDownload(final String html) {
        // The anchors' id values are collected in document order and matched by position to the
        // URLSpans that Html.fromHtml produces.
        try {
            List<String> list = new ArrayList<>();
            // Takes the text from the first "<a" up to the last "</p>". With no "</p>" the end
            // index is -1, the substring throws, and the catch below shows the error toast.
            String newHTML = html.substring(html.indexOf("<a"), html.lastIndexOf("</p>"));
            // Each piece before a "</a>" that has an id gives one entry. For `<a id="abc"
            // href=...` the slice is `id="abc"`, and stripping `id="` and the quotes leaves abc.
            // The id must come before " href", or the slice range is invalid and throws.
            for (String init : newHTML.split("</a>")) {
                if (init.contains("id=")) {
                    String s = init.substring(init.indexOf("id="), init.indexOf(" href"));
                    s = s.replaceAll("id=\"", "");
                    s = s.replaceAll("\"", "");
                    list.add(s);
                }
            }
            Spanned sp = Html.fromHtml(html);
            SpannableStringBuilder builder = new SpannableStringBuilder(sp);
            URLSpan[] spans = builder.getSpans(0, sp.length(), URLSpan.class);
            // Unequal counts mean the position pairing cannot be trusted, so the plain rendering
            // is kept.
            if (spans.length != list.size()) {
                return;
            }
            for (int i = 0; i < spans.length; i++) {
                URLSpan span = spans[i];
                final String id = list.get(i);
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                int flags = builder.getSpanFlags(span);
                // Each span captures its own id, so every link downloads its own file.
                ClickableSpan myURLSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FileDownLoadHelper helper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA,
                                FileDownLoadHelper.makeWOAParams(id), FileUtil.getEllipsisFileName(id) + ".pdf", "vacationFile") {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // 253 with a path opens the downloaded file here; 251 or 254 shows
                                // a download failure toast. super.handleMessage still runs for
                                // every message.
                                if (msg.what == 253 && null != msg.obj) {
                                    FileUtil.openFile((String) msg.obj, mActivity);
                                } else if (msg.what == 251 || msg.what == 254) {
                                    Toast.makeText(mActivity, "下载备案表失败，请保持网络稳定", Toast.LENGTH_SHORT).show();
                                    Log.e("VacationTypeDetailActivity", "下载备案表失败，请保持网络稳定");
                                }
                                return super.handleMessage(msg);
                            }
                        };
                        helper.setIsOpenFile(false);
                        helper.setIsReqPer(true);
                        helper.setIsCanBackFor(false);
                        helper.setIsDownForever(true);
                        helper.setIsPubPic(false);
                        helper.start();
                    }
                };
                // The new span takes the old span's start, end and flags, so the same text stays
                // clickable.
                builder.removeSpan(span);
                builder.setSpan(myURLSpan, start, end, flags);
            }
            mTv_detail.setText(builder);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            mTv_detail.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Toast.makeText(mActivity, R.string.vacation_ask_type_detail_error, Toast.LENGTH_SHORT).show();
        }
    }
}
