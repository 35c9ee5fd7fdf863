/*
 * Shows a group's shared files in a swipe-menu list and lets the user refresh, download, share and
 * delete them. The menu creator, the list fetch and the delete request all read mGroup, which
 * initData takes from the launching intent. A pull on the refresh layout calls getData, which
 * loads the list in an AsyncProcess, stages it in mBufferData and copies it into mData for the
 * adapter in handle. Row taps, the swipe menu and the long-click popup all route to the same
 * downLoad, share and deleteFile paths. A successful delete reruns the load through refresh().
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.ShareUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.adapter.IM_ChatGroupFileAdapter;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroupFile;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.DownLoadHelper;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.mobileofficeassistant.utils.Trans_DeleteFile;
import cn.belsavan.view.superswipelayout.OnItemClickListener;
import cn.belsavan.view.superswipelayout.OnLongClickListener;
import cn.belsavan.view.superswipelayout.SuperSwipeLayoutDraw;
import cn.belsavan.view.superswipelayout.SuperSwipeRefreshLayout;

import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群共享文件列表
 */
public class IM_ChatGroupFileActivity extends BaseActivity{

    private SwipeMenuRecyclerView mListView;
    private IM_ChatGroupFileAdapter mAdapter;
    /**
     * Rows the adapter shows; this same list object is handed to the adapter, so it is only
     * cleared and refilled, never reassigned.
     */
    private List<File_ChatGroupFile> mData;
    /**
     * Group whose files are listed; its id keys the fetch and delete requests and its identity
     * decides whether delete is offered.
     */
    private File_ChatGroup mGroup;
    /**
     * Staging list filled by getData's background fetch: created on the first load, cleared on
     * later ones, then copied into mData in handle.
     */
    private List<File_ChatGroupFile> mBufferData;

