/*
 * Sorts a string into one of seven codes by which character groups it contains, and orders two
 * strings by code and then length.
 */
package app.util5;

public class TextClassifier {
    /**
     * 0 means Chinese only, 1 Chinese and Latin, 2 all three groups, 3 Chinese and other, 4 Latin
     * only, 5 Latin and other, and 6 any other case, including "" or only other characters. Digits
     * count as other, so "Tom 1" gives 5; null text throws.
     */
    public static int classifyScript(String text) {
        boolean hasChinese = false;
		boolean hasEng = false;
		boolean hasOthers = false;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (isChinese(c)) {
				hasChinese = true;
			} else if (isLatinOrSpace(c)) {
				hasEng = true;
			} else {
				hasOthers = true;
			}
		}
		if (hasChinese && !hasEng && !hasOthers) {
			return 0;
		} else if (hasChinese && hasEng && !hasOthers) {
			return 1;
		} else if (hasChinese && hasEng && hasOthers) {
			return 2;
		} else if (hasChinese && !hasEng && hasOthers) {
			return 3;
		} else if (!hasChinese && hasEng && !hasOthers) {
			return 4;
		} else if (!hasChinese && hasEng && hasOthers) {
			return 5;
		} else {
			return 6;
		}
    }

    private static boolean isChinese(char ch) {
        // Counts as Chinese only chars in U+4E00 to U+9FFF.
        return ch >= 0x4e00 && ch <= 0x9fff;
    }

    /**
     * A lower code comes first. With equal codes a comes first when it is at least as long, so
     * equal strings give true both ways; "张三" (0) against "Tom" (4) gives true.
     */
    public static boolean isSortedBefore(String a, String b) {
		int ca = classifyScript(a);
		int cb = classifyScript(b);
		if (ca == cb) {
			return a.length() >= b.length();
		} else {
			return ca <= cb;
		}
	}

    private static boolean isLatinOrSpace(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == ' ';
    }
}
