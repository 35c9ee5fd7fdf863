/*
 * Turns the string attributes of an XML print template into Android drawing values and builds the
 * printable objects of a group. The lookup helpers map names to units, typefaces, alignments, font
 * styles and sizes, falling back to a default for unknown names. loadGroup dispatches each child
 * element by tag to a loader for text, rectangle, line or replacement groups. Each coordinate and
 * width is converted with TypedValue.applyDimension in the unit the caller passes, giving pixels
 * for the current display metrics.
 */
package cn.belsavan.printctrl.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import cn.belsavan.printctrl.entity.FontStyle;
import cn.belsavan.printctrl.entity.ICanPrint;
import cn.belsavan.printctrl.entity.Line;
import cn.belsavan.printctrl.entity.Lines;
import cn.belsavan.printctrl.entity.PrintGroup;
import cn.belsavan.printctrl.entity.Rects;
import cn.belsavan.printctrl.entity.Replace;
import cn.belsavan.printctrl.entity.Text;
import cn.belsavan.printctrl.entity.Texts;
import cn.belsavan.printctrl.util.PrintHelper.PrintAlign;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseHelper {
	// 尺寸单位对应
	private static final HashMap<String, Integer> unitMap = new HashMap<String, Integer>() {
		{
			put("dip", TypedValue.COMPLEX_UNIT_DIP);
			put("sp", TypedValue.COMPLEX_UNIT_SP);
			put("point", TypedValue.COMPLEX_UNIT_PT);
			put("inch", TypedValue.COMPLEX_UNIT_IN);
			put("mm", TypedValue.COMPLEX_UNIT_MM);
		}
	};

	/**
	 * Any name not in the map, e.g. "px" or an empty string, falls back to millimetres.
	 */
	public static int parseUnit(String units) {

		if (unitMap.containsKey(units)) {
			return unitMap.get(units);
		}
		return unitMap.get("mm");
	}

	// 字体名称对应
	private static final HashMap<String, Typeface> fontNameMap = new HashMap<String, Typeface>() {
		{
			put("黑体", Typeface.DEFAULT_BOLD);
			put("等宽", Typeface.MONOSPACE);
			put("sans serif", Typeface.SANS_SERIF);
			put("serif", Typeface.SERIF);
			put("默认", Typeface.DEFAULT);
		}
	};

	public static Typeface parseFontName(String fontNameInput) {
		if (fontNameMap.containsKey(fontNameInput)) {
			return fontNameMap.get(fontNameInput);
		}
		// Unknown names, including an empty attribute, fall back to Typeface.DEFAULT.
		return fontNameMap.get("默认");
	}

	// 字体对齐方式对应
	private static final HashMap<String, PrintAlign> alignMap = new HashMap<String, PrintAlign>() {
		{
			put("lt", PrintAlign.TOP_LEFT);
			put("ct", PrintAlign.TOP_CENTER);
			put("rt", PrintAlign.TOP_RIGHT);

			put("lc", PrintAlign.CENTER_LEFT);
			put("cc", PrintAlign.CENTER);
			put("rc", PrintAlign.CENTER_RIGHT);

			put("lb", PrintAlign.BOTTOM_LEFT);
			put("cb", PrintAlign.BOTTOM_CENTER);
			put("rb", PrintAlign.BOTTOM_RIGHT);
		}
	};

	private static PrintAlign parseAlign(String alignInput) {
		if (alignMap.containsKey(alignInput)) {
			return alignMap.get(alignInput);
		}
		return alignMap.get("cc");
	}

	// 字体样式对应
	// 字体样式，-1:保持原样，1:加粗，2:斜体，4:下划线，8:删除线
	public static FontStyle parseFontStyle(String fontStyle) {
		FontStyle mFontStyle = new FontStyle();
		switch (fontStyle) {
		case "1":
			mFontStyle.setBold(true);
			break;
		case "2":
			mFontStyle.setSkewX(true);
			break;
		case "4":
			mFontStyle.setUnderLine(true);
			break;
		case "8":
			mFontStyle.setDelete(true);
			break;
		case "-1":
		default:
			break;
		}

		return mFontStyle;
	}

	// 中文字号对应的磅值,也支持数字输入
	private static final HashMap<String, Float> fontSizeMap = new HashMap<String, Float>() {
		{
			put("初号", 42f);
			put("小初", 36f);
			put("一号", 26f);
			put("小一", 24f);
			put("二号", 22f);
			put("小二", 18f);
			put("三号", 16f);
			put("小三", 15f);
			put("四号", 14f);
			put("小四", 12f);
			put("五号", 10.5f);
			put("小五", 9f);
			put("六号", 7.5f);
			put("小六", 6.5f);
			put("七号", 5.5f);
			put("八号", 5f);
		}
	};

	// 字号转字体大小
	public static float parseFontSize(Context context, String fontSize) {
		if (fontSizeMap.containsKey(fontSize)) {
			return TypedValue.applyDimension(parseUnit("point"), fontSizeMap.get(fontSize),
					context.getResources().getDisplayMetrics());
		}
		return TypedValue.applyDimension(parseUnit("point"), Float.parseFloat(fontSize),
				context.getResources().getDisplayMetrics());
	}

	// 字体颜色转换
	public static int parseColor(String value) {
		// Every "0x" in the value is rewritten, so "0x80FF0000" becomes "#80FF0000" with alpha
		// 0x80. Color.parseColor then accepts #RRGGBB, #AARRGGBB or a color name and throws
		// IllegalArgumentException otherwise.
		if (value.contains("0x")) {
			value = value.replace("0x", "#");
		}
		return Color.parseColor(value);
	}

	// 根据水平垂直排列方式获取当前对应的PrintAlign（水印专用）
	// 水印水平方向的位置格式{居中(0)，居左(1)，居右(2)}
	// 水印垂直方向的位置格式，{居中(0)，居上(1)，居下(2)}
	// 其他组合均为居中
	public static PrintAlign parseWaterMarkAlign(int vFmt, int hFmt) {
		// Only hFmt 1 or 2 combined with vFmt 1 or 2 gives a corner. For hFmt 1 and vFmt 0, the
		// first inner switch misses and control falls into case 2, whose switch misses too, so the
		// result is CENTER.
		switch (hFmt) {
		case 1:
			switch (vFmt) {
			case 1:
				return PrintAlign.TOP_LEFT;
			case 2:
				return PrintAlign.BOTTOM_LEFT;
			}
		case 2:
			switch (vFmt) {
			case 1:
				return PrintAlign.TOP_RIGHT;
			case 2:
				return PrintAlign.BOTTOM_RIGHT;
			}
		default:
			return PrintAlign.CENTER;
		}
	}

	// 获取打印组
	public static PrintGroup<ICanPrint> loadGroup(Context context, Element mElement, int unit) {
		PrintGroup<ICanPrint> mGroup = new PrintGroup<ICanPrint>();
		// getChildNodes gives only direct children, including text and comment nodes, which the
		// instanceof check skips. Objects are added in document order, and unknown tags are
		// ignored.
		NodeList nl1 = mElement.getChildNodes();
		// 遍历children
		for (int i = 0; i < nl1.getLength(); i++) {
			if (nl1.item(i) instanceof Element) {
				Element ele = (Element) nl1.item(i);
				String name = ele.getTagName();
				switch (name) {
				case "TS":
					mGroup.getData().add(loadTexts(context, ele, unit));
					break;
				case "RTS":
					mGroup.getData().add(loadRects(context, ele, unit));
					break;
				case "LS":
					mGroup.getData().add(loadLines(context, ele, unit));
					break;
				case "R":
					mGroup.getData().add(loadReplace(ele));
					break;
				}
			}
		}

		return mGroup;
	}

	// 获取长方形
	private static Rects loadRects(Context context, Element rts, int unit) {
		int color = ParseHelper.parseColor(rts.getAttribute("color"));
		// A missing width reads as an empty string, which Float.parseFloat rejects with
		// NumberFormatException.
		float width = TypedValue.applyDimension(unit, Float.parseFloat(rts.getAttribute("width")),
				context.getResources().getDisplayMetrics());
		Rects mRects = new Rects(color, width);

		// getElementsByTagName searches all descendants, not only direct children.
		NodeList nl2 = rts.getElementsByTagName("RT");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element ele = (Element) nl2.item(i);
			if (ele.getTagName().equals("RT")) {
				Rect mRect = new Rect();
				mRect.left = (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("x1")),
						context.getResources().getDisplayMetrics());
				mRect.top = (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("y1")),
						context.getResources().getDisplayMetrics());
				// Width and height are converted and truncated separately before being added. E.g.
				// in mm at an xdpi of 160, x1 10 gives left 62 and w 20 gives 125, so right is
				// 187.
				mRect.right = mRect.left + (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("w")),
						context.getResources().getDisplayMetrics());
				mRect.bottom = mRect.top + (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("h")),
						context.getResources().getDisplayMetrics());
				mRects.getData().add(mRect);
			}
		}
		return mRects;
	}

	// 获取直线组
	private static Lines loadLines(Context context, Element ls, int unit) {
		int color = ParseHelper.parseColor(ls.getAttribute("color"));
		float width = TypedValue.applyDimension(unit, Float.parseFloat(ls.getAttribute("width")),
				context.getResources().getDisplayMetrics());
		Lines mLines = new Lines(color, width);

		NodeList nl2 = ls.getElementsByTagName("L");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element ele = (Element) nl2.item(i);
			if (ele.getTagName().equals("L")) {
				Line mLine = new Line();

				// Line ends stay as floats, unlike rectangles, so they are not truncated to whole
				// pixels.
				PointF from = new PointF();
				from.x = TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("x1")),
						context.getResources().getDisplayMetrics());
				from.y = TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("y1")),
						context.getResources().getDisplayMetrics());
				PointF to = new PointF();
				to.x = TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("x2")),
						context.getResources().getDisplayMetrics());
				to.y = TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("y2")),
						context.getResources().getDisplayMetrics());
				mLine.setFrom(from);
				mLine.setTo(to);

				mLines.getData().add(mLine);
			}
		}
		return mLines;
	}

	// 获取文字组
	private static Texts loadTexts(Context context, Element ts, int unit) {
		Texts mTexts = new Texts();
		// 所有文字可以继承的字体样式属性--START--
		// 字体颜色
		mTexts.setFontColorRes(ParseHelper.parseColor(ts.getAttribute("fontcolor")));
		// 字体名称
		mTexts.setFontName(ParseHelper.parseFontName(ts.getAttribute("fontname")));
		// 设置字体大小
		mTexts.setFontSize(ParseHelper.parseFontSize(context, ts.getAttribute("fontsize")));
		// 字体样式，-1:保持原样，1:加粗，2:斜体，4:下划线，8:删除线
		mTexts.setFontStyle(ParseHelper.parseFontStyle(ts.getAttribute("fontstyle")));
		// 所有文字可以继承的字体样式属性--END--

		NodeList nl2 = ts.getElementsByTagName("T");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element ele = (Element) nl2.item(i);
			Text mText = new Text();
			// 内容
			mText.setContent(ele.getTextContent());
			// 是否为占位符，hold为"1"时为占位符
			mText.setPlaceHold(ele.getAttribute("hold").equals("1"));
			// 字体对齐方式,取自文字组的align属性
			mText.setStringformat(ParseHelper.parseAlign(ts.getAttribute("align")));

			// 设置范围
			Rect rect = new Rect();
			rect.left = (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("x")),
					context.getResources().getDisplayMetrics());
			rect.top = (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("y")),
					context.getResources().getDisplayMetrics());
			rect.right = rect.left + (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("w")),
					context.getResources().getDisplayMetrics());
			rect.bottom = rect.top + (int) TypedValue.applyDimension(unit, Float.parseFloat(ele.getAttribute("h")),
					context.getResources().getDisplayMetrics());
			mText.setRect(rect);

			mTexts.getData().add(mText);
		}
		return mTexts;
	}

	// 获取替换组
	private static Replace loadReplace(Element r) {
		Replace mReplace = new Replace();
		// The n attribute names the placeholder, and the element's text is its replacement
		// content.
		mReplace.setPlaceHolderName(r.getAttribute("n"));
		mReplace.setContent(r.getTextContent());
		return mReplace;
	}

}
