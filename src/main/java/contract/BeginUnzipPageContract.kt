package contract

/**
 * Archive page: what the presenter asks of the page.
 */
interface BeginUnzipPageContract {

    interface View {
        fun setFileName(fileName: String)

        fun setProgress(progress: Int)

        /** [viewState] 1 ready, 2 preparing, 3 unzipping, 4 failed; [type] the archive type. */
        fun applyStage(viewState: Int, type: Int)

        fun showConfirmDialog(fileType: String)

        fun showPasswordDialog()

        fun showLoading(progress: Int)

        fun hideLoading()
    }
}
