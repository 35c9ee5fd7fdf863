/*
 * Draws a text watermark over the printable area of a page. The paper size and margins give the
 * area, and init turns it into a rectangle in a frame rotated by angle. onDraw then rotates the
 * canvas around the area's top-left corner and lays the text out inside that rectangle. Font,
 * color, alpha and spacing come from the setters and are read at each draw, while the geometry is
 * computed once on the first draw and then kept. setMargins must be called before the first
 * onDraw, since init reads the margins.
 */
package cn.belsavan.printctrl.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cn.belsavan.printctrl.util.ParseHelper;
import cn.belsavan.printctrl.util.PrintHelper;

/*水印类*/
public class WaterMark implements ICanPrint {
	private Context context;
	// 水印要用的：
	private Typeface fontName;// 字体
	private float fontSize;// 字体大小
	private int fontColor;// 字体颜色
	private FontStyle fontStyle;// 字体样式
	private String txt;// 要填充到画布中的文字
	private int vSpacing;// 文字的垂直间隔,正数
	private int hSpacing;// 文字的水平间隔,正数
	private int hFmt;// 水印水平方向的位置格式{居中(0)，居左(1)，居右(2)，平铺(3)}
	private int vFmt;// 水印垂直方向的位置格式，{居中(0)，居上(1)，居下(2)，平铺(3)}
	private int transparency;// 水印的透明度，0～255,0:完全透明/255:完全不透明
	private float angle;// 水印旋转角度

	// 根据打印纸设定，自己计算的变量
	private boolean mInited = false;
	/**
	 * Layout box for the text in the rotated frame, set once by init; in tiled mode the repeated
	 * text wraps inside it.
	 */
	private Rect rect;
	private PageSetting.PaperSize paperSize;
	private Margin margins; // 页边距

	// 内部计算变量
	private float cX;// 打印区域的宽度
	private float cY;// 打印区域的高度
	/**
	 * Sides of the printable area projected by the rotation, kept from init and used only to build
	 * rect.
	 */
	private float h1;
	private float w1;
	private float h2;
	private float w2;

	public WaterMark(PageSetting.PaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public WaterMark(Context context, PageSetting.PaperSize paperSize, boolean isIgnoreRtl) {
		this.context = context;
		this.paperSize = paperSize;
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

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public int getvSpacing() {
		return vSpacing;
	}

	public void setvSpacing(int vSpacing) {
		this.vSpacing = vSpacing;
	}

	public int gethSpacing() {
		return hSpacing;
	}

	public void sethSpacing(int hSpacing) {
		this.hSpacing = hSpacing;
	}

	public int gethFmt() {
		return hFmt;
	}

	public void sethFmt(int hFmt) {
		this.hFmt = hFmt;
	}

	public int getvFmt() {
		return vFmt;
	}

	public void setvFmt(int vFmt) {
		this.vFmt = vFmt;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public Margin getMargins() {
		return margins;
	}

	public void setMargins(Margin margins) {
		this.margins = margins;
	}

	// 初始化变量
	private void init() {

		// The result is cached, so angle or margin changes made after the first draw do not move
		// the watermark on this instance.
		if (mInited)
			return;

		cX = paperSize.getW() - margins.getLeft() - margins.getRight();
		cY = paperSize.getH() - margins.getTop() - margins.getBottom();

		double rangle = angle * Math.PI / 180;
		float sin_v = (float) Math.sin(rangle);
		float cos_v = (float) Math.cos(rangle);
		// rect is the bounding box of the printable area rotated by angle, in the rotated canvas
		// frame. Example: angle 30, cX 200, cY 100 gives h1 100, h2 86.6, w1 50, w2 173.2, so rect
		// (0, -100, 223, 86).
		h1 = sin_v * cX;
		h2 = cos_v * cY;
		w1 = sin_v * cY;
		w2 = cos_v * cX;

		// An angle of exactly 0 takes the else branch: sin is 0, so rect becomes (0, 0, cX, cY),
		// the unrotated area.
		if (angle > 0) {
			rect = new Rect(0, (int) -h1, (int) (w1 + w2), (int) h2);
		} else {
			// For a negative angle, sin is negative and so are w1 and h1. Example: angle -30 on
			// the same area gives rect (-50, 0, 173, 186).
			rect = new Rect((int) w1, 0, (int) w2, (int) (h2 - h1));
		}

		mInited = true;
	}

	// 绘制水印
	@Override
	public void onDraw(Canvas canvas) {

		init();

		// Saving and restoring keeps the translate and rotate from leaking into whatever is drawn
		// on the same canvas afterwards.
		canvas.save();

		canvas.translate(margins.getLeft(), margins.getTop());
		// Rotation is in degrees about the area's top-left corner, which is why rect is expressed
		// in this rotated frame.
		canvas.rotate(angle);

		// 绘制
		drawBitmapOnCanvas(canvas);

		canvas.restore();
	}

	private void drawBitmapOnCanvas(Canvas canvas) {
		PrintHelper.PrintAlign mPrintAlign = ParseHelper.parseWaterMarkAlign(vFmt, hFmt);
		
		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(fontSize);
		paint.setTypeface(fontName);
		// Alpha is set after the color because setColor also replaces the alpha with the color's
		// own.
		paint.setAlpha(transparency);
		paint.setTextAlign(Paint.Align.LEFT);
		paint = fontStyle.changPaint(paint);

		// Tiled mode applies when either direction is 3. The text plus a gap of about hSpacing
		// pixels is repeated 100 times so the wrapped layout fills rect, and vSpacing is added
		// between lines. parseWaterMarkAlign maps any 3 to CENTER.
		if (vFmt == 3 || hFmt == 3) {
			StringBuilder builder = new StringBuilder();
			String space = PrintHelper.getSpaceStrBySpacing(hSpacing, paint);
			for (int i = 0; i < 100; i++) {
				builder.append(txt).append(space);
			}
			PrintHelper.drawTextInRect(builder.toString(), rect, canvas, paint,
					mPrintAlign, 1f, vSpacing);

		} else {
			PrintHelper.drawTextInRect(txt, rect, canvas, paint, mPrintAlign);
		}
	}
}
