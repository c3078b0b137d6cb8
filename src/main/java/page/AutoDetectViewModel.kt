package page

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import lifecycle.PageLifecycle

/**
 * Hands an activity's lifecycle, key, intent and result calls to the page view it shows. A view
 * that is no [PageLifecycle] gets only the key events.
 */
class AutoDetectViewModel {

    private var view: View? = null

    private val page: PageLifecycle? get() = view as? PageLifecycle

    fun attach(view: View) {
        this.view = view
    }

    fun restore(savedInstanceState: Bundle?) {
        page?.onCreate(savedInstanceState)
        page?.onPageCreated(savedInstanceState)
    }

    fun start() {
        page?.onStart()
        page?.onPageStart()
    }

    fun resume() {
        page?.onResume()
        page?.onPageResume()
    }

    fun pause() {
        page?.onPause()
    }

    fun stop() {
        page?.onStop()
        page?.onPageStop()
    }

    fun destroy() {
        page?.onPageDestroy()
        page?.release()
        page?.onPageRelease()
        view = null
    }

    /** True when the page consumed the key. */
    fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        event != null && view?.onKeyDown(keyCode, event) == true

    fun handleNewIntent(intent: Intent?) {
        page?.onNewIntent(intent)
        page?.onIntentReceived(intent)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        page?.onActivityResult(requestCode, resultCode, data)
    }
}
