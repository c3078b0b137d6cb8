package util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a sound of the app's raw resources; stop ends it early and frees the player.
 */
public class RawPlayer {

    private final Context context;
    private MediaPlayer player = null;

    public RawPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void play(int rawResId) {
        stop();
        player = MediaPlayer.create(context, rawResId);
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
