/*
 * One tile of a file-cabinet grid: an icon resource id and a label, plus either a mailbox type or
 * a click action.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.view.View;

import cn.belsavan.mobileofficeassistant.entity.InOutFile;

/**
 * 文件柜宫格中的一项：图标、文字，以及收发件箱类型或点击动作
 */
public class MoreStyle {

    private final int imgId;
    private final String text;
    /**
     * Not final because only the first constructor sets it; a tile built with a listener has a
     * null type.
     */
    private InOutFile.BoxType type;
    /**
     * Set only by the second constructor, so a tile built with a box type has a null listener;
     * callers can check which one is present.
     */
    private View.OnClickListener onClickListener;

    public MoreStyle(int imgId, String text, InOutFile.BoxType type) {
        this.imgId = imgId;
        this.text = text;
        this.type = type;
    }

    public MoreStyle(int imgId, String text, View.OnClickListener onClickListener) {
        this.imgId = imgId;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public int getImgId() {
        return imgId;
    }

    public String getText() {
        return text;
    }

    public InOutFile.BoxType getType() {
        return type;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
