package selectpresenter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import selectcontract.SelectFileContract
import selectmodel.SelectFileModel
import unzip.UnzipIntentBuilder

/**
 * File picker: lists the archives of the chosen source off the main thread; one row can be
 * selected, and confirming opens the archive page for it.
 */
class SelectFilePresenter(private val context: Context, private val view: SelectFileContract.View) {

    private val model = SelectFileModel()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val worker = Executors.newSingleThreadExecutor()
    private var files: MutableList<SelectFileModel.FileItem> = mutableListOf()
    private var selected = -1

    fun loadFiles(pickFileFrom: Int) {
        worker.execute {
            val list = model.loadFiles(pickFileFrom)
            mainHandler.post {
                files = list
                selected = -1
                view.setFileList(list)
                selectFile(-1)
            }
        }
    }

    /** Selects row [pos]; a row out of range clears the selection. */
    fun selectFile(pos: Int) {
        selected = if (pos in files.indices) pos else -1
        view.setFileListPos(selected)
        view.setButtonEnable(selected >= 0)
    }

    fun confirm() {
        val item = files.getOrNull(selected) ?: return
        context.startActivity(UnzipIntentBuilder.build(context, item.path, UnzipIntentBuilder.Source.Picker))
        (context as? Activity)?.finish()
    }

    fun release() {
        worker.shutdownNow()
    }
}
