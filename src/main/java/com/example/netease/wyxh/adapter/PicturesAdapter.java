/*
 * Supplies one image row per SimplePictureModel to an AdapterView, loading each picture with
 * Picasso into the ImageView held by a ViewHolder. getView inflates a row the first time a
 * position is requested and stores it in lmap under that position. Later requests for the same
 * position get that same view back, so the framework's convertView is never used. Each call
 * attaches a new click listener bound to the model at that position.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimplePictureModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class PicturesAdapter extends BaseAdapter {
    List<SimplePictureModel> pictures;
    Context context;
    /**
     * Row cache keyed by position. It gains one entry per position ever shown, is never cleared,
     * and so holds every row for the adapter's lifetime.
     */
    HashMap<Integer,View> lmap;
    private LayoutInflater inflater;

    public PicturesAdapter(Context context, List<SimplePictureModel> pictures) {
        this.pictures = pictures;
        this.context = context;
        lmap = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the list position, so ids shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimplePictureModel simplePictureModel = pictures.get(position);
        View itemView;
        ViewHolder holder;
        // On a cache miss, for example the first request for position 3, a row is inflated, its
        // holder tagged, and it is stored under key 3; later calls for position 3 take the else
        // branch.
        if (lmap.get(position) == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent yet.
            itemView = inflater.inflate(R.layout.picture_item_view, parent, false);
            holder = new ViewHolder();
            holder.app_picture = (ImageView) itemView.findViewById(R.id.app_picture);
            lmap.put(position,itemView);
            itemView.setTag(holder);
        }else {
            itemView=lmap.get(position);
            holder=(ViewHolder)itemView.getTag();
        }
        // When the picture is null no load is started, so the row keeps whatever image it last
        // showed.
        if (simplePictureModel.getPicture()!=null){
            // The same drawable is shown while loading and on failure; tagging by context groups
            // every request from this adapter under that context.
            Picasso.with(context).load(simplePictureModel.getPicture()).placeholder(R.drawable.loadimg)
                    .error(R.drawable.loadimg)
                    .tag(context)
                    .into(holder.app_picture);
        }
        itemView.setOnClickListener(new ItemClickListener(simplePictureModel));
        return itemView;
    }

    static class ViewHolder {
        ImageView app_picture;
    }

    class ItemClickListener implements View.OnClickListener{
        SimplePictureModel simplePictureModel;

        public ItemClickListener(SimplePictureModel simplePictureModel){
            this.simplePictureModel=simplePictureModel;
        }

        @Override
        public void onClick(View v) {
            NetworkUtils.isNetworkAvailable();
        }
    }

}
