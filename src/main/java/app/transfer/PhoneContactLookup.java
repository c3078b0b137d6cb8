package app.transfer;

import java.util.List;
import java.util.Map;

public interface PhoneContactLookup {
	
	/**
	 * 查找电话号码对应的姓名
	 * @param phone, 电话号码
	 */
	public String lookupFirstContactNameByPhone(String phone);
	
	/**
	 * Same lookup as above, but returns the contact id instead of the name.
	 */
	public String lookupFirstContactIDByPhone(String phone);
	
	/**
	 * 批量查找电话号码对应的姓名.
	 * @param list, 所有要match的number.
	 */
	public Map lookupFirstContactNameByPhone(List list);
}
