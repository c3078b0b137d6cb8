package com.tencent.transfer.logic;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The finish screen's link to the system media scanner, so the received photos, videos and music
 * show in the phone's apps: start connects (onStart once connected), scanned files report onFinish,
 * stop disconnects.
 */
public class TransferManager implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface Listener {
        void onStart();

        void onFinish();
    }

    private final MediaScannerConnection connection;
    private Listener listener;

    public TransferManager(Context context) {
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        connection.connect();
    }

    public void stop() {
        if (connection.isConnected()) {
            connection.disconnect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
