/*
 * Callback that gets two ints, a long and a byte array.
 */
package app.task.callback;

public interface DataCallback {
    void onDataReceived(int i, int i2, long j, byte[] bArr);
}
