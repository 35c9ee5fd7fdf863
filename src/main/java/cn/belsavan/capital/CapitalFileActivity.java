/*
 * Shows the attachments of one CapitalWork, which gotoThisPage passes in, as two list sections:
 * picture files and other files. initData unpacks the work from the nested "data" bundle, and
 * initViews finds the section container. getData then splits the work's file list by type and
 * inflates one list section per group into that container. Tapping a row downloads that attachment
 * through CapitalFileAsyOkHttpThread into a "capital" folder under the disk file directory, first
 * deleting any earlier file at the same path.
 */
package cn.belsavan.capital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.capital.adapter.CapitalFileAdapter;
import cn.belsavan.capital.entity.CapitalFile;
import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.capital.utils.CapitalAddress;
import cn.belsavan.capital.utils.CapitalFileAsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.view.MaxListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件信息展示
 */
public class CapitalFileActivity extends BaseActivity {

    /**
     * 进入附件信息页
     */
    public static void gotoThisPage(Activity activity, int requestCode, CapitalWork work) {
        // The work is wrapped in a Bundle under the key "work", and that Bundle is stored as the
        // "data" extra. initData reads exactly these two keys, so they must change together. The
        // page is started for a result, so the caller gets requestCode back.
        Intent intent = new Intent(activity, CapitalFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("work", work);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private LinearLayout mLl_file;
    private CapitalWork mWork;

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // A missing intent, bundle or work each reports through initDataError(true) and returns
        // false. getData dereferences mWork, so it depends on this check having passed.
        if (intent == null) {
            initDataError(true);
            return false;
        }
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            initDataError(true);
            return false;
        }
        mWork = (CapitalWork) bundle.getSerializable("work");
        if (mWork == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        ((TextView) findViewById(R.id.title_text)).setText("附件信息");
        mLl_file = findViewById(R.id.ll_file);
    }

    @Override
    public void getData() {
        // Files with zbFileType 0 go to the picture list and every other type value goes to the
        // other list, in their original order. For types [0, 2, 0], the picture section gets the
        // first and third files and the other section gets the second.
        List<CapitalFile> fileList = mWork.getZbFileList();
        ArrayList<CapitalFile> pic = new ArrayList<>();
        ArrayList<CapitalFile> other = new ArrayList<>();
        for (int n = 0; n < fileList.size(); n++) {
            CapitalFile file = fileList.get(n);
            if (file.getZbFileType() == 0) pic.add(file);
            else other.add(file);
        }
        // Both sections are added even when empty, and in this order, so pictures sit above other
        // files. Passing isMore 0 leaves ll_view with the visibility its layout defines.
        addMoreLayout("图片文件", pic, 0);
        addMoreLayout("其他文件", other, 0);
    }

    /**
     * Inflates one item_list section per call and appends it to mLl_file, so sections stack in
     * call order. The adapter and the click listener share the same data list, which keeps a row
     * position pointing at the matching file.
     */
    private void addMoreLayout(String title, ArrayList<CapitalFile> data, int isMore) {
        View inflate = View.inflate(this, R.layout.item_list, null);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        View ll_view = inflate.findViewById(R.id.ll_view);
        tv_title.setText(title);

        MaxListView lv_more = inflate.findViewById(R.id.lv_more);

        CapitalFileAdapter adapter = new CapitalFileAdapter(CapitalFileActivity.this, data);
        lv_more.setAdapter(adapter);
        lv_more.setOnItemClickListener(new ItemClickListener(data));

        // Only a non-zero isMore changes ll_view, making it visible; it is never hidden here.
        if (isMore != 0) ll_view.setVisibility(View.VISIBLE);
        mLl_file.addView(inflate);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The same list instance the section's adapter displays, so the clicked position indexes
         * it directly.
         */
        private ArrayList<CapitalFile> data;

        ItemClickListener(ArrayList<CapitalFile> data) {
            this.data = data;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                downLoad(data.get(position));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void downLoad(CapitalFile file) throws IOException {
            try {
                // Creates the capital folder when it is absent, so the download path built below
                // has a parent directory.
                String fileName = FileUtil.getDiskFileDir(mActivity) + "capital";
                File dir = new File(fileName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 文件路径
                String filePath =
                        FileUtil.getDiskFileDir(mActivity) + "capital/" + FileUtil.getEllipsisFileName(file.getSname());
                File jxFile = new File(filePath);
                // Any earlier file at that path is deleted first, so each tap fetches a fresh copy
                // instead of reusing the old one.
                if (jxFile.exists()) {
                    jxFile.delete();
                }
                CapitalFileAsyOkHttpThread async = new CapitalFileAsyOkHttpThread(mActivity) {

                    @Override
                    public boolean fileHandleMessage(Message msg) {
                        // 253 is consumed with no further action. 252 shows msg.obj as a toast
                        // when it is a String, and a generic download-failure text otherwise. Any
                        // other what value returns false and is left unhandled here.
                        if (msg.what == 253) {
                            return true;
                        }
                        if (msg.what == 252) {
                            if (msg.obj instanceof String) {
                                Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        return false;
                    }
                };
                // Sends the attachment id as the fileId parameter to CapitalAddress.FILE_DOWN and
                // writes the result to filePath. The chained setters configure redirect, load
                // type, open-file and hint settings before start().
                async.url(CapitalAddress.FILE_DOWN).addParam("fileId", file.getId()).path(filePath)
                        .setRedirect(false).setLoadType(true).setOpenFile(true).setHintMsg("下载附件中...").start();

            } catch (IOException e) {
                // An IOException raised while preparing the download ends the tap with a failure
                // toast instead of reaching onItemClick.
                e.printStackTrace();
                Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lszb_file;
    }
}
