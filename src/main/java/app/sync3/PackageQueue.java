/*
 * Declares operations on a queue of Bundle2 packages: adding, cancelling and retrying by integer
 * id, reading by index, and attaching a file list and a DeviceProfile.
 */
package app.sync3;

import app.messages.Bundle2;

import java.util.ArrayList;

import app.data2.DeviceProfile;

public interface PackageQueue {
	public void cancelPackage(int packageId);
	public void enqueuePackage(Bundle2 commandPackage);
	public void setFileList(ArrayList<String> fileList);
	public void setDeviceProfile(DeviceProfile deviceProfile);
	public void retryPackage(int packageId);
	public Bundle2 getPackage(int index);
}
