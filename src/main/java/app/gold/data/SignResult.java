package app.gold.data;

public class SignResult {
  public SignState state;

  public int scoreGain;
  public int extraScoreGain;
  public boolean patchSign;


  @Override
  public String toString() {
    // The labels use their own names, e.g. score_gain for scoreGain.
    return "SignResult{" +
        "signState=" + state +
        ", score_gain=" + scoreGain +
        ", extraScore_gain=" + extraScoreGain +
        ", isPatchSign=" + patchSign +
        '}';
  }
}
