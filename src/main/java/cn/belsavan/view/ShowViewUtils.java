/*
 * Gives a row of TextViews a shared width, the tallest measured height among them, and text
 * rebroken into equal chunks per line.
 */
package cn.belsavan.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;

import java.util.List;

public class ShowViewUtils {
	//统一一组TextView的高度,并把文本按行数平均分行

	public static void showViewHight(Context context,List<TextView> textViews){
		// Reserved width is one dip30 margin plus dip10 per view, and the rest of the display
		// width is split equally among the views.
		int mewidth= context.getResources().getDimensionPixelOffset(R.dimen.dip30)+(context.getResources().getDimensionPixelOffset(R.dimen.dip10)*textViews.size());
		// The context must be an Activity, because the display width is read through its window.
		int childViewmeasureSpecWidth=(((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth()-mewidth)/textViews.size();
		// An unspecified height spec lets each view report its natural height at the fixed width.
		int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); // 首先测量高的情况
		int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(childViewmeasureSpecWidth, View.MeasureSpec.EXACTLY);
		int height=0;
		for (TextView v:
				textViews) {
			// Measuring at this width builds each view's text layout, so getLineCount below
			// reflects wrapping at the shared width.
			v.measure(measureSpecWidth, measureSpecHeight);
			if (v.getMeasuredHeight()>height) {
				height=v.getMeasuredHeight();
			}
		}
		for (TextView view:
				textViews) {
			ViewGroup.LayoutParams viewlpLayoutParams=view.getLayoutParams();
			// Every view takes the tallest height, so the row lines up even when texts wrap to
			// different line counts.
			viewlpLayoutParams.height=height;
			view.setLayoutParams(viewlpLayoutParams);
			int temp=view.getLineCount();
			// The cast requires the text to be a plain String, not styled text.
			String tv = (String) view.getText();
			int len = (tv.length() / temp);
			String percentforMobile = "";
			// The text is cut into equal chunks, one per measured line, the last chunk also taking any remainder. For example, 10 chars on 2
			// lines gives "12345\n67890".
			for (int i = 0, j = 0; i < temp; ++i, j += len) {
				percentforMobile = percentforMobile
						+ tv.substring(j, i == temp - 1 ? tv.length() : len * (i + 1)) + "\n";
			}
			// Drops the trailing newline added after the final chunk.
			view.setText(percentforMobile.substring(0, percentforMobile.length() - 1));
		}
	}


}
