/*
 * Lists every file of one category with no filters, lets the user select files, and stores the
 * selection back in ScanSettings. onCreate reads the category for the key_from id first, and
 * finishes before touching any view when it is missing. setupList sorts allFiles newest-modified
 * first, hands the list to the adapter without a header, and titles the screen with the selected
 * count over the total. Each selection change marks the category visited and saves the updated
 * category with setCategory.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;
import file.TextStyler;

public class FileInitLocalOtherActivity extends FragmentActivity {

    private RecyclerView recyclerView;
    private FileInitAdapter fileAdapter;
    private List<LocalFileInfo> allFiles = new ArrayList<>();
    private boolean allSelected = false;

    private int jumpFrom;
    private FileGroupInfo categoryData;

    private ImageView backButton;
    private TextView titleText;
    private TextView selectAllText;

    public static void jumpToMe(Activity activity, int requestCode, int jumpFrom) {
        Intent intent = new Intent(activity, FileInitLocalOtherActivity.class);
        // The same extra key as the detail screen's KEY_FROM, written here as a literal.
        intent.putExtra("key_from", jumpFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityFileInitLocalOther);
        // readIntent runs before initViews, so a missing category finishes the activity without
        // looking up any view.
        readIntent();
        if (null == categoryData) {
            finish();
            return;
        }
        initViews();
        setupList();
    }


    private void initViews() {
        backButton = findViewById(R.id.otherBack);
        titleText = findViewById(R.id.otherTitle);
        selectAllText = findViewById(R.id.otherSelectAll);
        recyclerView = findViewById(R.id.otherRecycler);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextStyler.applyStroke(titleText);

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, relabels the toggle to 取消全选 (deselect all) or 全选 (select all),
                // and applies the new state to every row through the adapter.
                allSelected = !allSelected;
                selectAllText.setText(allSelected ? "取消全选" : "全选");
                fileAdapter.setAllChecked(allSelected);
            }
        });


    }

    private void readIntent() {
        if (getIntent() != null) {
            // A missing extra reads as category 0.
            jumpFrom = getIntent().getIntExtra("key_from", 0);
            categoryData = ScanSettings.getInstance().getCategory(jumpFrom);
            if (null == categoryData) {
                return;
            }
            allFiles = categoryData.items;
            Log.i("FileInitLocalOtherTag", "mAllData: " + allFiles.size());

        }

    }

    private void setupList() {
        int selectedCount = categoryData.selectedItems.size();
        int totalCount = allFiles.size();
        // The screen starts fully selected only when the stored selection count equals the file
        // count, e.g. 5 of 5.
        if (selectedCount == totalCount) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        // Title example: 2 of 7 selected gives Name(2/7); with none selected it gives Name(7).
        String selectedTitle = categoryData.displayName + "(" + selectedCount + "/" + totalCount + ")";
        String allTitle = categoryData.displayName + "(" + totalCount + ")";
        if (selectedCount == 0) {
            titleText.setText(allTitle);
        } else {
            titleText.setText(selectedTitle);
        }
        // The list is sorted before the adapter is built, and the adapter gets no header view.
        FileInitHelper.sortByModifiedDesc(allFiles);
        fileAdapter = new FileInitAdapter(allFiles, jumpFrom, null);
        fileAdapter.setSelectionListener(new FileInitAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<LocalFileInfo> selectedItems) {
                // Each change marks the category visited, retitles the screen, and saves the
                // selection into the category. The select-all label changes only through its own
                // click handler.
                ScanSettings.getInstance().markCategoryVisited(jumpFrom);
                if (selectedItems.size() == 0) {
                    titleText.setText(categoryData.displayName + "(" + allFiles.size() + ")");
                } else {
                    titleText.setText(categoryData.displayName + "(" + selectedItems.size() + "/" + allFiles.size() + ")");
                }
                categoryData.selectedItems = selectedItems;
                ScanSettings.getInstance().setCategory(jumpFrom, categoryData);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);
        recyclerView.addItemDecoration(new LocalOtherDividerDecoration());
        selectAllText.setText(allSelected ? "取消全选" : "全选");

    }


    /**
     * Draws a 0.5dp light grey line over the top edge of each child from the second on, inset 61dp
     * from the left and 11dp from the right. No offset is reserved, so the line overlaps the
     * child.
     */
    class LocalOtherDividerDecoration extends RecyclerView.ItemDecoration {
        private final ColorDrawable dividerDrawable = new ColorDrawable(0xFFDDDDDD);
        private final int startX = ScreenUtil.dpToPx(61f);
        private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
        private final int endInset = ScreenUtil.dpToPx(11f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            int right = parent.getWidth() - endInset;
            int childCount = parent.getChildCount();
            // No divider above the first child.
            for (int i = 1; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int top = view.getTop();
                dividerDrawable.setBounds(startX, top, right, top + dividerHeight);
                dividerDrawable.draw(canvas);
            }
        }
    }


}
