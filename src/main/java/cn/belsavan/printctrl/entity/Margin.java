/*
 * Holds four edge margins, fixed in the constructor and only read afterwards; there are no
 * setters, so a different margin needs a new Margin.
 */
package cn.belsavan.printctrl.entity;

/**
 * 四边留白
 */
public class Margin {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public Margin(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
