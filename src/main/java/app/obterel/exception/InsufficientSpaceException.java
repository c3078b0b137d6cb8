package app.obterel.exception;

/**
 * 空间不足异常。
 * - 外部存储空间不足。
 *
 */
public class InsufficientSpaceException extends Exception {
}
