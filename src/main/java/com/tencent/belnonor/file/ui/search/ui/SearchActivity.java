/*
 * Hosts the search screen. It reads an optional default search string from its launch Intent and
 * puts a SearchFileFragment into the content view. On request, it replaces that fragment with a
 * SearchSelectedFragment that receives the chosen files and positions. It also hides the soft
 * keyboard when a touch lands outside the focused EditText.
 */
package com.tencent.belnonor.file.ui.search.ui;

import common.display.StatusBarUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import fragments.FragmentUtils;

import java.util.ArrayList;

public class SearchActivity extends FragmentActivity {
    private String defaultInput;

    /**
     * The extra key must match the one onCreate reads, or getDefaultInput returns null.
     */
    public static void start(Context context, String defaultInput) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("BUNDLE_DEFAULT_INPUT", defaultInput);
        context.startActivity(intent);
    }

    private SearchFileFragment fileFragment;
    private SearchSelectedFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        // After a configuration change the fragment manager restores the existing fragment into
        // the content view, so looking it up first keeps addFileFragment from adding a second one.
        fileFragment = (SearchFileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            defaultInput = extras.getString("BUNDLE_DEFAULT_INPUT");
        }
        addFileFragment();
    }

    public String getDefaultInput() {
        return defaultInput;
    }


    private void addFileFragment() {
        if (fileFragment == null) {
            fileFragment = SearchFileFragment.newInstance();

            FragmentUtils.addFragment(getSupportFragmentManager(), fileFragment, android.R.id.content);
        }
    }

    /**
     * Positions, jump source and first visible index travel in the arguments Bundle, while the
     * file list is set directly on the new fragment instance; the result fragment then replaces
     * whatever is in the content view.
     */
    public void switchToResultFragment(ArrayList<LocalFileInfo> positions, ArrayList<Integer> pos, int jumpFrom, int firstVisibleIndex) {
        resultFragment = SearchSelectedFragment.newInstance();

        Bundle args = new Bundle();
        args.putIntegerArrayList("pos", pos);
        args.putInt("jump_from", jumpFrom);
        args.putInt("FIRST_VISIBLE_ITEM_POSITION", firstVisibleIndex);
        resultFragment.setArguments(args);
        resultFragment.setFiles(positions);

        FragmentUtils.replaceFragment(getSupportFragmentManager(), resultFragment, android.R.id.content);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked only on ACTION_DOWN, and the event is never consumed, so the touch still reaches
        // the views after the keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * True only when the focused view is an EditText and the touch lies strictly outside its
     * window rectangle; null or non-EditText focus returns false. E.g. an EditText at (0,100)
     * sized 300x50 keeps the keyboard for a tap at (150,120).
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];

            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // 点击内部，全部不隐藏键盘
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        } else {
            return false;
        }
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
