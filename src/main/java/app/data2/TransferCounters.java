/*
 * Counter block for a transfer run: sixteen private int counters behind getters and setters, plus
 * four public int counts read and written directly. The constructor sets all twenty to 0. Setters
 * overwrite rather than add, so the caller does the counting as a read, add and set sequence, for
 * example setRetries(getRetries() + 1).
 */
package app.data2;

public class TransferCounters {
	public void setPacketsSent(int packetsSent) {
		this.packetsSent = packetsSent;
	}
	public int getPacketsSent() {
		return packetsSent;
	}
	public void setPacketsRecv(int packetsRecv) {
		this.packetsRecv = packetsRecv;
	}
	public int getPacketsRecv() {
		return packetsRecv;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}
	public int getRetries() {
		return retries;
	}
	public void setTimeouts(int timeouts) {
		this.timeouts = timeouts;
	}
	public int getTimeouts() {
		return timeouts;
	}
	public void setErrors(int errors) {
		this.errors = errors;
	}
	public int getErrors() {
		return errors;
	}
	public void setAcks(int acks) {
		this.acks = acks;
	}
	public int getAcks() {
		return acks;
	}
	public void setNacks(int nacks) {
		this.nacks = nacks;
	}
	public int getNacks() {
		return nacks;
	}
	public void setDuplicates(int duplicates) {
		this.duplicates = duplicates;
	}
	public int getDuplicates() {
		return duplicates;
	}
	public void setResends(int resends) {
		this.resends = resends;
	}
	public int getResends() {
		return resends;
	}
	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}
	public int getSkipped() {
		return skipped;
	}
	public void setChunks(int chunks) {
		this.chunks = chunks;
	}
	public int getChunks() {
		return chunks;
	}
	public void setFiles(int files) {
		this.files = files;
	}
	public int getFiles() {
		return files;
	}
	public void setDirs(int dirs) {
		this.dirs = dirs;
	}
	public int getDirs() {
		return dirs;
	}
	public int getPending() {
		return this.pending;
	}
	public void setPending(final int pending) {
		this.pending = pending;
	}
	public int getCompleted() {
		return this.completed;
	}
	public void setCompleted(final int completed) {
		this.completed = completed;
	}
	public int getFailed() {
		return this.failed;
	}
	public void setFailed(final int failed) {
		this.failed = failed;
	}
	    
	/**
	 * An int counter that passes 2147483647 wraps to -2147483648 under Java arithmetic when a
	 * caller adds 1.
	 */
	private int packetsSent;
	private int packetsRecv;
	private int retries;
	private int timeouts;
	private int errors;
	private int acks;
	private int nacks;
	private int duplicates;
	private int resends;
	private int skipped;
	private int chunks;
	private int files;
	private int dirs;
	private int pending;
	private int completed;
	private int failed;
	/**
	 * These public fields have no accessors. totalCount is a separate field; this class never
	 * computes it from upload, download and sync counts.
	 */
	public int uploadCount;
	public int downloadCount;
	public int syncCount;
	public int totalCount;
	    
	/**
	 * These zeroes match Java's defaults for int fields, so the result is the same as leaving the
	 * fields unassigned.
	 */
	public TransferCounters() {
		this.packetsSent = 0;
		this.packetsRecv = 0;
		this.retries = 0;
		this.timeouts = 0;
		this.errors = 0;
		this.acks = 0;
		this.nacks = 0;
		this.duplicates = 0;
		this.resends = 0;
		this.skipped = 0;
		this.chunks = 0;
		this.files = 0;
		this.dirs = 0;
		this.pending = 0;
		this.completed = 0;
		this.failed = 0;
		this.uploadCount = 0;
		this.downloadCount = 0;
		this.syncCount = 0;
		this.totalCount = 0;
	}
}
