// Stand-in for io.flutter.embedding.android.SplashScreen of the Flutter engine (not served by any
// registry).
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {

    View createSplashView(Context context, Bundle savedInstanceState);
}
