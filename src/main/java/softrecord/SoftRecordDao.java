package softrecord;

/**
 * Store of software records: one row per app (package name, name, version code) that went
 * through the download list.
 */
public interface SoftRecordDao {

    /**
     * Adds or replaces the record of the package.
     */
    void addRecord(String packageName, String name, int versionCode);
}
