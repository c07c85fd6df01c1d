/*
 * Builds the grid cells for a recommended-app area, showing each SimpleAppModel's ad picture
 * through Picasso and opening the app detail screen on click. As in the picture adapter, each
 * position's view is inflated once, cached in lmap and returned again on later calls, ignoring
 * convertView. On every getView the model's numeric state is converted to an HttpHandler.State. A
 * new listener then captures both the model and that state. The detail screen is launched only
 * when a network is available.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.AppDetailActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**简单的app适配器
 * 用于专区内App的展示
 */
public class SimpleAdAppAdapter extends BaseAdapter {

    List<SimpleAppModel> apps;
    Context context;
    /**
     * Keeps one view per position for the adapter's whole life, because entries are added and
     * never removed.
     */
    HashMap<Integer,View> lmap;
    private LayoutInflater inflater;

    public SimpleAdAppAdapter(Context context, List<SimpleAppModel> apps) {
        this.apps = apps;
        this.context = context;
        lmap = new HashMap<Integer,View>();
        inflater = LayoutInflater.from(context);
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

        SimpleAppModel simpleAppModel = apps.get(position);
        View itemView;
        ViewHolder holder;
        // The first request for a position inflates and tags a new cell; later requests reuse the
        // stored cell and its holder.
        if (lmap.get(position) == null) {
            itemView = inflater.inflate(R.layout.item_app_recommend_ad_simple_grid, parent, false);
            holder = new ViewHolder();
            holder.itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            lmap.put(position,itemView);
            itemView.setTag(holder);
        }else {
            itemView=lmap.get(position);
            holder=(ViewHolder)itemView.getTag();
        }

        //推荐专区列表的ImageView的picture使用ad_picture
        if (simpleAppModel.getAd_picture()!=null){
            Picasso.with(context).load(simpleAppModel.getAd_picture()).placeholder(R.drawable.banner_default_image)
                    .error(R.drawable.banner_default_image)
                    .tag(context)
                    .into(holder.itemImage);
        }else {
            // A cached view must not keep another app's picture.
            Picasso.with(context).cancelRequest(holder.itemImage);
            holder.itemImage.setImageResource(R.drawable.banner_default_image);
        }

        //获取app状态
        HttpHandler.State state = HttpHandler.State.NOINIT;
        // STATUS_UPDATE maps to UPDATE and STATUS_INSTALLED maps to INSTALL. Any other value
        // leaves the NOINIT default, so an unknown state opens the detail screen as not yet
        // started.
        switch (simpleAppModel.getState()){
            case Constants.STATUS_UPDATE:
                state= HttpHandler.State.UPDATE;
                break;
            case Constants.STATUS_INSTALLED:
                state= HttpHandler.State.INSTALL;
                break;
            default:
                break;
        }
        // A new listener is made on each bind, so a click always carries the state computed from
        // the model at the last getView.
        itemView.setOnClickListener(new ItemClickListener(simpleAppModel,state));
        return itemView;
    }

    /*
     * 推荐专区点击事件
     */
    class ItemClickListener implements View.OnClickListener{
        SimpleAppModel simpleAppModel;
        /**
         * A snapshot taken at bind time; it does not follow later changes to the model's state
         * until getView runs again.
         */
        HttpHandler.State state;
        public ItemClickListener(SimpleAppModel simpleAppModel, HttpHandler.State state){
            this.simpleAppModel=simpleAppModel;
            this.state=state;
        }

        @Override
        public void onClick(View v) {
            // When no network is available the click does nothing and gives no feedback.
            if(NetworkUtils.isNetworkAvailable()){
                Intent intent=new Intent(context, AppDetailActivity_.class);
                // Putting the model as an extra needs SimpleAppModel to be Serializable or
                // Parcelable for a matching putExtra overload to exist.
                intent.putExtra("app", simpleAppModel);
                // This adapter always sends -1 as the index.
                intent.putExtra("index", -1);
                // The enum is sent through the Serializable overload, so the receiver must read it
                // back as a Serializable.
                intent.putExtra("state", state);
                context.startActivity(intent);
            }
        }
    }

    static class ViewHolder {
        ImageView itemImage;
    }

}
