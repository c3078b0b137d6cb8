// Stands in for org.libsdl.app.SDLGenericMotionListener_API12 of the SDL library (no registry
// serves it). Plain stand-in: with SDL's native side absent there is no relative mouse mode to
// take back, so c() does nothing.
package org.libsdl.app;

public class SDLGenericMotionListener_API12 {

    public void c() {
    }
}
