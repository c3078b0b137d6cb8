/*
 * Receives score results: 0 with a GoldScore, or a code with null.
 */
package app.task.callback;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldScore;

public interface ScoreResultCallback {
    void onScoreResult(final int ret, final GoldScore score);
}
