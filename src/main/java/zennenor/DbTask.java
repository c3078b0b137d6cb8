/*
 * Base type for one unit of database work, run through execute by DbTaskQueue.
 */
package zennenor;

public abstract class DbTask {

    public abstract void execute();

}
