/*
 * Holds a card's count, three text fields and an optional callback invoked through onAction.
 */
package com.tencent.belnonor.ui.object;

/**
 * Card信息
 */
public class CardInfo {

	public int count;
	public String title;
	public String subtitle;
	public String detail;
	public ActionListener listener;
	
	public interface ActionListener{
		void onAction();
	}
}
