/*
 * Holds an exchanged account; isValid needs a non-empty openId and a non-zero uin, and toString
 * prints only uin and openId, keeping nickname and accessToken out of logs.
 */
package garvonor;

import android.text.TextUtils;

public class GarvoNor {
    public String openId;
    public long uin;
    public String nickname;
    public String accessToken;

    public boolean isValid(){
        return !TextUtils.isEmpty(openId) && uin != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BelviNixAccount");
        sb.append("[");
        sb.append(uin);sb.append(" ");
        sb.append(openId);sb.append(" ");
        sb.append("]");
        return sb.toString();
    }
}
