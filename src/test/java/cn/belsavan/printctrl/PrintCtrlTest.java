/*
 * Renders the trip bill template with one page of data through PrintCtrl.doPrint under
 * Robolectric's native graphics, then checks the image size in millimetres and whether ink appears
 * in rectangles given in millimetres. The test sets pxPerMm and bmp first, and inked reads both,
 * so every inked call must come after doPrint.
 */
package cn.belsavan.printctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belsavan.printctrl.logic.PrintCtrl;

/** The trip bill template is drawn to an image with its texts, the page's data and its lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintCtrlTest {
    private Bitmap bmp;
    private float pxPerMm;

    /**
     * Scans the half-open pixel rectangle from x1·pxPerMm to x2·pxPerMm (and likewise for y) and
     * returns true at the first dark pixel. Every rectangle used here ends inside the bitmap,
     * because getPixel throws for coordinates outside it.
     */
    private boolean inked(float x1, float y1, float x2, float y2) {
        for (int x = (int) (x1 * pxPerMm); x < x2 * pxPerMm; x++) {
            for (int y = (int) (y1 * pxPerMm); y < y2 * pxPerMm; y++) {
                // Only the red channel is read: a pixel counts as ink when its red value is below
                // 128, so a mark with high red would not count.
                if (Color.red(bmp.getPixel(x, y)) < 128) return true;
            }
        }
        return false;
    }

    @Test
    public void rendersTheTripBillTemplateWithItsData() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Converts dots per inch to pixels per millimetre. For example, an xdpi of 254 gives 10
        // px/mm, so the 148 mm width would be 1480 px.
        pxPerMm = ctx.getResources().getDisplayMetrics().xdpi / 25.4f;
        bmp = PrintCtrl.doPrint(ctx, "busitripbill.xml",
                "<Pages><Page><R n=\"username\">张三</R><R n=\"c11\">北京</R></Page></Pages>", 0, Bitmap.Config.ARGB_8888);
        // A tolerance of 2 px covers rounding between the template's millimetre size and whole
        // pixels.
        assertEquals(Math.round(148 * pxPerMm), bmp.getWidth(), 2);
        assertEquals(Math.round(110 * pxPerMm), bmp.getHeight(), 2);
        assertTrue("title", inked(40, 7, 108, 17));
        assertTrue("label", inked(10, 21, 31, 29));
        assertTrue("username", inked(34, 21, 73, 29));
        assertTrue("c11", inked(34, 51, 73, 59));
        // c21 has no R element in the page data, so its slot must stay blank.
        assertFalse("empty slot c21", inked(34, 61, 73, 69));
        assertTrue("line", inked(100, 29.5f, 101, 30.5f));
        // The band from 90 to 109 mm stays within the 110 mm height and the 148 mm width.
        assertFalse("outside", inked(0, 90, 147, 109));
    }
}
