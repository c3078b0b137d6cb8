package app.obterel.callback2;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

/**
 * Items are addressed by uniqueKey for status, checked state and removal. Package events and
 * removals use package names instead.
 */
public interface ObterelViewCallback {
  void replaceItems(List<BaseItemInfo> newItems);
  void addItems(List<BaseItemInfo> items);
  void updateStatus(String appName,int status,String uniqueKey);
  void updateProgress(String packageName,int status,long bytes);
  void showSection(RecoverSectionData data);
  void setChecked(String uniqueKey,boolean checked);
  void onRefresh();
  void onPackageRemoved(String packageName);
  void removePackages(List<String> packageList);
  void showTitle(String title);
  void showLocalApps(List<LocalAppInfo> apps);
  void onNotice(final String title,final String notice,final String content);
  void onPackageAction(String packageName, String action);
  void onLoadStart();
  void onLoadEnd();
  void onEmpty();
  void onLoadMore();
  void appendItems(List<BaseItemInfo> items);
  void onRangeChanged(int newStart, int newEnd);
  void removeItem(String uniqueKey);
}
