/*
 * Draws a group of Text lines that share one font, size, colour and style. Each line goes into its
 * own rectangle with its own format. PrintDoc also reads these groups to build placeholders.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import cn.belsavan.printctrl.util.PrintHelper;

public class Texts extends PrintGroup<Text> implements ICanPrint {
	// 文字相关属性
	private Typeface fontName; // 字体名称
	/**
	 * Stays 0 until set; fontColorRes also starts at 0, which as a ColorInt is fully transparent.
	 */
	private float fontSize; // 字体大小
	private int fontColorRes; // 字体颜色 返回为ColorInt
	private FontStyle fontStyle;// 字体样式

	private Paint paint;

	public Texts() {
		super();
		this.fontName = Typeface.DEFAULT;
		this.fontStyle = new FontStyle();
		this.paint = new Paint();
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

	public int getFontColorRes() {
		return fontColorRes;
	}

	public void setFontColorRes(int fontColorRes) {
		this.fontColorRes = fontColorRes;
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * 对于每行文字的画法的定义
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// 设置画笔
		this.paint.setTextSize(this.fontSize);
		this.paint.setTypeface(this.fontName);
		this.paint.setColor(this.fontColorRes);
		this.paint = this.fontStyle.changPaint(paint);

		// 遍历数据进行画图处理
		for (Text t : this.getData()) {
			// 不为占位符的情况下画
			if (!t.isPlaceHold()) {
				// Lines marked as placeholders are skipped, leaving their rectangle empty here.
				PrintHelper.drawTextInRect(t.getContent(), t.getRect(), canvas,
						this.paint, t.getStringformat());
			}
		}
	}

}
