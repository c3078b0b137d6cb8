// Stand-in for the secure-download SDK's NoSdcardException: thrown when there is no writable
// external storage (or too little room on it) to save downloads to.
package com.tencent.securedownload.sdk.common.exception;

public class NoSdcardException extends Exception {

    public NoSdcardException() {
        super("no sdcard");
    }
}
