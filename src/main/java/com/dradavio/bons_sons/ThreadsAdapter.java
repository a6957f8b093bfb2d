package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.library.Realm.FestivalThread;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of festival threads in the order of the given list: the author's name, the text and the
 * attached picture, if any.
 */
public class ThreadsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private List<FestivalThread> threads;

    public ThreadsAdapter(Activity activity, List<FestivalThread> threads) {
        this.activity = activity;
        this.threads = threads;
        // Each adapter keeps its own activity's inflater.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.threads_list_item, null);
            holder = new ViewHolder();

            holder.userName = (TextView) convertView.findViewById(R.id.threads_item_user_name);
            holder.body = (TextView) convertView.findViewById(R.id.threads_item_body);
            holder.photo = (ImageView) convertView.findViewById(R.id.threads_item_photo);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        FestivalThread thread = threads.get(position);

        holder.userName.setText(thread.getUser_name());
        holder.body.setText(thread.getBody());

        // A recycled row may still be loading an earlier row's picture; it is cancelled first.
        Picasso.with(activity).cancelRequest(holder.photo);

        // A thread without a picture hides the image view.
        if (thread.getPhoto_url() != null && !thread.getPhoto_url().isEmpty()) {
            holder.photo.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(thread.getPhoto_url())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.photo);
        } else {
            holder.photo.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView userName;
        TextView body;
        ImageView photo;
    }
}
