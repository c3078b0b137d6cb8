/*
 * Describes one property category of a contact with a label, numeric type, field list, primary
 * flag and index. It also maps each type code from 1 to 12 to a localized label string.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.context.ContextHolder;

import java.util.List;

public class PropertyType {
	
	public String label;
	
	public int propertyType;
	
	public List<ContactProperty> fields;
	
	public boolean primary;
	
	public int index;
	
	/**
	 * Labels are looked up through ContextHolder.context at call time; for example, 3 gives the
	 * Property_Phone string, and any code outside 1 to 12 gives an empty string.
	 */
	public static String getPropertyLabel(int propertyType) {
		String result = "";
		switch (propertyType) {
		case 2:
			result = ContextHolder.context.getString(R.string.Property_Name);
			break;
		case 3:
			result = ContextHolder.context.getString(R.string.Property_Phone);
			break;
		case 4:
			result = ContextHolder.context.getString(R.string.Property_Email);
			break;
		case 8:
			result = ContextHolder.context.getString(R.string.Property_IM);
			break;
		case 6:
			result = ContextHolder.context.getString(R.string.Property_Org);
			break;
		case 7:
			result = ContextHolder.context.getString(R.string.Property_Title);
			break;
		case 5:
			result = ContextHolder.context.getString(R.string.Property_Address);
			break;
		case 11:
			result = ContextHolder.context.getString(R.string.Property_URL);
			break;
		case 9:
			result = ContextHolder.context.getString(R.string.Property_NickName);
			break;
		case 12:
			result = ContextHolder.context.getString(R.string.Property_Birth);
			break;
		case 1:
			result = ContextHolder.context.getString(R.string.Property_Image);
			break;
		case 10:
			result = ContextHolder.context.getString(R.string.Property_Note);
			break;
		default:
			result = "";
			break;
		}
		return result;
	}
}
