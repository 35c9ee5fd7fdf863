/*
 * Draws a set of rectangles as outlines with one shared colour and stroke width. The rectangles
 * are the Rect list held by the PrintGroup base, and onDraw walks them.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 对于矩形组的定义
 */
public class Rects extends PrintGroup<Rect> implements ICanPrint {
	private int colorRes; // 矩形画笔颜色
	private float width;// 矩形画笔宽
	private Paint paint;

	public Rects(int colorRes, float width) {
		super();
		this.colorRes = colorRes;
		this.width = width;
		this.paint = new Paint();
	}

	public int getColorRes() {
		return colorRes;
	}

	public void setColorRes(int colorRes) {
		this.colorRes = colorRes;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 画法定义
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// The paint is set up again on every draw, so later setColorRes or setWidth calls take
		// effect; STROKE draws outlines with no fill.
		this.paint.setColor(this.colorRes);
		this.paint.setStrokeWidth(this.width);
		this.paint.setStyle(Paint.Style.STROKE);
		for (Rect r : this.getData()) {
			canvas.drawRect(r, paint);
		}
	}

}
