/*
 * Scans local files, then hosts a SearchSelectedFragment in share-space mode (jump_from 5) and
 * passes its upload payload to a callback. start launches the activity for a result and stores the
 * callback in a static field. The fragment calls callUploadToShareSpace, which forwards each
 * selected file as a list of ints.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

import filecache.FileListCache;
import fragments.FragmentUtils;

public class SpaceLocalFileSelectedActivity
  extends FragmentActivity
{
  /**
   * Static, so the latest call to start replaces any earlier callback.
   */
  static UploadCallback callback;
  private SearchSelectedFragment fragment;
  
  public static void start(Activity paramActivity, int paramInt, UploadCallback paramUploadCallback) {
    paramActivity.startActivityForResult(new Intent(paramActivity, SpaceLocalFileSelectedActivity.class), paramInt);
    callback = paramUploadCallback;
  }
  
  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_space_local_file_selected);
    requestLocalFiles();
  }
  
  /**
   * Called by SearchSelectedFragment with one serialized item per selected file; nothing happens
   * without a callback.
   */
  public void callUploadToShareSpace(List<List<Integer>> paramList) {
    if (callback != null) {
      callback.onUpload(this, paramList);
    }
  }
  
  // Scans the local files and shows the selection page once the scan has finished
  private void requestLocalFiles() {
    // When scanning is disabled the activity stays empty and no fragment is added.
    if (!Caller.scanEnabled) {
      return;
    }
    new Caller().scanFiles(new FileMgr.ResultCallback() {
        @Override
        public void onResult(int paramAnonymousInt) {
          // The scan result may arrive off the main thread, so the fragment transaction is posted
          // to the UI thread.
          runOnUiThread(new Runnable() {
              @Override
              public void run() {
                SpaceLocalFileSelectedActivity.this.fragment = ((SearchSelectedFragment)SpaceLocalFileSelectedActivity.this.getSupportFragmentManager().findFragmentById(16908290));
                // The file list comes from the reloaded cache, not from the scan callback's
                // integer result.
                ArrayList<LocalFileInfo> localArrayList = FileListCache.reloadAllFiles();
                SpaceLocalFileSelectedActivity.this.fragment = SearchSelectedFragment.newInstance();
                Bundle localBundle = new Bundle();
                localBundle.putIntegerArrayList("pos", new ArrayList());
                localBundle.putInt("jump_from", 5);
                SpaceLocalFileSelectedActivity.this.fragment.setArguments(localBundle);
                // Files are set before the fragment is added, so its onViewCreated builds the
                // adapter from them.
                SpaceLocalFileSelectedActivity.this.fragment.setFiles(localArrayList);
                FragmentUtils.addFragment(SpaceLocalFileSelectedActivity.this.getSupportFragmentManager(), SpaceLocalFileSelectedActivity.this.fragment, 16908290);
              }
            });
        }
      }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());
  }
  
  /**
   * Receives this activity and one list of ints per selected file.
   */
  public static abstract interface UploadCallback {
    public abstract void onUpload(Activity paramActivity, List<List<Integer>> paramList);
  }
}
