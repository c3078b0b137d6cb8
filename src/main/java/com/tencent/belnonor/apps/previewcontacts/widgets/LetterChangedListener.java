package com.tencent.belnonor.apps.previewcontacts.widgets;

/**
 * Told by the letter side bar which letter the finger is on.
 */
public interface LetterChangedListener {

    /**
     * @param letter the letter now under the finger
     */
    void onLetterChanged(char letter);
}
