package app.push.client;

/**
 * A stat event identified by serial, channel and type.
 */
public interface PushStatCallback {
    void onStat(int serial, int channel, int type);
}
