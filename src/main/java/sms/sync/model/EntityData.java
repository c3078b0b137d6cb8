/*
 * One entity's name, size, timestamp, text data and deleted flag, with the operation to apply,
 * which is ADD by default.
 */
package sms.sync.model;

public class EntityData{
	public		String		name = null;
	public		int			size = 0;
	public		long		timestamp = 0;
	
	public		String		data = null;
	public		boolean		deleted = false;
	
	public enum EntityOp {
		ADD,
		MDF,
		DEL,
		NONE
	}
	
	public		EntityOp	op = EntityOp.ADD;
}
