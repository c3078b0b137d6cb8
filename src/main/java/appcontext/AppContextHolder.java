package appcontext;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

/**
 * Context holder of the document-scan module: its views, dialogs and pages take their context,
 * inflater and resources from here instead of from the context they are constructed with. The
 * context is the application context the app stores in bratetec.AppContextHolder at start-up, so
 * nothing here keeps an Activity alive.
 */
public class AppContextHolder {

    private static volatile AppContextHolder sInstance;

    private LayoutInflater mInflater;

    private HostApi mHostApi;

    /**
     * What the app hosting the module does for it: its VIP purchase page and its feedback page.
     * The host (initializer.AppInitializer) sets it before a page is built.
     */
    public interface HostApi {
        void jumpToBuyVip(Activity activity, int source);

        void jumpToFeedback();
    }

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        if (sInstance == null) {
            synchronized (AppContextHolder.class) {
                if (sInstance == null) {
                    sInstance = new AppContextHolder();
                }
            }
        }
        return sInstance;
    }

    /**
     * The context the module's views are built on. Null until the app has stored its context in
     * bratetec.AppContextHolder.
     */
    public Context getContext() {
        return bratetec.AppContextHolder.context;
    }

    /**
     * The application context itself (not a wrapper of it), for objects that outlive a page such
     * as the camera frame thread. Null while no context is stored.
     */
    public Context getAppContext() {
        Context context = getContext();
        return context == null ? null : context.getApplicationContext();
    }

    /**
     * Inflater over {@link #getContext()}: a copy of the context's own inflater, so whatever the
     * module sets on it stays out of the app-wide one. Made on first use and reused until a page
     * is destroyed or the stored context changes.
     */
    public LayoutInflater getLayoutInflater() {
        Context context = getContext();
        LayoutInflater inflater = mInflater;
        if (inflater == null || inflater.getContext() != context) {
            inflater = LayoutInflater.from(context).cloneInContext(context);
            mInflater = inflater;
        }
        return inflater;
    }

    /**
     * Called by LifeCycleManager for each page it destroys: drops the cached inflater copy, so
     * what the destroyed page set on it is not kept and the next page gets a fresh copy.
     */
    public void onPageDestroy() {
        mInflater = null;
    }

    /**
     * Drawable of a drawable or color resource (a color gives a ColorDrawable), from
     * {@link #getContext()}.
     */
    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /**
     * Color value of a color resource, from {@link #getContext()}.
     */
    public int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public HostApi getHostApi() {
        return mHostApi;
    }

    public void setHostApi(HostApi hostApi) {
        mHostApi = hostApi;
    }
}
