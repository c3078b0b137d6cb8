/*
 * Handles the install result message from the TMS callback for one APK. It releases a
 * CountDownLatch that a waiting thread blocks on, and records success in a shared AtomicBoolean.
 * It also forwards the outcome to the outer installer's callback when one is set. Every path
 * counts the latch down exactly once, so the waiter is never left blocked by this handler. The
 * success flag stays false unless the result code is zero.
 */
package com.tencent.belnonor.apps.obterel.install.thirdinstall.qqpimsecureinstall;

import android.os.Bundle;
import android.os.Message;

import com.tencent.tmsecurelite.base.TmsCallbackExStub;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class BELNONORSecureInstallImp$3 extends TmsCallbackExStub {
    
    final /* synthetic */BELNONORSecureInstallImp this$0;
    final /* synthetic */CountDownLatch          val$latch;
    final /* synthetic */String                  val$pkgName;
    final /* synthetic */String                  val$filePath;
    final /* synthetic */AtomicBoolean           val$atomicBoolean;
    
    BELNONORSecureInstallImp$3(BELNONORSecureInstallImp installImp, CountDownLatch latch, String pkgName, String filePath, AtomicBoolean success) {
        super();
        this.this$0 = installImp;
        this.val$latch = latch;
        this.val$pkgName = pkgName;
        this.val$filePath = filePath;
        this.val$atomicBoolean = success;
    }
    
    @Override
    public void onCallback(Message msg) {
        Bundle data = msg.getData();
        // A missing bundle counts as a failure with the fixed reason "bundle data null"; the latch
        // is released first, so the waiter resumes even if onFail throws.
        if (data == null) {
            this.val$latch.countDown();
            if (this.this$0.callback != null) {
                this.this$0.callback.onFail(this.val$pkgName, this.val$filePath,"bundle data null");
            }
            System.out.println("nativeInstall::onCallback::error!!! data == null");
            return;
        }
        int tmsErr = data.getInt("ret_result");
        // Any non-zero "ret_result" is a failure; the raw value is passed on as "errorCode:"
        // followed by the number.
        if (tmsErr != 0) { //安装失败
            this.val$latch.countDown();
            System.out.println("nativeInstall::onCallback::error!!! tmsErr != ErrorCode.ERR_NONE");
            if (this.this$0.callback != null) {
                this.this$0.callback.onFail(this.val$pkgName, this.val$filePath,"errorCode:"+tmsErr);
            }
            return;
        }

        // pkg and verName are read only for the log line; onSuccess reports the captured package
        // name and path instead.
        String pkg = data.getString("key_pkg_name");
        String verName = data.getString("key_apk_path");
        System.out.println("nativeInstall::onCallback::pkg=" + pkg + " verName=" + verName + " success");
        // The flag is set before countDown, so a thread returning from await on the latch sees
        // true.
        this.val$atomicBoolean.set(true);
        this.val$latch.countDown();
        if (this.this$0.callback != null) {
            this.this$0.callback.onSuccess(this.val$pkgName, this.val$filePath);
        }
    }
}
