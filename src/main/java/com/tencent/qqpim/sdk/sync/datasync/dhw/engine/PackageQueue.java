/*
 * Declares a queue of DataPackage objects with insertion, retrieval and removal by package or by
 * sequence number, plus capacity, sequence-number and message-posting settings.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;

public interface PackageQueue{
	public DataPackage takePackage();

	public boolean offerPackage(DataPackage pkg);

	public DataPackage peekPackage();

	public DataPackage pollPackage();

	public boolean isEmpty();

	public int getQueueSize();

	public void offerMessage(int cmdId, int what, int arg1, Object obj, Object Listener);

	public boolean removePackage(DataPackage pkg);

	public int removeBySeqNo(int seqno);

	public void setCapacity(int size);

	public void setSeqNo(int seqNo);
}
