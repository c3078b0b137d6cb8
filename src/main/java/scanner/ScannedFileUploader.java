/*
 * Turns a list of scanned files into a FileScanRequest of path, base-name and extension records
 * and sends it with the number 7181 through the shared SharkNetworkManager. The appDirRules of the
 * FileScanResponse are passed to the callback. A non-zero errorCode or a null response leads to
 * onFailure, and a null callback drops the result.
 */
package scanner;

import filescan.AppDirRule;
import filescan.ArrangeFileRecord;
import filescan.FileScanRequest;
import filescan.FileScanResponse;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;

/**
 * Sends the names of scanned local files to the server and hands back the app directory rules it returns.
 */
public class ScannedFileUploader {

    public interface UploadCallback {
        /**
         * Called with the app directory rules returned by the server.
         */
        void onSuccess(ArrayList<AppDirRule> appDirRuleArrayList);
        /**
         * Called when the request fails or no response arrives.
         */
        void onFailure();
    }

    /**
     * arrayList must be non-null, since buildFileInfoRequest clones it outside its try and the
     * exception would reach this caller.
     */
    public void uploadFileList(ArrayList<LocalFileInfo> arrayList, final UploadCallback callback) {
        FileScanRequest request = buildFileInfoRequest(arrayList);
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7181, request, new FileScanResponse(), new ResponseCallback() {
                    @Override
                    public void onFinish(final int seqNo, final int cmdId, final int errorCode, final int dataRetCode, PrileLia resp) {
                        if (errorCode != 0) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        if (resp == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        if (callback != null) {
                            final FileScanResponse fileScanResponse = (FileScanResponse) resp;
                            // appDirRules is passed on as received, with no null or empty check.
                            callback.onSuccess(fileScanResponse.appDirRules);
                        }
                    }
                }
        );

    }

    private FileScanRequest buildFileInfoRequest(ArrayList<LocalFileInfo> arrayList) {
        // ArrayList.clone gives a shallow copy, so later additions or removals in the caller's
        // list don't affect this loop, though the LocalFileInfo objects are shared.
        ArrayList<LocalFileInfo> srcFileList = (ArrayList<LocalFileInfo>) arrayList.clone();
        FileScanRequest request = new FileScanRequest();
        request.fileRecords = new ArrayList<>();
        try {
            for (int i = 0; i < srcFileList.size(); i++) {
                LocalFileInfo srcFile = srcFileList.get(i);
                // Null entries are skipped rather than sent as empty records.
                if (srcFile != null) {

                    ArrangeFileRecord record = new ArrangeFileRecord();
                    record.path = srcFile.path;
                    // split the file name into base name and extension
                    int dotPosition = srcFile.name.lastIndexOf('.');
                    // The last dot decides: "report.pdf" gives "report" and "pdf", "a.tar.gz"
                    // gives "a.tar" and "gz", and ".bashrc" gives an empty name and "bashrc". A
                    // name without a dot leaves the extension unset, and a null name throws,
                    // ending the loop.
                    if (dotPosition == -1) {
                        record.name = srcFile.name;
                    } else {
                        record.name = srcFile.name.substring(0, dotPosition);
                        record.extension = srcFile.name.substring(dotPosition + 1);
                    }
                    request.fileRecords.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // errors are ignored so the records built so far are still sent
        }
        return request;
    }
}
