/*
 * Holds one contact property as key, value and type strings plus a default flag.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

public class ContactProperty {
	
	public String key;
	
	public String value;
	
	public String type;
	
	public boolean isDefault;
}
