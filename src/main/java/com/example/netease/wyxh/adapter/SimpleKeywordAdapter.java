/*
 * Shows plain keyword strings as text rows built from keyword_item_view_search and sets no click
 * handling of its own. Each position's row is inflated once, kept in lmap, and has its text set
 * again on every getView call.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netease.wyxh.R;

import java.util.HashMap;
import java.util.List;

public class SimpleKeywordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<String> keywords;
    HashMap<Integer, View> lmap;

    public SimpleKeywordAdapter(Context context, List<String> keywords) {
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
        // Returns the String itself, so callers get the keyword directly rather than a model.
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String keyword = keywords.get(position);
        View view = null;
        SimpleKeywordAdapter.ViewHolder viewHolder;
        // convertView is ignored; a position seen before takes its row from lmap, and because the
        // text is rewritten below, a changed string at that position still shows correctly.
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.keyword_item_view_search, parent, false);
            viewHolder = new SimpleKeywordAdapter.ViewHolder();
            viewHolder.keywordTextView = (TextView) view.findViewById(R.id.keyword_title);
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleKeywordAdapter.ViewHolder) view.getTag();
        }
        viewHolder.keywordTextView.setText(keyword);
        return view;
    }

    static class ViewHolder {
        TextView keywordTextView;
    }
}
