package app.gold.listener;

import app.gold.data.GoldDetail;

public interface GoldDetailCallback {

  /**
   * From GoldManager, -1 means the core was not initialized, and any failure carries a null
   * detail.
   */
  void onGoldDetail(int retCode, GoldDetail goldDetail);

}
