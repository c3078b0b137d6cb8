/*
 * Control surface for a transfer to a peer: starting, cancelling, pausing and resuming it, showing
 * progress and results, and reporting item selection through an ItemSelectionListener.
 */
package com.tencent.qqpim.ui.sms;

import android.content.Context;

import com.tencent.belnonor.transfer.peer.PeerInfo;

public interface TransferController {
	public void setSelectionListener(ItemSelectionListener selectionListener);

	public void startTransfer(Context context, PeerInfo peerInfo);

	public void cancel();

	public void showProgress(Context context, String text, int icon);

	public void notifyResult(String message, int icon);

	public boolean isRunning();

    public void pause();

	public void resume();
}
