/*
 * Holds a print layout read from XML and draws it page by page onto an Android Canvas. loadDom
 * parses a Document root in a fixed order. First come the page setting and unit, then the printer
 * name, then the shared bill model, whose text fields become named placeholders. Last come the
 * Page elements, whose Replace items are bound to those placeholders by name. loadPageDom and
 * loadPageDomByMapData add more pages and use the unit and placeholders already loaded, so Replace
 * items only get placeholders when loadDom ran first. draw paints the watermark, the shared bill
 * model when enabled, and one chosen page shifted by the origin.
 */
package cn.belsavan.printctrl.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;
import android.util.TypedValue;

import cn.belsavan.printctrl.util.ParseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintDoc {
	private String documentName;
	private String documentVersion;
	private String printerName;
	/**
	 * Offset in pixels set by loadPageSetting; draw shifts the bill model and page items by it,
	 * but not the watermark.
	 */
	private PointF origin = new PointF(0, 0);
	/**
	 * TypedValue unit code from ParseHelper.parseUnit; it stays 0, which TypedValue treats as
	 * pixels, until a PageSetting is read, and every later size conversion uses it.
	 */
	private int pageUnit;
	private PageSetting pageSetting = new PageSetting();
	/**
	 * Items shared by every page, drawn under each page while isBillModePrint is true.
	 */
	private PrintGroup<ICanPrint> billModel = new PrintGroup<ICanPrint>();
	private boolean isBillModePrint = true;

	/**
	 * Text fields of the bill model keyed by their content string; filled by loadBillModel, never
	 * cleared here, and looked up when Replace items are bound.
	 */
	private HashMap<String, PlaceHolder> placeHolders = new HashMap<String, PlaceHolder>();
	/**
	 * 实际的page
	 */
	private List<PrintGroup<ICanPrint>> pages = new ArrayList<PrintGroup<ICanPrint>>();
	/**
	 * Null unless the page setting had exactly one WaterMark element; draw skips it when null.
	 */
	private WaterMark waterMark;

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(String documentVersion) {
		this.documentVersion = documentVersion;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getPageUnit() {
		return pageUnit;
	}

	public void setPageUnit(int pageUnit) {
		this.pageUnit = pageUnit;
	}

	public PageSetting getPageSetting() {
		return pageSetting;
	}

	public void setPageSetting(PageSetting pageSetting) {
		this.pageSetting = pageSetting;
	}

	public PointF getOrigin() {
		return origin;
	}

	public void setOrigin(PointF origin) {
		this.origin = origin;
	}

	public boolean isBillModePrint() {
		return isBillModePrint;
	}

	public void setBillModePrint(boolean isBillModePrint) {
		this.isBillModePrint = isBillModePrint;
	}

	public int getPageCount() {
		// setPages accepts null, so a null list counts as zero pages.
		return pages == null ? 0 : pages.size();
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}

	public PrintGroup<ICanPrint> getBillModel() {
		return billModel;
	}

	public void setBillModel(PrintGroup<ICanPrint> billModel) {
		this.billModel = billModel;
	}

	public HashMap<String, PlaceHolder> getPlaceHolders() {
		return placeHolders;
	}

	public void setPlaceHolders(HashMap<String, PlaceHolder> placeHolders) {
		this.placeHolders = placeHolders;
	}

	public List<PrintGroup<ICanPrint>> getPages() {
		return pages;
	}

	public void setPages(List<PrintGroup<ICanPrint>> pages) {
		this.pages = pages;
	}

	/**
	 * 根据指定的页数据Index号画页面
	 * 
	 * @param canvas
	 * @param pageIndex
	 */
	public void draw(Canvas canvas, int pageIndex) {
		try {
			// An index outside 0 to count minus 1 draws nothing and raises no error; with 3 pages,
			// index 3 is ignored.
			if (pageIndex >= 0 && pageIndex < getPageCount()) {
				// 水印为可选项
				if (waterMark != null) {
					// Drawn before the translate, so the watermark sits in untranslated canvas
					// coordinates.
					waterMark.onDraw(canvas);
				}
				// 画当前页面
				canvas.save();
				// save and restore bracket the translate so the origin shift does not stay on the
				// caller's canvas.
				canvas.translate(origin.x, origin.y);
				// 画公共页面( 是否打印公共页面 )
				if (isBillModePrint) {
					// The bill model goes first so page items paint over it where they overlap.
					drawGroup(this.billModel, canvas);
				}
				drawGroup(pages.get(pageIndex), canvas);
				canvas.restore();
			}
		} catch (Exception ex) {
			String msg = "打印" + pageIndex + "页异常";
			Log.e("PrintCtrl Error", msg + "\n" + ex.toString());
		}
	}

	/**
	 * 画一组ICanPrint集合
	 * 
	 * @param group
	 */
	private void drawGroup(PrintGroup<ICanPrint> group, Canvas canvas) {
		// Items draw in list order, so later items cover earlier ones.
		for (int i = 0; i < group.getData().size(); i++) {
			group.getData().get(i).onDraw(canvas);
		}
	}

	/**
	 * 创建不解析外部实体的DocumentBuilderFactory
	 */
	private static DocumentBuilderFactory newSafeFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off resolution of external general and parameter entities in parsed XML; when
			// the parser rejects a feature, the exception is swallowed and the factory keeps its
			// defaults.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时沿用默认设定
		}
		return factory;
	}

	/**
	 * 从xml定义的dom中加载
	 * 
	 * @param con
	 * @param stream
	 */
	public void loadDom(Context con, InputStream stream) {
		try {
			// 初始化对象
			DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);

			Element dom = doc.getDocumentElement();
			// Any other root tag returns without loading anything, and the finally block still
			// closes the stream.
			if (!dom.getTagName().equals("Document")) {
				return;
			}
			// 设定页面属性
			this.setDocumentName(dom.getAttribute("name"));
			this.setDocumentVersion(dom.getAttribute("version"));
			// A missing version attribute reads as an empty string and fails this check too; the
			// exception is caught below and only logged.
			if (!documentVersion.equals("1")) {
				throw new Exception("Unsupport document version :"
						+ documentVersion);
			}
			// Order matters: loadPageSetting sets the unit the bill model and pages convert sizes
			// with, and loadBillModel fills placeHolders before loadPages binds Replace items to
			// them.
			loadPageSetting(con, dom);// 先加载页面与单位信息

			loadPrinterSetting(dom); // 打印机的设定

			loadBillModel(con, dom); // 公共打印项

			loadPages(con, dom); // 具体的每一页的打印项

		} catch (Exception ex) {
			// Errors are logged, not rethrown; steps that already ran keep their results, so a
			// failure in loadPages leaves the page setting and bill model loaded.
			Log.e("PrintCtrl Error", "读取Xml异常\n" + ex.toString());
		} finally {
			// The stream is closed here in every case, so callers must not reuse it.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从xml定义的dom中加载Page
	 * 
	 * @param con
	 * @param stream
	 */
	public void loadPageDom(Context con, InputStream stream) {
		try {
			// 初始化对象
			DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);

			Element dom = doc.getDocumentElement();
			// Here the root must be Pages; no page setting or bill model is read, so the unit and
			// placeholders come from an earlier loadDom call.
			if (!dom.getTagName().equals("Pages")) {
				return;
			}
			// Pages are appended to those already loaded.
			loadPages(con, dom); // 具体的每一页的打印项
		} catch (Exception ex) {
			Log.e("PrintCtrl Error", "读取Page异常\n" + ex.toString());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从Map中加载Page
	 * 
	 * @param con
	 * @param data
	 */
	public void loadPageDomByMapData(Context con, HashMap<String, String> data) {
		try {
			// Any exception is only logged, so a failed load adds no page and the caller is not
			// told.
			loadPagesByMapData(con, data); // 加载数据
		} catch (Exception ex) {
			Log.e("PrintCtrl Error", "读取MapPage异常\n" + ex.toString());
		}
	}

	/**
	 * 画面设定的读取
	 * 
	 * @param dom
	 */
	private void loadPageSetting(Context con, Element dom) {
		NodeList pageSetting_nl = dom.getElementsByTagName("PageSetting");
		// getElementsByTagName searches all descendants; zero or several PageSetting elements
		// leave paper, unit, origin and margins untouched.
		if (pageSetting_nl.getLength() != 1) {
			return;
		}
		Element pageSetting_dom = (Element) pageSetting_nl.item(0);
		PageSetting pageSetting = this.getPageSetting();
		// Only the exact value "1" means landscape; empty or other values mean portrait.
		pageSetting
				.setLandscape(pageSetting_dom.getAttribute("landscape")
						.equals("1"));
		this.setPageUnit(ParseHelper.parseUnit(pageSetting_dom
				.getAttribute("unit")));
		// 读取纸张信息
		NodeList paper_nl = pageSetting_dom.getElementsByTagName("Paper");
		// Paper, Origin and Margin are read without a length check; a missing element gives a null
		// item, and the resulting exception ends the whole loadDom.
		Element paper_dom = (Element) paper_nl.item(0);
		pageSetting.getPaperSize().setName(paper_dom.getAttribute("name"));

		// Float.parseFloat throws on an empty attribute, so w and h must be present.
		float paper_w = Float.parseFloat(paper_dom.getAttribute("w"));
		float paper_h = Float.parseFloat(paper_dom.getAttribute("h"));

		// applyDimension turns a value in the page unit into pixels from the display metrics; in
		// millimetres, 10 at an xdpi of 254 gives 100 pixels.
		float real_w = TypedValue.applyDimension(this.getPageUnit(), paper_w,
				con.getResources().getDisplayMetrics());
		float real_h = TypedValue.applyDimension(this.getPageUnit(), paper_h,
				con.getResources().getDisplayMetrics());
		// In landscape the converted sizes are swapped: a 210 by 297 sheet is stored with width
		// from 297 and height from 210.
		if (pageSetting.isLandscape()) {
			pageSetting.getPaperSize().setW(real_h);
			pageSetting.getPaperSize().setH(real_w);
		} else {
			pageSetting.getPaperSize().setW(real_w);
			pageSetting.getPaperSize().setH(real_h);
		}

		// 读取原点
		NodeList origin_nl = pageSetting_dom.getElementsByTagName("Origin");
		Element origin_dom = (Element) origin_nl.item(0);
		float origin_x = Float.parseFloat(origin_dom.getAttribute("x"));
		float origin_y = Float.parseFloat(origin_dom.getAttribute("y"));
		this.setOrigin(new PointF(TypedValue.applyDimension(this.getPageUnit(),
				origin_x, con.getResources().getDisplayMetrics()),
				TypedValue.applyDimension(this.getPageUnit(), origin_y, con
						.getResources().getDisplayMetrics())));

		// 设置四边留白
		NodeList margin_nl = pageSetting_dom.getElementsByTagName("Margin");
		Element margin_dom = (Element) margin_nl.item(0);
		float left = Float.parseFloat(margin_dom.getAttribute("l"));
		float right = Float.parseFloat(margin_dom.getAttribute("r"));
		float top = Float.parseFloat(margin_dom.getAttribute("t"));
		float bootom = Float.parseFloat(margin_dom.getAttribute("b"));
		// The int cast truncates margins to whole pixels, so 12.7 becomes 12.
		int left_real = (int) TypedValue.applyDimension(this.getPageUnit(),
				left, con.getResources().getDisplayMetrics());
		int right_real = (int) TypedValue.applyDimension(this.getPageUnit(),
				right, con.getResources().getDisplayMetrics());
		int top_real = (int) TypedValue.applyDimension(this.getPageUnit(), top,
				con.getResources().getDisplayMetrics());
		int bootom_real = (int) TypedValue.applyDimension(this.getPageUnit(),
				bootom, con.getResources().getDisplayMetrics());
		// Arguments go in left, top, right, bottom order, unlike the l, r, t, b order they were
		// read in.
		pageSetting.setMargins(new Margin(left_real, top_real, right_real,
				bootom_real));

		// 水印读取
		NodeList watermark_nl = pageSetting_dom
				.getElementsByTagName("WaterMark");
		// The watermark is read last because it is built from the paper size and orientation set
		// above.
		if (watermark_nl.getLength() == 1) {
			Element watermark_dom = (Element) watermark_nl.item(0);
			loadWaterMark(con, watermark_dom);
		}
	}

	/**
	 * 打印机信息的读取
	 * 
	 * @param dom
	 */
	private void loadPrinterSetting(Element dom) {
		NodeList printer_nl = dom.getElementsByTagName("Printer");
		// Without exactly one Printer element the printer name keeps its previous value.
		if (printer_nl.getLength() != 1) {
			return;
		}
		Element printer_dom = (Element) printer_nl.item(0);
		this.setPrinterName(printer_dom.getAttribute("name"));
	}

	/**
	 * 公共页面的读取
	 * 
	 * @param dom
	 */
	private void loadBillModel(Context con, Element dom) {
		NodeList billModel_nl = dom.getElementsByTagName("BillModel");
		if (billModel_nl.getLength() != 1) {
			return;
		}
		Element billModel_dom = (Element) billModel_nl.item(0);
		// An absent or empty print attribute counts as "1", so the bill model prints by default;
		// any value other than "1" turns it off.
		this.setBillModePrint((billModel_dom.getAttribute("print").isEmpty() ? "1"
				: billModel_dom.getAttribute("print")).equals("1"));

		// ParseHelper.loadGroup builds the items in the unit read by loadPageSetting, which is why
		// that step runs first.
		this.setBillModel(ParseHelper.loadGroup(con, billModel_dom,
				this.getPageUnit()));

		// 同时将其中的文字域放到PlaceHolder中去
		for (int i = 0; i < this.getBillModel().getData().size(); i++) {
			if (this.getBillModel().getData().get(i) instanceof Texts) {
				Texts texts = (Texts) this.getBillModel().getData().get(i);
				for (int j = 0; j < texts.getData().size(); j++) {
					Text text = (Text) texts.getData().get(j);
					PlaceHolder ph = new PlaceHolder();
					ph.setColorRes(texts.getFontColorRes());
					ph.setFontName(texts.getFontName());
					ph.setFontSize(texts.getFontSize());
					ph.setFontStyle(texts.getFontStyle());
					ph.setName(text.getContent());
					ph.setRect(text.getRect());
					ph.setTextFormat(text.getStringformat());
					this.placeHolders.put(ph.getName(), ph);
				}
			}
		}
	}

	/**
	 * 具体的页面信息的读取
	 * 
	 * @param dom
	 */
	private void loadPages(Context con, Element dom) {
		// Every Page element at any depth becomes one page, in document order.
		NodeList pages_nl = dom.getElementsByTagName("Page");
		if (pages_nl.getLength() < 1) {
			return;
		}
		for (int i = 0; i < pages_nl.getLength(); i++) {
			PrintGroup<ICanPrint> page = ParseHelper.loadGroup(con,
					(Element) pages_nl.item(i), this.getPageUnit());

			// 将page中的占位符置换为定义的占位符内容
			for (int j = 0; j < page.getData().size(); j++) {
				// A Replace whose name has no placeholder stays unbound, and Replace.onDraw then
				// draws nothing for it.
				if (page.getData().get(j) instanceof Replace) {
					Replace r = (Replace) page.getData().get(j);
					if (this.placeHolders.containsKey(r.getPlaceHolderName())) {
						r.setPlaceHolder(this.placeHolders.get(r
								.getPlaceHolderName()));
						// 加回到原来
						page.getData().set(j, r);
					}
				}
			}
			// Appended, never replacing, so repeated loads grow the page count.
			this.getPages().add(page);
		}
	}

	/**
	 * 从Map定义中加载Page
	 * 
	 * @param con
	 * @param data
	 */
	private void loadPagesByMapData(Context con, HashMap<String, String> data) {
		// 从Map中获得占位符对应的替换内容
		PrintGroup<ICanPrint> Page = new PrintGroup<ICanPrint>();
		// Only keys with a matching placeholder produce a Replace: for keys name and note, where
		// only name is a placeholder, the page holds one Replace with the value of name. HashMap
		// iteration order decides item order.
		for (String place : data.keySet()) {
			if (this.placeHolders.containsKey(place)) {
				// 占位符替换对象
				Replace r = new Replace();
				// 设置占位符信息
				r.setPlaceHolderName(place);
				r.setPlaceHolder(this.placeHolders.get(place));
				// 设置占位符内容
				r.setContent(data.get(place));
				// 添加到对象的集合中
				Page.getData().add(r);
			}
		}
		// The page is added even when no key matched, so an empty map still adds one blank page.
		this.pages.add(Page);
	}

	/**
	 * load水印的相关属性
	 * 
	 * @param con
	 * @param dom
	 */
	private void loadWaterMark(Context con, Element dom) {
		// Built from the paper size and orientation loaded just before, so it depends on
		// loadPageSetting having set them.
		this.waterMark = new WaterMark(con, this.pageSetting.getPaperSize(),
				this.pageSetting.isLandscape());
		// 角度
		this.waterMark.setAngle(Float.parseFloat(dom.getAttribute("angle")
				.isEmpty() ? "0" : dom.getAttribute("angle")));
		// 透明度
		this.waterMark.setTransparency(Integer.parseInt(dom
				.getAttribute("trans").isEmpty() ? "30" : dom
				.getAttribute("trans")));
		// 内容
		this.waterMark
				.setTxt(dom.getAttribute("txt").isEmpty() ? "www.vendor.example" : dom
						.getAttribute("txt"));
		// 填充方式
		NodeList fmt_nl = dom.getElementsByTagName("fmt");
		// The lower-case tags fmt, margin and font do not match the PageSetting Margin, since XML
		// tag names are case sensitive.
		if (fmt_nl.getLength() == 1) {
			Element fmt_dom = (Element) fmt_nl.item(0);
			// 水平填充
			this.waterMark
					.sethFmt(Integer.parseInt(fmt_dom.getAttribute("hfmt")
							.isEmpty() ? "3" : fmt_dom.getAttribute("hfmt")));
			// Spacing is read only for mode 3, the default; an empty hspacing gives 0 pixels.
			if (this.waterMark.gethFmt() == 3) { // 间隔模式
				int spacing = (int) TypedValue.applyDimension(
						this.getPageUnit(),
						Float.parseFloat(fmt_dom.getAttribute("hspacing")
								.isEmpty() ? "0" : fmt_dom
								.getAttribute("hspacing")), con.getResources()
								.getDisplayMetrics());
				this.waterMark.sethSpacing(spacing);
			}
			// 垂直填充
			this.waterMark
					.setvFmt(Integer.parseInt(fmt_dom.getAttribute("vfmt")
							.isEmpty() ? "3" : fmt_dom.getAttribute("vfmt")));
			if (this.waterMark.getvFmt() == 3) { // 间隔模式
				int spacing = (int) TypedValue.applyDimension(
						this.getPageUnit(),
						Float.parseFloat(fmt_dom.getAttribute("vspacing")
								.isEmpty() ? "0" : fmt_dom
								.getAttribute("vspacing")), con.getResources()
								.getDisplayMetrics());
				this.waterMark.setvSpacing(spacing);
			}
		} else {
			// 默认为间隔模式
			this.waterMark.setvFmt(3);
			this.waterMark.sethFmt(3);
		}

		// 外边距
		NodeList margin_nl = dom.getElementsByTagName("margin");
		if (margin_nl.getLength() == 1) {
			Element margin_dom = (Element) margin_nl.item(0);
			// 只能指定整体边距
			if (!margin_dom.getAttribute("a").isEmpty()) {
				int marginA = (int) TypedValue
						.applyDimension(this.getPageUnit(),
								Float.parseFloat(margin_dom.getAttribute("a")),
								con.getResources().getDisplayMetrics());
				Margin margin = new Margin(marginA, marginA, marginA, marginA);
				this.waterMark.setMargins(margin);
			}
			// 单个边距进行指定
			else {
				// Each side without its attribute defaults to 0; with only l set to 5, the left
				// margin is 5 units converted and the others are 0.
				int marginL = (int) TypedValue
						.applyDimension(this.getPageUnit(),
								Float.parseFloat(margin_dom.getAttribute("l")
										.isEmpty() ? "0" : margin_dom
										.getAttribute("l")), con
										.getResources().getDisplayMetrics());
				int marginR = (int) TypedValue
						.applyDimension(this.getPageUnit(),
								Float.parseFloat(margin_dom.getAttribute("r")
										.isEmpty() ? "0" : margin_dom
										.getAttribute("r")), con
										.getResources().getDisplayMetrics());
				int marginT = (int) TypedValue
						.applyDimension(this.getPageUnit(),
								Float.parseFloat(margin_dom.getAttribute("t")
										.isEmpty() ? "0" : margin_dom
										.getAttribute("t")), con
										.getResources().getDisplayMetrics());
				int marginB = (int) TypedValue
						.applyDimension(this.getPageUnit(),
								Float.parseFloat(margin_dom.getAttribute("b")
										.isEmpty() ? "0" : margin_dom
										.getAttribute("b")), con
										.getResources().getDisplayMetrics());
				Margin margin = new Margin(marginL, marginT, marginR, marginB);
				this.waterMark.setMargins(margin);
			}
		} else {
			// No margin element means zero margins on every side.
			this.waterMark.setMargins(new Margin(0, 0, 0, 0));
		}

		// 文字
		NodeList font_nl = dom.getElementsByTagName("font");
		if (font_nl.getLength() == 1) {
			Element font_dom = (Element) font_nl.item(0);
			// fontcolor
			this.waterMark.setFontColor(ParseHelper.parseColor(font_dom
					.getAttribute("fontcolor")));
			// fontname
			this.waterMark.setFontName(ParseHelper.parseFontName(font_dom
					.getAttribute("fontname")));
			this.waterMark.setFontSize(ParseHelper.parseFontSize(con, font_dom
					.getAttribute("fontsize")));
			this.waterMark.setFontStyle(ParseHelper.parseFontStyle(font_dom
					.getAttribute("fontstyle")));
		} else {
			// 默认设定
			this.waterMark.setFontColor(ParseHelper.parseColor("#000000"));
			this.waterMark.setFontName(ParseHelper.parseFontName("默认"));
			this.waterMark.setFontSize(ParseHelper.parseFontSize(con, "9"));
			this.waterMark.setFontStyle(new FontStyle());
		}
	}
}
