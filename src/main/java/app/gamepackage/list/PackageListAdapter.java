/*
 * Shows a list of game packages. Each row gets the game name, an icon loaded with Glide, and a tap
 * handler that opens the package detail screen. A line of package info is fetched asynchronously
 * from GamePackageManager. The adapter keeps the caller's list by reference and reads it by index
 * on every bind.
 */
package app.gamepackage.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;

import java.util.List;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;

public class PackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<CPackageGameInfo> packages;

    public PackageListAdapter(LayoutInflater inflater,List<CPackageGameInfo> packages) {
        this.inflater = inflater;
        this.packages = packages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself; the holder then looks up
        // the child views once per inflated row.
        View v = inflater.inflate(R.layout.game_center_package_item,parent,false);
        return new PackageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PackageViewHolder pvholder = (PackageViewHolder) holder;
        final CPackageGameInfo info = packages.get(position);
        pvholder.appNameView.setText(info.gameName);
        Glide.with(AppContext.context).load(info.iconUrl).into(pvholder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(33610,false);
                Context c = AppContext.context;
                Intent i = new Intent(c, GamePackageDetailActivity.class);
                // The whole info object travels as the "cpginfo" extra, so CPackageGameInfo must
                // be Serializable or Parcelable for this putExtra overload to compile.
                i.putExtra("cpginfo",info);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(i);
            }
        });
        // The tag records which item this row currently shows, because rows are recycled and may
        // be bound to another item before the info arrives.
        pvholder.infoView.setTag(info);
        GamePackageManager.getInstance().getPackageInfo(info.gameId, true, new GamePackageManager.PackageInfoCallback() {
            @Override
            public void onPackageInfo(final StringPair pair) {
                // The text update is posted to the main thread, since views may only be touched
                // there and nothing here fixes which thread runs the callback.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PackageViewHolder pholder = (PackageViewHolder) holder;
                        // This is an identity check against the tag set at bind time. If item A's
                        // reply arrives after the row was rebound to item B, the tag is B and A's
                        // stale text is dropped.
                        if (pholder.infoView.getTag() == info) {
                            pholder.infoView.setText(pair.value);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {

        public TextView appNameView;
        public TextView infoView;
        public ImageView iconView;
        public Button actionButton;

        public PackageViewHolder(View view) {
            super(view);
            appNameView = (TextView) view.findViewById(R.id.game_package_appName);
            infoView = (TextView) view.findViewById(R.id.game_package_info);
            iconView = (ImageView) view.findViewById(R.id.game_package_icon);
            actionButton = (Button) view.findViewById(R.id.game_package_btn_get);
        }
    }
}
