/*
 * Pairs two public mutable ints, both set by the constructor.
 */
package app.contact.merge;

/**
 * Integer对
 */
public class IntPair {
	public int first = -1;
	public int second = -1;
	
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
