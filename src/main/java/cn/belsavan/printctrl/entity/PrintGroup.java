/*
 * Owns a mutable list that starts empty. Callers add items through getData, which returns the
 * field itself rather than a copy.
 */
package cn.belsavan.printctrl.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印元素组
 */
public class PrintGroup<T> {
	private List<T> data;

	public PrintGroup() {
		this.data = new ArrayList<T>();
	}

	public List<T> getData() {
		return data;
	}
}
