// Stand-in for oicq.wlogin_sdk.request.WUserSigInfo of the QQ login SDK (wtlogin; not served by any
// registry; names as the app uses them): a user's sign-in data, empty until the SDK fills it.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.List;

public class WUserSigInfo {

    /** The account (uin). */
    public String a;
    /** The domains tickets are asked for. */
    public List<String> g = new ArrayList<>();
}
