/*
 * Receives the path lists collected by the photo, video and music scans.
 */
package com.tencent.transfer.apps.datacount;

import java.util.List;

public interface IDataCountListener{
	void musicFile(List musicFileList);
	void videoFile(List videoFileList);
	void photoFile(List photoFileList);
}
