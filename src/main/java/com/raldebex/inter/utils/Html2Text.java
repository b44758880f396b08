/*
 * Strips HTML tags and unwraps a CDATA section from strings, using two independent static helpers
 * that keep no state between calls.
 */
package com.raldebex.inter.utils;

public class Html2Text {

    // Remove html tags
    public static String htmlText(String html) {
        StringBuilder sb = new StringBuilder(html);
        // The lazy quantifier stops each match at the first following '>', so "<b>hi</b>" loses
        // both tags and becomes "hi".
        return sb.toString().replaceAll("\\<.*?>", "");
    }

    // Remove markers CDATA
    public static String stripCDATA(String input) {
        // Trimming first lets leading whitespace before the marker still be detected.
        String data = input.trim();
        if (data.startsWith("<![CDATA[")) {
            // 9 is the length of "<![CDATA[".
            data = data.substring(9); // remove <![CDATA[
            // Only the first "]]>" counts, and anything after it is dropped.
            int ndx = data.indexOf("]]>");
            if (ndx == -1) {
                throw new IllegalStateException("argument starts with <![CDATA[ but cannot find pairing ]]&gt;");
            } else {
                data = data.substring(0, ndx);
            }
        }
        return data;
    }
}
