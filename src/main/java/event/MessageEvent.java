package event;

/**
 * A result the gallery SDK posts on the event bus: its type, the source of the photo it is about
 * (9200002 the transfer station), the result code (0 success) and the photo.
 */
public class MessageEvent {
    public int type;
    public int sourceType;
    public int resultCode;
    public Object data;

    public boolean isSuccess() {
        return resultCode == 0;
    }
}
