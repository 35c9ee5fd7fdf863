/*
 * A contract for objects that draw themselves onto a given Canvas.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Canvas;

public interface ICanPrint {
    public void onDraw(Canvas canvas);
}
