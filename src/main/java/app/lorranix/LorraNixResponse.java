/*
 * Result holding a return code and an openId; the no-argument constructor leaves the code at 3 and
 * openId null.
 */
package app.lorranix;

public class LorraNixResponse {

    private int retCode = 3;

    private String openId;

    public LorraNixResponse() {
    }

    public int getRetCode() {
        return retCode;
    }

    @Override
    public String toString() {
        return "WXLorraNixResponse{" +
                "mRetCode=" + retCode +
                ", mOpenId='" + openId + '\'' +
                '}';
    }

    public LorraNixResponse(int retCode, String openId) {
        this.retCode = retCode;
        this.openId = openId;
    }

}
