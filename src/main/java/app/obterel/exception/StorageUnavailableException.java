package app.obterel.exception;

/**
 * 存储不可用异常。
 * - 外部存储不可用。
 *
 */
public class StorageUnavailableException extends Exception {
}
