/*
 * Text drawing and input helpers for the print code. drawTextInRect lays text out with
 * StaticLayout at the rectangle's width and positions it vertically by the requested alignment,
 * and getSpaceStrBySpacing builds a gap string of a given pixel width. The two stream helpers open
 * an asset or wrap a string as UTF-8 bytes.
 */
package cn.belsavan.printctrl.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/*打印辅助类*/
public class PrintHelper {

	public enum PrintAlign {
		/**
		 * 上左
		 */
		TOP_LEFT,
		/**
		 * 上中
		 */
		TOP_CENTER,
		/**
		 * 上右
		 */
		TOP_RIGHT,
		/**
		 * 下左
		 */
		BOTTOM_LEFT,
		/**
		 * 下中
		 */
		BOTTOM_CENTER,
		/**
		 * 下右
		 */
		BOTTOM_RIGHT,
		/**
		 * 左中
		 */
		CENTER_LEFT,
		/**
		 * 绝对居中
		 */
		CENTER,
		/**
		 * 右中
		 */
		CENTER_RIGHT
	}

	public static void drawTextInRect(String content, Rect rect, Canvas canvas, Paint paint, PrintAlign mPrintAlign) {

		drawTextInRect(content, rect, canvas, paint, mPrintAlign, 1, 0);
	}

	public static void drawTextInRect(String content, Rect rect, Canvas canvas, Paint paint, PrintAlign mPrintAlign,
			float spacingMult, float spacingAdd) {

		Layout.Alignment alignment;
		// The horizontal part of the alignment goes to the layout, which aligns each line within
		// rect's width; the vertical part is handled below through the start y.
		switch (mPrintAlign) {
		case CENTER_LEFT:
		case TOP_LEFT:
		case BOTTOM_LEFT:
			alignment = Layout.Alignment.ALIGN_NORMAL;
			break;
		case CENTER_RIGHT:
		case TOP_RIGHT:
		case BOTTOM_RIGHT:
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		case TOP_CENTER:
		case BOTTOM_CENTER:
		case CENTER:
		default:
			alignment = Layout.Alignment.ALIGN_CENTER;
			break;

		}

		// The layout paint takes only the color and text size from paint.
		TextPaint textPaint = new TextPaint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(paint.getColor());
		textPaint.setTextSize(paint.getTextSize());

		StaticLayout layout;
		// Lines wrap at rect.width(); spacingMult scales and spacingAdd adds pixels to each line's
		// height.
		layout = new StaticLayout(content, textPaint, rect.width(), alignment, spacingMult, spacingAdd, false);

		int tmp = layout.getHeight() / 2;
		int top; // 用于绘制的文本的开始y位置

		switch (mPrintAlign) {
		case TOP_LEFT:
		case TOP_CENTER:
		case TOP_RIGHT:
			top = rect.top;
			break;
		case BOTTOM_LEFT:
		case BOTTOM_CENTER:
		case BOTTOM_RIGHT:
			int height = rect.height();
			int layoutH = layout.getHeight();
			if (height < layoutH) {//如果文字高度超过Rect的高，就从Rect顶部开始绘制
				top = rect.top;
			} else {
				top = rect.bottom - layout.getHeight();
			}
			break;
		case CENTER_LEFT:
		case CENTER:
		case CENTER_RIGHT:
			// E.g. rect top 100, bottom 300 and a layout 60 high give top 200 - 30 = 170. Text
			// taller than rect extends past both edges.
			top = (rect.top + rect.bottom) / 2 - tmp;
			break;
		default:
			top = (rect.top + rect.bottom) / 2 - tmp;
			break;
		}

		canvas.save();
		canvas.translate(rect.left, top);
		layout.draw(canvas);
		canvas.restore();
	}

	// 生成宽度最接近给定间隔的退格字符串
	public static String getSpaceStrBySpacing(int hSpacing2, Paint paint) {
		// Appends backspace characters until the measured width stops growing or moves away from
		// hSpacing2, then drops the last one. E.g. with 4 px per character and hSpacing2 10,
		// widths 4, 8 and 12 are kept (12 ties with 8), and 16 stops the loop, leaving three
		// characters. If one character is wider than 2 × hSpacing2 + 1, the result is empty.
		float result = -1;
		String space = "";
		do
		{
			space += "\b";
			float t = paint.measureText(space);
			if (t <= result || Math.abs(hSpacing2 - t)>Math.abs(hSpacing2 - result)) {
				break;
			}
			result = t;
		} while (true);

		return space.substring(0, space.length()-1);
	}
	
	public static InputStream getInputStreamFromAssets(Context context,String path) {
		// On failure the error is logged and null is returned, so callers get null rather than an
		// exception.
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
		} catch (IOException e) {
			Log.e("PrintCtrl Error", e.toString());
			e.printStackTrace();
		}
		return in;
	}
	
	public static InputStream getInputStreamFromString(String content) {
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("PrintCtrl Error", e.toString());
			e.printStackTrace();
		}
		return in;
	}
	
}
