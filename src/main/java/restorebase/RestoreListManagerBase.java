package restorebase;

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

/**
 * Search bar of a restore list: each change of the search text filters dataList by title and
 * hands the matches to applyList. The clean button clears the text; on an empty box it sends 8197
 * to the handler, which closes the search bar.
 */
public abstract class RestoreListManagerBase {
    protected ArrayList<RestoreItemBase> dataList;
    protected ListView listView;
    protected Handler handler;
    private final EditText searchInput;

    public RestoreListManagerBase(View searchBar, ListView listView, Handler handler) {
        this.listView = listView;
        this.handler = handler;
        searchInput = (EditText) searchBar.findViewById(R.id.topbar_search_input);
        ImageView cleanButton = (ImageView) searchBar.findViewById(R.id.topbar_btn_clean_search);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchInput.getText().length() > 0) {
                    searchInput.setText("");
                } else {
                    RestoreListManagerBase.this.handler.sendEmptyMessage(8197);
                }
            }
        });
        searchInput.setHint(R.string.str_soft_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Clears the search text, so the whole list shows again. */
    public void resetSearch() {
        searchInput.setText("");
    }

    protected abstract void applyList(ArrayList<? extends RestoreItemBase> filtedList);

    protected void applyFilter(CharSequence constraint) {
        if (dataList == null || constraint == null) {
            return;
        }
        String query = constraint.toString().trim().toLowerCase(Locale.US);
        ArrayList<RestoreItemBase> matches = new ArrayList<RestoreItemBase>();
        for (RestoreItemBase item : dataList) {
            if (query.length() == 0 || (item.title != null && item.title.toLowerCase(Locale.US).contains(query))) {
                matches.add(item);
            }
        }
        applyList(matches);
    }
}
