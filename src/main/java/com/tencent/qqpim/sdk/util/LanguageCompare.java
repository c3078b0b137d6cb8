/*
 * Orders strings by a script category. The category comes from counts of chars in U+4E00 to
 * U+9FFF, ASCII letters or spaces, and all other chars.
 */
package com.tencent.qqpim.sdk.util;

public class LanguageCompare {

	/**
	 * 按脚本分类比较两个字符串的先后，分类值小的在前；分类相同时，较短的放在后面
	 * 
	 * @return 如果oleft在前，那么结果是true,如果oleft应该放在oright之后，那么结果是false
	 */
	public static boolean isOrderedBefore(String oleft, String oright) {
		int leftScriptCategory = getScriptCategory(oleft);
		int rightScriptCategory = getScriptCategory(oright);
		// Within the same category the longer string goes first, and equal lengths also give true.
		// So ("abc", "ab") gives true, ("ab", "abc") gives false, and two equal strings give true
		// both ways.
		if (leftScriptCategory == rightScriptCategory) {
			if (oleft.length() < oright.length()) {
				return false;
			} else {
				return true;
			}
		} else if (leftScriptCategory > rightScriptCategory) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isChineseChar(char c) {
		return c >= '\u4E00' && c <= '\u9FFF';
	}

	private static boolean isLatinOrSpace(char c) {
		// Spaces count with letters, so "ab c" is category 4, while a digit makes "ab1" category
		// 5.
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'|| c == ' '; 
	} 
	/* 
	 * 获取文字的脚本分类，返回值大小代表脚本的顺序 
	 * 0：都是汉字 
	 * 1：汉字与字母混合，例如:李三   a 
	 * 2：汉字与字母和其他混合，例如:a李三 12 
	 * 3：汉字与其他混合， 例如:李三12 
	 * 4：都是字母例如：abc、AB abC 
	 * 5：字母和其他例如：c123、12abc 
	 * 6：除分类0-5之外各种情况，其来源是除英语外的其他语言文字或数字或特殊字符 
	 * 
	 *  */ 
	public static int getScriptCategory(String s) { 
		// A null string throws NullPointerException. An empty string has all counts 0 and gives 6.
		char[] letters = s.toCharArray();
		int chineseCount = 0;
		int latinCount = 0;
		int otherCount = 0; 
		for (int i = 0; i < letters.length; i++) {
			char c = letters[i]; 
			if (isChineseChar(c)) {
				chineseCount++; 
			} else if(isLatinOrSpace(c)) {
				latinCount++; 
			} else { 
				otherCount++; 
			} 
		} 
		if(chineseCount > 0 && latinCount == 0 && otherCount == 0) { 
			return 0; 
		} else if(chineseCount > 0 && latinCount > 0 && otherCount == 0) { 
			return 1; 
		} else if(chineseCount > 0 && latinCount > 0 && otherCount > 0) {
			return 2;
		} else if(chineseCount > 0 && latinCount == 0 && otherCount > 0) {
			return 3;
		} else if(chineseCount == 0 && latinCount > 0 && otherCount == 0) {
			return 4; 
		} else if(chineseCount == 0 && latinCount > 0 && otherCount > 0) { 
			return 5; 
		} else { 
			return 6; 
		} 
	}

}
