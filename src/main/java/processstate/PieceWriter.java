package processstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Restarting after a new patch without disturbing the user: the Builder waits until the screen
 * goes off and then calls the restart callback once.
 */
public class PieceWriter {

    public static class Builder {

        public interface RestartCallback {
            void onRestart();
        }

        public Builder(final Context context, final RestartCallback callback) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        context.unregisterReceiver(this);
                        callback.onRestart();
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
