/*
 * Holds bold, strike-through, underline and skew settings for text and applies all of them to a
 * Paint in one call.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Paint;

public class FontStyle {
    private boolean isBold = false;
    private boolean isDelete = false;
    private boolean isUnderLine = false;
    private float skewX = 0.0F;

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    public void setUnderLine(boolean underLine) {
        isUnderLine = underLine;
    }

    /**
     * Reports only whether a skew is set, not its value.
     */
    public boolean getSkewX() {
        if(skewX != 0.0f) return true;
        else return false;
    }

    /**
     * Sets the fixed -0.25 skew for true, and clears it for false.
     */
    public void setSkewX(boolean angle) {
        skewX = angle ? -0.25f : 0.0f;
    }

    /**
     * Changes and returns the same Paint; null in gives null out. Each call sets all four
     * attributes, so false flags clear earlier ones.
     */
    public Paint changPaint(Paint textPaint){
        if(textPaint == null) return null;

        textPaint.setFakeBoldText(isBold);
        textPaint.setStrikeThruText(isDelete);
        textPaint.setUnderlineText(isUnderLine);
        textPaint.setTextSkewX(skewX);

        return textPaint;
    }

}
