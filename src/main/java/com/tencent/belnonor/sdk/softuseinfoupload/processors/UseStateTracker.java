/*
 * Keeps eight boolean flags in a lazily built singleton. Each on-event handler and refresh clears
 * all of them through resetAll, while activate, pause, startRecording, startWaiting and
 * markFinished each set one flag. The other methods act only while their guarding flag is set, and
 * then clear that flag, set a follow-up flag or clear everything. None of the int arguments are
 * read.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

public class UseStateTracker {

    private static volatile UseStateTracker instance;

    public static UseStateTracker getInstance() {
        if (instance == null) {
            synchronized (UseStateTracker.class) {
                if (instance == null) {
                    instance = new UseStateTracker();
                }
            }
        }
        return instance;
    }

    private boolean active = false;
    private boolean paused = false;
    private boolean stopped = false;
    private boolean recording = false;
    private boolean uploaded = false;
    private boolean waiting = false;
    private boolean ready = false;
    private boolean finished = false;

    private UseStateTracker() {
    }

    public void onCode(int code) {
        resetAll();
    }

    public void onPause() {
        resetAll();
    }

    public void onStop() {
        resetAll();
    }

    public void onRecord() {
        resetAll();
    }

    public void onUpload() {
        resetAll();
    }

    public void onWait() {
        resetAll();
    }

    public void activate() {
        active = true;
    }

    /**
     * deactivate, deactivateWithCode and clearActive all just clear active when it is set.
     */
    public void deactivate() {
        if (!active) {
            return;
        }
        active = false;
    }

    public void deactivateWithCode(int code) {
        if (!active) {
            return;
        }
        active = false;
    }

    public void clearActive() {
        if (!active) {
            return;
        }
        active = false;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Acts only while paused, and then clears every flag, not just paused; after activate, pause
     * and resume, active is false as well.
     */
    public void resume() {
        if (!paused) {
            return;
        }
        boolean shouldCheck = stopped;
        resetAll();
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
    }

    /**
     * uploaded is set only during recording, and finishRecording or any other reset clears it
     * again.
     */
    public void recordWithCode(int code) {
        if (!recording) {
            return;
        }
        uploaded = true;
    }

    public void finishRecording() {
        if (!recording) {
            return;
        }
        boolean shouldCheck = uploaded;
        resetAll();
    }

    public void startWaiting() {
        waiting = true;
    }

    public void stopWaiting() {
        if (!waiting) {
            return;
        }
        waiting = false;
    }

    /**
     * Same pattern as recording: ready is set only while waiting, and finishWaiting clears
     * everything only while waiting.
     */
    public void waitWithCode(int code) {
        if (!waiting) {
            return;
        }
        ready = true;
    }

    public void finishWaiting() {
        if (!waiting) {
            return;
        }
        boolean shouldCheck = ready;
        resetAll();
    }

    public void refresh() {
        resetAll();
    }

    public void markFinished() {
        finished = true;
    }

    /**
     * Runs only after markFinished. Example: markFinished then finishWithStatus(5) clears every
     * flag, and a second finishWithStatus call does nothing because finished is now false;
     * handleResult and finishWithCode behave the same way.
     */
    public void finishWithCode(int code) {
        if (!finished) {
            return;
        }
        resetAll();
    }

    public void handleResult(int code, int flag) {
        if (!finished) {
            return;
        }
        resetAll();
    }

    public void finishWithStatus(int status) {
        if (!finished) {
            return;
        }
        resetAll();
    }

    public void resetAll() {
        paused = false;
        stopped = false;
        recording = false;
        uploaded = false;
        waiting = false;
        ready = false;
        finished = false;
        active = false;
    }
}
