/*
 * Plain holder for one check reply; every field stays zero until filled.
 */
package scd.check;

public class ScdCheckResult {

	public int retCode = 0;
	public long taskNo = 0;
	public int res = 0;
	
}
