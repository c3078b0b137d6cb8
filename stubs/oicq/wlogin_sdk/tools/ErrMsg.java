// Stand-in for oicq.wlogin_sdk.tools.ErrMsg of the QQ login SDK (wtlogin; not served by any
// registry; names as the app uses them): the error details of a sign-in result.
package oicq.wlogin_sdk.tools;

public class ErrMsg {

    private String title = "";
    private String message = "";
    private String otherInfo = "";

    public ErrMsg() {
    }

    public ErrMsg(String title, String message, String otherInfo) {
        this.title = title;
        this.message = message;
        this.otherInfo = otherInfo;
    }

    public String a() {
        return title;
    }

    public String b() {
        return message;
    }

    public String c() {
        return otherInfo;
    }

    @Override
    public String toString() {
        return "ErrMsg{" + title + ", " + message + ", " + otherInfo + "}";
    }
}
