/*
 * Holds a route card's validity window and jump target.
 */
package app.sync2;

public class TimedJumpInfo {
	public long startTime;
	public long endTime;
	public String jumpTarget;
}
