/*
 * Mutable set of display settings: a title and subtitle, four numbered icon and doc pairs, guide
 * text, reject and pay button labels, and two integer limits. Unlike ShowCoupon, the string fields
 * have no initializer, so each one stays null until it is set.
 */
package app.detention;

public class DetentionConfig {
    public String title;
    public String secTitle;
    public String icon1;
    public String doc1;
    public String icon2;
    public String doc2;
    public String icon3;
    public String doc3;
    public String icon4;
    public String doc4;
    public String guide;
    public String rejectBtn;
    public String payBtn;
    /**
     * Both limits default to zero; no unit, range or check applies to them here.
     */
    public int dayPopupTimes;
    public int popupTimeMinGap;

    @Override
    public String toString() {
        // Most labels carry a detention_ prefix, so this log output does not match the field
        // names.
        return "DetentionConfig{" +
                "detention_title='" + title + '\'' +
                ", detention_sec_title='" + secTitle + '\'' +
                ", detention_icon1='" + icon1 + '\'' +
                ", detention_doc1='" + doc1 + '\'' +
                ", detention_icon2='" + icon2 + '\'' +
                ", detention_doc2='" + doc2 + '\'' +
                ", detention_icon3='" + icon3 + '\'' +
                ", detention_doc3='" + doc3 + '\'' +
                ", detention_icon4='" + icon4 + '\'' +
                ", detention_doc4='" + doc4 + '\'' +
                ", detention_guide='" + guide + '\'' +
                ", reject_btn='" + rejectBtn + '\'' +
                ", pay_btn='" + payBtn + '\'' +
                ", day_popup_times=" + dayPopupTimes +
                ", popup_time_min_gap=" + popupTimeMinGap +
                '}';
    }
}
