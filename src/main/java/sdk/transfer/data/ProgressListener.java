/*
 * Callback for progress events, carrying a data type, an event code, a size, a position and an
 * optional payload.
 */
package sdk.transfer.data;

public interface ProgressListener {

	public abstract void onProgress(int dataType, int event, int size, int deltaPos, Object data);

}
