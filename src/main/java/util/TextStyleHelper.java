package util;

import android.content.Context;

import helper.ResourceHelper;

import uilib.components.QTextView;

/**
 * The uilib theme layer for text: a style name such as "e_black" (size letter a-f or x_&lt;sp&gt;,
 * then the colour) is the style text_&lt;name&gt; of res/values/uilib_text_styles.xml.
 */
public final class TextStyleHelper {

    private TextStyleHelper() {
    }

    /**
     * The style resource of the name, or -1 when the theme has no such style.
     */
    public static int getStyleId(String name) {
        Context context = ResourceHelper.getAppContext();
        int id = context.getResources().getIdentifier("com.tencent.belnonor:style/text_" + name, null, null);
        return id == 0 ? -1 : id;
    }

    public static QTextView createTextView(String style) {
        return new QTextView(ResourceHelper.getAppContext(), style);
    }

    public static QTextView createDisabledTextView() {
        return createTextView("e_disabled");
    }

    public static QTextView createDisabledLightTextView() {
        return createTextView("e_disabled_light");
    }

    public static QTextView createDisabledSmallTextView() {
        return createTextView("f_disabled");
    }
}
