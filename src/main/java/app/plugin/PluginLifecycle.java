/*
 * Lifecycle hooks that each receive a Context; ServiceRegistry binds this interface to
 * FileHomeJumper.
 */
package app.plugin;

import android.content.Context;

public interface PluginLifecycle {

    void onCreate(Context context);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onDestroy(Context context);

}
