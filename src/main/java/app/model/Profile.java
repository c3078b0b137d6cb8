package app.model;

import java.util.ArrayList;

public final class Profile extends com.b.b.a.f_2 {

    public AccountInfo user = null;

    public String nickname = "";

    public int gender = 0;

    public int age = 0;

    public int level = 0;

    public ArrayList<String> tags = null;

    public int score = 0;

    public String signature = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(user, 0);
        _os.a(nickname, 1);
        _os.a(gender, 2);
        _os.a(age, 3);
        _os.a(level, 4);
        // tags and signature are skipped when null and read with false. score sits between them
        // and is always written, but it is also read with false.
        if (null != tags) {
            _os.a(tags, 5);
        }
        _os.a(score, 6);
        if (null != signature) {
            _os.a(signature, 7);
        }
    }

    static AccountInfo defaultAccount;

    static ArrayList<String> defaultTags;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read and shared by all instances; passed in the user slot for tag
        // 0.
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        user = (AccountInfo) _is.a(defaultAccount, 0, true);
        nickname = (String) _is.a(1, true);
        gender = (int) _is.a(gender, 2, true);
        age = (int) _is.a(age, 3, true);
        level = (int) _is.a(level, 4, true);
        // Holds one empty string, built once and shared across reads of tag 5.
        if (null == defaultTags) {
            defaultTags = new ArrayList<String>();
            defaultTags.add("");
        }
        tags = (ArrayList<String>) _is.a((Object) defaultTags, 5, false);
        score = (int) _is.a(score, 6, false);
        signature = (String) _is.a(7, false);
    }
}
