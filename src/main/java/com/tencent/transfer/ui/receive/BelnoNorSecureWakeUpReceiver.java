/*
 * Receives a broadcast with several string and integer extras and processes the Base64 extra
 * stored under We_Share_SDK_KEY. That extra is Base64-decoded, passed through
 * TccTeaEncryptDecrypt.e, read as UTF-8 text and compared with a fixed phrase. Each stage stops
 * quietly on a null result, and the other extras are only read into locals.
 */
package com.tencent.transfer.ui.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.UnsupportedEncodingException;

import com.tencent.wscl.wslib.platform.Base64Util;

/**
 * 接收WeShare广播并校验其中的密钥。
 * 
 */
public class BelnoNorSecureWakeUpReceiver extends BroadcastReceiver {

    private static int codeOne = 1;

    private static int codeTwo = 2;

    private static int codeThree = 3;

    private static int codeFour = 4;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent != null) {
            String randoms = intent.getStringExtra("We_Share_SDK_LC");

            String weShareVersion = intent.getStringExtra("We_Share_SDK_Version_Name");

            // Integer extras that are missing default to 0.
            int weShareVersionCode = intent.getIntExtra("We_Share_SDK_Version_Code", 0);

            int action = intent.getIntExtra("We_Share_SDK_Action", 0);

            String weShareSig = intent.getStringExtra("BelnoNor_Secure_Signature_Md5");

            String pkg = intent.getStringExtra("BelnoNor_Secure_Package");
            String belnoNorVersionName = intent.getStringExtra("BelnoNor_Secure_Version_Name");
            String enData = intent.getStringExtra("We_Share_SDK_KEY");
            if (enData != null) {
                // The extra's text is turned into bytes with the platform default charset before
                // decoding, and a null decode result ends processing.
                byte[] enData2 = Base64Util.decode(enData.getBytes());
                if (enData2 != null) {
                    byte[] secData = TccTeaEncryptDecrypt.e(enData2);
                    if (secData != null) {
                        String content = null;
                        try {
                            // UTF-8 is a charset every Java platform must support, so the catch
                            // path is not expected to run; if it did, the method would return
                            // without comparing.
                            content = new String(secData, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return;
                        }
                        content.equals("wheretheoceanmeetthesky");
                    }
                }
            }
        }
    }
}
