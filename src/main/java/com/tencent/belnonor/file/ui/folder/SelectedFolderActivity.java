/*
 * Hosts one SelectedFolderFileFragment in a container and passes it the folder path and selection
 * mode taken from the launching Intent. When the fragment confirms a selection, the activity puts
 * the chosen paths into a result Intent and finishes. The back key goes to the fragment first, so
 * it can step back through folders before the activity closes.
 */
package com.tencent.belnonor.file.ui.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.base.FileBaseActivity;

import java.util.ArrayList;

public class SelectedFolderActivity extends FileBaseActivity {

    /**
     * Passed to setResult in place of RESULT_OK, so callers must compare resultCode against this
     * value to detect a confirmed selection.
     */
    public static final int RESULT_CODE = 9999;
    public static final String EXTRA_SELECTED_FILE_PATHS = "EXTRA_SELECTED_FILE_PATHS";

    /**
     * Opens the picker with startActivity, so the result set in returnSelectedFiles reaches no
     * caller; only the other overload delivers it to onActivityResult.
     */
    public static void start(Activity context, String filePath, int selectType) {
        Intent intent = new Intent(context, SelectedFolderActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("SELECT_TYPE", selectType);
        context.startActivity(intent);
    }

    /**
     * Use this overload when the caller needs the chosen paths back in onActivityResult under
     * requestCode.
     */
    public static void start(Activity context, int requestCode, String filePath,
                             int selectType) {
        Intent intent = new Intent(context, SelectedFolderActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("SELECT_TYPE", selectType);
        context.startActivityForResult(intent, requestCode);
    }

    private SelectedFolderFileFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_folder);
        Intent intent = getIntent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment into the container itself, so
        // a new one is created and added only when none is found there.
        fragment = (SelectedFolderFileFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment =
                    SelectedFolderFileFragment.newInstance(intent.getStringExtra("FILE_PATH"), intent.getIntExtra("SELECT_TYPE", 0));
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // The listener is attached on every onCreate, including the restore path, because the
        // fragment does not keep it across recreation.
        fragment.setSelectionListener(new SelectedFolderFileFragment.SelectionListener() {
            @Override
            public void onFilesSelected(ArrayList<String> selectedFiles) {
                SelectedFolderActivity.this.returnSelectedFiles(selectedFiles);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // canHandleBack clears a selection or pops one folder level; only when it reports
            // false does the default handling run and close the activity.
            if (fragment.canHandleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectedFiles(ArrayList<String> selectedFiles) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_SELECTED_FILE_PATHS, selectedFiles);
        setResult(RESULT_CODE, intent);
        finish();
    }
}
