package channel;

/**
 * The vendor push channels by their type (1 Huawei, 2 Xiaomi, 3 OPPO, 4 vivo, as ManuTypeDetector
 * tells them): the name of each channel's dex and its number, which leads the channel's dex
 * versions.
 */
public final class ChannelConstants {

    private ChannelConstants() {
    }

    public static final String[] channelNames = {"huawei", "xiaomi", "oppo", "vivo"};

    public static final int[] channelCodes = {1, 2, 3, 4};
}
