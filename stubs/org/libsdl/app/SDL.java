// Stands in for org.libsdl.app.SDL of the SDL library (no registry serves it). Plain stand-in: SDL
// is never set up in this build, so it holds no context and b() answers null.
package org.libsdl.app;

import android.content.Context;

public class SDL {

    private static Context context;

    public static Context b() {
        return context;
    }
}
