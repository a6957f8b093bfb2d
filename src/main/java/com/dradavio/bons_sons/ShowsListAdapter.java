/*
 * Binds FestivalBand items to the shows_grid_item cells of a grid, showing each band's name, the
 * day and stage of its first listed performance, and its cover image. Cells are recycled through a
 * ViewHolder kept in the view's tag, so every field is rewritten on each bind. Positions index the
 * list passed in, which the fragment also keeps as its results, so taps resolve to the same band.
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

import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.FestivalBand;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShowsListAdapter extends BaseAdapter {


    private Activity activity;
    /**
     * This adapter's own activity's inflater.
     */
    private LayoutInflater inflater = null;
    private List<FestivalBand> bands;

    public ShowsListAdapter(Activity activity, List<FestivalBand> bands)
    {
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bands = bands;
    }

    @Override
    public int getCount() {
        return bands.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a cell's child views, looked up once per inflated cell, for reuse when the cell is
     * recycled.
     */
    static class ViewHolder
    {
        TextView fullName;
        ImageView cover;
        TextView date;
        TextView stage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        FestivalBand band = bands.get(position);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.shows_grid_item, null);

            viewHolder = new ViewHolder();

            viewHolder.fullName = (TextView)convertView.findViewById(R.id.name);
            viewHolder.cover = (ImageView)convertView.findViewById(R.id.cover);
            viewHolder.date = (TextView)convertView.findViewById(R.id.date);
            viewHolder.stage = (TextView)convertView.findViewById(R.id.stage);

            convertView.setTag(viewHolder);

        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.fullName.setText(band.getName());


        // Only the first performance is used; its day, if set, is the only entry passed to
        // DateUtils.getDaysStrFestItem.
        List<Day> days = new ArrayList<>();
        String days_ = "";

        if (band.realmGet$performances().size() > 0)
        {
            if(band.realmGet$performances().get(0).realmGet$day() != null)
            {
                days.add(band.realmGet$performances().get(0).realmGet$day());
                days_ = DateUtils.getDaysStrFestItem(days);
            }
        }

        // The date view is hidden when no day string was built, so a band without a dated
        // performance takes no space for it.
        if(!days_.equals(""))
        {
            viewHolder.date.setText(days_);
            viewHolder.date.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.date.setVisibility(View.GONE);
        }

        // The main stage is not labelled
        String stage_ = "";
        // A band with no performances or no stage keeps the empty string, which clears a recycled
        // cell's stage text.
        if(band.realmGet$performances().size() > 0
                && band.realmGet$performances().get(0).realmGet$stage() != null)
        {
            if(band.realmGet$performances().get(0).realmGet$stage().getName().equals("MAIN_STAGE"))
            {
                stage_ =  "";
            }
            else
            {
                stage_ =  band.realmGet$performances().get(0).realmGet$stage().getName();
            }
        }

        viewHolder.stage.setText(stage_);

        // Cancelling a pending load first stops a recycled cell's previous cover from arriving
        // after the new one.
        Picasso.with(activity).cancelRequest(viewHolder.cover);

        String imgUrl = FestivalBand.getFestivalBandImageUrl(band);

        // A null URL shows the placeholder at once; a failed load also ends on the placeholder
        // through error().
        if(imgUrl != null)
        {
            Picasso.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(viewHolder.cover);
        }
        else
        {
            Drawable d = activity.getResources().getDrawable(R.drawable.placeholder);
            viewHolder.cover.setImageDrawable(d);
        }

        return convertView;
    }

}
