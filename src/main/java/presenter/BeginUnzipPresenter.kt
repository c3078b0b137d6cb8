package presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.core.content.FileProvider
import contract.BeginUnzipPageContract
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipException
import java.util.zip.ZipFile
import services.Services

/**
 * Archive page: brings the archive into the app (a copy under the copy path when it comes as a
 * content URI from another app), lists it and unpacks zip archives with java.util.zip into the
 * unzip path (one folder per archive). Other archive types go to the host's file handler.
 */
class BeginUnzipPresenter(private val context: Context, private val view: BeginUnzipPageContract.View) {

    companion object {
        const val TYPE_OTHER = 0
        const val TYPE_ZIP = 1
        const val TYPE_RAR = 2
        const val TYPE_7Z = 3

        private const val BUFFER = 64 * 1024

        /** The archive type by file name extension. */
        @JvmStatic
        fun typeOf(fileName: String): Int = when (fileName.substringAfterLast('.', "").lowercase()) {
            "zip" -> TYPE_ZIP
            "rar" -> TYPE_RAR
            "7z" -> TYPE_7Z
            else -> TYPE_OTHER
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()

    private var source: String = ""
    private var unzipRoot: File? = null
    private var copyRoot: File? = null
    private var from: Int = 0
    private var fileName: String = ""
    private var type: Int = TYPE_OTHER

    /** The archive as a file of this app, once imported. */
    @Volatile
    var archive: File? = null
        private set

    /** Folder the last successful unpacking wrote to. */
    @Volatile
    var unzippedDir: File? = null
        private set

    @Volatile
    private var cancelled = false
    private var prepared = false

    fun setup(filePath: String, unzipPath: String, copyPath: String, from: Int, enterPage: Boolean) {
        source = filePath
        unzipRoot = unzipPath.takeIf { it.isNotEmpty() }?.let { File(it) }
        copyRoot = copyPath.takeIf { it.isNotEmpty() }?.let { File(it) }
        this.from = from
        fileName = displayName(filePath)
        type = typeOf(fileName)
        prepared = false
        archive = null
        unzippedDir = null
        view.setFileName(fileName)
    }

    /** Brings the archive in (once per setup) and shows it ready to unpack. */
    fun start() {
        cancelled = false
        if (prepared || source.isEmpty()) return
        prepared = true
        val uri = Uri.parse(source)
        if (uri.scheme == "content") {
            view.showLoading(0)
            worker.execute {
                val copied = try {
                    importCopy(uri)
                } catch (e: IOException) {
                    null
                }
                mainHandler.post {
                    view.hideLoading()
                    archive = copied
                    view.applyStage(if (copied != null) 1 else 4, type)
                }
            }
        } else {
            val file = if (uri.scheme == "file") File(uri.path ?: "") else File(source)
            archive = file.takeIf { it.isFile }
            view.applyStage(if (archive != null) 1 else 4, type)
        }
    }

    /** Leaving the page stops an unpacking in progress. */
    fun stop() {
        cancelled = true
    }

    fun back() {
        (context as? Activity)?.finish()
    }

    /** Unpacks the archive: zip here, other types through the host's file handler. */
    fun unzipFile() {
        val file = archive ?: return
        if (type != TYPE_ZIP) {
            view.showConfirmDialog(fileName.substringAfterLast('.', ""))
            return
        }
        if (isEncrypted(file)) {
            view.showPasswordDialog()
            return
        }
        extract(file)
    }

    /**
     * java.util.zip reads no encrypted entries, so a password does not open them; an empty one
     * (the dialog closed) leaves the page as it was.
     */
    fun unzipWithPassword(password: String) {
        if (password.isEmpty()) return
        view.applyStage(4, type)
        Toast.makeText(context, "暂不支持解压加密的压缩包", Toast.LENGTH_SHORT).show()
    }

    /** Drops what a failed unpacking left behind. */
    fun onUnzipFailed() {
        unzippedDir?.deleteRecursively()
        unzippedDir = null
    }

    fun onAppStoreOpened() {
        (context as? Activity)?.finish()
    }

    /** A type the host's handler opens: the archive is handed to the apps that open it. */
    fun download() {
        openWithOtherApp()
    }

    /** Keeps a copy of the archive in the phone's Download folder. */
    fun backup() {
        val file = archive ?: return
        worker.execute {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val ok = try {
                dir.mkdirs()
                file.copyTo(File(dir, fileName), overwrite = true)
                true
            } catch (e: IOException) {
                false
            }
            mainHandler.post {
                Toast.makeText(context, if (ok) "已保存到 " + dir.absolutePath else "保存失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun share() {
        val uri = contentUri() ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/zip")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Asked before the delete confirmation; nothing is deleted until [confirmDelete]. */
    fun delete() {
        cancelled = true
    }

    /** Deletes the app's copy of the archive and what was unpacked from it, then leaves. */
    fun confirmDelete() {
        val file = archive
        val copy = copyRoot
        if (file != null && copy != null && file.absolutePath.startsWith(copy.absolutePath)) {
            file.delete()
        }
        unzippedDir?.deleteRecursively()
        (context as? Activity)?.finish()
    }

    fun openWithOtherApp() {
        val uri = contentUri() ?: return
        val open = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/zip")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(open, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun extract(file: File) {
        val root = unzipRoot ?: return
        cancelled = false
        view.applyStage(2, type)
        view.setProgress(0)
        worker.execute {
            val target = File(root, fileName.substringBeforeLast('.'))
            val ok = try {
                unzipTo(file, target)
            } catch (e: IOException) {
                false
            }
            mainHandler.post {
                if (ok) {
                    unzippedDir = target
                    view.setProgress(100)
                    view.applyStage(1, type)
                    Toast.makeText(context, "已解压到 " + target.absolutePath, Toast.LENGTH_SHORT).show()
                } else {
                    unzippedDir = target
                    onUnzipFailed()
                    view.applyStage(4, type)
                }
            }
        }
    }

    /** Unpacks every entry of [file] under [target]; false when cancelled or an entry leaves it. */
    private fun unzipTo(file: File, target: File): Boolean {
        ZipFile(file).use { zip ->
            val entries = zip.entries().toList()
            val total = entries.sumOf { maxOf(it.size, 0L) }.coerceAtLeast(1L)
            var done = 0L
            val base = target.canonicalPath + File.separator
            for (entry in entries) {
                if (cancelled) return false
                val out = File(target, entry.name)
                if (!out.canonicalPath.startsWith(base)) return false
                if (entry.isDirectory) {
                    out.mkdirs()
                    continue
                }
                out.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(out).use { output ->
                        val buffer = ByteArray(BUFFER)
                        while (true) {
                            if (cancelled) return false
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val percent = (done * 100 / total).toInt().coerceAtMost(100)
                            mainHandler.post { view.setProgress(percent) }
                        }
                    }
                }
            }
        }
        return true
    }

    /** True when an entry is encrypted (general-purpose flag bit 0). */
    private fun isEncrypted(file: File): Boolean = try {
        ZipFile(file).use { zip ->
            zip.entries().asSequence().any { entry ->
                try {
                    zip.getInputStream(entry).close()
                    false
                } catch (e: ZipException) {
                    true
                }
            }
        }
    } catch (e: IOException) {
        false
    }

    private fun importCopy(uri: Uri): File {
        val dir = copyRoot ?: throw IOException("no copy path")
        dir.mkdirs()
        val out = File(dir, fileName)
        val size = querySize(uri)
        context.contentResolver.openInputStream(uri).use { input ->
            if (input == null) throw IOException("cannot open $uri")
            copy(input, out, size)
        }
        return out
    }

    private fun copy(input: InputStream, out: File, size: Long) {
        FileOutputStream(out).use { output ->
            val buffer = ByteArray(BUFFER)
            var done = 0L
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                output.write(buffer, 0, n)
                done += n
                if (size > 0) {
                    val percent = (done * 100 / size).toInt().coerceAtMost(99)
                    mainHandler.post { view.showLoading(percent) }
                }
            }
        }
    }

    private fun displayName(path: String): String {
        val uri = Uri.parse(path)
        if (uri.scheme == "content") {
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        c.getString(0)?.takeIf { it.isNotEmpty() }?.let { return it }
                    }
                }
            } catch (e: Exception) {
                // the URI's last segment is used below
            }
        }
        return (uri.lastPathSegment ?: path).substringAfterLast('/')
    }

    private fun querySize(uri: Uri): Long = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getLong(0) else -1L
        } ?: -1L
    } catch (e: Exception) {
        -1L
    }

    private fun contentUri(): Uri? {
        val file = archive ?: return null
        return try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
