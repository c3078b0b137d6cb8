/*
 * Shows the first-run guide as pages in a ScrollFirstGuide and, when no nickname is stored yet, a
 * page where the user names the device before ChooseActivity opens. initData reads the stored
 * value and sets needsName, which initViews reads to pick the layout with or without the name
 * editor, so initData must run first. initLogic then fills the editor with the device model. The
 * name is saved TextCodec-encoded under the same settings key that initData reads, so a stored
 * non-empty name skips the naming page on later runs.
 */
package com.tencent.transfer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.belnonor.ui.components.ScrollFirstGuide;
import prefs.SettingsStore;
import app.util.TextCodec;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.UnsupportedEncodingException;
import prefs.SharedPrefsSettings;
import android.widget.Toast;

public class FirstGuideActivity extends BaseActivity implements View.OnClickListener,
        BaseScrollView.OnFoldFinishListener {

    private ScrollFirstGuide scrollGuide;
    
    /** 默认昵称 */
    EditText nameEdit;
    private Button nextButton;
    private ImageButton clearButton;
    private boolean guideDone = false;
    private boolean needsName;

    /**
     * True for characters in the CJK ideograph blocks and also for CJK punctuation, full-width
     * forms and general punctuation; for example '中' and the full-width '，' give true, while 'A'
     * and the ASCII comma give false.
     */
    static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Empties the editor so that its hint shows again.
     */
    static void clearName(FirstGuideActivity activity) {
        activity.nameEdit.setText("");
        activity.nameEdit.setHint(R.string.name_hint);
    }

    @Override
    protected final void initData() {
        // An empty stored name means the naming page is needed.
        String name = SharedPrefsSettings.getInstance().getString("k_b_u_n", "");
        needsName = TextUtils.isEmpty(name);
    }

    @Override
    protected final void initViews() {
        if (needsName) {
            setContentView(R.layout.first_guide_with_name);
            nameEdit = (EditText) findViewById(R.id.guide_name_edit);
            nextButton = (Button) findViewById(R.id.guide_next_button);
            clearButton = (ImageButton) findViewById(R.id.guide_clear_button);

            nextButton.setOnClickListener(buttonClickListener);
            clearButton.setOnClickListener(buttonClickListener);
        } else {
            setContentView(R.layout.first_guide);
        }
        
        scrollGuide = (ScrollFirstGuide) findViewById(R.id.scroll_first_guide);
        scrollGuide.setOnFoldFinishListener(this);
        
        scrollGuide.findViewById(R.id.guide_start_button).setOnClickListener(this);
    }
    

    @Override
	protected final void initLogic() {
		if (needsName) {
			if (nameEdit != null) {
				// Example: a 16-character model string is cut to its first 12 characters; a null
				// model falls back to a fixed default.
				String nickname = Build.MODEL;
				if (nickname == null) {
					nickname = "MyPhone";
				} else{
				    if (nickname.length() > 12) {
				        nickname = nickname.substring(0, 12);
				    }
				}
				nameEdit.setText(nickname);
				// The watcher is added after setText, so the prefilled model name does not trigger
				// it.
				nameEdit.addTextChangedListener(nameWatcher);
			}
		}
	}
    
    /**
     * Saves a non-empty trimmed name, then finishes through onFoldFinish, which reads and saves
     * the same name again before opening ChooseActivity; an empty name only shows a toast.
     */
    protected final void confirmName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastByResId(R.string.name_empty_tip, Toast.LENGTH_SHORT);
        } else {
            String en = "";
            try {
                en = TextCodec.encode(name.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
    		SharedPrefsSettings.getInstance().putString("k_b_u_n", en);
            onFoldFinish();
        }
    }
    
    TextWatcher nameWatcher = new NameTextWatcher(this);
    
    private View.OnClickListener buttonClickListener = new GuideButtonClickListener(this);
    
    
    /**
     * Index 1 hides the soft keyboard. Index 2, when naming is needed, selects the whole name and
     * opens the keyboard, so typing replaces the default.
     */
    @Override
    public final void onTabChanged(int index) {
        switch (index) {
            case 1:
                if(!isFinishing()){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(null!=imm){
                        View curView = getWindow().getCurrentFocus();
                        if(null!=curView){
                            imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
                        }
                    }
                }
                break;
            case 2:
                if (needsName) {
                    nameEdit.setSelectAllOnFocus(true);
                    nameEdit.selectAll();
                    
                    KeyboardUtil.showSoftInputDelayed(this, nameEdit, 0);
                }
                break;    
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back is swallowed so the guide cannot be left this way.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
                            
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onFoldFinish() {
        guideDone = true;
        if (guideDone) {
            if (needsName) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToastByResId(R.string.name_empty_tip, Toast.LENGTH_SHORT);
                    guideDone = false;
                    return;
                } else {
                    String en = "";
                    try {
                        en = TextCodec.encode(name.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
    				SharedPrefsSettings.getInstance().putString("k_b_u_n", en);
                }
            }
            
            startActivity(new Intent(this, ChooseActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_button:
                // With a naming page, the start button scrolls to the next page instead of
                // leaving.
                if (needsName) {
                    scrollGuide.scrollToNextPage();
                } else {
                    startActivity(new Intent(this, ChooseActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
