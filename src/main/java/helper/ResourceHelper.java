package helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.AppContext;

/**
 * Resource access for the UI components: drawables, colours, strings, layouts and text styles,
 * read through a given context or through the application context.
 */
public class ResourceHelper {

    /**
     * The application context the components fall back on when they have no context of their
     * own. It is null until the application has set AppContext.
     */
    public static Context getAppContext() {
        return AppContext.context;
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    /**
     * Colour resources are returned as a ColorDrawable.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Unlike getString, keeps the styling of the string resource.
     */
    public static CharSequence getText(Context context, int resId) {
        return context.getText(resId);
    }

    /**
     * Inflates with the application context. As with LayoutInflater, the view is attached to a
     * non-null root.
     */
    public static View inflate(int layoutId, ViewGroup root) {
        return LayoutInflater.from(getAppContext()).inflate(layoutId, root);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Applies a text appearance style (size, colour, typeface) to the view.
     */
    public static void setTextStyle(Context context, TextView textView, int styleRes) {
        textView.setTextAppearance(context, styleRes);
    }

    public static void setButtonDrawable(CompoundButton button, int resId) {
        button.setButtonDrawable(getDrawable(button.getContext(), resId));
    }

    /**
     * The text views' API 17 setText workaround (catching the platform's exceptions) is off in a
     * debuggable build, so that the exceptions show there.
     */
    public static boolean isWorkaroundDisabled() {
        Context context = getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
