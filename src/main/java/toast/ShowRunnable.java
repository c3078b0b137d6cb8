/*
 * Runnable that calls a no-argument handleShow declared on the wrapped object's class by
 * reflection, printing any failure.
 */
package toast;

public class ShowRunnable implements Runnable {

    private Object target;

    public ShowRunnable(Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        try {
            target.getClass().getDeclaredMethod("handleShow").invoke(target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
