/*
 * Callback contract for the three outcomes of a recommendation card (confirm, cancel or ignore),
 * each receiving the CardItem concerned.
 */
package doctor.report;

import recommend.model.CardItem;

public interface RecommendResultListener {
    void onConfirm(CardItem resultObject);

    void onCancel(CardItem resultObject);

    void onIgnore(CardItem resultObject);

}
