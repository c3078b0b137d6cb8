package app.gold.data;

public class SignInfo {

  // 补签用
  public int continuousDays;
  public int patchDays;
  public int reward;
  public int extraScore;
  public int maxDays;

  public GoldDetail detail;
  public int state;

  public boolean canPatchSign() {
    // Example: 5 continuous days, 2 patch days and reward 10 give true; 3 or fewer continuous days
    // always give false.
    if (continuousDays > 3 && patchDays < continuousDays && reward != 0) {
      return true;
    }
    return false;
  }
}
