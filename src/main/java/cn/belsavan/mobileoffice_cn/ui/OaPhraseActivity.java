/*
 * Manages the user's list of phrases: it loads them from the server, lists them sorted by index,
 * and lets the user add, edit or delete one. getData fetches and sorts on a worker thread, builds
 * mNodes from mData, and asks the UI thread to redraw with flushView. Each row carries its phrase
 * as its view tag, and clicking a row or opening its context menu stores that row in
 * mCurContextView, which startOpt reads for edit and delete. Add and edit go through a dialog
 * whose text ends up in mStrOpinion, and each completed change reloads the list through getData.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.OAPhrase;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OaPhraseActivity extends BaseActivity {
    /**
     * Replaced by each getData call from the worker thread; flushView assumes its order matches
     * mNodes, since row i is tagged with mData.get(i) while showing mNodes[i].
     */
    private List<OAPhrase> mData = new ArrayList<>();
    private ChooseNode[] mNodes = null;

    private EditText mOpinionEt;
    private String mStrOpinion;

    /**
     * Operation codes passed from the dialog and context menu to startOpt, which sends them to
     * OANetHelper.doChangeMng as 1, 2 and 3.
     */
    private static final int OPT_ADD = 1;
    private static final int OPT_MOD = 2;
    private static final int OPT_DEL = 3;
    /**
     * The row last clicked or long-pressed; startOpt reads its tag for edit and delete, so it must
     * be set before those run.
     */
    private View mCurContextView;


    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(mActivity, R.id.back);
        UiUtil.setTextView(mActivity, R.id.title_text, getString(R.string.phrase));
        ImageView img_set = (ImageView) findViewById(R.id.set);
        img_set.setImageResource(R.mipmap.tit_add);
    }

    @Override
    public void initListener() {
        findViewById(R.id.set).setOnClickListener(this);
    }

    @Override
    public void getData() {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                mData = OANetHelper.getPhrase(thread, utils, handler);
                if (mData != null) {
                    // Sorts by ascending index, so indexes 3, 1, 2 are listed as 1, 2, 3; equal
                    // indexes keep their relative order because Collections.sort is stable.
                    Collections.sort(mData, new Comparator<OAPhrase>() {
                        @Override
                        public int compare(OAPhrase lhs, OAPhrase rhs) {
                            if (lhs.getIdx() < rhs.getIdx()) {
                                return -1;
                            } else if (lhs.getIdx() == rhs.getIdx()) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                }
                mNodes = OAPhrase.getUserPhrase(mData);
                // Sent even when the fetch returned null, so the handler still redraws after
                // getUserPhrase has run on that result.
                handler.sendEmptyMessage(0xFD);
            }

            @Override
            public boolean handleMessage(Message msg) {
                boolean isHandle = true;
                if (msg.what == 0xFD) {
                    flushView();
                } else if (msg.what == 0xF7) {
                    // 0xF7 only resets the list to empty, without redrawing.
                    mData = new ArrayList<>();
                } else {
                    // 0xFC reports a load error through initDataError; it and any other unknown
                    // code return false, so the message is left unhandled here.
                    if (msg.what == 0xFC) {
                        initDataError(true);
                    }
                    isHandle = false;
                }
                return isHandle;
            }
        }).setHintMsg(getString(R.string.loading_wait)).start();
    }

    @Override
    public void onClick(View view) {
        if (R.id.set == view.getId()) {
            showModDlg(OPT_ADD, "");
        }
    }

    private void flushView() {
        LinearLayout container = (LinearLayout) findViewById(R.id.phrase_opinion);
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Rows are rebuilt from scratch on each call, so the container mirrors the latest fetch.
        for (int i = 0; i < mNodes.length; ++i) {
            View child = inflater.inflate(R.layout.phrase_row, container, false);
            child.setTag(mData.get(i));
            ChooseNode node = mNodes[i];
            TextView view = (TextView) child.findViewById(R.id.phrase01);
            view.setText(node.getName());

            // Registering each row enables the long-press delete menu handled in
            // onCreateContextMenu and onContextItemSelected.
            registerForContextMenu(child);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OAPhrase phrase = (OAPhrase) view.getTag();
                    if (phrase == null) {
                        return;
                    }

                    mCurContextView = view;
                    showModDlg(OPT_MOD, phrase.getV());
                }
            });


            // Hides the divider on the last row; because the check uses equals, any earlier node
            // equal to the last one also loses its line.
            if (node.equals(mNodes[mNodes.length - 1])) {
                View line = child.findViewById(R.id.line);
                line.setVisibility(View.GONE);
            }

            container.addView(child);
        }
    }

    private void showModDlg(final int opt, final String content) {
        int icon = 0;
        String posStr = "";
        if (opt == OPT_ADD) {
            icon = R.mipmap.phrase;
            posStr = "添加";
        } else if (opt == OPT_MOD) {
            icon = R.mipmap.phrase;
            posStr = "保存";
        }

        // The EditText sits in a vertical container inset by dip10 on both sides; mOpinionEt is
        // replaced each time a dialog is built, and the positive button reads the current one.
        LinearLayout tmp = new LinearLayout(this);
        tmp.setPadding((int) getResources().getDimension(R.dimen.dip10), 0, (int) getResources().getDimension(R.dimen.dip10), 0);
        tmp.setOrientation(LinearLayout.VERTICAL);
        mOpinionEt = new EditText(this);
        mOpinionEt.getText().append(content);
        tmp.addView(mOpinionEt);
        new AlertDialog.Builder(this).setTitle("短语内容").setIcon(icon).setView(tmp).setPositiveButton(posStr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStrOpinion = mOpinionEt.getText().toString();
                if (mStrOpinion.isEmpty()) {
                    Toast.makeText(OaPhraseActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    startOpt(opt);
                }

                // When the text is empty, setting the dialog's internal mShowing flag to false
                // makes the button's automatic dismissal skip, so the dialog stays open for input.
                // With text the flag stays true and the dialog closes after startOpt has been
                // called.
                Field field;
                try {
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, !mStrOpinion.isEmpty());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Field field;
                try {
                    // Resets mShowing to true so Cancel closes the dialog, even after an empty
                    // submit cleared the flag.
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create().show();
    }

    private void startOpt(final int opt) {
        new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

            @Override
            public void run(AsyOkHttpThread thread, OkHttpUtils utils, Handler handler) throws Exception {
                switch (opt) {
                    case OPT_ADD:
                        // A new phrase gets the index after the current count, so with 4 phrases
                        // it is sent index "5" and an empty remark.
                        OANetHelper.doChangeMng(thread, utils, null, mStrOpinion,
                                String.valueOf(mData.size() + 1), "", 1, handler);
                        break;
                    case OPT_MOD:
                        // Edits keep the phrase's id, index and remark and only change its text.
                        OAPhrase current = (OAPhrase) mCurContextView.getTag();
                        OANetHelper.doChangeMng(thread, utils, current.getId(), mStrOpinion,
                                String.valueOf(current.getIdx()), current.getRemark(),
                                2, handler);
                        break;
                    case OPT_DEL:
                        current = (OAPhrase) mCurContextView.getTag();
                        // Delete sends only the id; text, index and remark are null.
                        OANetHelper.doChangeMng(thread, utils, current.getId(), null, null, null,
                                3, handler);
                        break;
                }
            }

            @Override
            public boolean handleMessage(Message msg) {
                // After a change reports 0xFD, the whole list is fetched again rather than updated
                // locally.
                if (msg.what == 0xFD) {
                    getData();
                    return true;
                }
                return false;
            }
        }).start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.phrase_context, menu);
        // Remembers which row opened the menu so the delete item knows its target.
        mCurContextView = v;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mi_phrase_context_del) {
            // Without a recorded row, the delete is not started and the selection is reported as
            // not handled.
            if (mCurContextView != null) {
                startOpt(OPT_DEL);
                return true;
            }

            return false;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phrase;
    }
}
