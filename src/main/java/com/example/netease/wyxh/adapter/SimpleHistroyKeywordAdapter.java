/*
 * Turns SimpleKeywordModel entries into rows that each show a keyword, and a tap on a row opens
 * SearchListActivity_ with that keyword while a network is available. getView keeps one inflated
 * row per position in lmap and binds its text and click listener again on every call, so the row
 * cached for position 2 always shows whatever model sits at position 2 now.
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
import com.example.netease.wyxh.model.SimpleKeywordModel;
import com.example.netease.wyxh.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class SimpleHistroyKeywordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleKeywordModel> keywords;
    /**
     * Row views keyed by list position; entries are added in getView and never removed, and
     * convertView from the list is not used.
     */
    HashMap<Integer, View> lmap;

    public SimpleHistroyKeywordAdapter(Context context, List<SimpleKeywordModel> keywords) {
        this.context = context;
        this.keywords = keywords;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleKeywordModel model = keywords.get(position);
        View view = null;
        SimpleHistroyKeywordAdapter.ViewHolder viewHolder;
        // A position seen before reuses its stored row, and the ViewHolder in its tag spares the
        // findViewById lookup.
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.keyword_item_view, parent, false);
            viewHolder = new SimpleHistroyKeywordAdapter.ViewHolder();
            viewHolder.keywordTextView = (TextView) view.findViewById(R.id.keyword_title);
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleHistroyKeywordAdapter.ViewHolder) view.getTag();
        }
        viewHolder.keywordTextView.setText(model.getKeyword());
        // A new listener is set on each call, so the tap follows the model now at this position,
        // not the one the row was first built for.
        view.setOnClickListener(new ItemClickListener(model));
        return view;
    }

    static class ViewHolder {
        TextView keywordTextView;
    }

    class ItemClickListener implements View.OnClickListener{
        SimpleKeywordModel keywordModel;
        public ItemClickListener(SimpleKeywordModel model) {
            keywordModel = model;
        }
        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            if (isOnline) {
                Intent myIntent = new Intent(context, SearchListActivity_.class);
                // Only the keyword string is sent, under the "keyword" extra; if NetworkUtils
                // reports no network, the tap does nothing.
                myIntent.putExtra("keyword", keywordModel.getKeyword());
                context.startActivity(myIntent);
            }
        }
    }
}
