package obterel.scan;

/**
 * Keys of the per-instance done flags kept by AppInfoProcessor.
 */
public enum ScanStep {
    /* Icon */
    ICON,
    /* Cert Info */
    CERT_MD5,
    /* Apk File MD5 */
    FILE_MD5;
}
