/*
 * Mutable record for one contact entry: name, number, remark, score and two selection flags.
 */
package contact.merge;

/**
 * 联系人信息
 */
public class ContactInfo {
	
	public static int typeOne = 1;
	public static int typeTwo = 2;
	public static int defaultType;
	
	/**
	 * New instances take the current defaultType, which is 0 unless assigned before construction.
	 */
	public int type = defaultType;
	public String remark; // 备注
	public String displayName; // 姓名
	public String phoneNumber; // 号码
	public float score;
	
	public boolean selected; // 选中状态
	public boolean ignored; //  标记状态
}
