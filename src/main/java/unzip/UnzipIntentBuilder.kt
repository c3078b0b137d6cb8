package unzip

import android.content.Context
import android.content.Intent
import com.tencent.belnonor.ui.epzip.activity.BeginUnzipActivity
import java.io.File

/**
 * The intent that opens the archive page for one file: where it is (a path or a content URI),
 * where a copy of it is kept, and where it is unpacked.
 */
object UnzipIntentBuilder {

    /** Where the file came from; the value goes with the intent as "FROM". */
    enum class Source(val value: Int) {
        OtherApp(1),
        Picker(2)
    }

    @JvmStatic
    fun build(context: Context, filePath: String, source: Source): Intent {
        val root = File(context.getExternalFilesDir(null) ?: context.filesDir, "epzip")
        return Intent(context, BeginUnzipActivity::class.java)
            .putExtra("FILE_PATH", filePath)
            .putExtra("UNZIP_PATH", File(root, "unzip").absolutePath)
            .putExtra("COPY_PATH", File(root, "import").absolutePath)
            .putExtra("FROM", source.value)
            .putExtra("ENTER_PAGE", source == Source.Picker)
    }
}
