/*
 * Mutable holder for one displayed call-log row; its strings start empty.
 */
package calllog.history;

public class CallLogItem {
    public String time = "";
    public String number = "";
    public String name = "";
    public String location = "";

    public int callType;
}
