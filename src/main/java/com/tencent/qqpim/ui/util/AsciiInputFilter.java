/*
 * Input filter that accepts an edit only when every inserted character is printable ASCII from
 * 0x21 to 0x7E, so spaces are refused too; returning null keeps the edit, and returning the empty
 * string drops all of it.
 */
package com.tencent.qqpim.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * EditText过滤输入特殊ASCII字符
 * Filter下只允许字母、数字、以及原英文字符能在键盘输入的特殊字符
 *
 */
public class AsciiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		char[] acceptedChars = new char[end - start];
		int validCharAmount = start;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isPrintable(c)) {
				acceptedChars[validCharAmount++ - start] = c;
			}
		}

		if (validCharAmount == end)
			return null;

		return "";
	}

	private boolean isPrintable(char c) {
		return c >= 0x21 && c <= 0x7E;
	}

}
