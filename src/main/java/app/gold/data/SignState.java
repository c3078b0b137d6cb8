package app.gold.data;

import java.util.List;

public class SignState {

  public int index;
  public List<Boolean> states;
  public int score;
  public int extraScore;
  public int finalScore;

  public int bonusScore;
  public int maxScore;


  @Override
  public String toString() {
    // Leaves out bonusScore and maxScore, so logs do not show them.
    return "SignState{" +
        "index=" + index +
        ", states=" + states +
        ", score=" + score +
        ", extraScore=" + extraScore +
        ", finalScore=" + finalScore +
        '}';
  }
}
