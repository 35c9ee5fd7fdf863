package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.oa.OaActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaWorkProcessActivity;
import stub.host.Host;

/** J20 the document web page and J21 the file cabinet tab. */
public class PagesTest extends AppTest {

    /** J20: the More item opens the travel rules page that the server serves. */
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

    /** J21: each row of the file cabinet tab opens its query screen; the last one the process view after its help pictures. */
    @Test
    public void eachFileCabinetRowOpensItsScreen() {
        Activity main = loggedIn("zhangsan");
        ((ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(1).performClick();
        settle();
        LinearLayout rows = main.findViewById(R.id.ll_file);
        assertTrue(rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
            rows.getChildAt(i).performClick();
            Activity screen = settle();
            if (screen instanceof ExplainActivity) { // J20: the process view's help pictures, shown once
                assertTrue(((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() > 0);
                screen = back();
            }
            assertEquals(title, i == rows.getChildCount() - 1 ? OaWorkProcessActivity.class : OaActivity.class, screen.getClass());
            back();
            assertEquals(MainTabActivity.class, Host.current().getClass());
        }
    }

    /** J20: a trip's print preview opens in the image viewer; the user saves it to the gallery and taps to close it. */
    @Test
    public void imageViewerSavesThePictureItShows() {
        stub.server.State.Bill trip = stub.server.VacationApi.approved(stub.server.VacationApi.sent(stub.server.StubServer.state(),
                "zhangsan", "911", "2020-03-02 00:00:00", "2020-03-03 23:59:59", "lisi"));
        trip.fields.put("kz_yj", "同意"); // its opinions are recorded: the print icon draws at once
        Activity list = MoreTest.openMore(MoreTest.moreTab(loggedIn("zhangsan")), "出差查询");
        await(() -> texts(list).toString().contains("张三的公务出差申请"));
        assertTrue(tapRow(list.findViewById(R.id.list), "张三的公务出差申请"));
        Activity detail = Host.current();
        await(() -> texts(detail).toString().contains("北京"));
        ((ViewGroup) detail.findViewById(R.id.lay_title)).getChildAt(2).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        confirm(); // download over the mobile network
        await(() -> Host.current() instanceof ImageShowActivity);
        Activity image = Host.current();
        assertEquals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), ImageShowActivity.class, image.getClass());
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());

        click(image, R.id.iv_down);
        java.util.List<stub.server.State.StoredFile> files = stub.server.StubServer.state().files;
        String saved = "DCIM/WWKJMobileOfficePic/" + files.get(files.size() - 1).id + ".jpg"; // the drawn picture, named by its file id
        assertEquals("文件已保存到：" + saved, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM),
                saved.substring(5)).length() > 0);
        assertEquals(android.view.View.GONE, image.findViewById(R.id.iv_down).getVisibility());
        click(image, R.id.lay_all);
        assertEquals(detail, Host.current());
    }

    private static void await(java.util.function.BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 90_000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) settle();
    }

    /** Taps the innermost clickable view showing the text. */
    private static boolean tapRow(android.view.View v, String text) {
        if (!Host.texts(v).toString().contains(text)) return false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapRow(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        if (v.isClickable()) {
            v.performClick();
            settle();
        }
        return v.isClickable();
    }
}
