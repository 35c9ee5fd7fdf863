package cn.belsavan.server_im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorRes;

/**
 * Text avatars of the chat screens and the chat list.
 */
public class AvaDraw {

    /**
     * Draws a 45 dp rounded square in bgColor with the text centred in white 16 sp.
     */
    public static Bitmap drawAva(Context ctx, String avaText, @ColorRes int bgColor) {
        int size = (int) (45 * ctx.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ctx.getColor(bgColor));
        paint.setTextSize(16f * ctx.getResources().getDisplayMetrics().scaledDensity);
        canvas.drawRoundRect(new RectF(0, 0, size, size), 10, 10, paint);
        String text = avaText == null ? "" : avaText;
        float x = size / 2f - paint.measureText(text) / 2f;
        float y = size / 2f + paint.getFontMetrics().bottom * 1.2f;
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
