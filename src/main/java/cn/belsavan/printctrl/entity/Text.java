/*
 * Describes one printed text item: its content, whether it is a placeholder, its alignment from
 * PrintHelper and the Rect it occupies. Each field is read and written directly, with no checks,
 * so unset ones stay null or false.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.Rect;

import cn.belsavan.printctrl.util.PrintHelper;

/**
 * 文字定义
 */
public class Text {
	private String content; // 内容
	private boolean placeHold; // 是否为占位符
	private PrintHelper.PrintAlign stringformat; // 对齐方式
	private Rect rect; // 范围

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isPlaceHold() {
		return placeHold;
	}

	public void setPlaceHold(boolean placeHold) {
		this.placeHold = placeHold;
	}

	public PrintHelper.PrintAlign getStringformat() {
		return stringformat;
	}

	public void setStringformat(PrintHelper.PrintAlign stringformat) {
		this.stringformat = stringformat;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
