/*
 * Serializes a coordinate pair and eight descriptive strings under tags 0 to 9. Latitude and
 * longitude are doubles written on every call at tags 0 and 1; each string is written only when
 * non-null. Every tag is read as optional, so input carrying only the coordinates, or no tags at
 * all, still decodes.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LocationInfo extends PrileLia {
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String name = "";
    public String address = "";
    public String city = "";
    public String region = "";
    public String country = "";
    public String postalCode = "";
    public String phone = "";
    public String email = "";

    public LocationInfo() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // The coordinates are primitives and need no null check, so a 0.0 value is still encoded.
        jceOutputStream.write(this.latitude, 0);
        jceOutputStream.write(this.longitude, 1);
        if (this.name != null) {
            jceOutputStream.write(this.name, 2);
        }
        if (this.address != null) {
            jceOutputStream.write(this.address, 3);
        }
        if (this.city != null) {
            jceOutputStream.write(this.city, 4);
        }
        if (this.region != null) {
            jceOutputStream.write(this.region, 5);
        }
        if (this.country != null) {
            jceOutputStream.write(this.country, 6);
        }
        if (this.postalCode != null) {
            jceOutputStream.write(this.postalCode, 7);
        }
        if (this.phone != null) {
            jceOutputStream.write(this.phone, 8);
        }
        if (this.email != null) {
            jceOutputStream.write(this.email, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The current field value is the fallback for an absent tag, so a fresh instance decoded
        // without tag 0 keeps latitude at 0.0.
        this.latitude = jceInputStream.read(this.latitude, 0, false);
        this.longitude = jceInputStream.read(this.longitude, 1, false);
        // The string tags 2 to 9 are read in the same ascending order writeTo uses.
        this.name = jceInputStream.readString(2, false);
        this.address = jceInputStream.readString(3, false);
        this.city = jceInputStream.readString(4, false);
        this.region = jceInputStream.readString(5, false);
        this.country = jceInputStream.readString(6, false);
        this.postalCode = jceInputStream.readString(7, false);
        this.phone = jceInputStream.readString(8, false);
        this.email = jceInputStream.readString(9, false);
    }
}
