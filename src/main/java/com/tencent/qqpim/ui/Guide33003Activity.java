/*
 * Shows a three-page permission guide with one dot per page and a button that opens a permission
 * screen. The scroll view reports page changes here to move the highlight, and its done event is
 * ignored. The button tries two permission activities in order and starts the first one the
 * package manager can resolve. If neither resolves or an error is thrown, this guide finishes
 * instead.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.BaseScrollView;
import com.tencent.belnonor.ui.components.ScrollFirst33003;

import java.util.List;

public class Guide33003Activity extends PimBaseActivity implements BaseScrollView.OnFoldFinishListener{
  
  private ImageView firstDot = null;
  private ImageView secondDot = null;
  private ImageView thirdDot = null;
  private ScrollFirst33003 scrollView = null;
  @Override
  protected void initViews() {
    setContentView(R.layout.layout_33003_guide);
    // 查找组件
    firstDot = (ImageView) findViewById(R.id.xiaomi_quanxian_dot_1);
    secondDot = (ImageView) findViewById(R.id.xiaomi_quanxian_dot_2);
    thirdDot = (ImageView) findViewById(R.id.xiaomi_quanxian_dot_3);

    // 初始化firstDot为高亮
    firstDot.setBackgroundResource(R.drawable.first_guide_on);
    // 初始化secondDot为非高亮
    secondDot.setBackgroundResource(R.drawable.first_guide_off);
    // 初始化thirdDot为非高亮
    thirdDot.setBackgroundResource(R.drawable.first_guide_off);

    // 原生的权限设置
    View original = findViewById(R.id.Button_xiaomi_quanxian);
    original.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openPermissionSettings();
        }
    });
    
    //设置滑动结束
    scrollView=(ScrollFirst33003) findViewById(R.id.components_33003_guide);
    scrollView.setOnFoldFinishListener(this);
  }

  private void openPermissionSettings() {
      // The security app's screen is tried first and the system settings permission screen second;
      // a successful start returns at once and keeps this guide open beneath it.
      try {
          Intent intent = new Intent();
          intent.setClassName("com.lbe.security.miui", "com.lbe.security.ui.MainActivity");
          if (tryStartActivity(intent)) {
              return;
          }
          intent.setClassName("com.android.settings", "com.android.settings.permission.PermManageActivity");
          if (tryStartActivity(intent)) {
              return;
          }
      } catch (Throwable th) {
      }
      finish();
  }

  private boolean tryStartActivity(Intent intent) {
      boolean rst = false;
      // Resolving first means startActivity runs only when some activity matches, so a missing
      // target returns false instead of throwing.
      List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
      if (null != list && list.size() > 0) {
          startActivity(intent);
          rst = true;
      }
      return rst;
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void onUIInitFinished() {
  }

  @Override
  public void onPageChanged(int currentPage) {
    // 页状态切换需要重置Dot颜色
    firstDot.setBackgroundResource(R.drawable.first_guide_off);
    secondDot.setBackgroundResource(R.drawable.first_guide_off);
    thirdDot.setBackgroundResource(R.drawable.first_guide_off);

    switch(currentPage){
      case 1:
        firstDot.setBackgroundResource(R.drawable.first_guide_on);
        break;
     
      case 2:
          secondDot.setBackgroundResource(R.drawable.first_guide_on);
          break;
      case 3:
          thirdDot.setBackgroundResource(R.drawable.first_guide_on);
          break;
    }
    
  }

  @Override
  public void onDone() {
  }
}
