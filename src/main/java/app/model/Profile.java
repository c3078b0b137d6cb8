/*
 * Holds a user AccountInfo, a nickname and three integer fields as required tags 0 to 4, followed
 * by tags, score and signature at tags 5 to 7. writeTo omits tags and signature when they are
 * null. readFrom reads tags 5 to 7 as optional, in the same ascending order.
 */
package app.model;

import java.util.ArrayList;

public final class Profile extends com.qq.taf.jce.PrileLia {

    public AccountInfo user = null;

    public String nickname = "";

    public int gender = 0;

    public int age = 0;

    public int level = 0;

    public ArrayList<String> tags = null;

    public int score = 0;

    public String signature = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(user, 0);
        _os.write(nickname, 1);
        _os.write(gender, 2);
        _os.write(age, 3);
        _os.write(level, 4);
        if (null != tags) {
            _os.write(tags, 5);
        }
        _os.write(score, 6);
        if (null != signature) {
            _os.write(signature, 7);
        }
    }

    static AccountInfo defaultAccount;

    static ArrayList<String> defaultTags;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        // defaultAccount is created on the first read and is shared as the AccountInfo template
        // for tag 0.
        user = (AccountInfo) _is.read(defaultAccount, 0, true);
        nickname = _is.readString(1, true);
        gender = _is.read(gender, 2, true);
        age = _is.read(age, 3, true);
        level = _is.read(level, 4, true);
        if (null == defaultTags) {
            defaultTags = new ArrayList<String>();
            defaultTags.add("");
        }
        // The one-element String template is built once and lets the stream decode tag 5 as a list
        // of strings.
        tags = (ArrayList<String>) _is.read((Object) defaultTags, 5, false);
        // An absent score leaves the field's current value in place, which is 0 on a new Profile.
        score = _is.read(score, 6, false);
        signature = _is.readString(7, false);
    }
}
