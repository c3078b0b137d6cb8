/*
 * An unchecked exception that may carry a message.
 */
package wheel.data;

public class WheelException extends RuntimeException {

    public WheelException() {
    }

    public WheelException(String msg) {
        super(msg);
    }

}
