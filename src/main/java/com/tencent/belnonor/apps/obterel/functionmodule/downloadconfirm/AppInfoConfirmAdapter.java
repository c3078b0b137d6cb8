package com.tencent.belnonor.apps.obterel.functionmodule.downloadconfirm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

/**
 * Rows of the download confirmation: per app its icon, name, version, developer, update time and
 * the number of permissions it asks for, so the user sees what is downloaded before confirming.
 */
public class AppInfoConfirmAdapter extends BaseAdapter {

    private final Context context;
    private final List<RcmAppInfo> apps;

    public AppInfoConfirmAdapter(Context context, List<RcmAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_info_confirm, parent, false);
        }
        RcmAppInfo app = apps.get(position);
        ImageView icon = convertView.findViewById(R.id.app_info_icon);
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        if (app.iconUrl != null && app.iconUrl.length() > 0) {
            Glide.with(context).load(app.iconUrl).into(icon);
        }
        ((TextView) convertView.findViewById(R.id.app_info_name)).setText(app.appName);
        ((TextView) convertView.findViewById(R.id.app_info_version)).setText(
                context.getString(R.string.app_info_confirm_version, app.versionName == null ? "" : app.versionName));
        ((TextView) convertView.findViewById(R.id.app_info_developer)).setText(
                context.getString(R.string.app_info_confirm_developer, app.developerName == null ? "" : app.developerName));
        ((TextView) convertView.findViewById(R.id.app_info_update_time)).setText(
                context.getString(R.string.app_info_confirm_update_time, app.updateTime == null ? "" : app.updateTime));
        ((TextView) convertView.findViewById(R.id.app_info_permissions)).setText(
                context.getString(R.string.app_info_confirm_permissions, app.permissions == null ? 0 : app.permissions.size()));
        return convertView;
    }
}
