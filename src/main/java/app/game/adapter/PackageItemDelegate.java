/*
 * Binds a game package entry (CPackageGameInfo) into a row. The name and icon are set at once, a
 * tap opens GamePackageDetailActivity for that entry, and the info line is filled later by an
 * asynchronous GamePackageManager lookup. The entry object is stored as a tag on the info view, so
 * a late reply can tell whether the row still shows that entry.
 */
package app.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;

import app.AppContext;
import app.report2.SoftUseUploadController;

public class PackageItemDelegate implements ItemDelegate {
    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;

    public PackageItemDelegate(int viewType, Activity activity) {

        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return holder instanceof PackageViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new PackageViewHolder(inflater.inflate(R.layout.game_center_package_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object o, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads) {

        // The isPayloads flag is ignored. Every bind resets the views and the click listener and
        // starts a new lookup.
        PackageViewHolder mHolder = (PackageViewHolder) holder;
        CPackageGameInfo gameInfo = (CPackageGameInfo) o;
        mHolder.appName.setText(gameInfo.gameName);
        Glide.with(AppContext.context).load(gameInfo.iconUrl).into(mHolder.icon);
        // The tag is set before the request so the callback's identity check sees the current
        // entry.
        mHolder.infoText.setTag(gameInfo);

        // Replaces any listener from the row's previous use. The count report is sent before the
        // activity starts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(33610, false);
                Intent intent = new Intent(activity,
                        GamePackageDetailActivity.class);
                // The detail screen receives the entry under the "cpginfo" key.
                intent.putExtra("cpginfo", gameInfo);
                activity.startActivity(intent);
            }
        });

        GamePackageManager
                .getInstance()
                .getPackageInfo(
                        gameInfo.gameId,
                        true,
                        new GamePackageManager.PackageInfoCallback() {
                            @Override
                            public void onPackageInfo(final StringPair pair) {
                                // The reply is dropped once the activity is finishing or gone, so
                                // no view of a closing screen is touched.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // The reply may arrive off the main thread, so the view update is
                                // posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
                                        // Identity check: if the holder was rebound to another
                                        // entry before the reply came, the tag is a different
                                        // object and the old text is dropped. Two replies for the
                                        // same entry both pass.
                                        if (packageViewHolder.infoText.getTag() != gameInfo) {
                                            return;
                                        }
                                        packageViewHolder.infoText
                                                .setText(pair.value);
                                    }
                                });
                            }
                        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public TextView infoText;
        public ImageView icon;
        public Button getButton;

        public PackageViewHolder(View itemView) {
            super(itemView);
            appName = (TextView) itemView.findViewById(R.id.game_package_appName);
            infoText = (TextView) itemView.findViewById(R.id.game_package_info);
            icon = (ImageView) itemView.findViewById(R.id.game_package_icon);
            getButton = (Button) itemView.findViewById(R.id.game_package_btn_get);
        }
    }

}
