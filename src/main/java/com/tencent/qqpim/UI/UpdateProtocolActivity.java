/*
 * Shows an update screen whose views follow a numbered state: 1 start or retry offer, 2 updating,
 * 3 progress, 4 success, 5 final failure, 6 starting. UpdateController reports through
 * onUpdateEvent, which records the state and posts a message to UpdateHandler; handleUpdateMessage
 * then turns the message into view changes through applyStateView. A failure either sends the user
 * to login, authorization or password entry, whose OK result restarts the update, or advances
 * retryCount and posts a failure message. The first counted failure offers a retry in state 1, and
 * later ones end in state 5. The state field also decides when the back key is blocked.
 */
package com.tencent.qqpim.UI;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.account.AccountSettingActivity;
import com.tencent.qqpim.UI.util.AccountHelper;
import com.tencent.qqpim.UI.components.ProgressBarView;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.logic.update.UpdateController;
import com.tencent.qqpim.logic.update.UpdateObserver;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import account.login2.UserIdentityProcessor;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.wscl.wslib.platform.Logger;

public class UpdateProtocolActivity extends Activity implements UpdateObserver {
    private UpdateController updateController;
    
    private Button updateButton;
    private ImageView iconView;
    private ProgressBarView progressBar;
    private TextView largeText;
    private TextView smallText;
    private TopBar topBar;
    
    /**
     * Mirrors the last requested screen state; onKeyDown reads it to block back in states 6, 2 and
     * 3.
     */
    byte state;

    /**
     * Counts failures that went through advanceRetry: 0 means none yet, 1 means a retry is
     * offered, and 2 or more means the final failure screen.
     */
    private int retryCount = 0;

    private Handler handler = new UpdateHandler(this);
    
	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive; a message arriving
	 * after the activity has been collected is dropped.
	 */
	static class UpdateHandler extends Handler {

		WeakReference<UpdateProtocolActivity> reference;

		public UpdateHandler(UpdateProtocolActivity activity) {
			reference = new WeakReference<UpdateProtocolActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateProtocolActivity updateProtocolActivity = reference
					.get();
			if (updateProtocolActivity == null) {
				return;
			}
			updateProtocolActivity.handleUpdateMessage(msg);
		}
	}
    
    /**
     * 处理更新消息
     * @param msg
     */
    private void handleUpdateMessage(Message msg) {
        String failMsg = null;
        // Message codes match the event ids forwarded by onUpdateEvent: 1 begin, 2 progress in
        // arg1, 3 success, and 4 failure with the fail point in arg1 and the error code in arg2.
        switch (msg.what) {
        case 1:
            setState(2);
            break;
        case 2:
            setState(3, msg.arg1);
            break;
        case 3:
            setState(4);
            break;
        case 4:
            // Known network errors get the plain network-failure text: fail point 2 with code -12,
            // fail point 3 or 5 with code 5, and fail point 4 or 6 with code 3 or 6. Anything else
            // shows the error-code label with both numbers; for example, fail point 4 and code 7
            // give "<label>4#7".
            switch (msg.arg1) {
            case 2:
                if (-12 == msg.arg2) {
                    failMsg = getString(R.string.update_str_net_failed);
                } else {
                    failMsg = getString(R.string.str_warmtip_err_code) + msg.arg1 + "#" + msg.arg2;
                }
                break;
            case 3:
            case 5:
                if (5 == msg.arg2) {
                    failMsg = getString(R.string.update_str_net_failed);
                } else {
                    failMsg = getString(R.string.str_warmtip_err_code) + msg.arg1 + "#" + msg.arg2;
                }
                break;
            case 4:
            case 6:
                switch (msg.arg2) {
                case 3:
                    failMsg = getString(R.string.update_str_net_failed);
                    break;
                case 6:
                    failMsg = getString(R.string.update_str_net_failed);
                    break;
                case -1:
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                default:
                    failMsg = getString(R.string.str_warmtip_err_code) + msg.arg1 + "#" + msg.arg2;
                    break;
                }
                break;
            default:
                failMsg = getString(R.string.str_warmtip_err_code) + msg.arg1 + "#" + msg.arg2;
                break;
            }
            
            // advanceRetry has already run, so the first failure (retryCount 1) shows state 1 with
            // a retry question appended, and any later one shows the final state 5.
            if (retryCount == 1) {
                applyStateView(1, retryCount, failMsg
                        + getString(R.string.update_str_whether_retry));
            } else {
                applyStateView(5, retryCount, failMsg);
            }
            break;
        default:
            break;
        }
    }
    
