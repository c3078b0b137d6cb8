/*
 * Shows game gift packages as a vertical list of at most two sections, the user's own packages and
 * the remaining ones. Each section row holds its own nested RecyclerView, which is given a fresh
 * inner adapter on every bind. setData hands over both lists and a gameId-keyed map of extra
 * display data, and the inner adapters read that shared state through the outer instance. Item
 * clicks carry the bound position in the view tag, and the listener uses it to index the matching
 * list and open the detail screen.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;
import java.util.Map;

import app.report2.SoftUseUploadController;

public class GamePackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String LOG_TAG = "c";
    private Context context;
    private List<CPackageGameInfo> myPackages;
    private List<CPackageGameInfo> otherPackages;
    private Map<String, StringPair> extraInfoMap;
    /**
     * Reads the position stored by MyPackageAdapter.onBindViewHolder, indexes myPackages with it
     * and reports event 33612 before opening the detail screen; any exception here, such as a tag
     * past the end of a list replaced by setData, is logged rather than thrown.
     */
    private View.OnClickListener myItemClickListener = view -> {
        try {
            int pos = (int) view.getTag();
            CPackageGameInfo packageGameInfo = myPackages.get(pos);
            SoftUseUploadController.reportCount(33612, false);
            openPackageDetail(packageGameInfo);
        } catch (Exception e) {
            FileLog.logError(LOG_TAG, e.toString());
        }
    };
    /**
     * Same flow as myItemClickListener but indexes otherPackages and reports event 33613.
     */
    private View.OnClickListener otherItemClickListener = view -> {
        try {
            int pos = (int) view.getTag();
            CPackageGameInfo packageGameInfo = otherPackages.get(pos);
            SoftUseUploadController.reportCount(33613, false);
            openPackageDetail(packageGameInfo);
        } catch (Exception e) {
            FileLog.logError(LOG_TAG, e.toString());
        }
    };
    /**
     * Set on the first bind of the "my" section so that event 33611 is reported once per adapter
     * instance, however often that row is rebound.
     */
    boolean exposureReported = false;

    public GamePackageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only keeps the three references; it neither copies the lists nor notifies observers, so the
     * caller has to trigger a refresh afterwards.
     */
    public void setData(List<CPackageGameInfo> myPackages,
                        List<CPackageGameInfo> otherPackages,
                        Map<String, StringPair> extraInfoMap) {
        FileLog.logInfoByObject(this, "setData");
        this.myPackages = myPackages;
        this.otherPackages = otherPackages;
        this.extraInfoMap = extraInfoMap;
    }

    /**
     * Type 1 exists only when myPackages has entries and only at position 0. For example, with
     * my=[a] and other=[b] the positions map to 1 and 2; with my empty, the single row is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (myPackages == null || myPackages.isEmpty()) {
            return 2;
        } else {
            if (position <= 0) {
                return 1; //my
            } else {
                return 2;
            }
        }
    }

    /**
     * Both section types inflate the same layout, and viewType only affects how onBindViewHolder
     * fills it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileLog.logInfoByObject(this, "onCreateViewHolder type=" + viewType);
        View innerView = LayoutInflater.from(context).inflate(R.layout.item_game_package_package_list, parent, false);
        OuterViewHolder viewHolder = new OuterViewHolder(innerView);
        viewHolder.titleView = innerView.findViewById(R.id.title);
        viewHolder.recyclerView = innerView.findViewById(R.id.rv);
        return viewHolder;
    }

    /**
     * A null argument does nothing. The whole object travels under the "cpginfo" extra, and a
     * failing startActivity, for example from a non-activity context without a new-task flag, is
     * logged.
     */
    private void openPackageDetail(CPackageGameInfo packageGameInfo) {
        FileLog.logInfo(LOG_TAG, "handleItemClick " + packageGameInfo);
        if (packageGameInfo == null) {
            return;
        }
        Intent intent = new Intent(context, GamePackageDetailActivity.class);
        intent.putExtra("cpginfo", packageGameInfo);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(LOG_TAG, e.toString());
        }
    }

    /**
     * The type is recomputed from the position rather than taken from the holder, and a new layout
     * manager and inner adapter are built on every bind so the nested list always reflects the
     * current list references.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OuterViewHolder holder = (OuterViewHolder) viewHolder;
        int type = getItemViewType(position);
        FileLog.logInfoByObject(this, "onBindViewHolder pos=" + position + " type=" + type);
        switch (type) {
            case 1:
                //my
                if (!exposureReported) {
                    exposureReported = true;
                    SoftUseUploadController.reportCount(33611, false);
                }
                holder.titleView.setText("我的礼包");
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                MyPackageAdapter myAdapter = new MyPackageAdapter();
                myAdapter.setPackages(myPackages);
                holder.recyclerView.setAdapter(myAdapter);
                break;
            case 2:
                //other
                holder.titleView.setText("更多礼包");
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                OtherPackageAdapter otherAdapter = new OtherPackageAdapter();
                otherAdapter.setPackages(otherPackages);
                holder.recyclerView.setAdapter(otherAdapter);
                break;
        }
    }

    /**
     * Counts non-empty sections only, giving 0, 1 or 2. For example, my=[] and other=[x, y] gives
     * 1, and that row is typed 2 by getItemViewType.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (myPackages != null && !myPackages.isEmpty()) {
            size += 1;
        }

        if (otherPackages != null && !otherPackages.isEmpty()) {
            size += 1;
        }

        FileLog.logInfoByObject(this, "getItemCount " + size);
        return size;
    }

    /**
     * Its two fields are filled by the outer onCreateViewHolder, not by this constructor.
     */
    private class OuterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;

        public OuterViewHolder(View itemView) {
            super(itemView);
            FileLog.logInfoByObject(GamePackageListAdapter.this, "OuterHolder constructor");
        }
    }

    /**
     * A non-static inner class, so it shares context, extraInfoMap and myItemClickListener with
     * the outer adapter.
     */
    private class MyPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CPackageGameInfo> packages;

        public void setPackages(List<CPackageGameInfo> packages) {
            this.packages = packages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View innerView = LayoutInflater.from(context).inflate(R.layout.item_game_package_inner_package_list, parent, false);
            return new MyPackageViewHolder(innerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FileLog.logInfo(LOG_TAG, "MyGameItemAdapter onBindViewHolder onShow " + position);
            MyPackageViewHolder holder = (MyPackageViewHolder) viewHolder;
            // The position is boxed into the tag, and myItemClickListener casts it back to look up
            // myPackages.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(myItemClickListener);
            CPackageGameInfo packageGameInfo = packages.get(position);
            holder.titleView.setText(packageGameInfo.gameName);
            // Shows the larger of the two counts, so packageCount 3 with packageCountAfterReceive
            // 5 displays 5.
            int totalCount = packageGameInfo.packageCount;
            if (totalCount < packageGameInfo.packageCountAfterReceive) {
                totalCount = packageGameInfo.packageCountAfterReceive;
            }
            holder.infoView.setText("该游戏有" + totalCount + "个礼包");
            try {
                // The game icon is loaded before the map lookup, so it still shows if the lookup
                // throws. A null map or missing gameId entry throws here; the catch logs it and
                // the count text stays. A non-blank key shows and loads the extra icon, and a
                // non-blank value replaces the count text.
                Glide.with(context).load(packageGameInfo.iconUrl).into(holder.iconView);
                if (!StringUtil.isBlank(extraInfoMap.get(packageGameInfo.gameId).key)) {
                    holder.packageIconView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(extraInfoMap.get(packageGameInfo.gameId).key).into(holder.packageIconView);
                } else {
                    holder.packageIconView.setVisibility(View.GONE);
                }
                if (!StringUtil.isBlank(extraInfoMap.get(packageGameInfo.gameId).value)) {
                    holder.infoView.setText(extraInfoMap.get(packageGameInfo.gameId).value);
                }
            } catch (Exception e) {
                FileLog.logError(LOG_TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // A null list, before setPackages or after it is passed null, yields an empty nested
            // list.
            if (packages == null) {
                return 0;
            } else {
                return packages.size();
            }
        }
    }

    /**
     * Mirrors MyPackageAdapter, but it binds otherItemClickListener, so clicks index
     * otherPackages.
     */
    private class OtherPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CPackageGameInfo> packages;

        public void setPackages(List<CPackageGameInfo> packages) {
            this.packages = packages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View innerView = LayoutInflater.from(context).inflate(R.layout.item_game_package_inner_package_list, parent, false);
            return new OtherPackageViewHolder(innerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FileLog.logInfo(LOG_TAG, "OtherGameItemAdapter onBindViewHolder onShow " + position);
            OtherPackageViewHolder holder = (OtherPackageViewHolder) viewHolder;
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(otherItemClickListener);
            CPackageGameInfo packageGameInfo = packages.get(position);
            holder.titleView.setText(packageGameInfo.gameName);
            // The comparison runs in the opposite order from MyPackageAdapter, but the result is
            // the same maximum of the two counts.
            int totalCount = packageGameInfo.packageCountAfterReceive;
            if (totalCount < packageGameInfo.packageCount) {
                totalCount = packageGameInfo.packageCount;
            }
            holder.infoView.setText("该游戏有" + totalCount + "个礼包");
            try {
                // Follows the same icon, map and exception rules as MyPackageAdapter.
                Glide.with(context).load(packageGameInfo.iconUrl).into(holder.iconView);
                if (!StringUtil.isBlank(extraInfoMap.get(packageGameInfo.gameId).key)) {
                    holder.packageIconView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(extraInfoMap.get(packageGameInfo.gameId).key).into(holder.packageIconView);
                } else {
                    holder.packageIconView.setVisibility(View.GONE);
                }
                if (!StringUtil.isBlank(extraInfoMap.get(packageGameInfo.gameId).value)) {
                    holder.infoView.setText(extraInfoMap.get(packageGameInfo.gameId).value);
                }
            } catch (Exception e) {
                FileLog.logError(LOG_TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            if (packages == null) {
                return 0;
            } else {
                return packages.size();
            }
        }
    }

    /**
     * Looks up each child view once by id from the inner item layout so that binding does not
     * search the view tree again.
     */
    private class MyPackageViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView infoView;
        private TextView buttonView;
        private ImageView iconView;
        private ImageView packageIconView;

        public MyPackageViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.game_package_info);
            buttonView = itemView.findViewById(R.id.btn);
            packageIconView = itemView.findViewById(R.id.game_package_icon);
        }
    }

    private class OtherPackageViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView infoView;
        private TextView buttonView;
        private ImageView iconView;
        private ImageView packageIconView;

        public OtherPackageViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.game_package_info);
            buttonView = itemView.findViewById(R.id.btn);
            packageIconView = itemView.findViewById(R.id.game_package_icon);
        }
    }
}
