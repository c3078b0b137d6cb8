/*
 * Runs the file check on a new single-thread executor: an important-file scan, then a rubbish-file
 * scan, then a summary step, in that order. The summary builds a CardItem from the file count of
 * the first problem returned by collectWechatProblems. It then updates the problem handler and
 * reports through the listener. run2 returns as soon as the work is queued, so onResult arrives
 * later on the executor thread.
 */
package app.pelberen.task;

import app.util4.CollectionUtils;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.file.checker.ProblemCollector;
import feature.flags.FeatureFlags;
import recommend.model.CardItem;
import filecheck.ImportantFileScanTask;
import filecheck.RubbishFileScanTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 耗时类型的任务
 */
public class FileCheckDskTask extends DskTask {
    public FileCheckDskTask() {
        super(DskTaskIds.TASK_ID_FILE_CHECK);
    }

    @Override
    public void run2(DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactPermissionDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_FILE_CHECK);
        // With a single thread, the three runnables run one after another, so the summary starts
        // only after both scans have finished.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new ImportantFileScanTask());
        executorService.execute(new RubbishFileScanTask());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                CardItem cardItem = new CardItem();
                cardItem.code = 1016;
                cardItem.status = 5;
                int fileCount;
                // collectWechatProblems is called twice, once to test and once to read the first
                // element. An empty collection gives a count of 0.
                if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
                    fileCount = ProblemCollector.collectWechatProblems().get(0).getFileCount();
                } else {
                    fileCount = 0;
                }
                // The file count is stored in the timestamp field, and the card is visible when
                // the count is non-zero. Example: 4 files give timestamp 4, visible true and code
                // 2.
                cardItem.timestamp = fileCount;
                cardItem.visible = fileCount != 0;
                // A disabled feature flag hides the card and gives result code 0 even when files
                // were found.
                if (!FeatureFlags.enabled) {
                    cardItem.visible = false;
                }
                PelbeRenProblemHandler.updateProblem(DskTaskIds.TASK_ID_FILE_CHECK, cardItem.visible, null);
                listener.onResult(DskTaskIds.TASK_ID_FILE_CHECK, toResultCode(cardItem.visible), null);
            }
        });
        // shutdown stops new submissions but lets the three queued runnables finish.
        executorService.shutdown();
    }
}
