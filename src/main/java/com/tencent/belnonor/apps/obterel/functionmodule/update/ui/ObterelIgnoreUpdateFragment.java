/*
 * Lists the items the controller returns from getSelectedItems, reusing the base class's tap
 * handling and row refresh. The adapter reports row events back through the SoftItemStateListener
 * callbacks: state changes, removals, item actions and finished events. Removing the last item, or
 * pressing the topbar's back control, makes the controller attach a new ObterelUpdateFragment.
 * Finished events are posted to a Handler, which updates the row's icon on the thread that built
 * the views.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.lang.ref.WeakReference;

import app.obterel.callback3.ObterelDownloadController;
import app.obterel.callback3.SoftItemStateListener;

import app.obterel.list.LocalSoftAdapter;

/**
 * 忽略更新显示列表
 */

public class ObterelIgnoreUpdateFragment extends AbsObterelUpdateBaseFragment implements
        SoftItemStateListener {

    private UpdateHandler handler;

    private View rootView;

    private AndroidLTopbar topbar;

    /**
     * Only the topbar's left edge triggers navigation: a fresh update fragment with the same
     * controller is built and the controller attaches it.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_edge_image_relative) {
                ObterelUpdateFragment obterelUpdateFragment = ObterelUpdateFragment
                        .newInstance(controller);
                controller.attachFragment(obterelUpdateFragment);
            }
        }
    };

    /**
     * A null controller is rejected here with IllegalArgumentException, since onActivityCreated
     * and most callbacks call it without checks.
     */
    public static ObterelIgnoreUpdateFragment newInstance(ObterelDownloadController controller) {
        if (controller == null) {
            throw new IllegalArgumentException("argument handler MUST NOT be null.");
        }
        ObterelIgnoreUpdateFragment fragment = new ObterelIgnoreUpdateFragment();
        fragment.setController(controller);
        return fragment;
    }

    private void setController(ObterelDownloadController controller) {
        this.controller = controller;
    }

    /**
     * Keeps the activity for the base class's dialogs and for inflation in onCreateView, which the
     * lifecycle runs after onAttach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void initTopbar() {
        topbar = (AndroidLTopbar) rootView.findViewById(R.id.obterel_update_topbar);
        topbar.setTitleText(R.string.obterel_ingore_update_title);
        topbar.setLeftImageView(true, backClickListener, R.drawable.pimui_back_def_white);
    }

    /**
     * Sets listView and adapter, which the base class's handleItemClick and refreshItemView need.
     * The adapter shares the items list and reports row events back to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = activity.getLayoutInflater().inflate(R.layout.obterel_update_activity,
                container, false);

        initTopbar();
        listView = (ListView) rootView.findViewById(R.id.obterel_update_listview);
        adapter = new LocalSoftAdapter(activity, items, this);
        listView.setAdapter(adapter);
        // Built here so the Handler binds to the Looper of the thread that creates the views.
        handler = new UpdateHandler(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared first so a second run does not duplicate rows.
        items.clear();

        items.addAll(controller.getSelectedItems());
        adapter.notifyDataSetChanged();

    }

    /**
     * Taps are ignored while the controller says the item is downloading; any other state goes
     * through the base class's click handling.
     */
    @Override
    public void onSoftStateChanged(int position) {
        if (controller.isSoftDownloading(position)) {
            // 下载中不处理
        } else {
            handleItemClick(position);
        }
    }

    @Override
    public void onSoftRemoved(int position) {
        // Cancels the download for the item's name before dropping it. An out-of-range position
        // removes nothing but still reaches the emptiness check.
        if (position < items.size()) {
            controller.cancelDownload(items.get(position).name);
            items.remove(position);
        }
        // With no items left, the screen is swapped for the update list instead of showing an
        // empty one.
        if (items.size() == 0) {
            ObterelUpdateFragment obterelUpdateFragment = ObterelUpdateFragment
                    .newInstance(controller);
            controller.attachFragment(obterelUpdateFragment);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSoftAction(SoftItem item, int position) {
        if (controller != null) {
            controller.updateSoftItem(item.name, item);
        }
    }

    @Override
    public void onSoftFinished(int position) {
        // Passes the position as message 1 so the row update runs on the handler's thread rather
        // than the caller's.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Holds the fragment weakly so a queued message doesn't keep a destroyed fragment alive;
     * messages arriving after it is collected are dropped.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<ObterelIgnoreUpdateFragment> fragmentRef;

        public UpdateHandler(ObterelIgnoreUpdateFragment fragment) {
            fragmentRef = new WeakReference<ObterelIgnoreUpdateFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ObterelIgnoreUpdateFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (msg.what == 1) {
                int position = msg.arg1;
                int firstPosition = fragment.listView.getFirstVisiblePosition();
                int lastPosition = fragment.listView.getLastVisiblePosition();

                // Unlike the base refreshItemView, an off-screen position triggers a full refresh
                // rather than being skipped.
                if (position < firstPosition || position > lastPosition) {
                    fragment.adapter.notifyDataSetChanged();
                    return;
                }

                int viewIndex = position - firstPosition;
                LocalSoftAdapter.LocalSoftViewHolder holder = (LocalSoftAdapter.LocalSoftViewHolder) fragment.listView
                        .getChildAt(viewIndex).getTag();
                if (null != holder) {
                    // For a visible row only the icon is replaced, taken from the item at the same
                    // position.
                    holder.iconView.setImageDrawable(fragment.items.get(position).icon);
                } else {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
