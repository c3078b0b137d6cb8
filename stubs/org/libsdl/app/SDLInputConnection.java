// Stands in for org.libsdl.app.SDLInputConnection of the SDL library as this app's build adapted it
// (no registry serves it). Plain stand-in: with SDL's native side absent committed text goes
// nowhere; the word listener is kept for the connection.
package org.libsdl.app;

import com.bralevik.rcsdk.sdl.SDLHolder;

public class SDLInputConnection {

    private SDLHolder.IWordListener wordListener;

    public void a(SDLHolder.IWordListener listener) {
        wordListener = listener;
    }

    public static void nativeCommitText(String text, int newCursorPosition) {
    }
}
