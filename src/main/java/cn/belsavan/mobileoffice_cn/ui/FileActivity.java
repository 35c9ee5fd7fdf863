/*
 * Presents a file-cabinet screen whose entries open the outbox, inbox, cloud disk, chat file
 * manager, OA queries and the OA work process screen; it is built as a BaseFragment. Entries are
 * chosen at build time from FlagHelper.hasImServer feature checks and from
 * OANetHelper.getWorkTypes. Each onResume calls styleRebuild, which reads the stored desk style
 * and fills one of two containers: vertical mode adds one inflated row per entry, and horizontal
 * mode adds titled groups, each a MaxGridView with a MoreStyleAdapter. initViews must run before
 * the first onResume, because the build methods write into the containers it looks up. mStyle
 * remembers the last style built, so a resume with an unchanged style keeps the existing views.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.MoreStyle;
import cn.belsavan.mobileoffice_cn.entity.WorkType;
import cn.belsavan.mobileoffice_cn.ui.adapter.MoreStyleAdapter;
import cn.belsavan.mobileoffice_cn.ui.oa.OaActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaWorkProcessActivity;
import cn.belsavan.mobileoffice_cn.ui.oahistory.OaHistoryActivity;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileofficeassistant.InOutBoxActivity;
import cn.belsavan.mobileofficeassistant.entity.InOutFile;
import cn.belsavan.server_im.ui.IM_FileManagerActivity;
import cn.belsavan.view.MaxGridView;

import java.util.ArrayList;
import java.util.List;

/*文件柜*/
public class FileActivity extends BaseFragment {

    /**
     * Container for vertical mode; verticalStyle clears it and adds one file_cabinet_row per
     * entry.
     */
    private LinearLayout mLay_file;
    /**
     * Container for horizontal mode; horizontalStyle clears it and adds one item_grid group per
     * section.
     */
    private LinearLayout mLay_tableview;
    /**
     * Style of the views currently built. It starts empty, so the first resume builds a layout
     * whenever the stored style is non-empty.
     */
    private String mStyle = "";

    /**
     * Request code passed to IM_FileManagerActivity.gotoThisPage from both the vertical row and
     * the horizontal grid entry.
     */
    private static final int REQ_IM_FILE_MANAGER = 10;

    /**
     * Runs the base setup first, then looks up the title and the two containers through mMainView.
     */
    @Override
    public void initViews(Bundle savedInstanceState, View mRootView) {
        super.initViews(savedInstanceState, mRootView);
        TextView title_text = (TextView) mMainView.findViewById(R.id.title_text);
        title_text.setText(R.string.file_cabinet);
        mLay_file = (LinearLayout) mMainView.findViewById(R.id.ll_file);
        mLay_tableview = (LinearLayout) mMainView.findViewById(R.id.tableview);

    }

    /**
     * Rebuilding here lets a style change made on another screen show up when the user returns to
     * this one.
     */
    @Override
    public void onResume() {
        super.onResume();

        styleRebuild();
    }

    /**
     * Rebuilds only when the stored style differs from mStyle. For example, if the stored style is
     * "horizontal" twice in a row, the second call returns at once and the views are kept.
     */
    private void styleRebuild() {
        String style = FlagHelper.getFileDeskStyle();//horizontal vertical
        if (style.equals(mStyle)) return;
        mStyle = style;
        // The default label falls through into the "vertical" case. Any value other than
        // "horizontal" therefore shows the vertical list, and mStyle still records that value.
        switch (mStyle) {
            case "horizontal":
                // The two containers are toggled opposite to each other, so only one layout is
                // ever visible after a rebuild.
                mLay_file.setVisibility(View.GONE);
                mLay_tableview.setVisibility(View.VISIBLE);
                horizontalStyle();
                break;
            default:
            case "vertical":
                mLay_file.setVisibility(View.VISIBLE);
                mLay_tableview.setVisibility(View.GONE);
                verticalStyle();
                break;
        }
    }

