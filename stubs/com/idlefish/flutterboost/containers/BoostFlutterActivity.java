// Stand-in for com.idlefish.flutterboost.containers.BoostFlutterActivity of Flutter Boost (not
// served by any registry): the container activity of a Flutter page; with no Dart side it shows
// nothing. The builder makes the intent that opens it.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BoostFlutterActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";

    public enum BackgroundMode {
        opaque,
        transparent
    }

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(BoostFlutterActivity.class);
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends BoostFlutterActivity> activityClass;
        private String url = "";
        private Map<String, Object> params;
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        protected NewEngineIntentBuilder(Class<? extends BoostFlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map<String, ?> params) {
            this.params = params == null ? null : new HashMap<String, Object>(params);
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, activityClass)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
            if (params != null) {
                intent.putExtra(EXTRA_PARAMS, (HashMap<String, Object>) params);
            }
            return intent;
        }
    }
}
