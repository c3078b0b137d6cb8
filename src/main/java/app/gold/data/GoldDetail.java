package app.gold.data;

import java.util.ArrayList;
import java.util.List;

public class GoldDetail {

  public int totalScore;
  public int totalScoreWaitForSync;
  /**
   * Stays Integer.MAX_VALUE unless assigned, as GoldManager does from scoreCap.
   */
  public int outOfDate = Integer.MAX_VALUE;

  public List<GoldItem> goldItems;
  public List<GoldItem> taskItems;
  public List<GoldItem> extraItems;

  /**
   * The lists start empty, so readers need no null check unless a field is reassigned.
   */
  public GoldDetail() {
    goldItems = new ArrayList<GoldItem>();
    taskItems = new ArrayList<GoldItem>();
    extraItems = new ArrayList<GoldItem>();
  }

  @Override
  public String toString() {
    // Omits taskItems and extraItems; details built by GoldManager already hold both in goldItems.
    return "GoldDetail{" +
        "totalScore=" + totalScore +
        ", totalScoreWaitForSync=" + totalScoreWaitForSync +
        ", outofdate=" + outOfDate +
        ", goldItems=" + goldItems +
        '}';
  }
}
