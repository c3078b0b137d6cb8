package com.tencent.qqpim.apps.obterel.download.exception;

/**
 * 下载错误
 */
public class DownloadException extends Exception {

}
