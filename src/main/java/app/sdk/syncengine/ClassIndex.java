/*
 * Maps integer indices to fully qualified class names, so other code can load DAOs, data
 * providers, vCard objects, login models, sync processors and network adapters by reflection. Each
 * nested enum supplies an index through toInt, and the matching static getter reads that position
 * in a parallel String array. An enum constant and its array entry must therefore stay at the same
 * position. DaoFactory, for example, passes DaoIndex values to getDaoClassName and hands the
 * resulting name to Class.forName. The getters return null instead of throwing when an index falls
 * outside its array.
 */
package app.sdk.syncengine;

public class ClassIndex {


    /**
     * Indices into daoClassNames; the nine constants match the nine entries, so
     * E_CLASS_INDEX_SYSSmsDao.toInt() returns 1 and selects the SYSSmsDao name.
     */
    public enum DaoIndex {
        E_CLASS_INDEX_SYSContactDao(0),  E_CLASS_INDEX_SYSSmsDao(1)
        , E_CLASS_INDEX_SYSCallLogDao(2), E_CLASS_INDEX_SYSBookMarkDao(3), E_CLASS_INDEX_SYSCalendarNewDao(4)
        // 媒体模块
        , E_CLASS_INDEX_SYSPHOTODao(5), E_CLASS_INDEX_SYSMUSICDao(6), E_CLASS_INDEX_SYSVIDEODao(7), E_CLASS_INDEX_SYSSOFTWAREDao(8);
        private DaoIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * The -1 initializer runs before the constructor body, which always overwrites it, so
         * toInt never returns -1 for a constructed constant; the same holds for every enum here.
         */
        private int value = -1;
    }

    public enum DataProviderIndex {
        /**
         * Values 0 to 14 must match the order of dataProviderClassNames; the contact photos come
         * from PhotoDataProvider at index 2.
         */
        E_CLASS_INDEX_ContactProvider(0), E_CLASS_INDEX_GroupProvider(1), E_CLASS_INDEX_HeadProvider(2)
        , E_CLASS_INDEX_SmsProvider(3), E_CLASS_INDEX_CallLogProvider(4), E_CLASS_INDEX_BookMarkProvider(5)
        , E_CLASS_INDEX_CalendarProvider(6)
        // 媒体模块
        , E_CLASS_INDEX_PhotoListProvider(7), E_CLASS_INDEX_PhotoProvider(8), E_CLASS_INDEX_MusicListProvider(9)
        , E_CLASS_INDEX_MusicProvider(10), E_CLASS_INDEX_VideoListProvider(11), E_CLASS_INDEX_VideoProvider(12)
        , E_CLASS_INDEX_SoftwareListProvider(13), E_CLASS_INDEX_SoftwareProvider(14);
        private DataProviderIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value = -1;
    }

    /**
     * Indices into vcardClassNames, five constants for five entries; E_CLASS_INDEX_VCARD4CALENDAR
     * at 4 is the last valid position.
     */
    public enum VCardIndex {
        E_CLASS_INDEX_VCARD4CONTACT(0), E_CLASS_INDEX_VCARD4SMS(1), E_CLASS_INDEX_VCARD4CALLLOG(2)
        , E_CLASS_INDEX_VCARD4BOOKMARK(3), E_CLASS_INDEX_VCARD4CALENDAR(4);
        private VCardIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value = -1;
    }

    /**
     * Nine names in DaoIndex order; the trailing comma is legal Java and adds no element, so the
     * length stays nine.
     */
    private static final String[] daoClassNames = {
            "com.tencent.belnonor.dao.contact.SYSContactDao",
            "com.tencent.belnonor.dao.sms.SYSSmsDao",
            "com.tencent.belnonor.dao.calllog.SYSCallLogDao",
            "com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDao",
            "com.tencent.transfer.services.dataprovider.dao.calendar.SYSCalendarNewDao",
            //媒体模块
            "com.tencent.transfer.services.dataprovider.media.dao.SYSPhotoDao",
            "com.tencent.transfer.services.dataprovider.media.dao.SYSMusicDao",
            "com.tencent.transfer.services.dataprovider.media.dao.SYSVideoDao",
            "com.tencent.transfer.services.dataprovider.media.dao.SYSSoftwareDAO",
    };

