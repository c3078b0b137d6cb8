/*
 * Keeps a final score clamped between minScore and 100, changes it by per-task amounts and
 * publishes it to ScoreListeners along with a three-level grade. updateScore looks up a task's
 * points through the ItemRegistry and stores the clamped sum. It then calls each listener's
 * onScoreUpdated and afterwards onDisplayScoreChanged. reset puts both tracked scores back to 100.
 */
package doctor.engine;

import app.ui.util.MiuiJumpUtil;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import doctor.task.DoctorTask;

import recommend.model.ItemRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DoctorScorer {

    private String tag = "DoctorScorer";

    private int baseScore = 0;
    /**
     * 最终分数减到minScore以后，不再变化
     */
    private int minScore = 50;

    /**
     * 当前分数
     */
    private int currentScore = 100;
    /**
     * 实际分数
     */
    private int finalScore = 0;


    /**
     * 分数变化监听器
     */
    private List<ScoreListener> listeners = Collections.synchronizedList(new ArrayList<ScoreListener>());

    private ItemRegistry taskRegistry;

    public DoctorScorer(ItemRegistry registry) {
        tag = toString();
        FileLog.logInfo(tag, "DoctorScorer Consturctor");
        taskRegistry = registry;

        // Both branches set minScore to 0, so the final score is clamped to the range 0 to 100.
        if (MiuiJumpUtil.isMiuiVersion()) {
            minScore = 0;
        } else {
            minScore = 0;
        }

        setCurrentScore(100);
        setFinalScore(100);
        baseScore = 0;
    }

    public void reset() {

        setCurrentScore(100);
        setFinalScore(100);

    }

    /*-------------------------------------------分数监听--------------------------------------*/

    public void addListener(@NonNull ScoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull ScoreListener listener) {
        listeners.remove(listener);
    }

    public void publishDisplayScore(int score) {

        FileLog.logInfo(toString(), "setScoreToDisplay" + score);

        // The level is derived once and sent to every listener together with the raw score.
        int scoreLvl = scoreToLevel(score);
        for (ScoreListener listener : listeners) {
            listener.onDisplayScoreChanged(scoreLvl, score);
        }
    }

    /**
     * 查询医生分数等级
     */
    public static int scoreToLevel(int checkScore) {
        // Ranges are 0–9 gives 0, 10–99 gives 1 and 100 or more gives 2; a negative score matches
        // none and returns -1. Example: 45 gives 1, 100 gives 2.
        int scoreLvl = -1;//异常等级
        try {
            if (isScoreLow(checkScore)) {
                scoreLvl = 0;//较差
            } else if (isScoreMid(checkScore)) {
                scoreLvl = 1;//一般
            } else if (isScoreHigh(checkScore)) {
                scoreLvl = 2;//良好
            }
        } catch (Throwable e) {
            FileLog.logInfo(DoctorScorer.class.getSimpleName(), "发送了OOM，不显示分数了");
            e.printStackTrace();
        }
        return scoreLvl;
    }

    public void setCurrentScore(int curScore) {
        FileLog.logInfo(toString(), "setCurrentScore " + curScore);
        currentScore = curScore;
    }

    public void setFinalScore(int curScore) {
        FileLog.logInfo(toString(), "setFinalScore " + curScore);
        finalScore = curScore;
        // Clamping example: 30 minus a deduction of 40 gives -10, stored as minScore 0; 95 plus 10
        // gives 105, stored as 100.
        if (finalScore <= minScore) {
            finalScore = minScore;
        }
        if (finalScore >= 100) {
            finalScore = 100;
        }
    }

    public int getFinalScore() {
        FileLog.logInfo(toString(), "getFinalScore " + finalScore);
        return finalScore;
    }

    public void deductFinalScore(int score) {
        FileLog.logInfo(tag, "subFinalScore score=" + score + ", cur finalScore=" + finalScore);
        // Deducting a negative amount raises the score, still capped at 100 by setFinalScore.
        setFinalScore(finalScore - score);
    }

    public synchronized void updateScore(int taskId) {

        // Listeners get the unclamped sum: with finalScore 100 and a task worth 5, the stored
        // score stays 100, but onScoreUpdated receives 105 and the display level is 2.
        int score = getFinalScore() + getTaskScore(taskId);
        FileLog.logInfo(tag, "updateScore newScore = " + score);
        setFinalScore(score);

        for (ScoreListener listener : listeners) {
            listener.onScoreUpdated(score);
        }
        publishDisplayScore(score);

    }

    /**
     * 查询任务所加的分数
     *
     * @param taskId 任务id
     * @return 如果存在该id的任务，返回对应分数，反之则为0
     */
    public int getTaskScore(int taskId) {
        DoctorTask task = taskRegistry.getItem(taskId);
        // The task's getCategory value serves as its score; an id with no registered task adds 0.
        int score = task == null ? 0 : task.getCategory();
        FileLog.logInfo(tag, "getScore taskId = " + taskId + " score=" + score);
        return score;
    }

    /*-------------------------------------------静态方法--------------------------------------*/


    private static boolean isScoreLow(int checkScore) {
        return (0 <= checkScore && checkScore <= 9);
    }

    private static boolean isScoreMid(int checkScore) {
        return (10 <= checkScore && checkScore <= 99);
    }

    private static boolean isScoreHigh(int checkScore) {
        return (100 <= checkScore);
    }

}
