// Stand-in for gy.ReportParam of an event-report SDK (not in the tree, not served by any registry;
// name as the vendor-push module imports it): one value of a reported event.
package gy;

public class ReportParam {

    private final Object value;

    public ReportParam(String value) {
        this.value = value;
    }

    public ReportParam(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
