/*
 * Backs a list of game package entries: each row shows the game's name, an icon loaded with Glide,
 * and an info line that arrives later from GamePackageManager, and a tap opens
 * GamePackageDetailActivity for that entry. Rows are recycled through a ViewHolder kept in the
 * view's tag. The info callback may arrive after the row has been reused, so it posts to the UI
 * thread and writes only if the row still shows the same item. The context must be an Activity,
 * because it is cast to one for inflating, the UI-thread post and starting the detail screen.
 */
package com.tencent.belnonor.ui.syncinit.gamerecommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;

import java.util.List;

import app.AppContext;
import app.report2.SoftUseUploadController;

public class GamePackageAdapter extends BaseAdapter {
    private Context context;

    private List<CPackageGameInfo> items;

    class ViewHolder {
        public TextView appName;
        public TextView infoText;
        public ImageView icon;
        public Button getButton;
    }

    public GamePackageAdapter(Context context, List<CPackageGameInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holderRef = null;
        if (view == null) {
            // Throws ClassCastException if the adapter was built with a non-Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.sync_init_gift_item, parent, false);
            holderRef = new ViewHolder();
            holderRef.appName = (TextView) view.findViewById(R.id.sync_init_game_gift_appName);
            holderRef.icon = (ImageView) view.findViewById(R.id.sync_init_game_gift_icon);
            holderRef.getButton = (Button) view.findViewById(R.id.sync_init_game_gift_btn_get);
            holderRef.infoText = (TextView) view.findViewById(R.id.sync_init_game_gift_info);
            // Storing the holder lets a recycled row skip the four findViewById lookups.
            view.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) view.getTag();
        }

        // infoText is cleared on bind and set only by the callback for the item currently shown.
        final CPackageGameInfo info = items.get(i);
        holderRef.infoText.setText("");
        // The item itself becomes the tag, and the callback below compares against it by identity.
        holderRef.infoText.setTag(info);
        holderRef.appName.setText(info.gameName);
        Glide.with(AppContext.context).load(info.iconUrl).into(holderRef.icon);

        final ViewHolder holderRefFinal = holderRef;
        GamePackageManager.getInstance().getPackageInfo(info.packageName, true, new GamePackageManager.PackageInfoCallback() {

            @Override
            public void onPackageInfo(final StringPair pair) {
                if ((Activity) context == null)
                    return;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // If the row was rebound to another item before this callback ran, the tag
                        // now holds that other item and the late text is dropped, so a row never
                        // shows another game's info.
                        if (holderRefFinal.infoText.getTag() != info)
                            return;
                        holderRefFinal.infoText.setText(pair.value);
                    }
                });
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(34110, false);
                Intent intent = new Intent(context, GamePackageDetailActivity.class);
                // The entry travels in the "cpginfo" extra, so CPackageGameInfo has to be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("cpginfo", info);
                intent.putExtra("Source_From", 2);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
