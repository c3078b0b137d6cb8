// Stands in for manupush.config.PushErrorReporter of the phone makers' push SDK (not in the tree,
// no registry serves it): the SDK hands its internal errors to this reporter.
package manupush.config;

public interface PushErrorReporter {

    void onError(Throwable th);

    boolean isReportEnabled();
}
