/*
 * Switches the given ViewPager to the page index fixed at construction when the tab view is
 * tapped.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class OnClickTab implements View.OnClickListener {

	private int mIndex;
	private ViewPager mPageVp;
	
	public OnClickTab(int index ,ViewPager pageVp){
		mIndex = index;
		mPageVp = pageVp;
	}
	
	@Override
	public void onClick(View v) {
		mPageVp.setCurrentItem(mIndex);
	}

}
