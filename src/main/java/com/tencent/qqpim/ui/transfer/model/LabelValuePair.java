/*
 * Public mutable pair of strings, a label and its value, without behavior.
 */
package com.tencent.qqpim.ui.transfer.model;

public class LabelValuePair
{

	public String label;
	public String value;
	
}
