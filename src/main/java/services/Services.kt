package services

/**
 * Services the unzip module asks of its host. The host sets them; none is set, the module
 * falls back to its own handling.
 */
object Services {

    /** Opens archive types the module cannot unpack itself (through another app). */
    interface FileHandler {
        fun isTypeSupported(type: Int): Boolean

        fun openAppStore(packageName: String, fileTypes: Array<String>)
    }

    @JvmStatic
    @Volatile
    var fileHandler: FileHandler? = null
}
