/*
 * Encodes a user profile of fifteen fields under tags 0 through 14, mostly strings with a short
 * gender and int age, level, score and flags. writeTo and readFrom walk the tags in the same
 * ascending order and readFrom marks every field required, so a stream missing any tag fails to
 * decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ProfileInfo extends PrileLia
{
    public String name;
    public String avatar;
    public String email;
    public String phone;
    public String address;
    public short gender;
    public String city;
    public String country;
    public int age;
    public String bio;
    public int level;
    public int score;
    public String signature;
    public String language;
    public int flags;

    public ProfileInfo()
    {
        // All strings start empty and numbers zero, so a fresh profile writes a complete record
        // with no null strings.
        name = "";
        avatar = "";
        email = "";
        phone = "";
        address = "";
        gender = 0;
        city = "";
        country = "";
        age = 0;
        bio = "";
        level = 0;
        score = 0;
        signature = "";
        language = "";
        flags = 0;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(name, 0);
        out.write(avatar, 1);
        out.write(email, 2);
        out.write(phone, 3);
        out.write(address, 4);
        out.write(gender, 5);
        out.write(city, 6);
        out.write(country, 7);
        out.write(age, 8);
        out.write(bio, 9);
        out.write(level, 10);
        out.write(score, 11);
        out.write(signature, 12);
        out.write(language, 13);
        out.write(flags, 14);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        name = in.readString(0, true);
        avatar = in.readString(1, true);
        email = in.readString(2, true);
        phone = in.readString(3, true);
        address = in.readString(4, true);
        // gender goes through the short overload, so its value must fit in a short; for these
        // required numeric fields the passed current value only selects the overload.
        gender = in.read(gender, 5, true);
        city = in.readString(6, true);
        country = in.readString(7, true);
        age = in.read(age, 8, true);
        bio = in.readString(9, true);
        level = in.read(level, 10, true);
        score = in.read(score, 11, true);
        signature = in.readString(12, true);
        language = in.readString(13, true);
        flags = in.read(flags, 14, true);
    }
}
