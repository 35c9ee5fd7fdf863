/*
 * Renders a forwarded chat-record card in the message list, for the sending or receiving side
 * chosen at construction. The constructor looks up the views once. applyStyle sizes the card,
 * avatar and date badge and decides whether the display name shows, and onBind then fills the
 * title, preview, date, avatar and name. On the sender side, onBind also picks the sending spinner
 * or resend button from the message status and the read label from the unread count. Taps and long
 * presses on the card go to the listeners held by BaseMessageViewHolder.
 */
package cn.belsavan.server_im.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jiguang.imui.messages.BaseMessageViewHolder;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.RoundImageView;
import cn.jiguang.imui.view.RoundTextView;
import cn.belsavan.mobileoffice_cn.R;
import cn.jiguang.imui.commons.models.IUser;
import cn.jiguang.imui.commons.models.IMessage;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * 聊天,转发的聊天记录 (and, as IM_GroupForwardHolder, of a group chat): a card with "<origin>的聊天记录" and the two-line preview; a tap opens the
 * forwarded messages.
 */
public class IM_ForwardHolder<M extends IMessage> extends BaseMessageViewHolder<M> implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed at construction; mSendingPb and mReadNum are looked up only when this is true, and
     * onBind touches them only in that case.
     */
    private final boolean mIsSender;
    private final View mCard;
    private final TextView mTitleTv;
    private final TextView mMsgTv;
    private final RoundTextView mDateTv;
    private final RoundImageView mAvatarIv;
    private final TextView mDisplayNameTv;
    private final ImageButton mResendIb;
    private CircularProgressBar mSendingPb;
    private TextView mReadNum;

    public IM_ForwardHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        mCard = itemView.findViewById(R.id.lay_forward);
        mTitleTv = itemView.findViewById(R.id.tv_forward_title);
        mMsgTv = itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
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
    public void onBind(final M message) {
        // IM_FileHolder.clob supplies the forward data; a null or empty origin name leaves just
        // "的聊天记录" as the title.
        String origin = IM_FileHolder.clob(message).getForwardMessageOriginName();
        mTitleTv.setText((TextUtils.isEmpty(origin) ? "" : origin) + "的聊天记录");
        mMsgTv.setText(message.getText());
        String date = message.getTimeString();
        // An empty date string hides the badge instead of showing an empty pill.
        mDateTv.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        mDateTv.setText(date);
        IUser user = message.getFromUser();
        if (user != null && mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv, user.getAvatarFilePath());
        }
        // The name is written only when the view is visible, so whether it appears depends on the
        // visibility applyStyle set.
        if (user != null && mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(user.getDisplayName());
        }
        if (mIsSender) {
            // SEND_GOING shows only the spinner, SEND_FAILED only the resend button, and any other
            // status shows neither.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.VISIBLE);
                    break;
                default:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    break;
            }
            bindReadNum(message.getUnReadNum());
        }
        // Listeners are recreated on each bind so they capture the message now shown. The long
        // press returns true even with no listener, so it is always consumed and no click follows
        // it.
        mCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(v, message);
                }
            }
        });
        mCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                return true;
            }
        });
    }

    /**
     * Same labels as the file bubble: 0 全部已读, n > 0 n人未读, -2 未读, -3 已读, other negatives none.
     */
    private void bindReadNum(int num) {
        String text = null;
        // Blue is the default for the unread labels, and the two all-read cases switch to dark
        // text; e.g. 3 gives "3人未读" in blue, and -3 gives "已读" in dark text.
        int color = R.color.read_blue;
        if (num == 0) {
            text = "全部已读";
            color = R.color.read_dark_text;
        } else if (num == -3) {
            text = "已读";
            color = R.color.read_dark_text;
        } else if (num == -2) {
            text = "未读";
        } else if (num > 0) {
            text = num + "人未读";
        }
        // When text stays null the label is hidden and setText(null) clears it, so a recycled row
        // shows no old label.
        mReadNum.setVisibility(text == null ? View.GONE : View.VISIBLE);
        mReadNum.setText(text);
        mReadNum.setTextColor(mReadNum.getContext().getResources().getColor(color));
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // The minimum card width is 80% of the largest bubble width; e.g. a 1080 px window with a
        // bubble ratio of 0.8 gives 1080 × 0.8 × 0.8 = 691.2, truncated to 691 px.
        mCard.setMinimumWidth((int) (style.getWindowWidth() * style.getBubbleMaxWidth() * 0.8f));
        // Sender rows follow the sender-name flag and receiver rows follow the receiver-name flag.
        mDisplayNameTv.setVisibility((mIsSender ? style.getShowSenderDisplayName() : style.getShowReceiverDisplayName()) ? View.VISIBLE : View.GONE);
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());
        mDateTv.setTextColor(style.getDateTextColor());
        ViewGroup.LayoutParams lp = mAvatarIv.getLayoutParams();
        lp.width = style.getAvatarWidth();
        lp.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(lp);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }
}
