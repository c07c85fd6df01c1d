package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.CategoryActivity_;
import com.example.netease.wyxh.model.SimpleCategoryModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.view.video.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for category rows; each row shows a title, a "more" button and a nested grid of the
 * category's apps.
 */
public class SimpleCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleCategoryModel> categorys;
    /**
     * Row views cached by position, so each position is inflated once for each model it shows.
     */
    HashMap<Integer, View> lmap;

    /**
     * Keeps the given list itself, so later changes to it show through getCount and getView.
     */
    public SimpleCategoryAdapter(Context context, List<SimpleCategoryModel> categorys) {
        this.context = context;
        this.categorys = categorys;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return categorys.size();
    }

    @Override
    public Object getItem(int position) {
        return categorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleCategoryModel model = categorys.get(position);
        View view = null;
        ViewHolder viewHolder;
        // The "more" listener and the nested grid adapter are bound only here, to the model at
        // this position when the row is built; a cached row built for another model (the list was
        // refreshed or reordered) is built again for this one.
        if (lmap.get(position) == null || ((ViewHolder) lmap.get(position).getTag()).model != model) {
            view = inflater.inflate(R.layout.content_category,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.category_title);
            viewHolder.moreTextView = (TextView) view.findViewById(R.id.more_category_btn);
            viewHolder.categoryGrid = (NoScrollGridView) view.findViewById(R.id.category_grid);
            viewHolder.moreTextView.setOnClickListener(new ItemClickListener(model));
            viewHolder.categoryGrid.setAdapter(new SimpleSpecialItemAdapter(context,model.getApps()));
            viewHolder.model = model;
            // The row is cached before being returned, so later calls for this position reuse this
            // view.
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleCategoryAdapter.ViewHolder) view.getTag();
        }
        // Only the title is refreshed on every call; a cached row keeps the grid and listener it
        // was built with for the same model.
        viewHolder.titleTextView.setText(model.getCategory_title());
        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        NoScrollGridView categoryGrid;
        TextView moreTextView;
        SimpleCategoryModel model;
    }

    /**
     * Opens the category screen for one model, passing it as the "category" extra.
     */
    class ItemClickListener implements View.OnClickListener{
        SimpleCategoryModel categoryModel;
        public ItemClickListener(SimpleCategoryModel model) {
            categoryModel = model;
        }

        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            // Offline clicks do nothing; no message is shown.
            if (isOnline) {
                Intent myIntent = new Intent(context, CategoryActivity_.class);
                myIntent.putExtra("category", categoryModel);
                context.startActivity(myIntent);
            }
        }
    }
}
