/*
 * Holds one process-wide sequence number, -1 until set, guarded by class-level locking.
 */
package sync2;

public final class SeqNoHolder {

	private static int seqNo = -1;
	
	public static synchronized void setSeqNo(int s) {
		seqNo = s;
	}

	public static synchronized int getSeqNo() {
		return seqNo;
	}
}
