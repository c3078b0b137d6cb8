/*
 * Pairs a text value with an id string; Java-serializable.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import java.io.Serializable;

public class LabeledValue implements Serializable {
	
	public String text;
	
	public String id;
}
