// Stand-in for io.flutter.embedding.android.FlutterView of the Flutter engine (not served by any
// registry); only its render mode constants are used.
package io.flutter.embedding.android;

public class FlutterView {

    public enum RenderMode {
        surface,
        texture
    }
}
