/*
 * Mutable holder with public state, path, downloaded and total fields.
 */
package download.model;

public class ProgressInfo {
    public int state;
    public String path;
    public long downloaded;
    public long total;
    
    public ProgressInfo() {
    }
}
