/*
 * Mutable update data holder; schemaVersion starts at 1, the other fields at 0 or null.
 */
package app.update.model;

public class UpdateConfig {
    public int schemaVersion = 1;
    public int versionCode;
    public int minVersionCode;
    public String downloadUrl;
    public String md5;
    public String changeLog;
    public int updateType;
}
