/*
 * Lists the tip kinds passed through StorageManager2 to its TipListener, each with a numeric code
 * from 0 to 30 that toInt returns. fromInt maps a code back with an explicit switch and returns
 * NONE for any code outside that range, for example 31 or -1. Because the switch repeats the
 * constructor codes, a new constant needs a new case as well, or its code decodes as NONE.
 */
package storage;

public enum TipType {
    NONE(0),

    FILE_BACKUP_TOPBAR(1),

    FILE_BACKUP_CLOUD(2),

    FILE_BACKUP_BIG_FILE(3),

    FILE_BACKUP_NO_SPACE(4),

    DATA_FRAGMENT_VIP(5),

    DATA_FRAGMENT_NOT_VIP(6),

    TIMEMACHINE_BOTTOM(7),

    TIMEMACHIE_TOP_NORMAL(8),

    TIMEMACHINE_TOP_VIP(9),

    RECYCLE_TOP_VIP(10),

    RECYCLE_TOP_NORMAL(11),

    SYNC_TIMEMACHINE(12),

    HOME_TIP_RECYCLE_VIP(13),

    HOME_TIP_RECYCLE_BOTTOM(14),

    FILE_INIT(15),

    FILE_CONVERSION(16),

    CONTACT_IMPORT(17),

    CONTACT_EXPORT(18),

    ADVANCE_SYNC_LOCAL_COVER_CLOUD(19),

    ADVANCE_SYNC_CLOUD_COVER_LOCAL(20),

    TIMEMACHINE_LIST_FOOTER_VIP(21),
    DATA_FRAGMENT_ICON_VIP(22),
    DATA_FRAGMENT_ICON_NORMAL(23),

    COUPON(24),

    WEBVIEW(25),

    SHARE_SPACE(26),

    ADVANCED_BACKUP(27),

    SCHEME(28),

    PUSH(29),

	DATA_MANAGEMENT_CLOUD_STORAGE(30);

	int level;

    TipType(int level) {
        this.level = level;
    }

    public int toInt() {
        return level;
    }

    /**
     * Each code in the switch matches the one given to that constant's constructor; for example, 8
     * gives TIMEMACHIE_TOP_NORMAL and 30 gives DATA_MANAGEMENT_CLOUD_STORAGE.
     */
    public static TipType fromInt(int i) {
        switch (i) {
            case 0:
                return NONE;
            case 1:
                return FILE_BACKUP_TOPBAR;
            case 2:
                return FILE_BACKUP_CLOUD;
            case 3:
                return FILE_BACKUP_BIG_FILE;
            case 4:
                return FILE_BACKUP_NO_SPACE;
            case 5:
                return DATA_FRAGMENT_VIP;
            case 6:
                return DATA_FRAGMENT_NOT_VIP;
            case 7:
                return TIMEMACHINE_BOTTOM;
            case 8:
                return TIMEMACHIE_TOP_NORMAL;
            case 9:
                return TIMEMACHINE_TOP_VIP;
            case 10:
                return RECYCLE_TOP_VIP;
            case 11:
                return RECYCLE_TOP_NORMAL;
            case 12:
                return SYNC_TIMEMACHINE;
            case 13:
                return HOME_TIP_RECYCLE_VIP;
            case 14:
                return HOME_TIP_RECYCLE_BOTTOM;
            case 15:
                return FILE_INIT;
            case 16:
                return FILE_CONVERSION;
            case 17:
                return CONTACT_IMPORT;
            case 18:
                return CONTACT_EXPORT;
            case 19:
                return ADVANCE_SYNC_LOCAL_COVER_CLOUD;
            case 20:
                return ADVANCE_SYNC_CLOUD_COVER_LOCAL;
            case 21:
                return TIMEMACHINE_LIST_FOOTER_VIP;
            case 22:
                return DATA_FRAGMENT_ICON_VIP;
            case 23:
                return DATA_FRAGMENT_ICON_NORMAL;
            case 24:
                return COUPON;
            case 25:
                return WEBVIEW;
            case 26:
                return SHARE_SPACE;
            case 27:
                return ADVANCED_BACKUP;
            case 28:
                return SCHEME;
            case 29:
                return PUSH;
            case 30:
                return DATA_MANAGEMENT_CLOUD_STORAGE;
            default:
                return NONE;
        }
    }

}
