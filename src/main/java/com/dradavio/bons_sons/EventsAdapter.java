/*
 * Fills a list with stage events, one row each showing photo, name, stage name and day plus time,
 * in the order of the list it was given. getView reuses rows through a ViewHolder kept in each
 * row's tag. Because of that reuse, every bind must set every view, including the image and the
 * clearing branches, or a recycled row shows stale data. The list is held, not copied, so getCount
 * and getView follow any change the caller makes to it.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.StageEvent;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private List<StageEvent> stageEvents;

    public EventsAdapter(Activity activity, List<StageEvent> stageEvents) {
        this.activity = activity;
        this.stageEvents = stageEvents;
        // Each adapter keeps its own activity's inflater.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stageEvents.size();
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

        // A null convertView means there is no row to recycle, so one is inflated and its four
        // views are looked up once. They are stored in the row's tag so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_list_item, null);
            holder = new ViewHolder();

            holder.image = (RoundedImageView) convertView.findViewById(R.id.event_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.event_item_name);
            holder.stage = (TextView) convertView.findViewById(R.id.event_item_stage);
            holder.date = (TextView) convertView.findViewById(R.id.event_item_date);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        StageEvent event = stageEvents.get(position);

        // Only a non-empty URL goes to Picasso, which shows the placeholder until the photo
        // arrives. A null or empty URL sets the placeholder directly, so a recycled row does not
        // keep the previous event's photo.
        if(event.getPhotoUrl() != null && !event.getPhotoUrl().equals("")) {
            Picasso.with(activity)
                    .load(event.getPhotoUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.image);
        } else {
            Drawable d = activity.getResources().getDrawable(R.drawable.placeholder);
            holder.image.setImageDrawable(d);
        }

        holder.name.setText(event.getName());
        // With no stage or day, the text is cleared, because a reused row may still hold another
        // event's.
        if(event.realmGet$stage() != null) {
            holder.stage.setText(event.realmGet$stage().getName());
        } else {
            holder.stage.setText("");
        }
        if(event.realmGet$day() != null) {
            // The day formatter takes a list of days, so the event's single day is wrapped in one.
            // Its text is then followed by " - " and the formatted opening time.
            List<Day> days = new ArrayList<>();
            days.add(event.realmGet$day());

            String daysBandStr = DateUtils.getDaysStrFestItem(days);
            daysBandStr += " - " + DateUtils.getTime(event.getOpeningTime());
            holder.date.setText(daysBandStr);
        } else {
            holder.date.setText("");
        }

        return convertView;
    }

    /**
     * Caches one row's views; it is created once per inflated row and read back from that row's
     * tag on reuse.
     */
    static class ViewHolder {
        RoundedImageView image;
        TextView name;
        TextView stage;
        TextView date;
    }
}
