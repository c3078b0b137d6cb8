/*
 * Receives the server's order result, or -1 when the request fails.
 */
package app.order;

public interface OrderCallback {
    void onResult(int result);
}
