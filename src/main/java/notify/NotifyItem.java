/*
 * Plain data holder for one game's entry in a notification summary.
 */
package notify;

public class NotifyItem {

    public Long timestamp;
    public String iconUrl;
    public String name;
    public int count;
}
