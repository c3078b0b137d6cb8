/*
 * Shows a list of language choices, marks the saved choice each time the screen resumes, and saves
 * a new choice to LanguageConfig and the settings store along with a usage count. Adapter row
 * indexes are one higher than stored language ids, so row 0 stands for id -1, the value read when
 * nothing is saved. The back key returns to the home activity and finishes this screen.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpim.R;
import prefs.SharedPrefsSettings;
import com.tencent.qqpim.sdk.common.config.LanguageConfig;
import prefs.SettingsStore;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.sdk.utils.net.LocaleUtil;
import com.tencent.belnonor.ui.adapter.LanguageSettingAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.Locale;

/**
 * 语言设置
 */
public class LanguageSettingActivity extends PimBaseActivity {
  /**
   * Adapter实例对象
   */
  LanguageSettingAdapter adapter;

  /**
   * Activity的back按钮监听函数
   */
  private final View.OnClickListener backClickListener = new LanguageSettingBackListener(this);

  @Override
  protected void initData() {
    // onResume dereferences the adapter, so it must already exist by then.
    adapter = new LanguageSettingAdapter(this);
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.language_setting);

    AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.language_setting_top_bar);
    // 设置返回按钮
    mTopBar.setLeftImageView(true, backClickListener, R.drawable.topbar_back_def);
    mTopBar.setTitleText(R.string.setting_language);// 设置文字

    ListView contentListView = (ListView) findViewById(R.id.language_setting_lv);
    contentListView.setAdapter(adapter);
    contentListView.setOnItemClickListener(new LanguageItemClickListener(this));
  }

  @Override
  protected void onUIInitFinished() {
  }

  @Override
  protected void onResume() {
    super.onResume();

    // For example, a stored 1 checks row 2, while an empty store gives -1 and checks row 0.
    int checkedIndex = SharedPrefsSettings.getInstance().getInt("LGA_S_4_3", -1);
    adapter.setChecked(checkedIndex + 1);
  }

  /**
   * 监听返回键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backToMain();// 返回设置主页面
      // Returning true consumes the key so the base class does not also handle it.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 保存用户选择的语言
   */
  final void saveLanguageSelection() {
    int selectedContentIndex = adapter.getCheckedIndex();
    // For example, row 3 gives id 2, which reports 30123 and stores 2.
    int realLangId = selectedContentIndex - 1;
    LanguageConfig.setLanguage(realLangId);
    if (realLangId == 1) {
      SoftUseUploadController.reportCount(30122, false);
    } else if (realLangId == 2) {
      SoftUseUploadController.reportCount(30123, false);
    } else if (realLangId == 0) {
      // Ids 0 and -1 both report by system locale; ids outside the handled values report nothing.
      reportLocaleUsage();
    } else if (realLangId == -1) {
      // 默认
      // 语言
      reportLocaleUsage();
    }
    SettingsStore configManager2 = SharedPrefsSettings.getInstance();
    // Stored as the language id so onResume can add one back to find the row.
    configManager2.putInt("LGA_S_4_3", selectedContentIndex - 1);// 设置语言文字

  }

  /**
   * 返回设置主页面
   */
  final void backToMain() {
    // The target comes from getHomeActivityClass; finish() removes this screen afterwards.
    Intent intent = new Intent(this, app.ui.util.MiuiJumpUtil.getHomeActivityClass());
    startActivity(intent);
    finish();
  }

  private void reportLocaleUsage() {
    // Locale.equals needs an exact language and country match, so locales other than these three
    // report nothing.
    Locale locale = LocaleUtil.getSystemLocale();
    if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
      SoftUseUploadController.reportCount(30122, false);
    } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
      SoftUseUploadController.reportCount(30124, false);
    } else if (locale.equals(Locale.US)) {
      SoftUseUploadController.reportCount(30123, false);
    }
  }

}
