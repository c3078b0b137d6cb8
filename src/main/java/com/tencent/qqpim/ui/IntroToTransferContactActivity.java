/*
 * Shows a how-to-use screen whose two exits depend on a shared network-ready flag in MainUiState.
 * When the flag is set, either exit clears it and launches the doctor detection screen with true.
 * Otherwise the confirm button opens the main page, and the top-bar back button simply closes. The
 * hardware back key instead launches detection with false and leaves this screen open.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.controller.MainUiState;
import com.tencent.qqpim.ui.util.SyncEntryHelper;

/**
 * 跳首页前的一个介绍界面，包含指引和我知道了按钮
 *
 */
public class IntroToTransferContactActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.intro_how_to_use_belnonor);
      initTopBar();
      initButton();
  }


  /**
   * 初始化标题栏
   */
  private void initTopBar() {
      AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.intro_use_top_bar);
      topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
      topBar.setTitleText(R.string.str_intro_how_to_use_title);
  }
  private void initButton() {
      ((Button) findViewById(R.id.intro_i_know_btn))
              .setOnClickListener(clickListener);

  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Returning true consumes the key, so default back handling does not close this activity;
      // with the flag clear, the key falls through to super.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (MainUiState.isNetworkReady()) {
              MainUiState.setNetworkReady(false);
              DoctorDetectNewActivity.launch(this, false);
              return true;
          }
      }

      return super.onKeyDown(keyCode, event);
  }
  private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.intro_i_know_btn:
                    //如果点击同步初始化入口，把标记位设置为false
                    SyncEntryHelper.setSyncInitShown(false);
                    if (MainUiState.isNetworkReady()) {
                      MainUiState.setNetworkReady(false);
                      DoctorDetectNewActivity.launch(IntroToTransferContactActivity.this, true);
                    }
                    // 打开首页
                    else {
                      SyncEntryHelper.openMainPage(IntroToTransferContactActivity.this, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    // Finish runs after both branches so this screen is not left beneath the one
                    // it opened.
                    IntroToTransferContactActivity.this.finish();
                    break;

                case R.id.left_edge_image_relative:
                    if (MainUiState.isNetworkReady()) {
                      MainUiState.setNetworkReady(false);
                      DoctorDetectNewActivity.launch(IntroToTransferContactActivity.this, true);
                  }
                    IntroToTransferContactActivity.this.finish();
                    break;
            }
        }
    };
}
