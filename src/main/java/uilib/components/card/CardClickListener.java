package uilib.components.card;

import android.view.View;

/**
 * Hears taps on the parts of a card: code tells which part (an index, or a code such as 1004 for
 * the action button), card is the card that was tapped.
 */
public interface CardClickListener {
    void onCardClick(int code, View card);
}
