/*
 * Shows info categories, each with a title, a "more" button that opens InfoActivity_ with that
 * category, and a NoScrollGridView whose SimpleInfoAdapter lists the category's infos. Unlike the
 * flat list adapters, getView builds a cached row again when the model at its position has
 * changed, because the nested adapter and the listener are fixed when the row is built. On later
 * calls only the title is bound.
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
import com.example.netease.wyxh.activity.InfoActivity_;
import com.example.netease.wyxh.model.SimpleInfoCateModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.view.video.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

public class SimpleInfoCateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleInfoCateModel> cates;
    /**
     * Row views cached by position; each position is inflated once for each model it shows.
     */
    HashMap<Integer, View> lmap;

    public SimpleInfoCateAdapter(Context context, List<SimpleInfoCateModel> cates) {
        this.context = context;
        this.cates = cates;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return cates.size();
    }

    @Override
    public Object getItem(int position) {
        return cates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleInfoCateModel model = cates.get(position);
        View view = null;
        SimpleInfoCateAdapter.ViewHolder viewHolder;
        // The model test compares references: after a refresh puts a new SimpleInfoCateModel
        // object at position 0, even one with equal content, the old row fails the test and a new
        // one is inflated and replaces it in lmap. The same object at the same position keeps its
        // row and grid.
        if (lmap.get(position) == null || ((SimpleInfoCateAdapter.ViewHolder) lmap.get(position).getTag()).model != model) {
            view = inflater.inflate(R.layout.content_info,parent,false);
            viewHolder = new SimpleInfoCateAdapter.ViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.cate_title);
            viewHolder.moreTextView = (TextView) view.findViewById(R.id.more_cate_btn);
            viewHolder.cateGrid = (NoScrollGridView) view.findViewById(R.id.cate_grid);
            // The "more" listener and the nested adapter are bound only when the row is built, to
            // the model at that time; a cached row built for another model is built again.
            viewHolder.moreTextView.setOnClickListener(new ItemClickListener(model));
            // Each rebuild creates a fresh SimpleInfoAdapter over the category's info list, and
            // that adapter has its own row cache.
            viewHolder.cateGrid.setAdapter(new SimpleInfoAdapter(context,model.getInfos()));
            // Stored so that the next getView can compare this row's model with the one now in the
            // list.
            viewHolder.model = model;
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleInfoCateAdapter.ViewHolder) view.getTag();
        }
        // Only the title is refreshed on every call; the grid and listener stay as they were bound
        // for the same model.
        viewHolder.titleTextView.setText(model.getCate_title());
        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        NoScrollGridView cateGrid;
        TextView moreTextView;
        SimpleInfoCateModel model;
    }

    class ItemClickListener implements View.OnClickListener {
        SimpleInfoCateModel cateModel;
        public ItemClickListener(SimpleInfoCateModel model) {
            cateModel = model;
        }

        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            if (isOnline) {
                Intent myIntent = new Intent(context, InfoActivity_.class);
                // The category goes in the "cate" extra, so SimpleInfoCateModel must be
                // Serializable or Parcelable for this putExtra overload; with no network the tap
                // does nothing.
                myIntent.putExtra("cate", cateModel);
                context.startActivity(myIntent);
            }
        }
    }
}
