/*
 * One change in packed form: key, operation (ADD by default), raw payload, deleted flag and
 * related ids.
 */
package sms.sync.model;

import java.util.List;

public class PackedChange {
	public String  key = null;
	public PackedOp op = PackedOp.ADD;
	public byte[] payload = null;
	public boolean deleted = false;
	public List<String> ids = null;

	public enum PackedOp {
		ADD,
		MDF,
		DEL
	}
}
