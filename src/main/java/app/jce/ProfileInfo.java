package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Fifteen fields under tags 0 to 14, every one read with true. Strings default to empty and
 * numbers to 0.
 */
public final class ProfileInfo extends f_2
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
    public void writeTo(e_2 out)
    {
        out.a(name, 0);
        out.a(avatar, 1);
        out.a(email, 2);
        out.a(phone, 3);
        out.a(address, 4);
        // gender is a short. Changing its Java type also changes which write overload is chosen.
        out.a(gender, 5);
        out.a(city, 6);
        out.a(country, 7);
        out.a(age, 8);
        out.a(bio, 9);
        out.a(level, 10);
        out.a(score, 11);
        out.a(signature, 12);
        out.a(language, 13);
        out.a(flags, 14);
    }

    /**
     * Tags follow field order here and in writeTo. The next free tag is 15.
     */
    @Override
    public void readFrom(d_2 in)
    {
        name = in.a(0, true);
        avatar = in.a(1, true);
        email = in.a(2, true);
        phone = in.a(3, true);
        address = in.a(4, true);
        gender = in.a(gender, 5, true);
        city = in.a(6, true);
        country = in.a(7, true);
        age = in.a(age, 8, true);
        bio = in.a(9, true);
        level = in.a(level, 10, true);
        score = in.a(score, 11, true);
        signature = in.a(12, true);
        language = in.a(13, true);
        flags = in.a(flags, 14, true);
    }
}
