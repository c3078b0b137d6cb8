/*
 * Connects a search bar to a list of SoftwareItem entries. Every text change in the input filters
 * items by name and passes the matches to the subclass through onFilterResult. The clear button
 * empties the input, or posts message 8197 to the handler when the input is already empty.
 * Filtering does nothing until a subclass assigns items.
 */
package com.tencent.belnonor.ui.software;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.Locale;

abstract public class SearchFilterController {
	private ImageView cleanButton = null;
	private EditText searchInput = null;
	/**
	 * Stays null until a subclass fills it; while it is null, filterItems returns without calling
	 * onFilterResult.
	 */
	protected ArrayList<SoftwareItem> items = null;
	protected ListView listView = null;
	protected Handler _handler;

	public SearchFilterController(View searchbar, ListView list, Handler handler) {
		this._handler = handler;
		this.listView = list;
		cleanButton = (ImageView) searchbar
				.findViewById(R.id.topbar_btn_clean_search);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires the watcher, so the list is refiltered with an empty
				// query that matches every item.
				if (searchInput.getText() != null
						&& !searchInput.getText().toString().equals("")) {
					searchInput.setText("");

				} else {
					_handler.sendEmptyMessage(8197);
				}
			}
		});
		searchInput = (EditText) searchbar
				.findViewById(R.id.topbar_search_input);
		searchInput.setHint(R.string.str_soft_search);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Also runs for the setText calls made by the clear button and by the newline
				// stripping below.
				filterItems(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchString = s.toString();
				int length = searchString.length();
				if (length <= 0) {
					return;
				}
				char keyChar = searchString.charAt(length - 1);

				// A trailing newline or carriage return is removed. The setText fires the watcher
				// again, which strips any further trailing one. The cursor goes to the end of
				// what is left, and is set only when some text was left by this pass.
				if (keyChar == '\n' || keyChar == '\r') {
					searchInput.setText(searchString.subSequence(0, length - 1));
					if (length - 1 > 0) {
						searchInput.setSelection(searchInput.getText().length());
					}
				}
			}
		});
	}

	public void clearSearch() {
		cleanButton.performClick();
	}

	protected abstract void onFilterResult(ArrayList<? extends SoftwareItem> filterItems);

	protected void filterItems(CharSequence constraint) {
		if (items == null || constraint == null) {
			return;
		}

		// Example: "  Chat " becomes "chat"; a query of only spaces becomes empty and matches
		// every item.
		CharSequence chars = constraint.toString().trim()
				.toLowerCase(Locale.US);
		ArrayList<SoftwareItem> apps = new ArrayList<SoftwareItem>();
		for (SoftwareItem app : items) {
			if (app.matchesQuery(chars)) {
				apps.add(app);
			}
		}
		onFilterResult(apps);
	}

}
