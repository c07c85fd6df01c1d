/*
 * Shows the name of each SimpleAppModel as a recommended keyword, in rows built from
 * recommend_keyword_item_view. Rows are cached per position in lmap, and getView binds only the
 * text again on each call.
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
import com.example.netease.wyxh.activity.SearchListActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class SimpleRecommendKeywordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleAppModel> apps;
    /**
     * Keyed by position; a row is inflated the first time its position is shown and kept as long
     * as the adapter lives.
     */
    HashMap<Integer, View> lmap;

    public SimpleRecommendKeywordAdapter(Context context, List<SimpleAppModel> apps) {
        this.context = context;
        this.apps = apps;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole SimpleAppModel, not the name string that the row shows.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleAppModel model = apps.get(position);
        View view = null;
        SimpleRecommendKeywordAdapter.ViewHolder viewHolder;
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.recommend_keyword_item_view, parent, false);
            viewHolder = new SimpleRecommendKeywordAdapter.ViewHolder();
            viewHolder.keywordTextView = (TextView) view.findViewById(R.id.hot_keyword);
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleRecommendKeywordAdapter.ViewHolder) view.getTag();
        }
        // The app name is the only field shown and is set on every call, so a cached row follows
        // the list after a change at its position.
        viewHolder.keywordTextView.setText(model.getApp_name());
        return view;
    }

    static class ViewHolder {
        TextView keywordTextView;
    }

    class ItemClickListener implements View.OnClickListener{
        SimpleAppModel appModel;
        public ItemClickListener(SimpleAppModel model) {
            appModel = model;
        }
        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            if (isOnline) {
                Intent myIntent = new Intent(context, SearchListActivity_.class);
                myIntent.putExtra("keyword", appModel.getApp_name());
                context.startActivity(myIntent);
            }
        }
    }
}
