/*
 * Contract for a component that parses data with the help of an Android Context.
 */
package com.tencent.belnonor.common.nordebex.ext.store;

import android.content.Context;

public interface DataParser {

    void parse(Context context);
}
