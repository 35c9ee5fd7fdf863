package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import stub.host.Host;
import stub.server.StubServer;

/** The More tab's grid, as the server lists it for the user, opens each module screen. */
public class MoreTest extends AppTest {

    /** The More tab of the main tabs (the fourth tab). */
    public static Activity moreTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(3).performClick();
        return settle();
    }

    /** Taps the More grid cell with the given text; returns the screen it opens. */
    public static Activity openMore(Activity main, String text) {
        for (GridView grid : grids(main.findViewById(R.id.ll_more))) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (text.equals(((MoreGridItem) grid.getAdapter().getItem(i)).getText())) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    return settle();
                }
            }
        }
        throw new AssertionError(text + " not in the More grid");
    }

    static List<GridView> grids(View v) {
        List<GridView> out = new ArrayList<>();
        if (v instanceof GridView) out.add((GridView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(grids(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Every item the server lists for the user opens the screen it names; items of other menus are not listed. */
    @Test
    public void eachItemOpensItsScreen() {
        Activity main = moreTab(loggedIn("zhangsan"));
        List<String> seen = texts(main);
        assertTrue(seen.toString(), seen.contains("业务") && seen.contains("请假出差") && seen.contains("其他"));
        List<MoreGridItem> items = new ArrayList<>();
        for (GridView grid : grids(main.findViewById(R.id.ll_more))) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add((MoreGridItem) grid.getAdapter().getItem(i));
        }
        assertEquals(StubServer.state().more.size(), items.size()); // zhangsan holds every menu
        List<String> opened = new ArrayList<>();
        main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { opened.add(a.getClass().getName()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        for (MoreGridItem item : items) {
            opened.clear();
            openMore(main, item.getText());
            // the module's screen opened (those whose server parts are still missing close again at once)
            assertEquals(item.getText(), item.getClsname(), opened.get(0));
            while (Host.current() != main) back();
        }
    }
}
