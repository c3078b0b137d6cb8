/*
 * Base for background checks; each subclass does all of its work in a single scan call.
 */
package weltelor;

public abstract class ScanTask {

    public abstract void scan();
}
