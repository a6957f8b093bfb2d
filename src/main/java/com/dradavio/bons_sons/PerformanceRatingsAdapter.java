/*
 * Binds each UserPerformanceRating in a RealmResults to a row of the user_performance_rating
 * layout, showing the band's image, name and festival, the performance date and the rating. Rows
 * are recycled through a ViewHolder kept in the view's tag, so every field is set on each bind,
 * with empty text or a placeholder when data is missing, so a recycled row doesn't keep another
 * row's values. The results are read live by position, so the list follows the order and contents
 * of the query the caller built.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

public class PerformanceRatingsAdapter extends BaseAdapter
{
    private Activity activity;
    /**
     * This adapter's own activity's inflater.
     */
    private LayoutInflater inflater = null;
    private Realm realm;
    private RealmResults<UserPerformanceRating> performanceRatings;

    public PerformanceRatingsAdapter(Activity activity, Realm realm, RealmResults<UserPerformanceRating> performanceRatings)
    {
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.performanceRatings = performanceRatings;
        this.realm = realm;
    }

    /**
     * The count comes straight from the live results, so changes to them appear on the next layout
     * pass.
     */
    @Override
    public int getCount() {
        return performanceRatings.size();
    }

    /**
     * Returns the position itself rather than the rating; a caller that needs the rating must
     * index the results it passed in, as the activity does.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's child views, looked up once per inflated row, so rebinding a recycled row
     * avoids repeated findViewById calls.
     */
    static class ViewHolder
    {
        ImageView user_performance_rating_artist_image;
        TextView user_performance_rating_artist_name;
        TextView user_performance_rating_date;
        TextView user_performance_rating_festival_name;
        TextView user_performance_rating_rating;
        ImageView user_performance_rating_rated_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // performance and festivalBand are used without null checks, so each rating must have a
        // performance and each performance a festival band.
        UserPerformanceRating performanceRating = performanceRatings.get(position);
        Performance performance = performanceRating.realmGet$performance();
        FestivalBand festivalBand = performance.realmGet$festivalBand();

        if (convertView == null)
        {
            // With no parent given, the row root's layout parameters from XML are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.user_performance_rating, null);

            viewHolder = new ViewHolder();

            viewHolder.user_performance_rating_artist_image = (ImageView)convertView.findViewById(R.id.user_performance_rating_artist_image);
            viewHolder.user_performance_rating_artist_name = (TextView)convertView.findViewById(R.id.user_performance_rating_artist_name);
            viewHolder.user_performance_rating_date = (TextView)convertView.findViewById(R.id.user_performance_rating_date);
            viewHolder.user_performance_rating_festival_name = (TextView)convertView.findViewById(R.id.user_performance_rating_festival_name);
            viewHolder.user_performance_rating_rating = (TextView)convertView.findViewById(R.id.user_performance_rating_rating);
            viewHolder.user_performance_rating_rated_icon = (ImageView)convertView.findViewById(R.id.user_performance_rating_rated_icon);

            convertView.setTag(viewHolder);

        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A recycled row may still have a pending load for its previous band; cancelling it stops
        // that image from arriving after the new one.
        Picasso.with(activity).cancelRequest(viewHolder.user_performance_rating_artist_image);

        String imgUrl = FestivalBand.getFestivalBandImageUrl(festivalBand);

        // A null or empty URL skips Picasso and shows the placeholder at once; otherwise the image
        // loads with its corners rounded by RoundedTransformation(10, 0).
        if(imgUrl != null && !imgUrl.isEmpty())
        {
            Picasso.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.placeholder)
                    .transform(new Utils.RoundedTransformation(10, 0))
                    .into(viewHolder.user_performance_rating_artist_image);
        }
        else
        {
            Drawable d = activity.getResources().getDrawable(R.drawable.placeholder);
            viewHolder.user_performance_rating_artist_image.setImageDrawable(d);
        }

        // Without a day, the date text is cleared, as a recycled row may hold another's.
        if(performance.realmGet$day() != null)
        {
            Day day = performance.realmGet$day();
            // Calendar.MONTH counts from 0, so a day-of-month 5 in the eighth month passes 7 to
            // DateUtils.getMonthName and yields "5 <month name> <year>".
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTime(day.getDate());

            String day_ = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH));
            String month = DateUtils.getMonthName(dayCalendar.get(Calendar.MONTH));
            String year = String.valueOf( dayCalendar.get(Calendar.YEAR));
            viewHolder.user_performance_rating_date.setText(day_ + " " + month + " " + year);
        }
        else
        {
            viewHolder.user_performance_rating_date.setText("");
        }

        viewHolder.user_performance_rating_artist_name.setText(festivalBand.getName());
        // A band without a festival shows empty text, which also clears what a recycled row held.
        viewHolder.user_performance_rating_festival_name.setText(festivalBand.realmGet$festival() != null ? festivalBand.realmGet$festival().getName() : "");

        // The rating is nullable; an unset rating clears the text a recycled row may hold.
        if(performanceRating.getRating() != null)
        {
            viewHolder.user_performance_rating_rating.setText(String.valueOf(performanceRating.getRating()));
        }
        else
        {
            viewHolder.user_performance_rating_rating.setText("");
        }

        // The rated icon gets the same tint on every row, whether or not a rating is set.
        Utils.paintDrawable(activity, R.color.orange_2019, viewHolder.user_performance_rating_rated_icon);

        return convertView;
    }

}
