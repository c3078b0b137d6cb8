/*
 * Plain holder for a named block of bytes with a type code and flags.
 */
package sms.sync.model;

public class EncodedBlock {
	public		String	name = null;
	public		short	typeCode = 0;
	public		short	flags = 0;
	public		byte[]	content = null;
}
