/*
 * Month-long task variant with type 2 and its daily step items.
 */
package app.tasks;

import android.text.TextUtils;

import app.steps.model.StepItem;

import java.util.List;

public class MonthTask extends Task {

    public MonthTask() {
        type = 2;
    }

    public int dayCount;

    public List<StepItem> days;

    @Override
    public boolean isValid() {
        // Needs a non-empty id and description and at least three day entries; a list of two
        // fails.
        return !TextUtils.isEmpty(taskId)
                && !TextUtils.isEmpty(taskDesc)
                && days != null && days.size() >= 3;
    }
}
