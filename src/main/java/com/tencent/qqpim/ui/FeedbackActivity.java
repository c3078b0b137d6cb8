/*
 * Lets a logged-in user send a title and a body as feedback. Both fields share one TextWatcher
 * that enables the upload button only when both are non-empty. A tap checks the network, shows a
 * non-cancelable loading dialog and hands both strings to a thread-pool task. The task turns its
 * int result into a message for messageHandler, which closes the loading dialog and then starts
 * login, toasts success and finishes, or shows a failure dialog. Login is launched with request
 * code 29 whenever no account is logged in, and coming back still logged out closes the screen.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * Feedback Activity 
 */
public class FeedbackActivity extends PimBaseActivity {
  
  private EditText feedbackTitle;
  private EditText feedbackContent;
  private Button uploadButton;
  /**
   * Attached to both fields, so editing either one re-checks both; the null checks cover text
   * changes before initViews has assigned every view.
   */
  private final TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Example: title "A" with empty content gives hasText false and a disabled button; typing
        // one character into the content enables it.
        public void afterTextChanged(Editable s) {
            boolean hasText = false;
            if (feedbackTitle != null && feedbackTitle.getText().length() > 0
                    && feedbackContent != null
                    && feedbackContent.getText().length() > 0) {
                hasText = true;
            }
            
            if (uploadButton != null) {
                uploadButton.setEnabled(hasText);
            }
        }
    };

  private Dialog progressDialog;

  // 1: login required, 2: upload succeeded, 3: upload failed
  private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so the loading dialog is closed before
            // login, the toast or the failure dialog appears.
            dismissLoading();
            switch (msg.what) {
                case 1:
                    startLogin();
                    break;
                case 2:
                    showSuccessAndFinish();
                    
                    break;
                case 3:
                    showFailureDialog();
                    
                    break;
            }
            
        }
    };

  private final View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedback_upload:
                    // The network is checked before the loading dialog is shown, so an offline tap
                    // shows only the network error dialog and submits nothing.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showNetworkErrorDialog();
                      
                    } else {
                        showLoading(getString(R.string.feedback_loading));
                        
                        submitFeedback();
                        
                    }
                    break;
                // The top bar's back image is given this same listener through setLeftImageView.
                case R.id.left_edge_image_relative:
                    finish();
                    
                    break;
            }
        }
    };
  
  @Override
  protected void initViews() {
    setContentView(R.layout.feedback);
    AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.about_top_bar);
    topBar.setTitleText(R.string.setting_feedback);
    topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    feedbackTitle = (EditText) findViewById(R.id.feedback_title);
    feedbackTitle.addTextChangedListener(textWatcher);
    feedbackContent = (EditText) findViewById(R.id.feedback_content);
    feedbackContent.addTextChangedListener(textWatcher);
    uploadButton = (Button) findViewById(R.id.feedback_upload);
    uploadButton.setOnClickListener(clickListener);
    
    //登陆帐号
    if (!AccountInfoFactory.getAccountInfo().isLogined()) {
        startLogin();
    }
  }

  @Override
  protected void initData() {
  }
  
  @Override
  protected void onUIInitFinished() {
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
          // 29 matches startLogin's request code. The task marker set there is cleared first; if
          // login returns with no logged-in account the feedback screen closes, while null account
          // info leaves it open.
          case 29:
              UITaskManager.removeTask();
              IAccountInfo iAccountInfo = AccountInfoFactory.getAccountInfo();
              if (iAccountInfo != null && !iAccountInfo.isLogined()) {
                  finish();
              }
              break;

          default:
              break;
      }
  }

  /**
   * Clears any pending task marker and repeats the login check from initViews, so a reused
   * instance still requires login.
   */
  protected void onNewIntent(Intent intent) {
      UITaskManager.removeTask();
      if (!AccountInfoFactory.getAccountInfo().isLogined()) {
          startLogin();
      }
      super.onNewIntent(intent);
  }

  /**
   * loading dialog
   * @param content text content
   */
  private void showLoading(final String content) {
      // Skipped while finishing and while a loading dialog is already showing, so a repeat call
      // leaves the existing dialog in place.
      if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
          DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                  this, FeedbackActivity.class);
          builder.setMessage(content).setCancelable(false);
          progressDialog = builder.create(3);
          progressDialog.show();
      }
  }
  
  /**
   * The field is cleared after dismissing so the next showLoading builds a new dialog instead of
   * testing the old one.
   */
  private void dismissLoading() {
      if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
          progressDialog = null;
      }
  }
  
  /**
   * failure alert dialog
   */
  private void showFailureDialog() {
      DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
              FeedbackActivity.class);
      // OK only dismisses the dialog; the entered text stays, so the user can tap upload again.
      builder.setMessageRes(R.string.feedback_fail)
              .setTitleRes(R.string.str_warmtip_title)
              .setPositiveButtonRes(R.string.str_OK,
                      new DialogInterface.OnClickListener() {
                          
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                             
                          }
                      });
      builder.create(1).show();
  }

  /**
   * submits the feedback in the background
   */
  private void submitFeedback() {
      ThreadPoolManager.getInstance().postNormal(new Runnable() {

          public void run() {
              // Runs on a pool thread. Result 1 posts message 2 (success), 2 posts 3 (failure) and
              // 3 posts 1 (login); any other value posts nothing, and the loading dialog then
              // remains.
              int result = PerfStatsDelegate.compareKeys(feedbackTitle.getText().toString(),
                      feedbackContent.getText().toString());
              switch (result) {
                  case 1:
                      messageHandler.sendEmptyMessage(2);
                      break;
                  case 2:
                      messageHandler.sendEmptyMessage(3);
                      break;
                  case 3:
                      messageHandler.sendEmptyMessage(1);
                      break;
              }
          }
      });
  }

  /**
   * no network alert dialog
   */
  private void showNetworkErrorDialog() {
      DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FeedbackActivity.class);
      builder.setMessageRes(R.string.dialog_net_access_err)
              .setTitleRes(R.string.str_warmtip_title)
              .setIconRes(android.R.drawable.ic_dialog_alert)
              .setPositiveButtonRes(R.string.str_view_net_setting,
                      new DialogInterface.OnClickListener() {

                          // The positive button only opens the wireless settings screen; this
                          // dialog submits nothing.
                          public void onClick(DialogInterface dialog, int which) {
                              WirelessSettingsUtil.openWirelessSettings(FeedbackActivity.this);
                          }
                      });
      builder.create(1).show();

  }

  private void startLogin() {
      // Marker 29 is set before launching so onActivityResult and onNewIntent can clear it; the
      // same number is the request code that onActivityResult matches.
      UITaskManager.setTask(29);
      Intent intent = AccountIntents.loginIntentNoJump(this);
      startActivityForResult(intent, 29);
  }

  private void showSuccessAndFinish() {
      Toast.makeText(this, getString(R.string.feedback_success),
              Toast.LENGTH_SHORT).show();
      finish();
  }
  
  protected void onDestroy() {
      super.onDestroy();
      // Asks DialogManager to dismiss dialogs registered under this class, the same key every
      // builder here receives.
      DialogManager.dismissAll(FeedbackActivity.class);
  }
}
