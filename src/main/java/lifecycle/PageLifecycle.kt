package lifecycle

import android.content.Intent
import android.os.Bundle

/**
 * Lifecycle of a page view hosted by an activity through [page.AutoDetectViewModel]. Pages
 * override the calls they need; the host calls every one of them, in the activity's order.
 */
interface PageLifecycle {

    /** The page is created; [savedInstanceState] is the activity's saved state, null on first launch. */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    /** The host is destroyed; the page frees what it holds. */
    fun release() {}

    fun onNewIntent(intent: Intent?) {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** Same moments under the names pages of the unzip screen use. */
    fun onPageCreated(extra: Bundle?) {}

    fun onPageStart() {}

    fun onPageResume() {}

    fun onPageStop() {}

    fun onPageDestroy() {}

    fun onPageRelease() {}

    fun onIntentReceived(intent: Intent?) {}
}
