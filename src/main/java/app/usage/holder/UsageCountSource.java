package app.usage.holder;

/**
 * Source of app usage counts that the host hands to MonitorManager.init; ProxyHolder keeps the
 * one in use. It declares no methods.
 */
public interface UsageCountSource {
}
