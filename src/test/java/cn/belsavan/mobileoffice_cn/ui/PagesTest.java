package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.oa.OaActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaWorkProcessActivity;
import stub.host.Host;

/** The document web page and the file cabinet tab. */
public class PagesTest extends AppTest {

    /** The More item opens the travel rules page that the server serves. */
    @Test
    public void moreItemOpensTheTravelDocPage() throws Exception {
        Activity main = MoreTest.moreTab(loggedIn("zhangsan"));
        Activity web = MoreTest.openMore(main, "出差须知");
        assertEquals(WebActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8080/doc/travel/travel.htm", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("出差前须提交出差申请"));
        }
    }

    /** Each row of the file cabinet tab shows its icon and opens its query screen; the last one the process view after its help pictures. */
    @Test
    public void eachFileCabinetRowOpensItsScreen() {
        Activity main = loggedIn("zhangsan");
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(1).performClick();
        settle();
        LinearLayout rows = main.findViewById(R.id.ll_file);
        assertTrue(rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
            assertTrue(title, ((ImageView) rows.getChildAt(i).findViewById(R.id.img_type)).getDrawable() != null);
            rows.getChildAt(i).performClick();
            Activity screen = settle();
            if (screen instanceof ExplainActivity) { // The process view's help pictures, shown once
                assertTrue(((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() > 0);
                screen = back();
            }
            assertEquals(title, i == rows.getChildCount() - 1 ? OaWorkProcessActivity.class : OaActivity.class, screen.getClass());
            back();
            assertEquals(MainTabActivity.class, Host.current().getClass());
        }
    }
}