    //下拉刷新组件
    private SuperSwipeRefreshLayout mRefreshLayout;
    private SuperSwipeLayoutDraw mLayoutDraw;
    /**
     * Kept as a field so refresh() can call onRefresh itself, not only when the user pulls.
     */
    private SuperSwipeRefreshLayout.OnPullRefreshListener mRefreshListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inoutbox;
    }

    @Override
    protected boolean initData() {
        // Expects the intent to carry a "params" bundle whose "data" entry is the File_ChatGroup;
        // without it the error is reported and false is returned.
        Bundle bundle = getIntent().getBundleExtra("params");
        mGroup = (File_ChatGroup)bundle.getSerializable("data");
        if (mGroup == null) {
            initDataError(true);
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        UiUtil.setTextView(this, R.id.title_text, getString(R.string.chat_room_file));

        mListView = (SwipeMenuRecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // menuCreator reads mGroup's identity, so it depends on initData having set the group.
        menuCreator();

        mData = new ArrayList<>();
        mAdapter = new IM_ChatGroupFileAdapter(this, mData);
        mListView.setAdapter(mAdapter);

        //下拉刷新
        mRefreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        mLayoutDraw = new SuperSwipeLayoutDraw(this, mRefreshLayout);
        // mLayoutDraw draws this header and is later updated by onRefresh and onPullDistance.
        mRefreshLayout.setHeaderView(mLayoutDraw.createHeaderView());
    }

    @Override
    public void initListener() {

        mListView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // The menu is closed whatever was chosen; the range check drops positions outside
                // the current rows.
                closeable.smoothCloseMenu();
                if (adapterPosition >= 0 && adapterPosition < mData.size()) {
                    File_ChatGroupFile file = mData.get(adapterPosition);
                    // Menu positions follow the order items are added in menuCreator: 0 is share,
                    // 1 is delete, and delete exists only when the identity is "1".
                    switch (menuPosition) {
                        case 0://分享
                            ShareUtil.shareGroupFileByFid(IM_ChatGroupFileActivity.this, file);
                            break;
                        case 1:
                            deleteFile(file);
                            break;
                    }
                }
            }
        });

        //列表项点击
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative or past-end positions are ignored.
                if (position < 0 || position >= mData.size())
                    return;
                downLoad(mData.get(position));
            }
        });

        //列表项长点击
        mAdapter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public void OnLongClick(View view, int position) {
                // Positions at or beyond the list size are ignored.
                if (mData.size() <= position)
                    return;
                onLongClickDialog(view, mData.get(position));
            }
        });

        //设置刷新事件
        mRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {//出现刷新进度
                // Shows the header progress before the load starts, and getData sets the header
                // hint when it finishes.
                mLayoutDraw.setHeaderProgressShow();
                getData();
            }

            @Override
            public void onPullDistance(int distance) {
                mLayoutDraw.setHeaderDragprogress(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        };
        mRefreshLayout.setOnPullRefreshListener(mRefreshListener);
    }

    @Override
    public void getData() {
        new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess asyncProcess, Context context) {
                // A null list means the load failed: code 247 is sent and handle shows a retry
                // hint, leaving the rows already shown unchanged.
                List<File_ChatGroupFile> list = FileTransNetHelper.loadGroupFileList(asyncProcess, mGroup.getId());
                if (list == null) {
                    asyncProcess.sendEmptyMessage(247);
                    return;
                }

                // Reusing one buffer means a second load overwrites the first's results instead of
                // appending to them.
                if (mBufferData == null)
                    mBufferData = new ArrayList<>();
                else
                    mBufferData.clear();

                mBufferData.addAll(list);
                asyncProcess.sendEmptyMessage(255);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 247:
                        mLayoutDraw.setHint(R.string.load_data_failed_retry);
                        return false;
                    case 255:
                        // mData is only replaced here, after the fetch has finished, so the
                        // adapter never sees the partly built buffer.
                        mData.clear();
                        mData.addAll(mBufferData);
                        mAdapter.notifyDataSetChanged();
                        mLayoutDraw.setHint(R.string.load_data_success);
                        return true;
                }
                return false;
            }
        }).start();
    }

    //设置菜单
    private void menuCreator(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
                // Both buttons share this width taken from the menu_width dimension.
                int width = getResources().getDimensionPixelSize(R.dimen.menu_width);
                //身份为"1"时才显示删除按钮
                if (i == 0) {
                    // Menus are built only when the creator's int argument is 0; for any other
                    // value both menus stay empty.
                    rightMenu.addMenuItem(new SwipeMenuItem(IM_ChatGroupFileActivity.this)
                            .setBackgroundDrawable(R.color.bg_blue)
                            .setText("分享")
                            .setTextSize(16)
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(LinearLayout.LayoutParams.MATCH_PARENT));

                    if (mGroup.getIdentity().equals("1")) {
                        // Added after share, so when present it is menu position 1, matching the
                        // click handler's case 1.
                        rightMenu.addMenuItem(new SwipeMenuItem(IM_ChatGroupFileActivity.this)
                                .setBackgroundDrawable(R.color.bg_red)
                                .setText("删除")
                                .setTextSize(16)
                                .setTextColor(Color.WHITE)
                                .setWidth(width)
                                .setHeight(LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        };
        mListView.setSwipeMenuCreator(creator);
    }

    //下拉刷新
    private void refresh() {
        // Posting to the layout's queue defers the work until the view handles its queued
        // messages; calling onRefresh directly shows the header progress and runs getData.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mRefreshListener.onRefresh();
            }
        });
    }

    //下载
    private void downLoad(File_ChatGroupFile data) {
        // An entry whose file type is "1" only gets the is_dir notice and is never downloaded.
        if (data.getFile_type().equals("1")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.is_dir)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
            return;
        }

        // FTP download keyed by the entry's file_id and file_sid, saved under its file_name.
        final DownLoadHelper helper = new DownLoadHelper(mActivity,
                DownLoadHelper.DownType.FTP, DownLoadHelper.makeFTPParams(data.getFile_id(), data.getFile_sid())
                , data.getFile_name(), "") {

            @Override
            public boolean handle(Context context, Message msg) {
                // The superclass handles the message first so its normal download behaviour is
                // kept; its result is returned unchanged.
                boolean result = super.handle(context, msg);
                if (msg.what == 255) {
                    //下载成功后通知服务器
                    new AsyncProcess(context, new AsyncProcess.AsyncCallback() {
                        @Override
                        public void run(AsyncProcess asyncProcess, Context context) {
                            // Reports the finished download for this entry's id without waiting;
                            // its handle returns false for every message, so the outcome is not
                            // shown to the user.
                            FileTransNetHelper.downloadGroupFileSuccess(asyncProcess, data.getId());
                        }

                        @Override
                        public boolean handle(Context context, Message msg) {
                            return false;
                        }
                    }).start();
                }
                return result;
            }
        };
        helper.setIsReqPer(true);
        helper.setIsOpenFile(true);
        helper.setIsDownForever(false);
        helper.start();
    }

    //删除文件
    private void deleteFile(final File_ChatGroupFile data) {
        // Deleting takes two stages: the Trans_DeleteFile request runs first, and only its code
        // 255 starts the group-side deletion below.
        final Trans_DeleteFile deleteFile = new Trans_DeleteFile(this, data.getFile_id()){
            @Override
            public boolean handle(Context context, Message msg) {
                if (msg.what != 255) {
                    // Any code other than 255 goes to the superclass, and the group request is
                    // never sent.
                    return super.handle(context, msg);
                }

                AsyncProcess process = new AsyncProcess(context, new AsyncProcess.AsyncCallback() {
                    @Override
                    public void run(AsyncProcess asyncProcess, Context context) {
                        // Sends the group id, the entry id and the file id together.
                        HashMap<String, String> result = FileTransNetHelper.deleteGroupFile(asyncProcess,
                                mGroup.getId(), data.getId(), data.getFile_id());

                        if (result == null) {
                            asyncProcess.sendEmptyMessage(247);
                            return;
                        }

                        // A "result" of "0" counts as success (255); any other value is sent as
                        // code 240 with that value in obj for the toast.
                        if (result.get("result").equals("0")) {
                            asyncProcess.sendEmptyMessage(255);
                        } else {
                            Message msg = asyncProcess.newMsg();
                            msg.what = 240;
                            msg.obj = result.get("result");
                            asyncProcess.sendMessage(msg);
                        }
                    }

                    @Override
                    public boolean handle(Context context, Message msg) {
                        switch (msg.what) {
                            case 240:
                                // The toast appends the server's result code when present, for
                                // example deal_error followed by 错误代码:3 for a result of "3".
                                String dseStr = IM_ChatGroupFileActivity.this.getString(R.string.deal_error);
                                if (msg.obj != null)
                                    dseStr += "错误代码:" + msg.obj;
                                Toast.makeText(context, dseStr, Toast.LENGTH_SHORT).show();
                                return true;
                            case 255:
                                // Success reloads the list through the pull-to-refresh path
                                // instead of removing the row locally.
                                IM_ChatGroupFileActivity.this.refresh();
                                return true;
                        }
                        return false;
                    }
                });
                // The progress dialog is shown before start so the user sees the wait for the
                // group request.
                process.showProgressDlg(R.string.processing_wait, false, false);
                process.start();
                return true;
            }
        };

        //询问删除
        new AlertDialog.Builder(this).setTitle(R.string.remind)
                .setMessage(R.string.tran_is_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is deleted until OK is pressed; cancel simply closes the dialog.
                        deleteFile.start();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void onLongClickDialog(View view, final File_ChatGroupFile data) {
        // Marks the pressed row as selected while the popup is open.
        view.setSelected(true);
        final List<PopWindowUtils.PopChooseEntity> list = new ArrayList<>();
        PopWindowUtils.PopChooseEntity entity = new PopWindowUtils().new PopChooseEntity(null, "下载并打开");
        PopWindowUtils.PopChooseEntity entity1 = new PopWindowUtils().new PopChooseEntity(null, "分享");
        PopWindowUtils.PopChooseEntity entity2 = new PopWindowUtils().new PopChooseEntity(null, "删除");
        list.add(entity);
        list.add(entity1);
        // With identity "1" the popup has three entries and delete is position 2; otherwise only
        // two, so case 2 cannot be chosen.
        if (mGroup.getIdentity().equals("1"))
            list.add(entity2);

        PopWindowUtils.showListPopup(view, this, list, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                // Positions follow the list order, so download is 0, share is 1 and delete is 2.
                switch (position) {
                    case 0:
                        downLoad(data);
                        break;
                    case 1:
                        ShareUtil.shareGroupFileByFid(IM_ChatGroupFileActivity.this, data);
                        break;
                    case 2:
                        deleteFile(data);
                        break;
                }
            }
        });
    }

}
