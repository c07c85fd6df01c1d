/*
 * Backs the list of installed apps with the list it is given. addAppData and
 * removeAppDataByPackageName change that list and call notifyDataSetChanged so the view redraws.
 * getView fills a new or recycled row from an InstalledAppInfo and binds the button to
 * PackageUtils.uninstall for that row's package name.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.fulaan.utils.PackageUtils;
import com.example.netease.wyxh.model.InstalledAppInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Installed app rows (layout item_list_uninstall): icon, name, version and an uninstall button
 * that starts the system uninstall; rows are added and removed as packages come and go.
 */
public class UninstallAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held as given, so the caller's list and this adapter change together.
     */
    private final List<InstalledAppInfo> apps;

    public UninstallAdapter(Context context, List<InstalledAppInfo> apps) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    public void addAppData(InstalledAppInfo info) {
        // Appends without checking for the package, so adding one that is already listed shows it
        // twice.
        apps.add(info);
        notifyDataSetChanged();
    }

    public void removeAppDataByPackageName(String packageName) {
        // Removing through the iterator is what lets entries go during the loop. Every entry with
        // that package name is removed; an unknown name removes none but still triggers a redraw.
        Iterator<InstalledAppInfo> it = apps.iterator();
        while (it.hasNext()) {
            if (it.next().getPkgName().equals(packageName)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_uninstall, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.version = (TextView) convertView.findViewById(R.id.app_version);
            holder.uninstall = (Button) convertView.findViewById(R.id.app_uninstallbtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InstalledAppInfo info = apps.get(position);
        holder.icon.setImageDrawable(info.getIcon());
        holder.name.setText(info.getAppName());
        holder.version.setText("版本：" + info.getVersionName());
        // A new listener is set on each bind, so a recycled button uninstalls the row's current
        // app and not the one it showed before.
        holder.uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtils.uninstall(context, info.getPkgName());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView version;
        Button uninstall;
    }
}
