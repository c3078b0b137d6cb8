package config

/**
 * Names of the unzip module's outside helpers.
 */
object AppPaths {

    /** Package of the app that opens archive types other than zip; this build names none. */
    const val libzPackageName: String = ""
}
