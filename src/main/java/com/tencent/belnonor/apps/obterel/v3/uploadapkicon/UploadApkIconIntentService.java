/*
 * Uploads the icon of one installed package on the IntentService worker thread. It reads the "pkg"
 * extra, looks up the package's version name and icon, and draws the icon into an ARGB_8888
 * bitmap. The bitmap is PNG-encoded into a single BytesRecord named by package plus version. That
 * record is sent inside a ByteListRecord headed by the current account. The response callback only
 * logs the return codes, so nothing is retried or reported back. An empty package name or a
 * missing icon ends the call without any request.
 */
package com.tencent.belnonor.apps.obterel.v3.uploadapkicon;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cloud.model.BytesRecord;
import app.cloud.model.ByteListRecord;
import app.cloud.model.IntOnlyRecord;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import account.AccountApiProvider;

import app.AppContext;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 后台上传apk icon
 */
public class UploadApkIconIntentService extends IntentService {
    private static final String TAG = UploadApkIconIntentService.class.getSimpleName();


    /**
     * Android creates services through a public no-argument constructor, so this one is required
     * for the service to be started at all.
     */
    public UploadApkIconIntentService() {
        super(UploadApkIconIntentService.class.getSimpleName());
    }


    public UploadApkIconIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // UploadApkIconLauncher always sets this extra, turning null into an empty string, which
        // the check below skips.
        String pkgName = intent.getStringExtra("pkg");
        // Stays empty when no PackageInfo is found, so the record name is then just the package
        // name.
        String versionName = "";
        if (!TextUtils.isEmpty(pkgName)) {
            LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
            PackageInfo packageInfo = localAppScanner.getPackageInfo(pkgName);

            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
            Drawable drawable = localAppScanner.getAppIcon(pkgName);

            if (drawable != null) {
                // step1 : Drawable转Bitmap
                Bitmap bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                // The bitmap and the drawable bounds both use the drawable's intrinsic size, so
                // the icon is drawn at its natural size with no scaling.
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);

                // step2: 压缩bitmap
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] x = baos.toByteArray();

                BytesRecord bytesRecord = new BytesRecord();
                // The parts are joined with no separator, e.g. package "com.example.app" and
                // version "1.2" give "com.example.app1.2".
                bytesRecord.name = pkgName + StringUtil.nullToEmpty(versionName);
                bytesRecord.data = x;

                ByteListRecord byteListRecord = new ByteListRecord();
                byteListRecord.header = AccountApiProvider.getAccount().toProto();
                byteListRecord.items = new ArrayList<BytesRecord>();
                byteListRecord.items.add(bytesRecord);

                // The request is sent with command 7326 and version 0, and the reply is expected
                // as an IntOnlyRecord.
                SharkNetworkManager.getInstance().sendRequestWithCallback(7326, 0, byteListRecord, new IntOnlyRecord(), new ResponseCallback() {
                    @Override
                    public void onFinish(int requestCmd, int requestVer, int nRetCode, int dataRetCode, PrileLia prileLia) {
                        FileLog.logInfo(TAG, "retcode：" + nRetCode + "  dataRetCode:"+ dataRetCode);
                        // Only a zero network return code leads to reading the result code, which
                        // is then just logged.
                        if (nRetCode == 0) {
                            if (prileLia != null && prileLia instanceof IntOnlyRecord) {
                                IntOnlyRecord result = (IntOnlyRecord) prileLia;
                                int code = result.code;
                                FileLog.logInfo(TAG, "后台结果:" + code);

                            } else {
                                FileLog.logInfo(TAG, "prileLia null");
                            }

                        } else {
                            FileLog.logInfo(TAG, "鲨鱼错误");

                        }
                    }
                });

            }
        }
    }
}
