/*
 * Binds each scheduled performance to a row showing the band image, name, stage, date and time,
 * plus a button that removes the performance from the user's favorites. Rows are recycled through
 * a ViewHolder kept in the view tag, so every field is set on each bind, including the cleared
 * ones. Removing a favorite edits shared preferences, cancels the performance's notification and
 * asks UserScheduleActivity to reload, which replaces this adapter with a new one.
 */
package com.dradavio.bons_sons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.MessagingService;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.Performance;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.util.Calendar;

public class UserScheduleAdapter extends BaseAdapter {
    private UserScheduleActivity activity;
    /**
     * This adapter's own activity's inflater.
     */
    private LayoutInflater inflater = null;
    private RealmResults<Performance> schedule;

    public UserScheduleAdapter(UserScheduleActivity activity, RealmResults<Performance> schedule){
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.schedule = schedule;
    }

    public int getCount(){
        return schedule.size();
    }
    public Object getItem(int position){
        // Item and id are both just the position; callers go to the schedule itself to reach the
        // Performance.
        return position;
    }
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        final Performance performance = schedule.get(position);
        FestivalBand festivalBand = performance.realmGet$festivalBand();

        View result = convertView;
        ViewHolder holder;

        // A fresh row is inflated and its child views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null){
            result = inflater.inflate(R.layout.user_schedule_item, null);
            holder = new ViewHolder();
            holder.user_favorite_image = (SquareImageView)result.findViewById(R.id.user_favorite_image);
            holder.user_favorite_name = (TextView)result.findViewById(R.id.user_favorite_name);
            holder.user_favorite_date = (TextView)result.findViewById(R.id.user_favorite_date);
            holder.user_favorite_stage = (TextView)result.findViewById(R.id.user_favorite_stage);
            holder.user_favorite_hour = (TextView)result.findViewById(R.id.user_favorite_hour);
            holder.user_favorite_button_image = (ImageView)result.findViewById(R.id.user_favorite_button_image);

            result.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Any pending image load for a recycled view is cancelled first, so an earlier row's image
        // cannot land after this one is bound.
        Picasso.with(activity).cancelRequest(holder.user_favorite_image);

        String imageUrl = FestivalBand.getFestivalBandImageUrl(festivalBand);
        if (imageUrl != null && !imageUrl.isEmpty()){
            Picasso.with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .transform(new Utils.RoundedTransformation(10, 0))
                    .into(holder.user_favorite_image);
        } else {
            // Without an image URL the placeholder is set directly, replacing whatever image a
            // recycled row still shows.
            Drawable placeholder = activity.getResources().getDrawable(R.drawable.placeholder);
            holder.user_favorite_image.setImageDrawable(placeholder);
        }

        if (performance.realmGet$stage() != null) {
            // A stage named MAIN_STAGE is shown with a localized string; other stage names appear
            // as stored.
            if (performance.realmGet$stage().getName().equals("MAIN_STAGE")){
                holder.user_favorite_stage.setText(R.string.main_stage);
            } else {
                holder.user_favorite_stage.setText(performance.realmGet$stage().getName());
            }
        } else {
            holder.user_favorite_stage.setText(activity.getResources().getString(R.string.empty_stage));
        }

        // With no day, the date view is cleared, as a recycled row may hold another's date.
        if (performance.realmGet$day() != null) {
            Day day = performance.realmGet$day();

            Calendar date = Calendar.getInstance();
            date.setTime(day.getDate());

            // Calendar.MONTH is zero-based, so a day dated 5 July yields 5 and 6, shown as "5 "
            // followed by DateUtils.getMonthName(6).
            String formatted = date.get(Calendar.DAY_OF_MONTH) + " " + DateUtils.getMonthName(date.get(Calendar.MONTH));

            holder.user_favorite_date.setText(formatted);
        } else {
            holder.user_favorite_date.setText("");
        }

        holder.user_favorite_hour.setText(DateUtils.getTime(performance.getTime()));

        holder.user_favorite_name.setText(festivalBand.getName());

        Utils.paintDrawable(activity, R.color.user_schedule_icon, holder.user_favorite_button_image);

        holder.user_favorite_button_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = activity.getSharedPreferences("user_favorites",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                // Favorites are keyed by the performance id as a string; apply writes to disk
                // asynchronously but updates the in-memory preferences at once, so a read right
                // after already sees the removal.
                editor.remove(String.valueOf(performance.getId()));
                editor.apply();

                MessagingService.cancelPerformanceNotification(activity,performance);

                // The reload builds a new adapter, so this one is discarded after the click.
                activity.loadContent();
            }
        });

        return result;
    }

    /**
     * Holds a row's child views so each bind skips repeated findViewById lookups.
     */
    static class ViewHolder {
        SquareImageView user_favorite_image;
        TextView user_favorite_name;
        TextView user_favorite_date;
        TextView user_favorite_stage;
        TextView user_favorite_hour;
        ImageView user_favorite_button_image;
    }
}
