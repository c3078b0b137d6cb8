/*
 * Abstract Thread subclass that adds no members of its own.
 */
package download.model;

public abstract class WorkerThread extends Thread {
	
}
