/*
 * Small string helpers: an empty check and escaping for JavaScript string literals.
 */
package com.garsarix.dzut.utils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Escapes a text to sit inside a double-quoted JavaScript string.
     */
    public static String toJsString(String text) {
        // text must not be null; the 16 extra chars of capacity leave room for a few escapes
        // before the builder grows. Example: the input a"b comes out as a\"b.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // U+2028 and U+2029 can end a JavaScript string literal, so they are written as
                // escapes like the newline.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
