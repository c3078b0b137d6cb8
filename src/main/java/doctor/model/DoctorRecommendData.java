/*
 * Plain data for one recommendation entry: icon, styled name, description, button text and a jump
 * action, plus a card type that starts at 0. toString prints every field for logging.
 */
package doctor.model;

import android.text.SpannableString;

import app.jump.DataAction;

public class DoctorRecommendData {
    public int cardType = 0;

    public String entryIcon;

    public SpannableString entryName;

    public String entryDesc;

    public String btnText;

    public DataAction jumpConfig;

    @Override
    public String toString() {
        return "DoctorRecommendData{" +
                "entryIcon='" + entryIcon + '\'' +
                ", entryName=" + entryName +
                ", entryDesc='" + entryDesc + '\'' +
                ", btnTxt='" + btnText + '\'' +
                ", mJumpConfig=" + jumpConfig +
                ", mCardType=" + cardType +
                '}';
    }
}
