package selectcontract

import selectmodel.SelectFileModel

/**
 * File picker of the unzip module: what the presenter asks of the page.
 */
interface SelectFileContract {

    interface View {
        fun setFileList(list: MutableList<SelectFileModel.FileItem>)

        /** The selected row, -1 for none. */
        fun setFileListPos(pos: Int)

        fun setButtonEnable(enable: Boolean)
    }
}
