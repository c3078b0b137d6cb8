/*
 * Answers a request for the logged-in account's avatar. It reads the session and account type from
 * the Intent passed as the task parameter and takes the avatar URL from AccountInfo2 when logged
 * in. It then downloads the image to a fixed file on external storage, reads it back and
 * broadcasts the outcome as a JSCallbackResultObject. _downloadFace relies on
 * _ensureWechatFaceDirExist running first. _sendResult runs on every path past the account-type
 * check, with null data when there is no URL or the download fails.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import account.AccountInfo2;
import app.AppContext;
import app.util.CodecUtils;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 获取账号头像信息
 */
public class GetAccountFaceTask extends BgTaskBase {

    private static final String TAG = "GetAccountFaceTask";

    public GetAccountFaceTask(int resultCode, Object param) {
        super(resultCode, param);
    }

    @Override
    public void run() {
        String uin = null;
        String accountType = null;
        String session = null;
        try {
            // mParam must be an Intent; a failed cast or any other exception here ends the task
            // without a broadcast, so the caller gets no reply.
            Intent intent = (Intent) mParam;
            uin = intent.getStringExtra("uin");
            accountType = intent.getStringExtra("accountType");
            session = StringUtil.nullToEmpty(intent.getStringExtra("session"));
        } catch (Exception e) {
            FileLog.logError(TAG, "");
            return;
        }

        // A missing or empty accountType also ends the task silently; beyond this check the value
        // is only logged and does not choose the avatar source, and uin is only logged.
        if (TextUtils.isEmpty(accountType)) {
            return;
        }

        FileLog.logInfo(TAG, "uin : accountType = " + uin + " : " + accountType);
        FileLog.logInfo(TAG, "want to weixin-face");
        AccountInfo2 ai = AccountInfo2.getInstance();
        String faceUrl = null;
        // When not logged in, faceUrl stays null, which takes the failure branch and broadcasts
        // resultType 1.
        if (ai.isLogined()) {
            faceUrl = ai.getAvatarUrl();
        }

        FileLog.logInfo(TAG, "GetAccountFaceTask faceUrl = " + faceUrl);
        if (TextUtils.isEmpty(faceUrl)) {
            _sendResult(session, null);
        } else {
            byte[] faceData = _downloadFace(faceUrl);
            _sendResult(session, faceData);
        }
    }

    /**
     * Every run uses this one directory and file name, so the bytes read back are whatever the
     * latest download wrote there.
     */
    private final static String faceName = "wechat_face";
    private final static String faceDir = Environment.getExternalStorageDirectory() + File.separator + "wechat_face" + File.separator;

    private byte[] _downloadFace(String faceUrl) {
        FileLog.logInfo(TAG, "downloadFace() faceUrl = " + faceUrl);

        _ensureWechatFaceDirExist();

        HttpDownloader httpDownloader = new HttpDownloader(AppContext.context);
        httpDownloader.setSaveDir(faceDir);
        FileLog.logInfo(TAG, "faceDir = " + faceDir);
        httpDownloader.setFileName(faceName);
        AtomicLong downloadedbytes = new AtomicLong();
        // download reports success as a boolean; the byte counter it fills in is not used. On
        // success the file is read back from faceDir + faceName, the same path the downloader was
        // given.
        boolean isOK = httpDownloader.download(faceUrl, false, downloadedbytes);
        if (isOK) {
            FileLog.logInfo(TAG, "downloadFace download success !");
            return FileUtils.readFileBytes(faceDir + faceName);
        } else {
            FileLog.logInfo(TAG, "downloadFace download failure !");
            return null;
        }
    }

    private void _ensureWechatFaceDirExist() {
        File dir = new File(faceDir);
        // Creates the directory and any missing parents when nothing exists at that path or a
        // non-directory is there; the mkdirs result is only logged.
        if (!dir.exists() || !dir.isDirectory()) {
            boolean createeRetCode = dir.mkdirs();
            FileLog.logInfo(TAG, "createeRetCode = " + createeRetCode);
        }
    }

    private static void _sendResult(String session, byte[] faceData) {
        String facemD5 = null;

        if (faceData != null) {
            // The bytes are converted by CodecUtils.decryptBytesToString; an exception is logged
            // and leaves facemD5 null, which is then reported as failure.
            try {
                facemD5 = CodecUtils.decryptBytesToString(faceData);
            } catch (Exception e) {
                FileLog.logError(TAG, "");
            }
        }

        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = session;
        // resultType 0 with the converted string in summary means success; 1 with an empty summary
        // covers no URL, a failed download, and a failed or empty conversion.
        if (TextUtils.isEmpty(facemD5)) {
            jsCallbackResultObject.resultType = 1;
            jsCallbackResultObject.summary = "";

        } else {
            jsCallbackResultObject.resultType = 0;
            jsCallbackResultObject.summary = facemD5;
        }

        Bundle bl = new Bundle();
        // The class loader is set so the parcelable JSCallbackResultObject can be unmarshalled
        // from this Bundle.
        bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bl.putParcelable("OBJECT", jsCallbackResultObject);
        Intent intent = new Intent();
        intent.putExtras(bl);
        intent.setAction("com.tencent.belnonor.action.GET_ACCOUNT_FACE_RESULT");
        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
