/*
 * A data holder for a named text area: typeface, size, colour value, style, bounding rectangle and
 * alignment. It has no logic; each field keeps its Java default (null, 0 or 0.0) until its setter
 * is called.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Rect;
import android.graphics.Typeface;

import cn.belsavan.printctrl.util.PrintHelper;

public class PlaceHolder {
    private String name;
    private Typeface fontName;
    private float fontSize;
    private int colorRes;
    /**
     * Likewise, setFontStyle keeps the given FontStyle object, so it can be shared with other
     * placeholders.
     */
    private FontStyle fontStyle;
    /**
     * setRect stores the caller's Rect itself, so later changes to that Rect show here too.
     */
    private Rect rect;
    private PrintHelper.PrintAlign textFormat; //文字对齐方式
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Typeface getFontName() {
        return fontName;
    }

    public void setFontName(Typeface fontName) {
        this.fontName = fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public PrintHelper.PrintAlign getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(PrintHelper.PrintAlign textFormat) {
        this.textFormat = textFormat;
    }
}
