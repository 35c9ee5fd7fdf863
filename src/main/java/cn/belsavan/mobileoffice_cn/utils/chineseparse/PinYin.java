/*
 * Converts Chinese text to pinyin for search. getPinYin turns each Han character into a
 * capitalised syllable through one shared ICU transliterator that is created lazily. getUpperCase
 * then keeps only the A–Z letters, which gives the initials.
 */
package cn.belsavan.mobileoffice_cn.utils.chineseparse;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音，用于按拼音和首字母搜索
 */
public class PinYin {

    /**
     * Created on first use inside the synchronized transliterate, so concurrent callers share one
     * instance.
     */
    private static Transliterator sHanToLatin;

    /**
     * 每个汉字转为首字母大写的拼音（如“张三”为“ZhangSan”），其他字符不变
     */
    public static String getPinYin(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String py = transliterate(String.valueOf(c)).trim();
                // When the transliteration comes out empty after trimming, the original character
                // is kept.
                if (py.isEmpty()) {
                    sb.append(c);
                } else {
                    // Capitalising each syllable is what lets getUpperCase recover the initials:
                    // "张三" becomes "ZhangSan", and then "ZS".
                    sb.append(Character.toUpperCase(py.charAt(0))).append(py.substring(1).toLowerCase());
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 取出拼音中的大写字母，即各字拼音的首字母
     */
    public static String getUpperCase(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinyin.length(); i++) {
            char c = pinyin.charAt(i);
            // Any ASCII capital is kept, not just the pinyin ones, so "A张" gives "AZ".
            if (c >= 'A' && c <= 'Z') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static synchronized String transliterate(String s) {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sHanToLatin.transliterate(s);
    }
}
