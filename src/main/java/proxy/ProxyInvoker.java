/*
 * Handles a call named by mid with an argument array, either returning a ProxyManager.InvokeResult
 * or filling the one passed in.
 */
package proxy;

public interface ProxyInvoker {

	public ProxyManager.InvokeResult invoke(String mid, Object[] params);

	public void invokeAsync(String mid, Object[] params, ProxyManager.InvokeResult ret);
}
