package com.tencent.gallerymanager.gtssdk.internal.ui.base;

/**
 * Implemented by the activity that hosts the photo fragments; the fragments reach it through
 * getActivity() to drive its title bar and edit bar.
 */
public interface ActivityCallback {

    /**
     * Updates the host's title bar.
     *
     * @param title  the text to show, or the parameter of the action
     * @param action what to do with the title bar; its meaning depends on the host
     */
    void onUpdateFrameTitle(String title, int action);

    /**
     * Tells the host that the child list scrolled.
     *
     * @param state the scroll state
     * @param dx    the first scroll value
     * @param dy    the second scroll value
     */
    void onChildScrolledChanged(int state, int dx, int dy);

    /**
     * Tells the host that the child entered or left an edit mode.
     *
     * @param editMode the edit mode type
     */
    void onChildCallEditorMode(int editMode);
}
