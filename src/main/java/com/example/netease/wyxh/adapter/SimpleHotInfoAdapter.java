/*
 * Fills a grid of SimpleInfoModel items, each an image that Picasso loads from the model's picture
 * address plus a title, and opens WebActivity_ with the tapped model while a network is available.
 * Rows are cached per position in lmap; the image, title and listener are bound again on every
 * getView call, so a cached row always shows the model now at its position.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.WebActivity_;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class SimpleHotInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleInfoModel> infos;
    /**
     * Grows by one entry for each distinct position shown and is never cleared, so those rows stay
     * in memory as long as the adapter does.
     */
    HashMap<Integer, View> lmap;

    public SimpleHotInfoAdapter(Context context, List<SimpleInfoModel> infos) {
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
        SimpleHotInfoAdapter.ViewHolder viewHolder;
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.item_common_simple_grid, parent, false);
            viewHolder = new SimpleHotInfoAdapter.ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.itemImage);
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.itemText);
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleHotInfoAdapter.ViewHolder) view.getTag();
        }
        // default_video_cover shows while loading and on failure; tagging the request with the
        // context lets requests be paused or cancelled together by that tag, and loading into a
        // reused ImageView replaces its earlier pending request.
        Picasso
                .with(context)
                .load(model.getInfo_picture())
                .placeholder(R.drawable.default_video_cover)
                .error(R.drawable.default_video_cover)
                .tag(context)
                .into(viewHolder.imageView);
        viewHolder.titleTextView.setText(model.getInfo_title());
        // Bound again on each call, so a tap opens the model now at this position.
        view.setOnClickListener(new ItemClickListener(model));
        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        ImageView imageView;
    }

    class ItemClickListener implements View.OnClickListener{
        SimpleInfoModel infoModel;
        public ItemClickListener(SimpleInfoModel model) {
            this.infoModel = model;
        }
        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            if (isOnline) {
                Intent myIntent = new Intent(context, WebActivity_.class);
                // The whole model goes in the "info" extra, which with this putExtra overload
                // needs SimpleInfoModel to be Serializable or Parcelable.
                myIntent.putExtra("info", infoModel);
                context.startActivity(myIntent);
            }
        }
    }
}
