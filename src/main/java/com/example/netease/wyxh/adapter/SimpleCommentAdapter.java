/*
 * Adapts a list of comments to list rows. getView reuses a row's ViewHolder when the list hands
 * back a recycled view, then fills every field from the comment at that position, so nothing from
 * the row's previous comment remains. Avatars go through Universal Image Loader with one set of
 * options built in the constructor. MarketApplication must have initialised the loader before the
 * first row is drawn.
 */
package com.example.netease.wyxh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.SimpleUserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Comment rows (layout view_comment_view): the writer's avatar and nickname, the vote (liked,
 * disliked, or none) and the text.
 */
public class SimpleCommentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<CommentModel> comments;
    private final DisplayImageOptions avatarOptions;

    public SimpleCommentAdapter(Context context, List<CommentModel> comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        // The default avatar covers loading, a missing URL and a failed load.
        // RoundedBitmapDisplayer(100) rounds the corners with a 100-pixel radius. Images are
        // cached in memory and on disk, EXIF orientation is applied, and RGB_565 stores 2 bytes
        // per pixel instead of 4.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.content_detail_comment_user_default)
                .showImageForEmptyUri(R.drawable.content_detail_comment_user_default)
                .showImageOnFail(R.drawable.content_detail_comment_user_default)
                .displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get them from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_comment_view, parent, false);
            holder = new ViewHolder();
            holder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.heart = (ImageView) convertView.findViewById(R.id.heart);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentModel comment = comments.get(position);
        SimpleUserModel user = comment.getUser();
        // A comment may come without its writer; it then shows the default avatar and no name.
        holder.authorName.setText(user != null ? user.getNickname() : "");
        // Passing null rather than skipping the call still replaces the avatar that a recycled row
        // was showing.
        ImageLoader.getInstance().displayImage(user != null ? user.getAvatar() : null, holder.authorIcon, avatarOptions);
        // Each branch sets the visibility, because a recycled row may still show the heart of its
        // last comment. For example, 0, or any value other than 1 and -1, hides it.
        switch (comment.getIs_like()) {
            case 1:
                holder.heart.setImageResource(R.drawable.ic_liked_big);
                holder.heart.setVisibility(View.VISIBLE);
                break;
            case -1:
                holder.heart.setImageResource(R.drawable.ic_disliked_big);
                holder.heart.setVisibility(View.VISIBLE);
                break;
            default:
                holder.heart.setVisibility(View.GONE);
                break;
        }
        holder.content.setText(comment.getContent());
        return convertView;
    }

    static class ViewHolder {
        ImageView authorIcon;
        TextView authorName;
        ImageView heart;
        TextView content;
    }
}
