/*
 * Week task variant with type 1 and its step items.
 */
package app.tasks;

import android.text.TextUtils;

import app.steps.model.StepItem;

import java.util.List;

public class WeekTask extends Task {

    public WeekTask() {
        type = 1;
    }

    public int stepCount;

    public List<StepItem> steps;

    @Override
    public boolean isValid() {
        // Valid with a non-empty id and description and a non-null list of at least one item.
        return !TextUtils.isEmpty(taskId)
                && !TextUtils.isEmpty(taskDesc)
                && steps != null && steps.size() >= 1;
    }
}
