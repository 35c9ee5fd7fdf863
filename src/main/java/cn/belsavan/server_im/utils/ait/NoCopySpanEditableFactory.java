package cn.belsavan.server_im.utils.ait;

import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Editable factory of the chat input: every text the editor holds is a SpannableStringBuilder
 * with the watcher spread over all of it, so the watcher sees each selection change.
 */
public class NoCopySpanEditableFactory extends Editable.Factory {
    private final SpanWatcher mWatcher;

    public NoCopySpanEditableFactory(SpanWatcher watcher) {
        mWatcher = watcher;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        builder.setSpan(mWatcher, 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spannable.SPAN_PRIORITY_SHIFT));
        return builder;
    }
}
