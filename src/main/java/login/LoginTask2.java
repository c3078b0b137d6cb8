/*
 * Abstract base for login tasks, each started by calling run3.
 */
package login;

public abstract class LoginTask2 {

    public abstract void run3();
}
