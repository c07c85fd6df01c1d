/*
 * Lists SimpleInfoModel entries as rows showing a title and a time, and opens WebActivity_ with
 * the tapped model while a network is available. SimpleInfoCateAdapter also uses it as the nested
 * adapter inside each category grid. Rows are cached per position in lmap and bound again on every
 * getView call.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.WebActivity_;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.example.netease.wyxh.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class SimpleInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleInfoModel> infos;
    /**
     * Rows keyed by position; convertView is ignored, so reuse comes only from this map, which is
     * never cleared.
     */
    HashMap<Integer, View> lmap;

    public SimpleInfoAdapter(Context context, List<SimpleInfoModel> infos) {
        this.context = context;
        this.infos = infos;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleInfoModel model = infos.get(position);
        View view = null;
        SimpleInfoAdapter.ViewHolder viewHolder;
        // The first visit to a position inflates info_item_view and stores it; later visits take
        // the stored row and the ViewHolder from its tag.
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.info_item_view, parent, false);
            viewHolder = new SimpleInfoAdapter.ViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.info_title);
            viewHolder.timeTextView = (TextView) view.findViewById(R.id.info_time);
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleInfoAdapter.ViewHolder) view.getTag();
        }
        viewHolder.titleTextView.setText(model.getInfo_title());
        // Both texts are set on every call, so a cached row reflects a changed list at the same
        // position.
        viewHolder.timeTextView.setText(model.getInfo_time());
        view.setOnClickListener(new ItemClickListener(model));
        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
    }

    class ItemClickListener implements View.OnClickListener{
        SimpleInfoModel infoModel;
        public ItemClickListener(SimpleInfoModel model) {
            this.infoModel = model;
        }
        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            // Without a network the tap is dropped; otherwise the model travels in the "info"
            // extra, the same key SimpleHotInfoAdapter uses.
            if (isOnline) {
                Intent myIntent = new Intent(context, WebActivity_.class);
                myIntent.putExtra("info", infoModel);
                context.startActivity(myIntent);
            }
        }
    }
}
