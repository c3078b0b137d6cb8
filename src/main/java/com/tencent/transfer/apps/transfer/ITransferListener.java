/*
 * Callback through which a transfer engine reports each status change.
 */
package com.tencent.transfer.apps.transfer;

import com.tencent.transfer.sdk.access.TransferStatusMsg;

public interface ITransferListener {
	void onTransferStateChanged(TransferStatusMsg status);
}
