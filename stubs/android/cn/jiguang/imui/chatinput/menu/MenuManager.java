// Stand-in for the Aurora IMUI library (cn.jiguang.imui): places the menu items of a ChatInputView.
package cn.jiguang.imui.chatinput.menu;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class MenuManager {
    private final Map<String, View> mItems;
    private final ViewGroup mRight;
    private final ViewGroup mBottom;

    public MenuManager(Map<String, View> items, ViewGroup right, ViewGroup bottom) {
        mItems = items;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * A customized menu shows only the items it names, in its order; otherwise all items stay.
     */
    public void setMenu(Menu menu) {
        if (!menu.isCustomize()) return;
        mRight.removeAllViews();
        mBottom.removeAllViews();
        for (String tag : menu.getRight()) {
            View v = mItems.get(tag);
            if (v != null) mRight.addView(v);
        }
        for (String tag : menu.getBottom()) {
            View v = mItems.get(tag);
            if (v != null) mBottom.addView(v);
        }
    }
}
