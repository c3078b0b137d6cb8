/*
 * Checked exception that adds no fields or methods beyond Exception.
 */
package com.tencent.qqpim.apps.obterel.download.exception;

public class InstallException extends Exception {

}
