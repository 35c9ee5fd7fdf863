/*
 * Pairs bound data of type T with the styled text that shows it.
 */
package cn.belsavan.server_im.utils.ait.span;

import android.text.SpannableString;

public interface DataBindingSpan<T> {

    T bindingData();

    SpannableString spannedText();
}
