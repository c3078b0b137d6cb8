/*
 * Accepts an inserted chunk only if every character lies in printable ASCII 33 to 126; a space or
 * any non-ASCII character drops the whole chunk.
 */
package app.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

public class VisibleCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int begin, int end, Spanned spanned, int begin2, int end2) {
        char[] chars = new char[end - begin];
        int j = begin;
        for (int i = begin; i < end; i++) {
            char c = source.charAt(i);
            if (isVisibleChar(c)) {
                chars[j++ - begin] = c;
            }
        }

        // 全部字符可见时接受输入，否则拒绝整段输入
        if (j == end) {
            return null;
        }

        return "";
    }

    private boolean isVisibleChar(char c) {
        return c >= 33 && c <= 126;
    }
}
