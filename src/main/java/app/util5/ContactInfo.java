/*
 * Mutable holder for one contact's name, phone and photo bytes. All fields start null, and each
 * setter stores the given reference as is.
 */
package app.util5;

/**
 * 联系人信息
 *
 */
public class ContactInfo {

	/*
	 * 联系人姓名 
	 */
	private String name = null;
	
	/*
	 * 联系人号码 
	 */
	private String phone = null;
	
	/*
	 * 联系人头像 
	 */
	private byte[] photo = null;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public String getPhone() {
		return phone;
	}
	
	
}
