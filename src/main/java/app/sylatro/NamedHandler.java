package app.sylatro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Every message is handed to handleWork, which subclasses implement instead of handleMessage.
 */
public abstract class NamedHandler extends Handler {
    private String name;

    public NamedHandler(Looper looper, String name) {
        super(looper);
        this.name = name;
    }

    @Override
    public void handleMessage(Message msg) {
        this.handleWork(msg);
    }

    protected abstract void handleWork(Message msg);
}
