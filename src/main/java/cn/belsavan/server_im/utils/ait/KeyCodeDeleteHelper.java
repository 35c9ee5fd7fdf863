/*
 * Makes the Delete key treat a colored @-tag as one unit: the first press selects the whole tag
 * and the next press deletes it.
 */
package cn.belsavan.server_im.utils.ait;

import android.text.Selection;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

/**
 * 处理删除键时对@标签的整体选中
 *
 */
public class KeyCodeDeleteHelper {




    public static boolean onDelDown(Spannable text) {

        boolean consumed = false;

        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);

        ForegroundColorSpan[] spans = (ForegroundColorSpan[]) text.getSpans(start, end, ForegroundColorSpan.class);

        //查找光标前一个字符是否属于ForegroundColorSpan，
        //如果是那么就选中整个ForegroundColorSpan所包含的字符串
        for (ForegroundColorSpan span : spans) {
            // A span ending exactly at the selection start means the caret sits just after the
            // tag. For a tag over 3..7 with the caret at 7, the selection becomes 3..7. The press
            // is consumed only if the caret was collapsed, so nothing is deleted yet.
            if (text.getSpanEnd(span) == start){

                Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
                if(start == end)
                    consumed = true;
                break;
            }
        }

        return consumed;

    }

}
