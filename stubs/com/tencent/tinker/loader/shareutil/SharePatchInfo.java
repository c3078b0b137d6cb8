// Stand-in for com.tencent.tinker.loader.shareutil.SharePatchInfo of Tinker (hot patching; not
// served by any registry): the patch info record, only passed along by the app.
package com.tencent.tinker.loader.shareutil;

public class SharePatchInfo {
}
