/*
 * Describes one property of a contact merge result: its type code, label, value type, entries and
 * a primary flag. getPropertyLabel reads localized labels through AppContext.context, so the
 * context must be set before it is called.
 */
package app.contact.merge;

import app.AppContext;
import com.tencent.belnonor.R;

import java.util.List;

/**
 * 触点合并结果属性类
 */
public class ContactProperty {
	public int propertyType;
	public String label;
	public int valueType;
	public List<PropertyEntry> items;
	public boolean primary;
	
	/**
	 * Example: type 3 gives the Property_Phone string and type 12 gives Property_Birth.
	 */
	public static String getPropertyLabel(int type) {
		String label = "";
		switch (type) {
		case 1:
			label = AppContext.context.getString(R.string.Property_Image);
			break;
		case 2:
			label = AppContext.context.getString(R.string.Property_Name);
			break;
		case 3:
			label = AppContext.context.getString(R.string.Property_Phone);
			break;
		case 4:
			label = AppContext.context.getString(R.string.Property_Email);
			break;
		case 5:
			label = AppContext.context.getString(R.string.Property_Address);
			break;
		case 6:
			label = AppContext.context.getString(R.string.Property_Org);
			break;
		case 7:
			label = AppContext.context.getString(R.string.Property_Title);
			break;
		case 8:
			label = AppContext.context.getString(R.string.Property_IM);
			break;
		case 9:
			label = AppContext.context.getString(R.string.Property_NickName);
			break;
		case 10:
			label = AppContext.context.getString(R.string.Property_Note);
			break;
		case 11:
			label = AppContext.context.getString(R.string.Property_URL);
			break;
		case 12:
			label = AppContext.context.getString(R.string.Property_Birth);
			break;
		// Codes outside 1 to 12 keep the initial empty string, so callers get an empty label
		// rather than null.
		default: 
			break;
		}

		return label;
	}
}
