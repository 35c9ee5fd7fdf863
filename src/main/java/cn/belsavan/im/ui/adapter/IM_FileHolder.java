/*
 * Binds an IM_Message that carries a file into a chat-list row. The label shows the file name
 * followed by the size in brackets, with a file-type icon chosen from the name. The constructor
 * looks up the views once, and only sender holders look up the progress bar and read-count label,
 * so every later use of those two sits behind mIsSender. applyStyle sets sizes, colors and
 * display-name visibility; onBind then fills text, date, avatar, send status and read count, and
 * re-registers click listeners for the bound message. Because applyStyle decides whether the name
 * label is visible, it has to run before onBind for the name to be filled.
 */
package cn.belsavan.im.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.messages.BaseMessageViewHolder;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.RoundImageView;
import cn.jiguang.imui.view.RoundTextView;
import cn.belsavan.im.entity.IM_Message;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天,文件
 */

public class IM_FileHolder extends BaseMessageViewHolder<IM_Message> implements MsgListAdapter.DefaultMessageViewHolder {

    private TextView mMsgTv;
    private RoundTextView mDateTv;
    private RoundImageView mAvatarIv;
    private TextView mDisplayNameTv;
    /**
     * Looked up only for sender rows; stays null in receiver holders.
     */
    private CircularProgressBar mSendingPb;
    private ImageButton mResendIb;
    /**
     * Looked up only for sender rows; stays null in receiver holders, which is why the read-count
     * block in onBind checks mIsSender.
     */
    private TextView mReadNum;
    /**
     * Fixed at construction; it chooses which layout ids are looked up and which status and
     * read-count branches onBind runs.
     */
    private boolean mIsSender;
    /**
     * Avatar path this holder last handed to the image loader; onBind compares against it to skip
     * reloading the same picture.
     */
    private String mAvatarPath;

