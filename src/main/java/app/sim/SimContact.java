/*
 * Plain holder for one SIM phonebook record, a name and a phone number, both null until set.
 */
package app.sim;

public class SimContact {
	
	/** 联系人名称 */
	private String name = null;
	/** 电话号码 */
	private String number = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
}
