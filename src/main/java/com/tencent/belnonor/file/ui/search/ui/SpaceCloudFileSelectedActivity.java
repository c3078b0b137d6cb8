/*
 * Hosts a SelectedCloudFileFragment in share-space mode (jump_from 5) and passes the user's choice
 * to a callback. start launches this activity for a result and stores the callback in a static
 * field shared by every instance; callSelectedFiles forwards to it.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.cloud.model.ItemInfo;

import com.tencent.belnonor.file.ui.cloud.SelectedCloudFileFragment;

import fragments.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import filecache.FileListCache;

public class SpaceCloudFileSelectedActivity
  extends FragmentActivity
{
  /**
   * Static, so the latest call to start replaces any earlier callback.
   */
  static SelectedCallback callback;
  SelectedCloudFileFragment fragment;
  
  public static void start(Activity paramActivity, int paramInt, SelectedCallback paramSelectedCallback) {
    paramActivity.startActivityForResult(new Intent(paramActivity, SpaceCloudFileSelectedActivity.class), paramInt);
    callback = paramSelectedCallback;
  }
  
  public void callSelectedFiles(Activity paramActivity, List<List<Integer>> paramList, List<ItemInfo> paramList1) {
    if (callback != null) {
      callback.onSelected(paramActivity, paramList, paramList1);
    }
  }
  
  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    // After a recreation the existing fragment is found in the container and kept; the cache
    // reload runs before that check, on every creation.
    this.fragment = ((SelectedCloudFileFragment)getSupportFragmentManager().findFragmentById(16908290));
    FileListCache.reloadAllFiles();
    if (this.fragment != null) {
      return;
    }
    // A new fragment starts with an empty position list and share-space mode.
    this.fragment = new SelectedCloudFileFragment("", new ArrayList<Integer>());
    Bundle localBundle = new Bundle();
    localBundle.putIntegerArrayList("pos", new ArrayList());
    localBundle.putInt("jump_from", 5);
    this.fragment.setArguments(localBundle);
    FragmentUtils.addFragment(getSupportFragmentManager(), this.fragment, 16908290);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * Receives the calling activity, the serialized items and the chosen ItemInfo objects.
   */
  public static abstract interface SelectedCallback {
    public abstract void onSelected(Activity paramActivity, List<List<Integer>> paramList, List<ItemInfo> paramList1);
  }
}
