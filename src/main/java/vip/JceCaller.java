/*
 * Holds a log tag and the ResponseListener callback type through which the relay classes hand back
 * a return code and response struct.
 */
package vip;

import com.qq.taf.jce.PrileLia;

public class JceCaller {

    public static final String TAG = "VIP-" + JceCaller.class.getSimpleName();

    public interface ResponseListener {
        void onResult(int retCode, PrileLia rsp);
    }

}
