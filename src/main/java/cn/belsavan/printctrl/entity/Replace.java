/*
 * Draws a value into the rectangle of a named placeholder, using that placeholder's font, size,
 * colour, style and text format. PrintDoc attaches the placeholder by name when pages load.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.belsavan.printctrl.util.PrintHelper;

public class Replace implements ICanPrint {
	private String placeHolderName; // 占位符号的索引名
	private String content; // 占位符号的实际内容
	private PlaceHolder placeHolder; // 实际的占位符对象

	private Paint paint;

	public Replace() {
		paint = new Paint();
	}

	public String getPlaceHolderName() {
		return placeHolderName;
	}

	public void setPlaceHolderName(String placeHolderName) {
		this.placeHolderName = placeHolderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public PlaceHolder getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(PlaceHolder placeHolder) {
		this.placeHolder = placeHolder;
	}

	/**
	 * 画法定义
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// An unbound Replace, whose name matched no placeholder, is skipped silently.
		if (canvas == null || placeHolder == null) {
			return;
		}
		// 设置画笔
		this.paint.setTextSize(placeHolder.getFontSize());
		this.paint.setTypeface(placeHolder.getFontName());
		this.paint.setColor(placeHolder.getColorRes());
		// The paint returned by changPaint replaces this one and is reused on later draws.
		this.paint = placeHolder.getFontStyle().changPaint(paint);
		PrintHelper.drawTextInRect(this.content, placeHolder.getRect(), canvas,
				this.paint, placeHolder.getTextFormat());
	}
}
