/*
 * Receives start, stop and failure events, each tagged with a short code.
 */
package app.callback4;

public interface CodeCallback {
    public void onStartCode(short value);
    public void onStopCode(short value);
    public void onFailCode(short value);
}
