package factory

import android.app.Activity
import android.view.View
import com.tencent.ep.zip.impl.page.begin.BeginUnzipPage
import com.tencent.ep.zip.impl.page.guide.GuidePage
import com.tencent.ep.zip.impl.page.select.SelectFilePage

/**
 * Builds the page view an unzip screen shows: 1 the guide to adding files, 3 the file picker,
 * 4 and 5 the archive page (opened from the picker, or from a file shared by another app).
 * Other ids have no page.
 */
object PageFactory {

    @JvmStatic
    fun create(id: Int, activity: Activity): View? = when (id) {
        1 -> GuidePage(activity)
        3 -> SelectFilePage(activity)
        4, 5 -> BeginUnzipPage(activity)
        else -> null
    }
}