    //数据提供者类名
    private static final String[] dataProviderClassNames = {
            "com.tencent.transfer.services.dataprovider.dataProcess.ContactDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.GroupDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.PhotoDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.SmsDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.CallLogDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.BookMarkDataProvider",
            "com.tencent.transfer.services.dataprovider.dataProcess.CalendarDataProvider",
            //媒体模块
            "com.tencent.transfer.services.dataprovider.media.dataProcess.PictureListProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.PictureProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.MusicListProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.MusicProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.VideoListProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.VideoProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.SoftwareListProvider",
            "com.tencent.transfer.services.dataprovider.media.dataProcess.SoftwareProvider",
    };

    /**
     * Five vCard class names in VCardIndex order; inserting one shifts every later index.
     */
    private static final String[] vcardClassNames = {
            "com.tencent.belnonor.dao.object.VCard4Contact",
            "com.tencent.belnonor.dao.object.VCard4SMS",
            "com.tencent.belnonor.dao.object.VCard4CallLog",
            "com.tencent.transfer.services.dataprovider.dao.util.VCard4Bookmark",
            "com.tencent.transfer.services.dataprovider.dao.util.VCard4Calendar"
    };

    /**
     * Returns the DAO class name at a DaoIndex value. A negative or too-large index raises
     * ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which is caught,
     * its stack trace printed, and null returned; for example index 9 gives null.
     */
    public static String getDaoClassName(int index) {
        String ret = null;
        try {
            ret = daoClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Class name of the transfer's data provider at a DataProviderIndex value, or null outside the
     * array.
     */
    public static String getDataProviderClassName(int index) {
        String ret = null;
        try {
            ret = dataProviderClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static String getVCardClassName(int index) {
        String ret = null;
        try {
            ret = vcardClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads loginModelClassNames, declared further down; all static fields are set when the class
     * initializes, before any static method can run, so source order does not matter. An index of
     * 5 or more yields null.
     */
    public static String getLoginModelClassName(int index) {
        String ret = null;
        try {
            ret = loginModelClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup over syncProcessorClassNames, which has two entries, so only 0 and 1 return a
     * name.
     */
    public static String getSyncProcessorClassName(int index) {
        String ret = null;
        try {
            ret = syncProcessorClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup over netAdapterClassNames; only index 0 returns a name.
     */
    public static String getNetAdapterClassName(int index) {
        String ret = null;
        try {
            ret = netAdapterClassNames[index];
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Entry order must match LoginModelIndex: position 1 holds the name that
     * E_CLASS_INDEX_MobileLoginModel selects.
     */
    private static final String[] loginModelClassNames = {
            "com.tencent.belnonor.sdk.apps.account.qq.QQLoginModel",
            "login.provider.MobileLoginProvider",
            "com.tencent.belnonor.sdk.apps.account.thirdparty.ThirdPartyLoginModel",
            "com.tencent.belnonor.sdk.apps.account.thirdparty.VKeyLoginModel",
            "com.tencent.belnonor.sdk.apps.account.qq.QQLoginModelVkey"
    };

    private static final String[] syncProcessorClassNames = {
            "com.tencent.belnonor.sdk.sync.datasync.dhw.DhwSyncProcessor",
            "com.tencent.belnonor.sdk.sync.datasync.tcc.TccSyncProcessor",
    };

    /**
     * Indices into loginModelClassNames; each value equals the constant's declaration position.
     */
    public static enum LoginModelIndex {
        E_CLASS_INDEX_QQLoginModel(0), E_CLASS_INDEX_MobileLoginModel(1), E_CLASS_INDEX_ThirdPartyLoginModel(2), E_CLASS_INDEX_VkeyLoginModel(3), E_CLASS_INDEX_QQLoginModelVkey(4);

        private LoginModelIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value = -1;
    }

    /**
     * Indices into syncProcessorClassNames, with the second constant selecting the entry at
     * position 1.
     */
    public static enum SyncProcessorIndex {
        E_CLASS_INDEX_DhwSyncProcessor(0), E_CLASS_INDEX_SyncProcessor(1);

        private SyncProcessorIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value = -1;
    }

    private static final String[] netAdapterClassNames = {
            "com.tencent.belnonor.sdk.libs.netengine.DhwNetAdapter"
    };

    /**
     * Single index into netAdapterClassNames.
     */
    public static enum NetAdapterIndex {
        E_CLASS_INDEX_DHWNETADAPTER(0);

        private NetAdapterIndex(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        private int value = -1;
    }
}
