/*
 * Carries one user account record through JCE tagged encoding: writeTo emits the fields under tags
 * 0 to 5 and readFrom reads the same tags back, so the two methods must keep identical tag
 * numbers. Tags 0 to 3 are required on decode, while phone and avatarUrl are optional.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AccountInfo2 extends PrileLia {
	public String userId = "";

	public String userName = "";

	public String email = "";

	public int age = 0;

	public String phone = "";

	public String avatarUrl = "";

	public AccountInfo2() {
	}

	/**
	 * Assigns all six fields directly; passing null for phone or avatarUrl leaves those tags out
	 * when the object is encoded.
	 */
	public AccountInfo2(String userId, String userName, String email, int age,
					   String phone, String avatarUrl) {
		this.userId = userId;
		this.userName = userName;
		this.email = email;
		this.age = age;
		this.phone = phone;
		this.avatarUrl = avatarUrl;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.userId, 0);
		_os.write(this.userName, 1);
		_os.write(this.email, 2);
		_os.write(this.age, 3);
		// Tags 4 and 5 are read as not required, so a null value here is skipped rather than
		// written.
		if (null != this.phone) {
			_os.write(this.phone, 4);
		}
		if (null != this.avatarUrl) {
			_os.write(this.avatarUrl, 5);
		}
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.userId = _is.readString(0, true);
		this.userName = _is.readString(1, true);
		this.email = _is.readString(2, true);
		this.age = _is.read(this.age, 3, true);
		this.phone = _is.readString(4, false);
		this.avatarUrl = _is.readString(5, false);
	}
}