    private void setState(int state) {
        setState(state, 0);
    }
    
    private void setState(int state, int percent) {        
        applyStateView(state, percent, null);
    }
    
    /**
     * percent is used only by state 3, and data only by states 1 and 5; other states ignore them.
     */
    private void applyStateView(int state, int percent, String data) {        
        switch(state) {
        case 1:
            iconView.setImageResource(R.drawable.icon_update);
            // With no failures yet this is the normal start screen; after one failure it shows the
            // failure text from data and a retry label.
            largeText.setText(retryCount == 0 ? 
                              R.string.update_str_need_update : R.string.update_str_fail);
            smallText.setText(retryCount == 0 ? getString(R.string.update_str_rec_wifi) : data);
            progressBar.setVisibility(View.INVISIBLE);
                                    
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
            updateButton.setText(retryCount == 0 ? 
                    R.string.update_str_btn_begin : R.string.str_syncinit_retry1);
            
            topBar.setButtonEnabled(false, true);
            break;
        case 2:
            iconView.setImageResource(R.drawable.icon_update);
            largeText.setText(R.string.update_str_updating);            
            smallText.setText(R.string.update_str_please_wait);
            
            updateButton.setVisibility(View.INVISIBLE);
            
            topBar.setButtonEnabled(false, false);
            
            progressBar.setVisibility(View.VISIBLE);
            // The animation is set up and started only if it is not already running, but the bar
            // is reset to 0 every time state 2 is applied.
            if (!progressBar.isAnimating()) {
                progressBar.initDefaultLayout();
                progressBar.startAnimation();
            }
            progressBar.setProgress(0);
            
            break;
        case 3:
            progressBar.setProgress(percent);
            break;
        case 4:  
            iconView.setImageResource(R.drawable.icon_update_succ);
            largeText.setText(R.string.update_str_update_succ);
            smallText.setVisibility(View.INVISIBLE);
            
            // The progress bar is stopped and hidden before the button reappears with its success
            // label.
            progressBar.stopAnimation();
            progressBar.setVisibility(View.INVISIBLE);
            
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.update_str_btn_speed_exp);
            
            topBar.setRightButton(false, null);
            break;
        case 5:
            iconView.setImageResource(R.drawable.syncinit_fail_icon);
            largeText.setText(R.string.update_str_fail);
            smallText.setVisibility(View.VISIBLE);
            smallText.setText(data);
            
            progressBar.stopAnimation();
            progressBar.setVisibility(View.INVISIBLE);
            
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
            updateButton.setText(R.string.str_syncinit_retry2);
            
            topBar.setButtonEnabled(false, true);
            break;
        case 6:
            // State 6 only disables input and leaves the current texts in place.
            topBar.setButtonEnabled(false, false);
            updateButton.setEnabled(false);
            break;
        default:
            break;
        }
    }
    
    final void handleButtonClick(int id) {
        switch(id) {
        case 1:
            // State 6 blocks the button and the back key until the controller reports back. A
            // first attempt only calls startUpdate because onCreate already called prepare; a
            // retry after one failure prepares again first.
            state = 6;
            setState(state);
            if (retryCount == 0) {
                updateController.startUpdate();
            } else if (retryCount == 1) {
                updateController.prepare();
                updateController.startUpdate();
            }
            break;
        // Ids 4 and 5 both close the screen.
        case 4:
            finish();
            break;
        case 5:
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.layout_update_protocol_ui);        
        
        initViews();
        
        // initViews must run first, since applyStateView writes to those views.
        setState(1, 0);
        retryCount = 0;
        state = 1;
        
        this.updateButton.setOnClickListener(new UpdateButtonClickListener(this));
        this.updateController = new UpdateController(this, this);
        // prepare runs once here; the first start from handleButtonClick relies on it.
        this.updateController.prepare();
    }
    
    private void initTopBar() {
        this.topBar.setTitleText(R.string.update_str_title);
        this.topBar.setRightButton(true, new UpdateSettingClickListener(this), R.drawable.bg_btn_setting);
        this.topBar.setRightButtonText(R.string.str_skip_merge);
    }
    
    private void initViews() {
        this.updateButton = (Button)this.findViewById(R.id.update_btn);
        this.iconView = (ImageView)this.findViewById(R.id.update_image_view);
        this.progressBar = (ProgressBarView)this.findViewById(R.id.update_progress_bar);
        this.largeText = (TextView)this.findViewById(R.id.update_large_text);
        this.smallText = (TextView)this.findViewById(R.id.update_small_text);
        // Alpha 50 of 255 leaves the small text white at about 20% opacity.
        this.smallText.setTextColor(Color.argb(50, 0xFF, 0xFF, 0xFF));
        
        this.topBar = (TopBar)this.findViewById(R.id.update_top_bar);
        initTopBar();
    }
    
	@Override
	public void onUpdateEvent(PMessage pm) {
		// Each branch stores the new state before posting, so onKeyDown sees it right away.
		// Failures (4) go through handleUpdateFail, which may open another screen instead of
		// posting, and any other id is ignored.
		switch (pm.msgId) {
        case 1:
            Logger.i("UpdateProtocolActivity", "update begin : ");
            state = 2;
            handler.sendEmptyMessage(pm.msgId);
            break;

        case 2:
            Logger.i("UpdateProtocolActivity", "update change percent: " + pm.arg1);
            state = 3;
            // The percentage rides in arg1 of the posted message.
            handler.sendMessage(handler.obtainMessage(pm.msgId, pm.arg1, 0));
            break;

        case 3:
            Logger.i("UpdateProtocolActivity", "update succ : ");
            state = 4;
            handler.sendEmptyMessage(pm.msgId);
            break;

        case 4:
            Logger.i("UpdateProtocolActivity", "update fail error code : " + pm.arg1 + " " + pm.arg2);
            state = 5;
            handleUpdateFail(pm.arg1, pm.arg2);
            break;
        }
	}
    
    private void advanceRetry() {
        // Called once per counted failure: the first one sets state 1 (retry offered), and the
        // second and later ones set 5.
        ++retryCount;    
        state = retryCount == 1 ? (byte) 1 : (byte) 5;
    }
    
    private void sendFailMessage(int failPoint, int errorCode) {
        handler.sendMessage(handler.obtainMessage(4, failPoint, errorCode));
    }
    
    private void handleUpdateFail(int failPoint, int errorCode) {
        Logger.e("UpdateProtocolActivity", "handleUpdateFail failPoint : " + failPoint + " error code : " + errorCode);
                
        // Fail point 2 with code 2 opens login without counting a retry. Fail point 3 opens
        // authorization when the login key has expired, or password entry when getCheckPim is
        // true. Every other case counts a retry and posts a failure message.
        switch (failPoint) {
        case 2:
            switch (errorCode) {
            case 2: // 请先登录
                startAccountSettingActivity();
                break;
            default:
                advanceRetry();
                sendFailMessage(failPoint, errorCode);
                break;
            }
            break;
        case 3:
        {
            if (UserIdentityProcessor.getInstance().isLoginKeyExpired()) {
                startAuthActivity();
            } else if (UserIdentityProcessor.getInstance().getCheckPim()) {
                startPwdActivity();
            } else {
                advanceRetry();
                sendFailMessage(failPoint, errorCode);
            }
            break;
        }    
        case 4:
            advanceRetry();
            sendFailMessage(failPoint, errorCode);            
            break;
        case 5:
        case 6:
        default:
            advanceRetry();
            sendFailMessage(failPoint, errorCode);
        }
    }  
    
    private void startPwdActivity() {
        // Request code 2: an OK result restarts the update in onActivityResult. Nothing is
        // launched once the activity is finishing.
        if (!isFinishing()) {
            Intent intent = new Intent(UpdateProtocolActivity.this, PimPwdDialogActivity.class);
            startActivityForResult(intent, 2);
        }        
    }
    
    private void startAuthActivity() {
        // Request code 3 is handled like the password result and guarded the same way.
        if (!isFinishing()) {
            Intent intent = new Intent(UpdateProtocolActivity.this, AuthorizationActivity.class);
            startActivityForResult(intent, 3);
        }
    }
    
    private void startAccountSettingActivity() {
        // The origin page mark is cleared in onActivityResult when login returns OK.
        AccountHelper.setFromPage(16);
        Intent intent = new Intent(UpdateProtocolActivity.this, AccountSettingActivity.class);
        startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any cancelled or failed result puts the screen back to state 1 without starting
        // anything.
        if (Activity.RESULT_OK != resultCode) {
            state = 1;
            setState(state, 0);
        } else {
            // Login (1) needs a fresh prepare before starting; authorization (3) and password (2)
            // only restart.
            if (1 == requestCode) {
                AccountHelper.clearFromPage();
                updateController.prepare();
                updateController.startUpdate();
            } else if (3 == requestCode) {
                updateController.startUpdate();
            } else if (2 == requestCode) {
                updateController.startUpdate();                
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while starting (6), updating (2) or showing progress (3); in all
            // other states, and for other keys, the default handling applies.
            if (state == 6 || state == 2 || state == 3) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
