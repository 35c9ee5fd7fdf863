/*
 * A ScrollView that tracks whether it sits at the top or bottom edge, updating two flags each time
 * onOverScrolled reports a position and then notifying one optional listener.
 */
package cn.belsavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {

    private ISmartScrollChangedListener mSmartScrollChangedListener;
    /**
     * Starts true because a new view has not scrolled yet.
     */
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom = false;

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滑动到顶部或底部的监听器
     */
    public void setScrollChangedListener(ISmartScrollChangedListener listener){
        this.mSmartScrollChangedListener = listener;
    }

    /**
     * 通过onOverScrolled来判断ScrollView是否已经滑动到顶部或者底部
     * 1.如果scrollY=0，即ScrollView滑动的位置在顶部也就是ScrollView已滑动到顶部，此时是否已经Over-Scrolled到最顶部取决于clampedY为true或false,
     *      如果clampedY为true，即ScrollView顶部已经小于0
     * 2.如果scrollY!=0，即表示ScrollView已经滑动了一段距离，现在是否滑动到底部取决于clampedY
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At scrollY 0 the view can only be at the top, so the bottom flag is cleared. Elsewhere,
        // clampedY means the scroll was held at the bottom limit.
        if(scrollY == 0){
            isScrolledToTop = clampedY;
            isScrolledToBottom = false;
        }else{
            isScrolledToTop = false;
            isScrolledToBottom = clampedY;
        }
        notifyScrollChangedListeners();
    }

    private void notifyScrollChangedListeners(){
        // Top is checked first, and since the flags are set exclusively, at most one callback
        // fires per over-scroll event.
        if(isScrolledToTop){
            if(mSmartScrollChangedListener != null){
                mSmartScrollChangedListener.onScrolledToTop();
            }
        }else if(isScrolledToBottom){
            if(mSmartScrollChangedListener != null){
                mSmartScrollChangedListener.onScrolledToBottom();
            }
        }
    }

    public boolean isScrolledToTop(){
        return  isScrolledToTop;
    }

    public boolean isScrolledToBottom(){
        return  isScrolledToBottom;
    }

    /**
     * Receives edge events. Either method can fire repeatedly while the view stays clamped at that
     * edge.
     */
    public interface ISmartScrollChangedListener{
        void onScrolledToTop();

        void onScrolledToBottom();
    }
}
