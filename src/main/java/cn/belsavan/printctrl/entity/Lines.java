/*
 * Draws a list of segments that share one stroke. onDraw sets the color, width and stroke style on
 * the group's own Paint, then draws every Line in the inherited data list with it.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 对于直线组的定义
 */
public class Lines extends PrintGroup<Line> implements ICanPrint {
	private int colorRes; // 直线画笔颜色
	private float width;// 直线画笔宽
	private Paint paint;

	public Lines(int colorRes, float width) {
		super();
		this.colorRes = colorRes;
		this.width = width;
		this.paint = new Paint();
	}

	/**
	 * 画法定义
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		this.paint.setColor(this.colorRes);
		this.paint.setStrokeWidth(this.width);
		this.paint.setStyle(Paint.Style.STROKE);
		for (Line l : this.getData()) {
			// Each Line must have both endpoints set before drawing.
			canvas.drawLine(l.getFrom().x, l.getFrom().y, l.getTo().x, l.getTo().y, paint);
		}
	}

}
