package app.push.service;

public interface PushProvider {
    /**
     * The per-channel queries take a channel id; isEnabled also depends on ver.
     */
    int getCode(int channel);

    String getToken();

    String getAppKey();

    boolean isEnabled(int ver, int channel);
}
