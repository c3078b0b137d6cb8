package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class AccountInfo2 extends f_2 {
	public String userId = "";

	public String userName = "";

	public String email = "";

	public int age = 0;

	public String phone = "";

	public String avatarUrl = "";

	public AccountInfo2() {
	}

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
	public void writeTo(e_2 _os) {
		_os.a(this.userId, 0);
		_os.a(this.userName, 1);
		_os.a(this.email, 2);
		_os.a(this.age, 3);
		if (null != this.phone) {
			_os.a(this.phone, 4);
		}
		if (null != this.avatarUrl) {
			_os.a(this.avatarUrl, 5);
		}
	}

	@Override
	public void readFrom(d_2 _is) {
		this.userId = _is.a(0, true);
		this.userName = _is.a(1, true);
		this.email = _is.a(2, true);
		this.age = _is.a(this.age, 3, true);
		this.phone = _is.a(4, false);
		this.avatarUrl = _is.a(5, false);
	}
}