    /**
     * isSender must match the inflated layout, because sender and receiver rows use different
     * display-name ids and only the sender branch looks up the progress bar and read label.
     */
    public IM_FileHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;
        mMsgTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mDateTv = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = (RoundImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        if (isSender) {
            mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
            mSendingPb = (CircularProgressBar) itemView.findViewById(R.id.aurora_pb_msgitem_sending);
            // Thin stroke for both the progress arc and its background track.
            mSendingPb.setProgressBarWidth(2);
            mSendingPb.setBackgroundProgressBarWidth(2);

            mReadNum = (TextView) itemView.findViewById(R.id.aurora_tv_read);
        } else {
            mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
        // Looked up for both layouts, but onBind changes its visibility only for sender rows.
        mResendIb = (ImageButton) itemView.findViewById(R.id.aurora_ib_msgitem_resend);
    }

    @Override
    public void onBind(final IM_Message message) {

        // For text "plan.docx" and size "12KB" the label becomes "plan.docx (12KB)". filesize
        // keeps its brackets so the same substring can be located again for coloring.
        String filesize = "(" + message.getFilesize() + ")";
        String filename = message.getText() + " " + filesize;
        mMsgTv.setText(filename);
        //只设置部分文字的颜色
        List<int[]> mIndexList = new ArrayList<>();
        // The int array returned for the bracketed size with dark_text is the only entry in the
        // list passed to setColorText along with the full label.
        int[] textIndexWithColor = UiUtil.getTextIndexWithColor(filename, filesize, R.color.dark_text);
        mIndexList.add(textIndexWithColor);
        UiUtil.setColorText(MoaApplication.getInstance().getApplicationContext(), filename, mMsgTv, mIndexList);
        // Icon resource is picked from the file name and drawn at the start of the label at its
        // intrinsic size.
        Drawable fileicon = MoaApplication.getInstance().getDrawable(FileUtil.getFileIcon(message.getText()));
        mMsgTv.setCompoundDrawablesWithIntrinsicBounds(fileicon, null, null, null);

        String date = message.getTimeString();
        // Visibility is reset first because a holder that hid the date for an earlier message
        // would otherwise keep it hidden; a null or empty time string hides it again.
        mDateTv.setVisibility(View.VISIBLE);
        if (date != null && !TextUtils.isEmpty(date)) {
            mDateTv.setText(date);
        } else{
            mDateTv.setVisibility(View.GONE);
        }
        //仅在需要更新头像时重新加载
        boolean file = message.getFromUser().getAvatarFilePath() != null && !message.getFromUser().getAvatarFilePath().isEmpty();
        // The update flag is cleared before loading, so later binds of the same message into a holder
        // already showing that avatar keep the current image. With no image loader the avatar is hidden.
        if (file && mImageLoader != null && (message.isUpdateAvatar()
                || !message.getFromUser().getAvatarFilePath().equals(mAvatarPath))) {
            message.setUpdateAvatar(false);
            mAvatarPath = message.getFromUser().getAvatarFilePath();
            mImageLoader.loadAvatarImage(mAvatarIv, message.getFromUser().getAvatarFilePath());
        } else if (mImageLoader == null) {
            mAvatarIv.setVisibility(View.GONE);
        }
        // Relies on applyStyle having already set this visibility; a hidden name label is left
        // untouched.
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }
        if (mIsSender) {
            // Only the three send states touch the progress bar and resend button; any other
            // status leaves them as a previous bind left them.
            switch (message.getMessageStatus()) {
                case SEND_GOING: {
                    Log.i("PhotoViewHolder", "sending image, progress: " + message.getProgress());
                    mSendingPb.setVisibility(View.VISIBLE);
                    try {
                        // An empty progress string keeps the bar's previous value. A value such as
                        // "45" shows 45 out of 100, and a non-numeric one makes parseInt throw,
                        // which is rethrown unchecked out of onBind.
                        if (!TextUtils.isEmpty(message.getProgress())) {
                            mSendingPb.setProgress(Integer.parseInt(message.getProgress()));
                            mSendingPb.setProgressMax(100);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    mResendIb.setVisibility(View.GONE);
                    break;
                }
                case SEND_FAILED: {
                    mResendIb.setVisibility(View.VISIBLE);
                    mSendingPb.setVisibility(View.GONE);
                    // Replaced on each bind, so a click reports the message bound now and not one
                    // from an earlier bind of this holder.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    Log.i("PhotoViewHolder", "send image failed");
                    break;
                }
                case SEND_SUCCEED: {
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    Log.i("PhotoViewHolder", "send image succeed");
                    break;
                }
                default:
                    break;
            }
        }

        // Listeners are set on every bind because each captures the final message parameter.
        mMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(v, message);
                }
            }
        });

        mMsgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                // Returning true consumes the long press, so the ordinary click does not also
                // fire, even when no long-click listener is registered.
                return true;
            }
        });

        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            }
        });
        //显示已读未读数
        if (mIsSender) {
            // Read label by unread count: 0 shows 全部已读 in read_dark_text, -2 shows 未读 in
            // read_blue, -3 shows 已读 in read_dark_text, any other negative hides it, and a
            // positive count such as 3 shows "3人未读" in read_blue.
            if (message.getUnReadNum() == 0) {
                mReadNum.setVisibility(View.VISIBLE);
                mReadNum.setText("全部已读");
                mReadNum.setTextColor(mReadNum.getContext().getResources().getColor(R.color.read_dark_text));
            } else if (message.getUnReadNum() < 0) {
                // Hidden first so that negatives other than -2 and -3 leave no label.
                mReadNum.setVisibility(View.GONE);
                if (message.getUnReadNum() == -2) {
                    mReadNum.setVisibility(View.VISIBLE);
                    mReadNum.setText("未读");
                    mReadNum.setTextColor(mReadNum.getContext().getResources().getColor(R.color.read_blue));
                } else if (message.getUnReadNum() == -3) {
                    mReadNum.setVisibility(View.VISIBLE);
                    mReadNum.setText("已读");
                    mReadNum.setTextColor(mReadNum.getContext().getResources().getColor(R.color.read_dark_text));
                }
            } else {
                mReadNum.setVisibility(View.VISIBLE);
                String num = message.getUnReadNum() + "人未读";
                mReadNum.setText(num);
                mReadNum.setTextColor(mReadNum.getContext().getResources().getColor(R.color.read_blue));
            }
        }

    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // Width cap is the window width times the bubble fraction, cut to int; for example 1080 ×
        // 0.7 gives 756.
        mMsgTv.setMaxWidth((int) (style.getWindowWidth() * style.getBubbleMaxWidth()));
        mMsgTv.setLineSpacing(style.getLineSpacingExtra(), style.getLineSpacingMultiplier());
        // Text size and name visibility come from the send or receive settings, matching the side
        // fixed at construction.
        if (mIsSender) {
            mMsgTv.setTextSize(style.getSendBubbleTextSize());
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.GONE);
            }
        } else {
            if (style.getShowReceiverDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.GONE);
            }
            mMsgTv.setTextSize(style.getReceiveBubbleTextSize());
        }
        mDisplayNameTv.setTextSize(style.getDisplayNameTextSize());
        mDisplayNameTv.setTextColor(style.getDisplayNameTextColor());
        mDisplayNameTv.setPadding(
                style.getDisplayNamePaddingLeft(),
                style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(),
                style.getDisplayNamePaddingBottom()
        );
        mDisplayNameTv.setEms(style.getDisplayNameEmsNumber());
        mDateTv.setTextSize(style.getDateTextSize());
        mDateTv.setTextColor(style.getDateTextColor());
        mDateTv.setPadding(
                style.getDatePaddingLeft(),
                style.getDatePaddingTop(),
                style.getDatePaddingRight(),
                style.getDatePaddingBottom()
        );
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());

        // The layout params object is changed in place and set back so that the new avatar size
        // takes effect.
        ViewGroup.LayoutParams avatarLp = mAvatarIv.getLayoutParams();
        avatarLp.width = style.getAvatarWidth();
        avatarLp.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarLp);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }

    public TextView getMsgTextView() {
        return mMsgTv;
    }

    public ImageView getAvatar() {
        return mAvatarIv;
    }
}
