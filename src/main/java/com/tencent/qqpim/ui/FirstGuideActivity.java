/*
 * Shows the first-launch guide, then hands over to the home activity. initData reads two boolean
 * extras. initViews trims the guide when the device lacks SMS support and otherwise listens for
 * the scroll view's page and done events. onUIInitFinished starts services only on a first run.
 * Leaving, by the button or by finishing the scroll, launches the home activity with both flags
 * passed on and closes this screen.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.qqpim.ui.components.ScrollFirstGuide;
import com.tencent.qqpim.ui.util.AppInitializer;
import app.ui.util.MiuiJumpUtil;

/**
 * 应用被安装后第一次启动，展示帮助手册
 */
public class FirstGuideActivity extends PimBaseActivity implements BaseScrollView.OnFoldFinishListener
 {
  // 标记位是否第一次启动
  private boolean firstRun = false;
  // 标记位是否为更新启动
  private boolean isUpdateFromOldVersion = false;
  // 两个小点ImageView
  private ImageView firstDot = null;
  
  private ImageView secondDot = null;
  
  
  /**
   * Once the views are up, services are initialized if this is the first run.
   */
  @Override
  protected void onUIInitFinished() {
      onInitUIFinished();
  }

  @Override
  protected void initData() {
      Intent myIntent = getIntent();
      // Both extras default to false when absent, so a plain launch skips service setup and
      // reports no update.
      firstRun = myIntent.getBooleanExtra("FIRST_RUN_FIRST_GUIDE", false);
      isUpdateFromOldVersion = myIntent.getBooleanExtra("IS_UPDATE_FROM_OLD_VERSION", false);
  }


  @Override
  protected void initViews() {
      // 设置主界面视图
      setContentView(R.layout.layout_first_guide);
      // 查找组件
      firstDot = (ImageView) findViewById(R.id.first_guide_dot_1);
      secondDot = (ImageView) findViewById(R.id.first_guide_dot_2);
      // Without SMS only one page is left, so both dots are hidden, the SMS page is removed from
      // the guide container and the remaining tip text is enlarged to 23sp; the fold listener is
      // registered only in the other branch.
      if (!PlatformInfo.isSmsSupported()) {
          firstDot.setVisibility(View.GONE);
          secondDot.setVisibility(View.GONE);
          View smsView = findViewById(R.id.first_page_rlayout);
          smsView.setVisibility(View.GONE);
          ((ViewGroup) findViewById(R.id.first_guide)).removeView(smsView);
          ((TextView) findViewById(R.id.first_guide_tips1)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                  23);
          findViewById(R.id.first_guide_tips2_content).setVisibility(View.GONE);
      } else {
          // 需要支持短信通讯录
          ((ScrollFirstGuide) findViewById(R.id.first_guide)).setOnFoldFinishListener(this);
      }
      // 点击事件
      View.OnClickListener listener = new View.OnClickListener() {
          public void onClick(View v) {
              switch (v.getId()) {
                  case R.id.first_guide_try_immediately_btn:
                      onTryImmediately();
                      break;
              }
          }
      };
      ((Button) findViewById(R.id.first_guide_try_immediately_btn)).setOnClickListener(listener);
      
  }
  protected void onInitUIFinished() {
      // Service initialization runs only when the launching intent marked a first run.
      if (firstRun) {
          AppInitializer appInitializer = new AppInitializer();
          // 初始化各种服务
          appInitializer.initServices();
      }
  }


  private void onTryImmediately() {
      // 启动
      launchMainActivity();
  }
  
  private void launchMainActivity() {
      Intent intent = new Intent(FirstGuideActivity.this, MiuiJumpUtil.getHomeActivityClass());
      // CLEAR_TOP together with the finish below leaves the home activity on top without this
      // guide beneath it; both flags are forwarded so the home screen gets the same launch state.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // 是第一次运行
      intent.putExtra("FIRST_RUN_FIRST_GUIDE", firstRun);
      // 是否更新状态
      intent.putExtra("IS_UPDATE_FROM_OLD_VERSION", isUpdateFromOldVersion);
      startActivity(intent);
      finish();
  }


  @Override
  public void onPageChanged(int currentPage) {
      // Pages 1 and 2 each show their own dot; any other page number leaves the dots as they are.
      switch (currentPage) {
          case 1:
            firstDot.setVisibility(View.VISIBLE);
            secondDot.setVisibility(View.GONE);
            break;
          case 2:
            firstDot.setVisibility(View.GONE);
            secondDot.setVisibility(View.VISIBLE);
            break;
      }
      
  }


  @Override
  public void onDone() {
      onTryImmediately();
      
  }
}
