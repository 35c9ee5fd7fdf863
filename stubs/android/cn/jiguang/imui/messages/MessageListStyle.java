// Stand-in for the Aurora IMUI library (cn.jiguang.imui): sizes and colours of the message rows.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import cn.jiguang.imui.utils.DisplayUtil;

/**
 * Text sizes are in sp (holders pass them to TextView.setTextSize); other lengths are pixels.
 */
public class MessageListStyle {
    /**
     * Every getter returns a fixed value in this stub; the library's style reads these values from
     * the MessageList's XML attributes and can be changed through the list's setters.
     */
    private final int windowWidth;
    private final int avatarSize;
    private final int radius;
    private final int pad;

    public MessageListStyle(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        windowWidth = dm.widthPixels;
        avatarSize = DisplayUtil.dp2px(context, 40);
        radius = DisplayUtil.dp2px(context, 4);
        pad = DisplayUtil.dp2px(context, 4);
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public float getBubbleMaxWidth() {
        return 0.65f;
    }

    public int getLineSpacingExtra() {
        return 0;
    }

    public float getLineSpacingMultiplier() {
        return 1.0f;
    }

    public float getSendBubbleTextSize() {
        return 16;
    }

    public float getReceiveBubbleTextSize() {
        return 16;
    }

    public boolean getShowSenderDisplayName() {
        return false;
    }

    public boolean getShowReceiverDisplayName() {
        return true;
    }

    public float getDisplayNameTextSize() {
        return 12;
    }

    public int getDisplayNameTextColor() {
        return Color.GRAY;
    }

    public int getDisplayNamePaddingLeft() {
        return pad;
    }

    public int getDisplayNamePaddingTop() {
        return 0;
    }

    public int getDisplayNamePaddingRight() {
        return pad;
    }

    public int getDisplayNamePaddingBottom() {
        return pad;
    }

    public int getDisplayNameEmsNumber() {
        return 10;
    }

    public float getDateTextSize() {
        return 12;
    }

    public int getDateTextColor() {
        return Color.WHITE;
    }

    public int getDatePaddingLeft() {
        return pad * 2;
    }

    public int getDatePaddingTop() {
        return pad / 2;
    }

    public int getDatePaddingRight() {
        return pad * 2;
    }

    public int getDatePaddingBottom() {
        return pad / 2;
    }

    public int getDateBgCornerRadius() {
        return radius;
    }

    public int getDateBgColor() {
        return Color.parseColor("#C0C0C0");
    }

    public int getAvatarWidth() {
        return avatarSize;
    }

    public int getAvatarHeight() {
        return avatarSize;
    }

    public int getAvatarRadius() {
        return radius;
    }
}
