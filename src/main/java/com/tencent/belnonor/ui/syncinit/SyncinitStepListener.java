package com.tencent.belnonor.ui.syncinit;

/**
 * What a page of the first-sync flow tells its host (SyncinitActivity) when it is done. The host
 * decides which page comes next.
 */
public interface SyncinitStepListener {

    /**
     * The page is done; the flow goes on with the next page.
     */
    void toNextStep();

    /**
     * There is too little to sync (few local contacts, none in the cloud); the flow goes on with
     * the no-data page.
     */
    void toFewContactsStep();

    /**
     * The contact sync has finished.
     *
     * @param count number of items synced (downloaded plus backed up)
     */
    void onSyncFinished(int count);

    /**
     * The contact sync failed or was given up.
     */
    void onSyncAborted();

    /**
     * The page is done with a count (downloads started, games shown); -1 when the user left
     * without a count.
     */
    void onComplete(int count);

    /**
     * The software page is done with the last action of its controller (0 download waiting for
     * wifi, 1 download now, 2 download on mobile data, 3 finish without download).
     */
    void goToNextStepWithAction(int action);

    /**
     * The user cancelled the step; the flow ends.
     */
    void cancelStep();

    /**
     * Back to the previous page.
     */
    void goBack();

    /**
     * The step is done and the next page should run the given action when it starts (null: no
     * action).
     *
     * @param index  the flow index the page was shown for
     * @param action run by the next page; its primary action starts the work
     */
    void goToStep(int index, SyncinitActionListener action);

    /**
     * From the file backup page to the cloud file page.
     */
    void showCloudPage(boolean fromBackup);

    /**
     * From the cloud file page to the file backup page.
     */
    void switchToBackup(boolean fromCloud);
}
