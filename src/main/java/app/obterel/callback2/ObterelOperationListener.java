/*
 * Actions a download list can ask for on items addressed by unique key, one at a time or all
 * together, plus reports of package, status and progress events.
 */
package app.obterel.callback2;

import java.util.List;

public interface ObterelOperationListener {
  void startItems(List<String> uniqueKeys);
  void startItem(String uniqueKey);
  void pauseItem(String uniqueKey);
  void pauseAll();
  void cancelAll();
  void clearAll();
  void removeItem(String uniqueKey);
  void reportPackage(String packageName,String fromView);
  void reportStatus(String appName,int status,String uniqueKey);
  void reportProgress(String packageName,int status,long bytes);
}
