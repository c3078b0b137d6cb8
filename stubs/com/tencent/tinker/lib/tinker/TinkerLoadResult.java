// Stand-in for com.tencent.tinker.lib.tinker.TinkerLoadResult of Tinker (hot patching; not served
// by any registry): what loading a patch gave, with the patch package's config (e.g. "VERSION").
// No patch is ever loaded here, so no result is ever made.
package com.tencent.tinker.lib.tinker;

import java.util.HashMap;

public class TinkerLoadResult {

    /** The config entries of the loaded patch package; null without one. */
    public HashMap<String, String> packageConfig;
}
