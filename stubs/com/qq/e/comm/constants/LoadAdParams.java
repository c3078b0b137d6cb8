// Stand-in for com.qq.e.comm.constants.LoadAdParams of the GDT ads SDK (not served by any
// registry): the parameters of an ad request.
package com.qq.e.comm.constants;

public class LoadAdParams {

    private boolean hotStart;
    private LoginType loginType;
    private String loginAppId;
    private String loginOpenid;

    public void setHotStart(boolean hotStart) {
        this.hotStart = hotStart;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setLoginAppId(String loginAppId) {
        this.loginAppId = loginAppId;
    }

    public void setLoginOpenid(String loginOpenid) {
        this.loginOpenid = loginOpenid;
    }
}
