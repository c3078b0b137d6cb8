/*
 * Holds one tip's text and whether it is drawn highlighted.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.search.ui;

public class SearchTipItem {
	public String text;
	public boolean special;
}
