package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.SpecialActivity_;
import com.example.netease.wyxh.model.SimpleSpecialModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.example.netease.wyxh.view.video.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

/**
 * 专题的ItemAdapter
 * Adapter for special topic rows, each with a title, a description, a "more" button and a
 * nested grid of apps.
 */
public class SimpleSpecialAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<SimpleSpecialModel> specials;
    /**
     * Row views cached by position; each position is inflated once for each model it shows.
     */
    HashMap<Integer, View> lmap;

    public SimpleSpecialAdapter(Context context, List<SimpleSpecialModel> specials) {
        this.context = context;
        this.specials = specials;
        inflater=LayoutInflater.from(context);
        this.lmap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public Object getItem(int position) {
        return specials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleSpecialModel model = specials.get(position);
        View view = null;
        SimpleSpecialAdapter.ViewHolder viewHolder;
        if (lmap.get(position) == null || ((SimpleSpecialAdapter.ViewHolder) lmap.get(position).getTag()).model != model) {
            view = inflater.inflate(R.layout.content_special,parent,false);
            viewHolder = new SimpleSpecialAdapter.ViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.special_title);
            viewHolder.descTextView = (TextView) view.findViewById(R.id.special_desc);
            viewHolder.moreTextView = (TextView) view.findViewById(R.id.more_new_special_btn);
            viewHolder.specialGrid = (NoScrollGridView) view.findViewById(R.id.special_grid);
            // The listener and nested adapter are bound only when the row is built, to the model at
            // that position; a cached row built for another model is built again.
            viewHolder.moreTextView.setOnClickListener(new ItemClickListener(model));
            viewHolder.specialGrid.setAdapter(new SimpleSpecialItemAdapter(context,model.getApps()));
            viewHolder.model = model;
            lmap.put(position, view);
            view.setTag(viewHolder);
        }else {
            view = lmap.get(position);
            viewHolder = (SimpleSpecialAdapter.ViewHolder) view.getTag();
        }
        // Title and description are refreshed on every call; the grid and listener stay as bound
        // for the same model.
        viewHolder.titleTextView.setText(model.getSpecial_title());
        viewHolder.descTextView.setText(model.getSpecial_desc());
        return view;
    }

    static class ViewHolder {
        TextView titleTextView;
        TextView descTextView;
        NoScrollGridView specialGrid;
        TextView moreTextView;
        SimpleSpecialModel model;
    }

    /**
     * Opens SpecialActivity_ with the model passed as the "special" extra.
     */
    class ItemClickListener implements View.OnClickListener{
        SimpleSpecialModel specialModel;
        public ItemClickListener(SimpleSpecialModel model) {
            specialModel = model;
        }
        @Override
        public void onClick(View v) {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            // Offline clicks do nothing; no message is shown.
            if (isOnline) {
                Intent myIntent = new Intent(context, SpecialActivity_.class);
                myIntent.putExtra("special", specialModel);
                context.startActivity(myIntent);
            }
        }
    }
}
