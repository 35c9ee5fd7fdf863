/*
 * A GridView that measures itself to the full height of all its rows instead of a scrolling
 * window.
 */
package cn.belsavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.io.Serializable;

/**
 * 自定义GridView,高度随内容完全展开
 * 
 */
public class MaxGridView extends GridView implements Serializable {
	
	public MaxGridView(Context context) {
		super(context);
	}
 
	public MaxGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
 
	public MaxGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec sizes must fit below the two mode bits, so a very large AT_MOST bound lets the
		// content set its height.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
