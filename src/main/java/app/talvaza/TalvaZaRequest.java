package app.talvaza;

import java.util.ArrayList;

/**
 * Plain data passed to TalvaZaProtocol. sessionKey and deviceId default to "", while account and
 * tags start as null.
 */
public class TalvaZaRequest {
    public int action;

    public String account = null;

    public String sessionKey = "";

    public String extra;

    public String deviceId = "";

    public int platform;

    public ArrayList<String> tags = null;

    public int loginType;

    public int flags;

    public String clientVersion;
}
