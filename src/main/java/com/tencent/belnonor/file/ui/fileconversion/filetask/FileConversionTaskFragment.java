/*
 * Shows a list of conversion tasks, either every task or those of one conversion type, and lets
 * the user switch to a selection list to delete tasks. The bundle flag "tag_extra_all_task" picks
 * the mode; single-type mode reads the type from the host activity's intent. Task data comes from
 * ConversionManager, the normal list is driven by ConversionItemAdapter and the selection list by
 * SelectableTaskAdapter, and switchMode toggles between their containers. EventBus events on the
 * main thread push progress, failure and success into the normal list and trigger reloads; the
 * subscription starts in onViewCreated and ends in onDestroy.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import event.ConversionFailEvent;
import event.ConversionSuccessEvent;
import event.ConversionProgressEvent;
import event.SelectedCountEvent;
import model.EditModeEvent;
import model.JumpToLastTaskPageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import common.display.StatusBarUtil;

public class FileConversionTaskFragment extends Fragment implements View.OnClickListener {

    private RecyclerView listView;
    private RecyclerView selectListView;
    private TextView emptyText;
    private ConversionItemAdapter listAdapter;
    private TextView selectAllText;
    private CheckBox selectAllBox;
    private TextView deleteButton;
    /**
     * Starts empty, so a missing argument bundle leads to the empty state.
     */
    private List<ConversionItem> tasks = new ArrayList<>();
    private FrameLayout normalContainer;
    private FrameLayout selectContainer;
    /**
     * True while the selection container is shown; only switchMode flips it.
     */
    private boolean inSelectMode;
    private boolean showAllTasks;

    /**
     * Stays 0 until initList reads the intent; every by-type query uses it.
     */
    private int conversionType = 0;

    private SelectableTaskAdapter selectAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_conversion_task, container, false);
        StatusBarUtil.setStatusBarDarkMode(getActivity(), true);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded because EventBus throws when a subscriber registers twice, which the check
        // avoids if the view is recreated while this fragment instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides unregistering, clears the sticky success and failure events so a later
        // subscriber does not receive them again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeStickyEvent(ConversionSuccessEvent.class);
            EventBus.getDefault().removeStickyEvent(ConversionFailEvent.class);
        }
    }

    private void initViews(View view) {
        normalContainer = view.findViewById(R.id.task_list_container);
        listView = view.findViewById(R.id.task_list);
        emptyText = view.findViewById(R.id.empty_text);
        selectContainer = view.findViewById(R.id.select_list_container);
        selectListView = view.findViewById(R.id.select_list);
        deleteButton = view.findViewById(R.id.delete_button);
        selectAllBox = view.findViewById(R.id.delete_checkbox);
        selectAllText = view.findViewById(R.id.delete_checkbox_label);
        // Lets the label toggle the select-all box, whose state the delete click reads.
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllBox.setChecked(!selectAllBox.isChecked());
            }
        });
    }

    private void initList() {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments neither branch runs: tasks stays empty and showAllTasks stays
            // false.
            showAllTasks = args.getBoolean("tag_extra_all_task");
            if (showAllTasks) {
                // The initial load passes true, whereas switchMode and the jump event pass false.
                tasks = ConversionManager.getInstance().getItems(true);
                if (getContext() != null) {
                    emptyText.setText(getContext().getResources()
                        .getText(R.string.conversion_all_task_empty));
                }
            } else {
                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        // The raw intent extra, default 0, goes through ConversionFileUtils before
                        // querying.
                        conversionType = ConversionFileUtils.toConversionType(
                            intent.getIntExtra("CONVERSION_TYPE", 0));
                        tasks = ConversionManager.getInstance().getItemsByType(true, conversionType);
                        if (getContext() != null) {
                            emptyText.setText(getContext().getResources()
                                .getText(R.string.conversion_task_empty));
                        }
                    }
                }
            }
        }
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the mode so its usage reports use the matching counter ids.
        listAdapter = new ConversionItemAdapter(getContext(), showAllTasks);
        listView.setAdapter(listAdapter);
        showTasks(tasks);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectAdapter is created by switchMode when it enters selection mode.
                List<ConversionItem> selectedItems = selectAdapter.getSelectedItems();
                for (ConversionItem item : selectedItems) {
                    // Each selected item is removed through ConversionManager, passing the
                    // select-all box's checked state with every call.
                    ConversionManager.getInstance().removeItem(item, selectAllBox.isChecked());
                }
                // With inSelectMode true, switchMode leaves selection mode and reloads the normal
                // list from the manager, so removed items disappear.
                FileConversionTaskFragment.this.switchMode();
                EventBus.getDefault().post(new EditModeEvent());
                ToastHelper.showToast("删除成功");
                // Resets the button to its disabled plain label for the next selection session.
                updateDeleteButton(0);
            }
        });
    }

    private void showTasks(List<ConversionItem> tasks) {
        // A null or empty list is still handed to the adapter so old rows are cleared, and the
        // empty message is shown.
        if (CollectionUtils.isCollectionEmpty(tasks)) {
            listAdapter.setItems(tasks);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            listAdapter.setItems(tasks);
        }
    }

    private void updateDeleteButton(int selectionCount) {
        // E.g. 3 selected formats delete_with_count with 3 and enables the button; 0 restores the
        // plain label and disables it.
        if (selectionCount > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.delete_with_count, selectionCount));
        } else {
            deleteButton.setText(getString(R.string.delete));
            deleteButton.setEnabled(false);
        }
    }

    public void switchMode() {
        // The list is fetched fresh on every call, both when entering and when leaving selection
        // mode.
        List<ConversionItem> selectList = null;
        if (showAllTasks) {
            selectList = ConversionManager.getInstance().getItems(false);
        } else {
            selectList = ConversionManager.getInstance().getItemsByType(false, conversionType);
        }
        if (!inSelectMode) {
            // Before the view exists nothing changes and inSelectMode stays false.
            if (selectListView != null) {

                selectListView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Built with the current tasks, but setItems below replaces them with the fresh
                // list and clears every checked flag.
                selectAdapter = new SelectableTaskAdapter(tasks);
                selectListView.setAdapter(selectAdapter);
                selectAdapter.setSelectionListener(new SelectableTaskAdapter.SelectionListener() {
                    @Override
                    public void onCountChanged(int count) {
                        // Each toggle posts the new total and refreshes the delete label.
                        EventBus.getDefault().post(new SelectedCountEvent(count));
                        updateDeleteButton(count);
                    }
                });
                selectContainer.setVisibility(View.VISIBLE);
                normalContainer.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                selectAdapter.setItems(selectList);
                deleteButton.setVisibility(View.VISIBLE);
                selectAllBox.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.VISIBLE);
                // The select-all box starts unchecked on each entry.
                selectAllBox.setChecked(false);
                updateDeleteButton(0);
                inSelectMode = true;
            }
        } else {
            selectContainer.setVisibility(View.GONE);
            normalContainer.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            // Leaving selection mode shows the fresh list in the normal adapter, including its
            // empty state.
            showTasks(selectList);
            inSelectMode = false;
            deleteButton.setVisibility(View.GONE);
            selectAllBox.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConversionProgressEvent event) {
        // Leads to the payload bind, so only the status, progress and state views of the matching
        // row change.
        listAdapter.updateItem(event.item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ConversionFailEvent event) {
        // sticky的消息，先粘取然后主动清除
        listAdapter.updateItem(event.item);
        ToastHelper.showToast("转换失败");
        Log.i("FileConversion", "final failed : ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ConversionSuccessEvent event) {
        // sticky的消息，先粘取然后主动清除
        if (event != null) {
            listAdapter.updateItem(event.item);
            ToastHelper.showToast("转换成功");
            Log.i("FileConversion", "final success : ");

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JumpToLastTaskPageEvent event) {
        Log.i("FileConversion", "fJumpToLastTaskPageEvent : " + conversionType);
        if (showAllTasks) {
            // Reloads from the manager; an empty result is ignored, leaving the current list on
            // screen.
            tasks = ConversionManager.getInstance().getItems(false);
        } else {
            tasks = ConversionManager.getInstance().getItemsByType(false, conversionType);
        }
        if (!CollectionUtils.isCollectionEmpty(tasks)) {
            showTasks(tasks);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
