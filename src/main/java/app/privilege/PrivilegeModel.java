/*
 * Mutable data holder for one privilege entry kept in AppModel.privileges, holding ids, rank,
 * image and text strings, and product and appId numbers.
 */
package app.privilege;

public class PrivilegeModel {
    public int id;
    public int rank;
    public String sLogo;
    public String bLogo;
    public String innerIcon;
    public String title;
    public String innerTitle;
    public String desc;
    public String detail;
    public String btn;
    public int product;
    public int appId;
    public String cardImage;

    @Override
    public String toString() {
        // Prints sLogo, bLogo, innerIcon, innerTitle, appId and cardImage under snake_case labels,
        // so log keys differ from the field names and a search by field name will miss them.
        return "PrivilegeModel{" +
                "id=" + id +
                ", rank=" + rank +
                ", s_logo='" + sLogo + '\'' +
                ", b_logo='" + bLogo + '\'' +
                ", inner_icon='" + innerIcon + '\'' +
                ", title='" + title + '\'' +
                ", inner_title='" + innerTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", detail='" + detail + '\'' +
                ", btn='" + btn + '\'' +
                ", product=" + product +
                ", app_id=" + appId +
                ", card_image='" + cardImage + '\'' +
                '}';
    }
}
