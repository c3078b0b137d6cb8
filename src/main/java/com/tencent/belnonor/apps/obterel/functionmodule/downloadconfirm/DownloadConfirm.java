package com.tencent.belnonor.apps.obterel.functionmodule.downloadconfirm;

/**
 * The user's answer to the download confirmation: confirm starts the downloads, cancel (button,
 * back key or a tap outside) drops them.
 */
public class DownloadConfirm {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
