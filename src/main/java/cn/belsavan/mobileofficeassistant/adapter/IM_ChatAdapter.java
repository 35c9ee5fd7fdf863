/*
 * Adapts a list of chat messages into chat bubble rows, with separate layouts for my messages and
 * other people's messages. getItemViewType picks a type from each message's sender state and
 * message kind, and the holder looks up and binds only the views that type needs. Text rows show
 * their content with a copy popup on long press. A row with empty content shows a placeholder, and
 * tapping it fetches the full text in the background. File rows fetch a file id and start an FTP
 * download; after a received file downloads, its state is reported to the server. The list is
 * shared by reference between the adapter and every bound holder.
 */
package cn.belsavan.mobileofficeassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileofficeassistant.entity.IM_MessageLine;
import cn.belsavan.mobileofficeassistant.entity.MoaResult;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.DownLoadHelper;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;
import cn.belsavan.view.superswipelayout.RecycleAdapter;
import cn.belsavan.view.superswipelayout.RecycleViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天窗口适配器
 */
public class IM_ChatAdapter extends RecycleAdapter<IM_ChatAdapter.DefaultViewHolder> {

    /**
     * Held by reference, not copied. Holders read neighbouring entries from this same list.
     */
    private List<IM_MessageLine> mList;

    public IM_ChatAdapter(List<IM_MessageLine> mList, Context context) {
        super(context);
        this.mList = mList;
    }

    /**
     * Swaps in the caller's list and redraws every row. Later edits to that list need another
     * notify call to show up.
     */
    public void setData(List<IM_MessageLine> datas) {
        this.mList = datas;
        this.notifyDataSetChanged();
    }

    public List<IM_MessageLine> getData() {
        return this.mList;
    }

    private static final int TYPE_OTHER_TEXT = 0;
    private static final int TYPE_MY_TEXT = 1;
    private static final int TYPE_OTHER_FILE = 2;
    private static final int TYPE_MY_FILE = 3;
    private static final int TYPE_OTHER_PIC = 4;
    private static final int TYPE_MY_PIC = 5;


