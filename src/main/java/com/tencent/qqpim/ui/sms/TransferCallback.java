/*
 * Receives transfer events: begin and end, a peer that needs a dialog, the task, a picture row
 * callback and the file list.
 */
package com.tencent.qqpim.ui.sms;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;

import java.util.List;

public interface TransferCallback {
	void onBegin();
	void onEnd();
	void onDialog(PeerInfo peer);
	void onTask(TransferTask task);
	void onCallback(PictureRowCallback pictureRowCallback);
	void onItems(List<FileInfo> items);
}
