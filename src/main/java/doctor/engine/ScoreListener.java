/*
 * Receives score changes from DoctorScorer.updateScore, which calls onScoreUpdated first and then
 * onDisplayScoreChanged.
 */
package doctor.engine;

public interface ScoreListener {
    /**
     * 显示分数改变时的回调方法
     */
    void onDisplayScoreChanged(int level, int score);

    /**
     * 分数更新后回调
     */
    void onScoreUpdated(int newScore);
}
