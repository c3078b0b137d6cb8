/*
 * Contract through which a screen reports its primary or secondary action.
 */
package com.tencent.belnonor.ui.syncinit;

public interface SyncinitActionListener {

    void onPrimaryAction();

    void onSecondaryAction();
}
