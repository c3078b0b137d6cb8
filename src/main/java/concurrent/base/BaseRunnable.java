/*
 * Abstract Runnable with no members, so subclasses supply run().
 */
package concurrent.base;

public abstract class BaseRunnable implements Runnable {

	
}
