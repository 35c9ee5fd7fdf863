// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the built-in holder of text, picture and
// event rows.
package cn.jiguang.imui.messages;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;
import cn.jiguang.imui.view.RoundImageView;
import cn.jiguang.imui.view.RoundTextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * One holder class serves text, picture and event rows in this stub; the library binds these with
 * separate holder classes.
 */
class DefaultMsgViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
    private final boolean mIsSender;
    private final boolean mIsEvent;
    private final TextView mMsgTv;
    private final RoundTextView mDateTv;
    private RoundImageView mAvatarIv;
    private TextView mDisplayNameTv;
    private ImageView mPhotoIv;
    private CircularProgressBar mSendingPb;
    private ImageButton mResendIb;
    private TextView mReadNum;

    DefaultMsgViewHolder(View itemView, boolean isSender, boolean isEvent) {
        super(itemView);
        mIsSender = isSender;
        mIsEvent = isEvent;
        mMsgTv = itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        if (isEvent) return;
        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        mPhotoIv = itemView.findViewById(R.id.imui_iv_msgitem_photo);
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        if (isSender) {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
            mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
            mReadNum = itemView.findViewById(R.id.aurora_tv_read);
        } else {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
    }

    @Override
    public void onBind(final MESSAGE message) {
        String date = message.getTimeString();
        mDateTv.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        mDateTv.setText(date);
        if (mIsEvent) {
            mMsgTv.setText(message.getText());
            return;
        }
        boolean photo = message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()
                || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal();
        View bubble = photo ? mPhotoIv : mMsgTv;
        mMsgTv.setVisibility(photo ? View.GONE : View.VISIBLE);
        mPhotoIv.setVisibility(photo ? View.VISIBLE : View.GONE);
        if (photo) {
            mPhotoIv.setImageDrawable(null);
            if (mImageLoader != null) mImageLoader.loadImage(mPhotoIv, message);
        } else {
            mMsgTv.setText(message.getText());
        }
        IUser user = message.getFromUser();
        if (user != null) {
            if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
                mDisplayNameTv.setText(user.getDisplayName());
            }
            String ava = user.getAvatarFilePath();
            if (mImageLoader != null && !TextUtils.isEmpty(ava)) {
                message.setUpdateAvatar(false);
                mImageLoader.loadAvatarImage(mAvatarIv, ava);
            }
        }
        if (mIsSender) {
            IMessage.MessageStatus status = message.getMessageStatus();
            mSendingPb.setVisibility(status == IMessage.MessageStatus.SEND_GOING ? View.VISIBLE : View.GONE);
            mResendIb.setVisibility(status == IMessage.MessageStatus.SEND_FAILED ? View.VISIBLE : View.GONE);
            if (status == IMessage.MessageStatus.SEND_GOING) {
                try {
                    mSendingPb.setProgressMax(100);
                    mSendingPb.setProgress(Integer.parseInt(message.getProgress()));
                } catch (NumberFormatException ignored) {
                }
            }
            bindReadNum(message.getUnReadNum());
        } else {
            mResendIb.setVisibility(message.getMessageStatus() == IMessage.MessageStatus.RECEIVE_FAILED ? View.VISIBLE : View.GONE);
        }
        mResendIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgStatusViewClickListener != null) mMsgStatusViewClickListener.onStatusViewClick(message);
            }
        });
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) mMsgClickListener.onMessageClick(v, message);
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) mMsgLongClickListener.onMessageLongClick(v, message);
                return true;
            }
        });
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) mAvatarClickListener.onAvatarClick(message);
            }
        });
    }

    private void bindReadNum(int num) {
        String text = null;
        int color = 0xFF3A8EE6;
        if (num == 0 || num == -3) {
            text = num == 0 ? "全部已读" : "已读";
            color = 0xFF999999;
        } else if (num == -2) {
            text = "未读";
        } else if (num > 0) {
            text = num + "人未读";
        }
        mReadNum.setVisibility(text == null ? View.GONE : View.VISIBLE);
        mReadNum.setText(text);
        mReadNum.setTextColor(color);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        mDateTv.setTextSize(style.getDateTextSize());
        mDateTv.setTextColor(style.getDateTextColor());
        mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(),
                style.getDatePaddingRight(), style.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());
        if (mIsEvent) return;
        mMsgTv.setMaxWidth((int) (style.getWindowWidth() * style.getBubbleMaxWidth()));
        mMsgTv.setLineSpacing(style.getLineSpacingExtra(), style.getLineSpacingMultiplier());
        mMsgTv.setTextSize(mIsSender ? style.getSendBubbleTextSize() : style.getReceiveBubbleTextSize());
        boolean showName = mIsSender ? style.getShowSenderDisplayName() : style.getShowReceiverDisplayName();
        mDisplayNameTv.setVisibility(showName ? View.VISIBLE : View.GONE);
        mDisplayNameTv.setTextSize(style.getDisplayNameTextSize());
        mDisplayNameTv.setTextColor(style.getDisplayNameTextColor());
        ViewGroup.LayoutParams lp = mAvatarIv.getLayoutParams();
        lp.width = style.getAvatarWidth();
        lp.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(lp);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }
}
