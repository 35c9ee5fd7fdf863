/*
 * Keeps the selection out of @-tags by reacting whenever the Selection start or end marker moves
 * in the watched text. If the new position lies on a ForegroundColorSpan, that end is moved to the
 * nearer edge of the first such span and the other end is kept. On a tie it goes to the span end.
 * selStart and selEnd remember the last position handled for each marker, so repeated
 * notifications for the same spot are skipped.
 */
package cn.belsavan.server_im.utils.ait.span;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

/**
 * @title: 定义一个SpanWatcher 实时监听Selection的变化
 */
public class SelectionSpanWatcher implements SpanWatcher {
    /**
     * 记录开始和结束点，便于比对 分别位于字符串首尾端，决定移动的位置
     */
    private int selEnd = 0;
    /**
     * Last handled selection start, compared like selEnd before any adjustment.
     */
    private int selStart = 0;

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {

    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {

    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int start, int end) {

        //当更改范围，选择的末端的Span有改变， 限制光标插入@Span内部
        if (what == Selection.SELECTION_END && selEnd != start) {
            // For a tag over 3..7, a caret moved to 4 is 3 from the end and 1 from the start, so
            // it snaps to 3. A caret at 5 is 2 from each edge, so it snaps to 7.
            selEnd = start;
            int min = start;
            int max = end;
            int selectHead = Selection.getSelectionStart(text);
            int selectTail = selEnd;

            ForegroundColorSpan[] spans = text.getSpans(min, max, ForegroundColorSpan.class);

            if (spans.length > 0) {
                ForegroundColorSpan span = spans[0];

                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                //将光标移动到更近的一端
                if (Math.abs(selectTail - spanEnd) <= Math.abs(selectTail - spanStart))
                    selectTail = spanEnd;
                else
                    selectTail = spanStart;

                Selection.setSelection(text, selectHead, selectTail);
            }

        }

        // This mirrors the end-marker case, moving the head to the nearer tag edge while keeping
        // the tail.
        if (what == Selection.SELECTION_START && selStart != start) {
            selStart = start;
            int min = start;
            int max = end;
            int selectTail = Selection.getSelectionEnd(text);
            int selectHead = selStart;

            ForegroundColorSpan[] spans = text.getSpans(min, max, ForegroundColorSpan.class);

            if (spans.length > 0) {
                ForegroundColorSpan span = spans[0];

                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                if (Math.abs(selectHead - spanEnd) <= Math.abs(selectHead - spanStart))
                    selectHead = spanEnd;
                else
                    selectHead = spanStart;

                Selection.setSelection(text, selectHead, selectTail);

            }

        }

    }
}
