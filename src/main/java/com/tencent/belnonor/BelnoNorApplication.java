/*
 * Tinker's entry Application: its constructor passes Tinker a flags value and the names of the
 * delegate ApplicationLike class and the loader class that Tinker creates at startup.
 */
package com.tencent.belnonor;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BelnoNorApplication extends TinkerApplication
{

    public BelnoNorApplication()
    {
        super(
                15, "com.tencent.belnonor.BelnoNorApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
