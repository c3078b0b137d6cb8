/*
 * Plain, mutable holder for one account's storage state, filled by StorageManager2 from a server
 * response or from stored values; cloudInfo and flag are only set from a server response.
 */
package storage;

import BELNONOR.ReportPushRequest;

public class StorageInfo {

    public VipLevel vipLevel = VipLevel.NORMAL;
    public long totalStorage;
    public long expireDate;
    public long currentStorage;

    public boolean flag = false;

    public ReportPushRequest cloudInfo;

    public enum VipLevel {
        NORMAL(0),
        VIP(1),
        SVIP(2);

        int level;

        VipLevel(int level) {
            this.level = level;
        }

        public int toInt() {
            return level;
        }

        /**
         * Codes 0, 1 and 2 map to their constants; any other code, such as 3 or -1, gives NORMAL,
         * so an unknown level reads as non-VIP.
         */
        public static VipLevel fromInt(int i) {
            switch (i) {
                case 0:
                    return NORMAL;
                case 1:
                    return VIP;
                case 2:
                    return SVIP;
                default:
                    return NORMAL;
            }
        }
    }
}
