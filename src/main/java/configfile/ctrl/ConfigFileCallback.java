/*
 * Reports, per config-file id, whether fetching that file succeeded or failed.
 */
package configfile.ctrl;

public interface ConfigFileCallback {
	public void onGetConfigFileSuccess(int id);
	public void onGetConfigFileError(int id, int error);
}
