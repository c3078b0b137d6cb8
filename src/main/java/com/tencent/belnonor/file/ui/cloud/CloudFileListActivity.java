/*
 * Hosts a CloudFileListFragment for the folder named in the "foldername" extra, and asks it to
 * reload when the activity resumes or gets back request code 1. Callers use start, or
 * startForResult when they want a result delivered to their own onActivityResult.
 */
package com.tencent.belnonor.file.ui.cloud;

import common.display.StatusBarUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.protocol.FileOperateRepo;

/**
 * 全部文件页面
 */
public class CloudFileListActivity extends AppCompatActivity {
    public String TAG = "TTTT";
    CloudFileListFragment listFragment;
    public FileOperateRepo repository = FileOperateRepo.getInstance();


    /**
     * 启动全部文件页面
     */
    public static void start(Context cxt, String foldername) {
        Intent intent = new Intent(cxt, CloudFileListActivity.class);
        intent.putExtra("foldername", foldername);
        cxt.startActivity(intent);
    }
    public static void startForResult(Activity cxt, int requestCode, String foldername) {
        Intent intent = new Intent(cxt, CloudFileListActivity.class);
        intent.putExtra("foldername", foldername);
        cxt.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fragments are not restored: a restored list fragment loses its folder path.
        super.onCreate(null);
        // getStringExtra returns null when the extra is absent, and that null is handed to the
        // fragment unchanged.
        String filename = getIntent().getStringExtra("foldername");
        StatusBarUtil.setStatusBarDarkMode(this, true);
        listFragment = new CloudFileListFragment(filename);
        // The fragment fills android.R.id.content directly, so no layout file is set. The tag
        // "cloudfilefragment" lets the fragment be found later.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment, "cloudfilefragment").commit();
    }

    @Override
    protected void onResume() {
        // This also runs on the first resume right after onCreate, so the list reloads each time
        // the page comes to the foreground.
        if (listFragment != null) {
            listFragment.refreshData();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so any result for request 1 triggers a reload.
        if (requestCode == 1) {
            listFragment.refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
