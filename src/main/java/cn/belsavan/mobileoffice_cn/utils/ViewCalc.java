/*
 * Sizes ListView and GridView so they show every item without scrolling, by measuring adapter item
 * views and writing a fixed height into their layout params. The view must already have layout
 * params. dip2px converts dp values to pixels using the display density.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * 视图布局参数计算工具类。
 * 
 */
public class ViewCalc {

	/**
	 * 给ListView计算适当的高度。
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目。
			View listItem = listAdapter.getView(i, null, listView);
			// Each item view is created fresh and measured with zero specs, which means
			// unspecified size, so it reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高。
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度。
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items. For example, three 40 px items with a 1 px
		// divider give 120 + 2 = 122.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度。
		// params.height最后得到整个ListView完整显示需要的高度。
		listView.setLayoutParams(params);
	}

	/**
	 * 给GridView计算适当的高度。
	 * @param gridView
	 * @param isPeek 是否偷看1层
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, Context context, boolean isPeek) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		Class<?> gridViewCl = gridView.getClass();
        Field field;
        int columnCount = 0;
        int storeValue = 0;
        try {
            // These private GridView fields are read by reflection. If reading fails, the error is
            // printed and storeValue keeps 0; columnCount then comes from getNumColumns().
            field = gridViewCl.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            columnCount = (int) field.get(gridView);
            String storeName = "mRequestedHorizontalSpacing";
            field = gridViewCl.getDeclaredField(storeName);
            field.setAccessible(true);
            storeValue = (int) field.get(gridView);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // A requested column count of zero or less falls back to getNumColumns; if that is also
        // non-positive, the height is left unchanged.
        if (columnCount <= 0) {
            columnCount = gridView.getNumColumns();
        }
        if (columnCount <= 0) {
            return;
        }
        // listAdapter.getCount()返回数据项的数目
        int rowCount;
        // Ceiling division, e.g. 7 items in 3 columns give 3 rows.
        if (listAdapter.getCount() % columnCount > 0) {
            rowCount = listAdapter.getCount() / columnCount + 1;
        } else {
            rowCount = listAdapter.getCount() / columnCount;
        }
        // Starts at 0, because dip2px of 0 rounds to 0.
        int totalHeight = ViewCalc.dip2px(context, 0);
        // params.height最后得到整个GridView完整显示需要的高度
        // 统计所有子项的总高度
        for (int i = 0; i < rowCount; i++) {
            // Item i stands in for row i, so the first rowCount items supply the row heights.
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);//计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        // Peeking adds a third of the first item's height, so part of a further row is visible.
        if(rowCount > 0 && isPeek){
            View listItem = listAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);//计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight()/3;
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Spacing is added between rows only, e.g. 3 rows of 100 px with 10 px spacing give 320.
        params.height = totalHeight+storeValue*(rowCount-1);
        gridView.setLayoutParams(params);
	}

	/**
	 * 此方法可以根据手机的分辨率从dp的单位转换成为px(像素)。
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int dip2px(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3 dp at
	    // density 1.5 gives 4.5 + 0.5, which becomes 5.
	    return (int) (pxValue * scale + 0.5f);
	}
	
}
