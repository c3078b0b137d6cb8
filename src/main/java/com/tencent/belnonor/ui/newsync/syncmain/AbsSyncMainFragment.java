/*
 * Abstract base for the sync main screen fragment, which also implements SyncMessageListener; each
 * concrete subclass supplies setup from a saved state and page id, progress visibility, a
 * MainSkinController hook, and hiding or showing its content.
 */
package com.tencent.belnonor.ui.newsync.syncmain;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.skin.MainSkinController;

import com.tencent.belnonor.ui.newsync.synclogic.SyncMessageListener;

public abstract class AbsSyncMainFragment extends Fragment implements SyncMessageListener {

    public abstract void initData(Bundle savedInstanceState, int pageId);

    public abstract void setProgressVisible(boolean visibility);

    public abstract void setSyncStatusListener(MainSkinController controller);

    public abstract void hideContent();

    public abstract void showContent();

}
