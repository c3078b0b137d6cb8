package mvp;

import android.content.Context;

/**
 * The VIP views' plug-in: the host's callbacks for them, and the context their resources are
 * read through. The plug-in is built into the app, so that is the caller's own context.
 */
public final class VipPlugin {

    private static final VipPlugin INSTANCE = new VipPlugin();

    /** Callbacks the host sets for the VIP views. */
    public final ViewCallback viewCallback = new ViewCallback();

    private VipPlugin() {
    }

    public static VipPlugin getInstance() {
        return INSTANCE;
    }

    public Context getPluginContext(Context context) {
        return context;
    }

    /** Opens an agreement whose title the user tapped in a VIP view. */
    public interface ProtocolClickListener {
        void onProtocolClick(String title);
    }

    public static final class ViewCallback {

        private volatile ProtocolClickListener protocolClickListener;

        public ProtocolClickListener getProtocolClickListener() {
            return protocolClickListener;
        }

        public void setProtocolClickListener(ProtocolClickListener listener) {
            protocolClickListener = listener;
        }
    }
}
