/*
 * Switches the main activity to the last tab of id_tab_ll, then walks its window's view tree depth
 * first for a shown list or grid whose cell shows the tile text, and item-clicks that cell. open
 * settles after each click and returns what settle gives, and fails with the screen's texts when
 * no cell matches.
 */
package cn.belsavan.mobileoffice_cn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import stub.host.Host;

/** The user opens the 更多 (More) tab of the main tabs and taps a tile of its grid. */
public final class MoreGrid {
    private MoreGrid() {
    }

    public static Activity open(Activity main, String tile) {
        LinearLayout tabs = main.findViewById(R.id.id_tab_ll);
        // The last child of the tab strip is taken to be the More tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppTest.settle();
        if (!tap(main.getWindow().getDecorView(), tile)) throw new AssertionError(tile + " not in " + AppTest.texts(main));
        return AppTest.settle();
    }

    private static boolean tap(View v, String tile) {
        if (v instanceof AbsListView && v.isShown()) {
            AbsListView grid = (AbsListView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Cells are built anew from the adapter with no recycled view, so tiles that are
                // not laid out are found too.
                View cell = grid.getAdapter().getView(i, null, grid);
                if (Host.texts(cell).contains(tile)) {
                    grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), tile)) return true;
            }
        }
        return false;
    }
}
