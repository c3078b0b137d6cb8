/*
 * Plain mutable holder of display strings, a day count and an id, with no logic beyond toString.
 */
package app.present;

public class PresentedShowModel {
    public String name;
    public String title;
    public String subTitle;
    public String iconBg;
    /**
     * The textN and iconN fields form four numbered pairs rather than a list, so a fifth pair
     * needs new fields and a toString update.
     */
    public String text1;
    public String icon1;
    public String text2;
    public String icon2;
    public String text3;
    public String icon3;
    public String text4;
    public String icon4;
    public String btnText;
    public String btnTips;
    public String btnMore;
    public int days;
    public int presentId;

    @Override
    public String toString() {
        // Labels the button fields as btn_text, btn_tips and btn_more and presentId as presentID,
        // so log output does not match the Java field names.
        return "PresentedShowModel{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", iconBg='" + iconBg + '\'' +
                ", text1='" + text1 + '\'' +
                ", icon1='" + icon1 + '\'' +
                ", text2='" + text2 + '\'' +
                ", icon2='" + icon2 + '\'' +
                ", text3='" + text3 + '\'' +
                ", icon3='" + icon3 + '\'' +
                ", text4='" + text4 + '\'' +
                ", icon4='" + icon4 + '\'' +
                ", btn_text='" + btnText + '\'' +
                ", btn_tips='" + btnTips + '\'' +
                ", btn_more='" + btnMore + '\'' +
                ", days=" + days +
                ", presentID=" + presentId +
                '}';
    }
}
