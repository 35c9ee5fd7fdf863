package cn.belsavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages hold swipe-menu lists: a horizontal swipe on a row that can open or close a
 * menu stays with the row (ViewPager asks the children canScrollHorizontally); a touch stream the
 * pager can't follow (pointer index lost between the two) is dropped instead of crashing.
 */
public class ConflictDealViewPager extends ViewPager {

    public ConflictDealViewPager(Context context) {
        super(context);
    }

    public ConflictDealViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