    /**
     * The sender side picks my or other layout, and FILE versus any other message type picks the
     * file or text binding. OTHER gives TYPE_OTHER_TEXT or TYPE_OTHER_FILE, and SELF gives
     * TYPE_MY_TEXT or TYPE_MY_FILE.
     */
    @Override
    public int getItemViewType(int position) {
        // 6 matches no declared type. States other than OTHER and SELF fall to the default
        // branches, which inflate item_chat_my and look up only tv_send_time.
        int type = 6;
        IM_MessageLine messageLine = mList.get(position);
        switch (messageLine.getState()) {
            case OTHER:
                if (messageLine.getType() == IM_MessageLine.MessageType.FILE) {
                    type = TYPE_OTHER_FILE;
                } else {
                    type = TYPE_OTHER_TEXT;
                }
                break;
            case SELF:
                if (messageLine.getType() == IM_MessageLine.MessageType.FILE) {
                    type = TYPE_MY_FILE;
                } else {
                    type = TYPE_MY_TEXT;
                }
                break;
            default:
                type = 6;
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Text and file types share one layout per side; the holder adds the file icon and the
        // click behaviour.
        View view;
        switch (viewType) {
            case TYPE_OTHER_TEXT:
                view = mInflater.inflate(R.layout.item_chat_other, parent, false);
                break;
            case TYPE_MY_TEXT:
                view = mInflater.inflate(R.layout.item_chat_my, parent, false);
                break;
            case TYPE_OTHER_FILE:
                view = mInflater.inflate(R.layout.item_chat_other, parent, false);
                break;
            case TYPE_MY_FILE:
                view = mInflater.inflate(R.layout.item_chat_my, parent, false);
                break;
            case TYPE_OTHER_PIC:
                view = mInflater.inflate(R.layout.item_chat_pic_other, parent, false);
                break;
            case TYPE_MY_PIC:
                view = mInflater.inflate(R.layout.item_chat_pic_my, parent, false);
                break;
            default:
                view = mInflater.inflate(R.layout.item_chat_my, parent, false);
                break;

        }
        return view;
    }

    /**
     * Handed to each holder on bind. It may be null; addMsg_checkContent checks before calling it.
     */
    private ChatAdapterListener mAdapterListener;

    public void setmAdapterListener(ChatAdapterListener listener) {
        this.mAdapterListener = listener;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView, viewType);
    }

    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, int position) {
        // Binds only positions inside the current list. Otherwise the holder keeps whatever it
        // showed before.
        if (position < mList.size()) {
            holder.setData(mContext, mList, position, mAdapterListener);
            holder.setOnItemClickListener(mOnItemClickListener);
            holder.setmOnLongClickListener(mOnLongClickListener);
        }
    }

    /**
     * A static holder, so it keeps no adapter reference; the context, list and listener arrive
     * through setData.
     */
    static class DefaultViewHolder extends RecycleViewHolder {
        private TextView tv_send_time;//消息发送时间
        //文本消息的holder
        private TextView tv_content;
        private ProgressBar waitprogress;
        private ImageView chat_error;

        //文件
        private ImageView im_pic;

        /**
         * Fixed at creation. It decides which view fields are non-null, and setData switches on
         * the same value so it only touches fields that were looked up.
         */
        private int viewType;
        /**
         * Replaced on every setData so isTimeShow can compare this row with the next one.
         */
        private List<IM_MessageLine> list;

        DefaultViewHolder(View view, int viewType) {
            super(view);

            // Looked up for every type because setData always sets its visibility.
            tv_send_time = (TextView) view.findViewById(R.id.tv_send_time);
            this.viewType = viewType;

            // Only SELF types (TYPE_MY_TEXT, TYPE_MY_FILE) look up waitprogress and send_error, because
            // setSending is only called for those types.
            switch (viewType) {
                case TYPE_OTHER_TEXT:
                    tv_content = (TextView) view.findViewById(R.id.tv_content);
                    PopWindowUtils.setTtemTouchListener(tv_content);
                    break;
                case TYPE_MY_TEXT:
                    tv_content = (TextView) view.findViewById(R.id.tv_content);
                    PopWindowUtils.setTtemTouchListener(tv_content);
                    waitprogress = (ProgressBar) view.findViewById(R.id.waitprogress);
                    chat_error = (ImageView) view.findViewById(R.id.send_error);
                    break;
                case TYPE_OTHER_FILE:
                    tv_content = (TextView) view.findViewById(R.id.tv_content);
                    PopWindowUtils.setTtemTouchListener(tv_content);
                    break;
                case TYPE_MY_FILE:
                    tv_content = (TextView) view.findViewById(R.id.tv_content);
                    PopWindowUtils.setTtemTouchListener(tv_content);
                    waitprogress = (ProgressBar) view.findViewById(R.id.waitprogress);
                    chat_error = (ImageView) view.findViewById(R.id.send_error);
                    break;
                case TYPE_OTHER_PIC:
                    im_pic = (ImageView) view.findViewById(R.id.im_pic);
                    break;
                case TYPE_MY_PIC:
                    im_pic = (ImageView) view.findViewById(R.id.im_pic);
                    waitprogress = (ProgressBar) view.findViewById(R.id.waitprogress);
                    chat_error = (ImageView) view.findViewById(R.id.send_error);
                    break;
                default:
                    break;
            }
        }

        /**
         * Each branch sets the bubble background and padding and then the content. The SELF
         * branches also refresh the spinner and error icon. The time header is handled last for
         * every type.
         */
        void setData(Context context, List<IM_MessageLine> list, int position, ChatAdapterListener listener) {
            this.list = list;
            IM_MessageLine messageLine = list.get(position);

            switch (viewType) {
                case TYPE_OTHER_TEXT:
                    tv_content.setBackgroundResource(R.drawable.talk1);
                    // Other people's bubbles get 18dp on the left and 12dp on the right; my
                    // bubbles mirror this.
                    tv_content.setPadding(ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8));
                    checkContent(context, messageLine, position, listener);
                    break;
                case TYPE_MY_TEXT:
                    tv_content.setBackgroundResource(R.drawable.talk2);
                    tv_content.setPadding(ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8));
                    checkContent(context, messageLine, position, listener);
                    setSending(messageLine);
                    break;
                case TYPE_OTHER_FILE:
                    tv_content.setBackgroundResource(R.drawable.talk1);
                    tv_content.setPadding(ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8));
                    setFileContent(context, messageLine);
                    break;
                case TYPE_MY_FILE:
                    tv_content.setBackgroundResource(R.drawable.talk3);
                    tv_content.setPadding(ViewCalc.dip2px(context, 12), ViewCalc.dip2px(context, 8), ViewCalc.dip2px(context, 18), ViewCalc.dip2px(context, 8));
                    setFileContent(context, messageLine);
                    setSending(messageLine);
                    break;
                case TYPE_OTHER_PIC:
                    break;
                default:
                    break;
            }
            if (isTimeShow(position)) {
                tv_send_time.setVisibility(View.VISIBLE);
                // getSend_time is in seconds. The 1000L literal makes the product a long in
                // milliseconds, so large second values cannot overflow int.
                tv_send_time.setText(DateTime.getShowTimeHour(context, new Date(messageLine.getSend_time() * 1000L)));
            } else {
                tv_send_time.setVisibility(View.GONE);
            }
        }


        private void checkContent(final Context context, final IM_MessageLine messageLine, final int position, final ChatAdapterListener listener) {
            // Text bubbles allow up to 50 lines, while setFileContent limits file bubbles to 2.
            tv_content.setMaxLines(50);
            // Empty content marks a message whose text has not been loaded. The row shows a
            // placeholder, and tapping it fetches the full text.
            if (messageLine.getContent().isEmpty()) {//若是内容为空，则说明是长消息
                tv_content.setText(R.string.msg_long);
                // Clears any compound drawable so a text bubble shows no icon.
                tv_content.setCompoundDrawables(null, null, null, null);
                tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addMsg_checkContent(context, messageLine, position, listener);
                    }
                });
                // Both branches set both listeners, one of them to null, so a holder reused for a
                // different message does not keep the other branch's handler.
                tv_content.setOnLongClickListener(null);
            } else {
                tv_content.setText(messageLine.getContent());
                tv_content.setCompoundDrawables(null, null, null, null);
                // Single-entry menu, so choice index 0 is the copy action.
                final List<PopWindowUtils.PopChooseEntity> items = new ArrayList<>();
                items.add(new PopWindowUtils().new PopChooseEntity(null, context.getString(R.string.copy)));
                tv_content.setOnClickListener(null);
                tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity context.
                        PopWindowUtils.showListPopup(view, (Activity) context, items, new PopWindowUtils.PopListener() {
                            @Override
                            public void onChose(int chooseIndex) {
                                switch (chooseIndex) {
                                    case 0://复制到剪切板
                                        TextUtil.copyText(context, messageLine.getContent());
                                        break;
                                }
                            }
                        });

                        return true;
                    }
                });
            }
        }

        private void setFileContent(final Context context, final IM_MessageLine messageLine) {
            // The content holds the file name. It is shortened for display, while the full name
            // picks the icon and is passed to the download.
            tv_content.setText(FileUtil.getEllipsisFileName(messageLine.getContent()));
            tv_content.setMaxLines(2);
            Drawable drawable = context.getResources().getDrawable(UiUtil.getFileBigIcon(messageLine.getContent()));
            // Scales the icon to 4/7 of its minimum size using integer division. For example, 112
            // px gives 64 px and 100 px gives 57 px.
            drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 7, drawable.getMinimumHeight() * 4 / 7);
            // The third argument puts the icon on the right of the text.
            tv_content.setCompoundDrawables(null, null, drawable, null);
            tv_content.setCompoundDrawablePadding(ViewCalc.dip2px(context, 8));
            tv_content.setWidth(ViewCalc.dip2px(context, 270));
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFileId(context, messageLine);
                }
            });
            tv_content.setOnLongClickListener(null);
        }

        //设置发送状态提示
        private void setSending(IM_MessageLine messageLine) {
            // The two flags are read separately. isSending toggles the spinner, and any message
            // not marked successful shows the error icon.
            if (messageLine.isSending()) {
                waitprogress.setVisibility(View.VISIBLE);
            } else {
                waitprogress.setVisibility(View.GONE);
            }
            if (messageLine.isSendSuccess()) {
                chat_error.setVisibility(View.GONE);
            } else {
                chat_error.setVisibility(View.VISIBLE);
            }
        }

        private boolean isTimeShow(int position) {//用于判断是否显示消息发送时间
            // An empty list returns early, before any get call.
            if (list.isEmpty()) {
                return false;
            }
            // The last entry always shows its time. Any other entry shows it only when its send
            // time exceeds the next entry's by more than 300 seconds. For example, 1000 vs 650
            // gives 350, so the time is shown; 1000 vs 800 gives 200, so it is hidden.
            if (position == list.size() - 1) {
                return true;
            } else if (list.get(position).getSend_time() - list.get(position + 1).getSend_time() > 300) {
                return true;
            }
            return false;
        }

        /**
         * Fetches a long message's content. run turns the server result into message 247 on a null
         * response, or 255 with a payload. handle then updates messageLine and notifies the
         * listener.
         */
        private void addMsg_checkContent(final Context context, final IM_MessageLine messageLine, final int position, final ChatAdapterListener listener) {
            AsyncProcess process = new AsyncProcess(context, new AsyncProcess.AsyncCallback() {
                @Override
                public void run(AsyncProcess asyncProcess, Context appContext) {
                    HashMap<String, String> apiResult = FileTransNetHelper.loadMsgContent(asyncProcess, messageLine);
                    if (apiResult == null) {
                        asyncProcess.sendEmptyMessage(247);
                        return;
                    }
                    String result = apiResult.get("result");
                    Message msg_loadContent = asyncProcess.newMsg();
                    switch (result) {
                        case "0":
                            msg_loadContent.what = 255;
                            msg_loadContent.obj = apiResult.get("msg");
                            asyncProcess.sendMessage(msg_loadContent);
                            break;
                        case "1":
                            msg_loadContent.what = 255;
                            msg_loadContent.obj = "empty";
                            asyncProcess.sendMessage(msg_loadContent);
                            break;
                        case "2":
                            msg_loadContent.what = 255;
                            msg_loadContent.obj = appContext.getString(R.string.msg_toolong);
                            asyncProcess.sendMessage(msg_loadContent);
                            break;
                        default:
                            // Any other result code throws, with the response's message field as
                            // its text. String.valueOf turns a missing field into "null".
                            throw new RuntimeException(String.valueOf(apiResult.get("message")));
                    }
                }

                @Override
                public boolean handle(Context appContext, Message msg) {
                    if (msg.what == 255) {
                        // A null payload or the "empty" marker changes nothing and skips the
                        // listener.
                        if (msg.obj == null || msg.obj.equals("empty")) {
                            return true;
                        }
                        // The too-long case is recognised by comparing with the same localized
                        // string. The message becomes TEXT with the notice as its content, which
                        // is no longer empty, so a rebind shows the notice instead of the
                        // placeholder.
                        if (msg.obj.equals(appContext.getString(R.string.msg_toolong))) {
                            messageLine.setType(IM_MessageLine.MessageType.TEXT);
                            messageLine.setContent((String) msg.obj);
                        } else {
                            // Otherwise DataFormater splits the raw payload into content, type,
                            // file message id and sid. Integer.parseInt throws
                            // NumberFormatException if either id is not numeric.
                            messageLine.setContent(DataFormater.chatMsgParse(String.valueOf(msg.obj)));
                            messageLine.setType(DataFormater.chatMsgTypeParse(String.valueOf(msg.obj)));
                            messageLine.setFileMsgId(Integer.parseInt(DataFormater.chatFileMsgIdParse(String.valueOf(msg.obj))));
                            messageLine.setFileSid(Integer.parseInt(DataFormater.chatSidParse(String.valueOf(msg.obj))));
                        }
                        // Passes the updated line and its position to the owner. This method does
                        // not notify the adapter itself.
                        if (listener != null) {
                            listener.onGetNewContent(messageLine, position);
                        }
                        return true;
                    } else if (msg.what == 247) {
                        Toast.makeText(appContext, R.string.msg_loaderror, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }

            });
            process.start();
            // The background work is started first, and then the wait dialog is shown.
            process.showProgressDlg(R.string.loading_wait, false, false);
        }

        /**
         * Looks up the file id for a file message, then starts an FTP download through
         * DownLoadHelper. Both a null response and zero rows lead to message 247 and a failure
         * toast.
         */
        private void loadFileId(final Context context, final IM_MessageLine messageLine) {
            AsyncProcess process = new AsyncProcess(context, new AsyncProcess.AsyncCallback() {
                @Override
                public void run(AsyncProcess asyncProcess, Context appContext) {
                    MoaResult result = FileTransNetHelper.loadFileIdByMsg(asyncProcess, messageLine);
                    if (result == null) {
                        asyncProcess.sendEmptyMessage(247);
                        return;
                    }
                    int rowCount = result.getRow();
                    if (rowCount > 0) {
                        Message message = asyncProcess.newMsg();
                        message.what = 255;
                        // setData replaces the Bundle on each pass, so only the last row's column
                        // 0 (fid) and column 3 (del_id) reach handle. With 3 rows, that is row 2.
                        for (int i = 0; i < rowCount; i++) {
                            Bundle data = new Bundle();
                            data.putString("fid", result.getVal(i, 0));
                            data.putString("del_id", result.getVal(i, 3));
                            message.setData(data);
                        }
                        asyncProcess.sendMessage(message);
                    } else {
                        asyncProcess.sendEmptyMessage(247);
                    }
                }

                @Override
                public boolean handle(Context appContext, Message msg) {
                    if (msg.what == 255) {
                        if (msg.getData() == null) {
                            return true;
                        }
                        Bundle data = msg.getData();
                        // String.valueOf turns a missing del_id into the text "null".
                        final String del_id = String.valueOf(msg.getData().getString("del_id"));
                        DownLoadHelper downLoadHelper;
                        String fid = data.getString("fid");
                        // Without a fid, no download starts and a toast is shown.
                        if (fid == null) {
                            Toast.makeText(appContext, R.string.load_fid_failed, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // FTP parameters come from the fid and the message's file sid. The context
                        // is cast to Activity, so it must be one.
                        downLoadHelper = new DownLoadHelper(
                                (Activity) context,
                                DownLoadHelper.DownType.FTP,
                                DownLoadHelper.makeFTPParams(fid, String.valueOf(messageLine.getFileSid())),
                                messageLine.getContent(),
                                "") {
                            @Override
                            public boolean handle(Context context, Message msg) {
                                // The default download handling runs first. When the result is 255
                                // and the file was received (OTHER), the del_id is reported
                                // through changeState.
                                boolean isComplete = super.handle(context, msg);
                                if (msg.what == 255 && messageLine.getState() == IM_MessageLine.MessageState.OTHER) {
                                    DefaultViewHolder.this.changeState(context, del_id);
                                }
                                return isComplete;
                            }
                        };
                        downLoadHelper.setIsReqPer(true);
                        downLoadHelper.setIsOpenFile(true);
                        downLoadHelper.setIsDownForever(false);
                        // All options are set before start so the download runs with them.
                        downLoadHelper.start();
                        return true;
                    } else if (msg.what == 247) {
                        Toast.makeText(appContext, R.string.load_fid_failed, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
            process.start();
            process.showProgressDlg(R.string.loading_wait, true, false);
        }


        /**
         * Reports the DOWNLOADFILE state for one file message. run sends 255 only when result is
         * "0" and ret is "1", but handle returns false for every message, so the outcome is never
         * shown to the user.
         */
        private void changeState(Context context, final String file_msgid) {
            AsyncProcess process = new AsyncProcess(context, new AsyncProcess.AsyncCallback() {
                @Override
                public void run(AsyncProcess asyncProcess, Context appContext) {
                    HashMap<String, String> apiResult = FileTransNetHelper.changeFileState(asyncProcess, file_msgid, FileTransNetHelper.FileTransFileState.DOWNLOADFILE);
                    // apiResult is used without a null check.
                    if (apiResult.get("result").equals("0") && apiResult.get("ret").equals("1")) {
                        asyncProcess.sendEmptyMessage(255);
                    } else {
                        asyncProcess.sendEmptyMessage(247);
                    }
                }

                @Override
                public boolean handle(Context context, Message msg) {
                    return false;
                }
            });
            process.start();
        }
    }

    /**
     * Called after a long message's content has been loaded and written into the line, with its
     * list position.
     */
    public interface ChatAdapterListener {
        void onGetNewContent(IM_MessageLine messageLine, int position);
    }
}
