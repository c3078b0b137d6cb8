/*
 * Wires a top bar's search box and clear button to a list of TaskFilter cards. Each text change
 * filters the cards given to setCards by keyword, pushes the matches into the ListView's existing
 * adapter and shows or hides the empty tip. The clear button empties the text first. Only when the
 * text is already empty does it hide the search bar, restore the activity's bottom layout and hide
 * the keyboard. Typing has no effect until setCards has been called, because filtering returns
 * early while cards is null.
 */
package app.jalterio;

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
import com.tencent.belnonor.ui.jalterio.JalteRioListActivity;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import app.gold.model.TaskFilter;
import app.lanvevan.list.LanvevanItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JalteRioSearchHelper {
    private ImageView cleanSearchButton = null;
    private LanvevanItemAdapter adapter;
    private EditText searchInput = null;

    protected View hostView = null;
    protected TextView emptyTip;
    /**
     * Full, unfiltered list. It is never changed here, so each filter pass starts from all cards
     * rather than from the previous result.
     */
    protected List<TaskFilter> cards = null;
    protected ListView listView = null;

    /**
     * 初始化搜索控件
     */
    public JalteRioSearchHelper(final Activity activity, final View topbar, ListView listView, View hostView,
            TextView emptyTip) {
        this.listView = listView;
        this.hostView = hostView;
        this.emptyTip = emptyTip;

        cleanSearchButton = (ImageView) topbar.findViewById(R.id.topbar_btn_clean_search);
        cleanSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchInput is assigned later in the constructor, but this listener only runs on
                // a click, after construction has finished.
                if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                    // Clearing the text fires the watcher, which runs filterCards again with empty
                    // text.
                    searchInput.setText("");
                } else {
                    ((AndroidLTopbar) topbar).setSearchBarVisible(false);
                    if (activity instanceof JalteRioListActivity) {
                        ((JalteRioListActivity) activity).setBotomRLayoutVisiable();
                    }
                    KeyboardUtil.hideSoftInput(activity);
                }
            }
        });

        searchInput = (EditText) topbar.findViewById(R.id.topbar_search_input);
        searchInput.setHint(R.string.str_soft_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, before afterTextChanged removes a trailing
                // newline; that setText then triggers another filter pass with the shortened text.
                filterCards(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int len = str.length();

                // A trailing CR or LF is removed. The setText call fires this watcher again,
                // and that pass removes any further trailing newline. For example, "abc\n" (length 4)
                // becomes "abc" with the cursor at the end of the remaining text, 3.
                if (len > 0) {
                    char c = str.charAt(len - 1);
                    if (c == '\r' || c == '\n') {
                        // 去除EditText的换行符
                        searchInput.setText(s.subSequence(0, len - 1));
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
            }
        });
    }

    /**
     * 过滤card列表
     */
    private void filterCards(CharSequence s) {
        if (cards == null || s == null) {
            return;
        }

        // Trimming and lowercasing with Locale.US keeps the keyword independent of the device
        // locale, so "  Gold " becomes "gold".
        String lowerStr = s.toString().trim().toLowerCase(Locale.US);
        ArrayList<TaskFilter> filterList = new ArrayList<TaskFilter>();

        for (TaskFilter card : cards) {
            if (card.matchesKeyword(lowerStr)) {
                filterList.add(card);
            }
        }
        // No match shows the tip. INVISIBLE rather than GONE keeps the tip's space in the layout.
        if (filterList.size() == 0) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.INVISIBLE);
        }
        // The adapter is updated even for an empty result, so the list is cleared instead of
        // keeping stale matches.
        updateAdapter(filterList);
    }

    /**
     * 更新adapter
     */
    private void updateAdapter(ArrayList<? extends TaskFilter> filterList) {
        // The ListView must already hold a LanvevanItemAdapter, or this cast throws
        // ClassCastException.
        adapter = (LanvevanItemAdapter) listView.getAdapter();// 获取Adapter
        // Unchecked cast of the wildcard list. After this the adapter holds the filtered list, not
        // cards.
        adapter.setItems((List<TaskFilter>) filterList);
        adapter.notifyDataSetChanged();// 通知适配器更新视图
    }

    /**
     * 设置卡片列表
     */
    public void setCards(List<TaskFilter> cards) {
        // Only stores the reference. No filtering runs here, so the next text change filters
        // against this list.
        this.cards = cards;
    }
}
