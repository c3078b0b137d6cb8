package db;

import app.pref.DatabaseProvider;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

/**
 * Queues operations and applies them in one applyBatch call. The list is never cleared, so a
 * second execute applies them again.
 */
public class OperationBatch {

    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    DatabaseProvider helper;

    public OperationBatch(DatabaseProvider helper) {
        this.helper = helper;
    }

    public void addDelete(String name) {
        ContentProviderOperation operation = ContentProviderOperation.newDelete(helper.getType(name)).build();
        operations.add(operation);
    }

    /**
     * An empty batch makes no call.
     */
    public void execute() {
        if (operations.size() > 0) {
            helper.applyBatch(operations);
        }
    }
}
