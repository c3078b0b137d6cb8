package login;

/**
 * One step of the work that runs after an account has logged in (reports, data refreshes, ...).
 * Steps that report a result do so through the callback they were built with.
 */
public interface LoginStep {

    /**
     * Starts the step. A step may finish on another thread.
     */
    void execute();
}