    /**
     * Builds rows in a fixed order: outbox, inbox, an optional cloud disk row, an optional chat
     * file manager row, one query row per work type, and a final work-process row.
     */
    private void verticalStyle() {
        // Clearing first keeps a switch back to vertical from appending a second copy of every
        // row.
        mLay_file.removeAllViews();

        // The three box rows all open InOutBoxActivity and differ only in the BoxType placed under
        // the "type" extra.
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            addVerticalLayout(mLay_file, R.mipmap.file_outbox, getString(R.string.outbox)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, InOutBoxActivity.class);
                            intent.putExtra("type", InOutFile.BoxType.OUTBOX);
                            startActivity(intent);
                        }
                    });
            addVerticalLayout(mLay_file, R.mipmap.file_inbox, getString(R.string.inbox)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, InOutBoxActivity.class);
                            intent.putExtra("type", InOutFile.BoxType.INBOX);
                            startActivity(intent);
                        }
                    });
            // This check is nested inside the FileTransOnly check, so the cloud disk row appears
            // only when both checks pass.
            if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithDisk)) {
                addVerticalLayout(mLay_file, R.mipmap.file_gryp, getString(R.string.clouddisk_title)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity, InOutBoxActivity.class);
                                intent.putExtra("type", InOutFile.BoxType.CLOUD_DISK);
                                startActivity(intent);
                            }
                        });
            }
        }
        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            addVerticalLayout(mLay_file, R.mipmap.file_inbox
                    , getString(R.string.im_chat_file_manager)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IM_FileManagerActivity.gotoThisPage(mActivity, REQ_IM_FILE_MANAGER);
                        }
                    });
        }
        // One row per work type, in list order. With an empty list, only the work-process row
        // follows the file rows.
        List<WorkType> list = OANetHelper.getWorkTypes();
        for (int i = 0; i < list.size(); i++) {
            // Copied to a final local so the anonymous listener can capture the WorkType of its
            // own iteration.
            final WorkType wt = list.get(i);
            addVerticalLayout(mLay_file, wt.getFileResId(), wt.getmTitle() + "查询",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OaActivity.gotoOAActivity(mActivity, wt, 0);
                        }
                    });

        }

        addVerticalLayout(mLay_file, R.mipmap.file_workprocess, getString(R.string.oa_workprocess_title_check),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OaWorkProcessActivity.gotoOAWorkProcessActivity(mActivity, 0);
                    }
                });
    }

    /**
     * Inflates a row with no parent, fills its icon and title, puts the click listener on the
     * whole row, and appends the row to root.
     */
    private void addVerticalLayout(LinearLayout root, int res_id, String title, View.OnClickListener listener) {
        View view = View.inflate(mActivity, R.layout.file_cabinet_row, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_type);
        imageView.setImageResource(res_id);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(title);
        view.setOnClickListener(listener);
        root.addView(view);
    }

    /**
     * Builds up to four grid groups in order: file transfer, chat file management, OA documents,
     * and OA related. The last two are always added.
     */
    private void horizontalStyle() {
        mLay_tableview.removeAllViews();
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Holds the display width in pixels. It is passed to every adapter as its third
        // constructor argument.
        int screenHeight = dm.widthPixels;

        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly)) {
            addSendFileLayout(mLay_tableview, "文件传输", screenHeight);
        }

        if (FlagHelper.hasImServer(FlagHelper.IMType.ServerIM_MAIN)) {
            addIMFileManagerLayout(mLay_tableview, "聊天文件管理", screenHeight);
        }

        List<WorkType> workList = OANetHelper.getWorkTypes();
        // Copies the work types into an ArrayList, the type addOALayout takes; the grid and its
        // click handler both read this copy.
        ArrayList<WorkType> arrayList = new ArrayList<WorkType>(workList);
        addOALayout(mLay_tableview, "OA公文", arrayList, screenHeight);

        addOAOtherLayout(mLay_tableview, "OA相关", screenHeight);
    }

    /**
     * Shows one grid cell per work type, labelled with its title plus the query suffix. A tap
     * opens the OA screen for that type.
     */
    private void addOALayout(LinearLayout root, String title, final ArrayList<WorkType> workList, final int height) {
        View gvg_lay = View.inflate(mActivity, R.layout.item_grid, null);
        TextView tv_title = (TextView) gvg_lay.findViewById(R.id.tv_title);
        tv_title.setText(title);
        MaxGridView grid = (MaxGridView) gvg_lay.findViewById(R.id.gv_more);

        MoreStyleAdapter<WorkType> moreAdapter = new MoreStyleAdapter<WorkType>(mActivity, workList, height) {
            @Override
            public void initItemView(WorkType wt, ViewHolde holde) {
                String text = wt.getmTitle() + "查询";
                holde.textView.setText(text);
                holde.imageView.setImageResource(wt.getFileResId());
            }
        };
        grid.setAdapter(moreAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter was built from, so position
                // 2 opens the third work type.
                OaActivity.gotoOAActivity(mActivity, workList.get(position), 0);

            }
        });

        root.addView(gvg_lay);
    }

    /**
     * Lists the outbox and inbox, plus the cloud disk when FileTransWithDisk is available. Each
     * MoreStyle carries the BoxType that a tap sends.
     */
    private void addSendFileLayout(LinearLayout root, String title, final int height) {
        final ArrayList<MoreStyle> files = new ArrayList<MoreStyle>();
        files.add(new MoreStyle(R.mipmap.outbox_jy,
                getResources().getString(R.string.outbox),
                InOutFile.BoxType.OUTBOX));
        files.add(new MoreStyle(R.mipmap.inbox_jy,
                getResources().getString(R.string.inbox),
                InOutFile.BoxType.INBOX));
        // Only the cloud disk entry is conditional. It is added last, so the first two positions
        // stay outbox and inbox either way.
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransWithDisk)) {
            files.add(new MoreStyle(R.mipmap.file_gryp_jy,
                    getResources().getString(R.string.clouddisk_title),
                    InOutFile.BoxType.CLOUD_DISK));
        }

        View appStore = View.inflate(mActivity, R.layout.item_grid, null);
        TextView tv_title = (TextView) appStore.findViewById(R.id.tv_title);
        tv_title.setText(title);
        MaxGridView grid = (MaxGridView) appStore.findViewById(R.id.gv_more);
        MoreStyleAdapter<MoreStyle> moreAdapter = new MoreStyleAdapter<MoreStyle>(mActivity, files, height) {
            @Override
            public void initItemView(MoreStyle obj, ViewHolde holde) {
                holde.textView.setText(obj.getText());
                holde.imageView.setImageResource(obj.getImgId());
            }
        };
        grid.setAdapter(moreAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, InOutBoxActivity.class);
                // Looks up the tapped entry by position in files and forwards its type as the
                // "type" extra that InOutBoxActivity receives.
                intent.putExtra("type", files.get(position).getType());
                startActivity(intent);
            }
        });

        root.addView(appStore);
    }

    /**
     * A single-cell grid for the chat file manager.
     */
    private void addIMFileManagerLayout(LinearLayout root, String title, final int height) {
        final ArrayList<MoreStyle> files = new ArrayList<MoreStyle>();
        // The BoxType stored here is not read: the click handler below ignores the item and opens
        // the file manager directly.
        files.add(new MoreStyle(R.mipmap.inbox_jy,
                getResources().getString(R.string.im_chat_file_manager),
                InOutFile.BoxType.OUTBOX));

        View appStore = View.inflate(mActivity, R.layout.item_grid, null);
        TextView tv_title = (TextView) appStore.findViewById(R.id.tv_title);
        tv_title.setText(title);
        MaxGridView grid = (MaxGridView) appStore.findViewById(R.id.gv_more);
        MoreStyleAdapter<MoreStyle> moreAdapter = new MoreStyleAdapter<MoreStyle>(mActivity, files, height) {
            @Override
            public void initItemView(MoreStyle obj, ViewHolde holde) {
                holde.textView.setText(obj.getText());
                holde.imageView.setImageResource(obj.getImgId());
            }
        };
        grid.setAdapter(moreAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is not consulted, since the grid has only one cell.
                IM_FileManagerActivity.gotoThisPage(mActivity, REQ_IM_FILE_MANAGER);
            }
        });

        root.addView(appStore);
    }

    /**
     * A one-cell group for the work-process check. Unlike the other groups, it sets no grid item
     * listener and attaches each MoreStyle's own listener when the item view is bound.
     */
    private void addOAOtherLayout(LinearLayout root, String title, final int height) {
        ArrayList<MoreStyle> workList = new ArrayList<MoreStyle>();
        workList.add(new MoreStyle(R.mipmap.file_workprocess
                , getResources().getString(R.string.oa_workprocess_title_check)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaWorkProcessActivity.gotoOAWorkProcessActivity(mActivity, 0);
            }
        }));

        View gvg_lay = View.inflate(mActivity, R.layout.item_grid, null);
        TextView tv_title = (TextView) gvg_lay.findViewById(R.id.tv_title);
        tv_title.setText(title);
        MaxGridView grid = (MaxGridView) gvg_lay.findViewById(R.id.gv_more);

        MoreStyleAdapter<MoreStyle> moreAdapter = new MoreStyleAdapter<MoreStyle>(mActivity, workList, height) {
            @Override
            public void initItemView(MoreStyle wt, ViewHolde holde) {
                holde.textView.setText(wt.getText());
                holde.imageView.setImageResource(wt.getImgId());
                // The click target is rel_item inside the cell and is set again on every bind, so
                // each view always carries the listener of the item it currently shows.
                holde.rel_item.setOnClickListener(wt.getOnClickListener());
            }
        };
        grid.setAdapter(moreAdapter);

        root.addView(gvg_lay);
    }

    /**
     * Builds an OA history group with six cells. Each pairs a history kind (accept, send or ask)
     * with 0 or 1 as the final argument to gotoOAHistoryActivity, the _40 icon going with 1.
     * Clicks are wired per item, as in addOAOtherLayout.
     */
    private void addOAHistory(LinearLayout root, final int height) {
        ArrayList<MoreStyle> workList = new ArrayList<MoreStyle>();
        workList.add(new MoreStyle(R.mipmap.desk_accept
                , getResources().getString(R.string.oa_history_accept)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Accept", 0);
            }
        }));
        workList.add(new MoreStyle(R.mipmap.desk_accept_40
                , getResources().getString(R.string.oa_history_accept_g)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Accept", 1);
            }
        }));
        workList.add(new MoreStyle(R.mipmap.desk_send
                , getResources().getString(R.string.oa_history_send)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Send", 0);
            }
        }));
        workList.add(new MoreStyle(R.mipmap.desk_send_40
                , getResources().getString(R.string.oa_history_send_g)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Send", 1);
            }
        }));
        workList.add(new MoreStyle(R.mipmap.desk_internal
                , getResources().getString(R.string.oa_history_ask)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Ask", 0);
            }
        }));
        workList.add(new MoreStyle(R.mipmap.desk_internal_40
                , getResources().getString(R.string.oa_history_ask_g)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OaHistoryActivity.gotoOAHistoryActivity(mActivity, "IOA_Ask", 1);
            }
        }));

        View gvg_lay = View.inflate(mActivity, R.layout.item_grid, null);
        TextView tv_title = (TextView) gvg_lay.findViewById(R.id.tv_title);
        // This group takes its title from a string resource rather than a parameter, unlike the
        // other group builders.
        tv_title.setText(R.string.oa_history);
        MaxGridView grid = (MaxGridView) gvg_lay.findViewById(R.id.gv_more);

        MoreStyleAdapter<MoreStyle> moreAdapter = new MoreStyleAdapter<MoreStyle>(mActivity, workList, height) {
            @Override
            public void initItemView(MoreStyle wt, ViewHolde holde) {
                holde.textView.setText(wt.getText());
                holde.imageView.setImageResource(wt.getImgId());
                holde.rel_item.setOnClickListener(wt.getOnClickListener());
            }
        };
        grid.setAdapter(moreAdapter);

        root.addView(gvg_lay);
    }

    /**
     * Supplies the layout that must contain title_text, ll_file and tableview for initViews to
     * find them.
     */
    @Override
    public int getLayoutId() {
        return R.layout.file_cabinet_layout;
    }

    /**
     * Opens the accept history with mode 0. The fragment is held so that mActivity is read at
     * click time rather than when the listener is created.
     */
    static class AcceptHistoryClickListener implements View.OnClickListener {
        final FileActivity activity;

        AcceptHistoryClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Accept", 0);
        }
    }

    /**
     * Same as AcceptHistoryClickListener, but passes mode 1 for the accept history.
     */
    static class AcceptHistoryManageClickListener implements View.OnClickListener {
        final FileActivity activity;

        AcceptHistoryManageClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Accept", 1);
        }
    }

    /**
     * Opens the send history with mode 0, reading the host through the held fragment at click
     * time.
     */
    static class SendHistoryClickListener implements View.OnClickListener {
        final FileActivity activity;

        SendHistoryClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Send", 0);
        }
    }

    /**
     * Opens the send history with mode 1.
     */
    static class SendHistoryManageClickListener implements View.OnClickListener {
        final FileActivity activity;

        SendHistoryManageClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Send", 1);
        }
    }

    /**
     * Opens the ask history with mode 0, reading the host through the held fragment at click time.
     */
    static class AskHistoryClickListener implements View.OnClickListener {
        final FileActivity activity;

        AskHistoryClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Ask", 0);
        }
    }

    /**
     * Opens the ask history with mode 1.
     */
    static class AskHistoryManageClickListener implements View.OnClickListener {
        final FileActivity activity;

        AskHistoryManageClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            OaHistoryActivity.gotoOAHistoryActivity(this.activity.mActivity, "IOA_Ask", 1);
        }
    }
}
