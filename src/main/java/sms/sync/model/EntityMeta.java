/*
 * Summary of an entity: its name, a count, a number and a time.
 */
package sms.sync.model;

public class EntityMeta {
	public		String name = null;
	public		int count = 0;
	public		String number = null;
	public		long time = 0;
}
