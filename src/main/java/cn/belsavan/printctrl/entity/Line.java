/*
 * Holds a segment's two endpoints as PointF references. Lines draws each segment from getFrom to
 * getTo.
 */
package cn.belsavan.printctrl.entity;

import android.graphics.PointF;

/**
 * 直线定义
 */
public class Line {
	private PointF from; // 起点
	private PointF to; // 终点

	public PointF getFrom() {
		return from;
	}

	public void setFrom(PointF from) {
		this.from = from;
	}

	public PointF getTo() {
		return to;
	}

	public void setTo(PointF to) {
		this.to = to;
	}
}
