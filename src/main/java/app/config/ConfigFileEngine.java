/*
 * Drives the fetching of config files. It sends id sets through a ConfigFileRequester. For each
 * file the protocol announces, it saves the header values, downloads the body on a background
 * thread, moves the body into place, and reports the outcome both to the listener and back to the
 * protocol. Ids come from two sets: one is filled by the annotation scan in loadIdListWithPull and
 * one is grown by addIds. Each set must be filled before its matching request method is called, or
 * the listener gets an error instead. The request-side methods lock on the engine; the callbacks
 * do not.
 */
package app.config;

import android.content.Context;

import app.configfile.annotation.ConfigFileAnnotationProcessor;
import app.sync.protocol.MessageStruct;

import executor.BackgroundExecutor;

import com.tencent.belnonor.common.configfile.protocol.ConfigFileCallback;
import com.tencent.belnonor.common.configfile.protocol.ConfigFileProtocolV2;
import com.tencent.belnonor.common.configfile.protocol.ConfigFileRequester;

import com.tencent.wscl.wslib.platform.FileLog;

import configfile.download.ConfigFileDownloader;
import configfile.download.DownloadCallback;
import configfile.record.ConfigFileRecordLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigFileEngine implements ConfigFileCallback, DownloadCallback {
    private Context context;
    private configfile.ctrl.ConfigFileCallback listener;

    /**
     * Holds the ids gathered by addIds. Because it is a HashSet, adding [3, 3, 5] leaves {3, 5},
     * and no method here removes an id.
     */
    private Set<Integer> idList;
    private Set<Integer> idListWithPull;
    private ConfigFileRequester protocolProcessor;


    public ConfigFileEngine(Context context, configfile.ctrl.ConfigFileCallback listener) {
        FileLog.logInfo("ConfigFileEngine", "ConfigFileEngine()");
        this.context = context;
        this.listener = listener;
        idListWithPull = new HashSet();
        idList = new HashSet();
        // The requester is given this engine as its callback, so replies come back through
        // onConfigFileReceived and onError.
        protocolProcessor = new ConfigFileProtocolV2(context, this);
    }

    public synchronized void loadIdListWithPull() {
        try {
            // Adds into the existing set without clearing it. If the scan throws, the ids added
            // before the failure stay and the error is only printed.
            ConfigFileAnnotationProcessor.collectConfigFileIds(this.idListWithPull);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logDebug("ConfigFileEngine", "mConfigFileIdListWithPull length = " + idListWithPull.size());
    }

    public synchronized void requestWithPull() {
        if (idListWithPull != null && idListWithPull.size() > 0) {
            FileLog.logInfo("ConfigFileEngine", "requestConfigFileWithPull start");
            this.protocolProcessor.requestConfigFiles(this.idListWithPull);
        } else if (listener != null) {
            // An empty set is reported as error code 5, with -1 in place of a file id, and no
            // request is sent.
            listener.onGetConfigFileError(-1, 5);
        }
    }

    public synchronized void addIds(List<Integer> idList) {
        // Null or empty input is ignored and leaves the set unchanged.
        if (idList != null && idList.size() > 0) {
            this.idList.addAll(idList);
        }
    }

    public synchronized void requestIds() {
        if (idList != null && idList.size() > 0) {
            protocolProcessor.requestConfigFiles(idList);
        } else if (listener != null) {
            listener.onGetConfigFileError(-1, 5);
        }
    }

    @Override
    public void onConfigFileReceived(MessageStruct message) {
        FileLog.logInfo("ConfigFileEngine", "onProtocolProcessorSuccess()");
        // A null message is dropped without telling the listener.
        if (message == null) {
            return;
        }
        FileLog.logInfo("ConfigFileEngine", "onProtocolProcessorSuccess confInfo = " + message.version);
        // Saves the file's key bytes and seq under its id before the download starts.
        ConfigFileMd5Store.storeHeaderInfo(message);
        notifyAsync(message);
    }


    @Override
    public void onError(int errorCode) {
        FileLog.logInfo("ConfigFileEngine", "onProtocolProcessorFailure() = " + errorCode);
        if (listener != null) {
            listener.onGetConfigFileError(-1, errorCode);
        }
    }

    /**
     * The download runs on BackgroundExecutor. An exception thrown out of downloadConfigFile is
     * printed and reported as a download failure.
     */
    private void notifyAsync(final MessageStruct message) {
        // The downloader reports back to this engine through onDownloadSucceeded and
        // onDownloadFailed.
        final ConfigFileDownloader downloader = new ConfigFileDownloader(this);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloader.downloadConfigFile(context, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onDownloadFailed(message);
                }
            }
        });
    }

    @Override
    public void onDownloadSucceeded(MessageStruct message, int downloadSize) {
        FileLog.logInfo("ConfigFileEngine", "onDownloadSuccess() fileId/downloadSize = " + message.version + "/" + downloadSize);
        ConfigFileRecordLog.recordConfigFile(message);
        // Moves the downloaded temp file to the final path before the listener hears of success,
        // so a listener that calls getConfigFileData reads the new copy.
        ConfigFileStorage.storeConfigFile(message);

        if (listener != null) {
            listener.onGetConfigFileSuccess(message.version);
        }

        dispatchDownloadResult(message, true, downloadSize);
    }


    @Override
    public void onDownloadFailed(MessageStruct message) {
        FileLog.logInfo("ConfigFileEngine", "onDownloadFailure() fileId = " + message.version);
        if (listener != null) {
            // Download failure uses code 4 and, unlike the request-level errors, passes the file
            // id taken from message.version.
            listener.onGetConfigFileError(message.version, 4);
        }
        dispatchDownloadResult(message, false, 0);
    }

    private void dispatchDownloadResult(MessageStruct message, boolean result, int downloadSize) {
        if (protocolProcessor != null) {
            // The outcome also goes back to the protocol; a failure reports size 0.
            protocolProcessor.reportConfigUpdate(message, result, downloadSize);
        }
    }
}
