/*
 * Mutable record for one banner entry, filled field by field by callers; toString prints all eight
 * fields on one line for logging.
 */
package app.banner;

public class BannerModel {
    public int id;
    public boolean isVip;
    public int jumpType;
    public String name;
    public String image;
    public String link;
    public int vipType;
    public int actType;

    @Override
    public String toString() {
        // isVip is printed under the label isVIP, so log text and field name differ in case.
        return "BannerModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", jumpType=" + jumpType +
                ", vipType=" + vipType +
                ", isVIP=" + isVip +
                ", actType=" + actType +
                '}';
    }
}
