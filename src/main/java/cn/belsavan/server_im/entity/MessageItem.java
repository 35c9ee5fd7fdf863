/*
 * One row of the conversation list: the chat's id, name and avatar text, plus the last message's
 * time, content and (for groups) sender. It also holds an unread count, a message id and a type.
 * Only getItemAva and getItemTime transform what they return, and the rest is stored and returned
 * as set.
 */
package cn.belsavan.server_im.entity;

import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MessageItem implements Serializable {
    private String itemId;//列表id
    private String itemName;//列表名
    private String itemAva;//列表头像
    private String itemTime;//上条消息时间
    private String itemContent;//上条消息内容
    private String itemContentName;//上条消息发布人（群组有）
    private int itemUnreadNum;//未读消息计数
    private long itemMsgId;//消息id
    private IMCmdType itemType;

    private IM_Ait aitType;

    public IMCmdType getItemType() {
        return itemType;
    }

    public void setItemType(IMCmdType itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemAva() {
        // A null or empty avatar value falls back to a fixed placeholder label, so the row always
        // has text to show.
        return TextUtils.isEmpty(itemAva) ? "用户" : itemAva;
    }

    public void setItemAva(String itemAva) {
        this.itemAva = itemAva;
    }

    public String getItemTime() {
        // Null or empty gives "". A string that DateUtils.isNumericFormat accepts is parsed as a
        // long, used as epoch milliseconds, and formatted as yyyy-MM-dd HH:mm:ss. Anything else,
        // such as an already formatted time, is returned unchanged.
        if (TextUtils.isEmpty(itemTime)) {
            return "";
        }
        if (DateUtils.isNumericFormat(itemTime)) {
            Date d = new Date();
            d.setTime(Long.parseLong(itemTime));
            return DateUtils.data2String(d, "yyyy-MM-dd HH:mm:ss");
        } else {
            return itemTime;
        }
    }

    public void setItemTime(String itemTime) {
        this.itemTime = itemTime;
    }

    public String getItemContent() {
        return itemContent;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public int getItemUnreadNum() {
        return itemUnreadNum;
    }

    public void setItemUnreadNum(int itemUnreadNum) {
        this.itemUnreadNum = itemUnreadNum;
    }

    public String getItemContentName() {
        return itemContentName;
    }

    public void setItemContentName(String itemContentName) {
        this.itemContentName = itemContentName;
    }

    public long getItemMsgId() {
        return itemMsgId;
    }

    public void setItemMsgId(long itemMsgId) {
        this.itemMsgId = itemMsgId;
    }

    public IM_Ait getAitType() {
        return aitType;
    }

    public void setAitType(IM_Ait aitType) {
        this.aitType = aitType;
    }
}
