/*
 * Supplies the two flags that ProxyManager consults; with no checker, ProxyManager treats calls as
 * allowed and not blocked.
 */
package proxy;

public interface StatusChecker {

	public boolean isAllowed();

	public boolean isBlocked();
}
