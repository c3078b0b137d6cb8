/*
 * Filters a card list shown in a ListView as the user types into the top bar's search field, and
 * handles that bar's clear button. Each text change runs filterCards against the list given to
 * setCardList, pushes the matches into the ListView's CardItemAdapter and shows or hides the empty
 * view. setCardList must be called first, or typing filters nothing, and the ListView's adapter
 * must be a CardItemAdapter.
 */
package com.tencent.belnonor.jalterio;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.SoftInputUtil;
import com.tencent.belnonor.ui.jalterio.JalteRioListActivity;
import com.tencent.belnonor.ui.jalterio.adapter.CardItemAdapter;
import com.tencent.qqpim.jalterio.model.SearchableContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JalteRioSearchHelper {

    private CardItemAdapter adapter;

    private ImageView clearButton = null;
    private EditText searchInput = null;

    protected View rootView = null;
    protected List<SearchableContact> cardList = null;
    protected ListView listView = null;
    protected TextView emptyView = null;

    public JalteRioSearchHelper(Activity activity, final View topbarView, ListView listView, View rootView,
            TextView emptyView) {
        this.listView = listView;
        this.rootView = rootView;
        this.emptyView = emptyView;

        clearButton = (ImageView) topbarView.findViewById(R.id.topbar_btn_clean_search);
        // The listener reads searchInput, which is assigned further down; this works because
        // clicks can only arrive after the constructor has returned.
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap clears the text, which runs the filter again through the watcher;
                // a tap on an already empty field hides the search bar, shows the bottom layout
                // when the activity is a JalteRioListActivity, and hides the keyboard.
                if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                    searchInput.setText("");
                } else {
                    ((AndroidLTopbar) topbarView).setSearchBarVisible(false);
                    if (activity instanceof JalteRioListActivity) {
                        ((JalteRioListActivity) activity).setBotomRLayoutVisiable();
                    }
                    SoftInputUtil.hideSoftInput(activity);
                }
            }
        });

        searchInput = (EditText) topbarView.findViewById(R.id.topbar_search_input);
        searchInput.setHint(R.string.str_soft_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 去掉末尾输入的回车换行符
                String text = s.toString();
                int length = text.length();
                if (length > 0) {
                    char lastChar = text.charAt(length - 1);
                    if (lastChar == '\n' || lastChar == '\r') {
                        // setText re-enters this watcher: onTextChanged filters the shortened text
                        // and afterTextChanged runs again, stopping once the last char is no
                        // longer a line break, e.g. "abc\n" becomes "abc"; setSelection then puts
                        // the cursor back at the end.
                        searchInput.setText(text.subSequence(0, length - 1));
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterCards(s);
            }
        });
    }

    private void filterCards(CharSequence s) {
        if (cardList == null || s == null) {
            return;
        }

        // Trimmed and lowercased with Locale.US so the pattern does not change with the device
        // language, e.g. " Ab " becomes "ab" before containsName is asked.
        String pattern = s.toString().trim().toLowerCase(Locale.US);
        ArrayList<SearchableContact> newList = new ArrayList<SearchableContact>();
        for (SearchableContact contact : cardList) {
            if (contact.containsName(pattern)) {
                newList.add(contact);
            }
        }
        // INVISIBLE hides the empty view but keeps its space in the layout, so the list does not
        // shift when matches reappear.
        if (newList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

        refreshAdapter(newList);
    }

    private void refreshAdapter(ArrayList<? extends SearchableContact> newList) {
        // The cast requires the ListView's adapter to be a CardItemAdapter; the adapter gets the
        // new filtered list while cardList stays whole as the source for the next filter.
        adapter = (CardItemAdapter) listView.getAdapter();
        adapter.setItems((List<SearchableContact>) newList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself and does not filter right away, so changes the caller makes
     * to it show only on the next text change.
     */
    public void setCardList(List<SearchableContact> cards) {
        this.cardList = cards;
    }

}
