/*
 * Derives a day's step count from a SignState: the base score, plus extraScore on the maxScore day
 * or finalScore on the bonusScore day.
 */
package app.health.missions;

import app.gold.data.SignState;

import androidx.annotation.NonNull;

/**
 * 根据签到状态计算步数
 */
public class StepCountCalculator {

    /**
     * 获取指定索引那一天的步数
     *
     * @param dayIndex  天的索引，与 maxScore - 1、bonusScore - 1 比较
     * @param stepState 签到状态
     */
    public static int getStepCountForDay(int dayIndex, SignState stepState) {
        if (stepState == null) return 0;
        // dayIndex is zero-based here. With maxScore 7, dayIndex 6 gets score + extraScore. If
        // maxScore equals bonusScore, the first branch wins.
        if (dayIndex == stepState.maxScore - 1) {
            return stepState.score + stepState.extraScore;
        } else if (dayIndex == stepState.bonusScore - 1) {
            return stepState.score + stepState.finalScore;
        } else {
            return stepState.score;
        }
    }


    /**
     * 获取当前索引对应的步数
     */
    public static int getTotalStepCount(SignState stepState) {
        if (stepState == null) return 0;
        // Unlike the per-day variant, index is compared without subtracting one, so it is treated
        // as one-based.
        if (stepState.index == stepState.maxScore) {
            return stepState.score + stepState.extraScore;
        } else if (stepState.index == stepState.bonusScore) {
            return stepState.score + stepState.finalScore;
        } else {
            return stepState.score;
        }
    }

    /**
     * 当前索引对应的任务是否完成
     */
    public static boolean isDayCompleted(@NonNull SignState signState){
        if(signState == null) return false;
        // states is read at index - 1, matching the one-based index.
        return signState.states.get(signState.index - 1);
    }
}
