/*
 * Turns a flat list of LineupRow entries into list item views, where rows of type -1 are stage
 * headers and all others are performances. Performance rows alternate between lighter and darker
 * backgrounds by position. The last performance before a header, or at the end of the list, gets a
 * drawable background and bottom padding instead. For rows with an id, the matching Performance is
 * fetched from the supplied Realm to fill in its time.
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

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Performance;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * An adapter for the Lineup Fragment that uses an {@link ArrayList<LineupFragment.DayFragment.LineupRow>}
 */
public class LineupAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Kept as the caller's list reference; getCount and getView read it directly on each call.
     */
    private ArrayList<LineupFragment.DayFragment.LineupRow> lineupRows;
    /**
     * Supplied by the caller and only queried here, so it has to stay open while the list can be
     * drawn.
     */
    private Realm realm;
    /**
     * This adapter's own activity's inflater.
     */
    private LayoutInflater inflater = null;

    /**
     * @param activity the activity instantiating the DayFragment
     * @param lineupRows the data with the information to be shown
     * @param realm the default {@link Realm} instance
     */
    public LineupAdapter(Activity activity, ArrayList<LineupFragment.DayFragment.LineupRow> lineupRows, Realm realm) {
        this.activity = activity;
        this.realm = realm;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.lineupRows = lineupRows;
    }

    @Override
    public int getCount() {
        return lineupRows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row; code that needs the LineupRow has to
        // index lineupRows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        //retrieve the lineupRow at this position, that contains type and id
        LineupFragment.DayFragment.LineupRow lineupRow = lineupRows.get(position);

        //Select the id from the lineup Row to find the correspondent performance info
        Performance performance = null;

        // Rows without an id leave performance null, so no time is written for them.
        if (lineupRow.getId() != null) {
            performance = realm.where(Performance.class)
                    .equalTo("id", lineupRow.getId())
                    .findFirst();
        }
        TextView time;

        if (lineupRow.getType() == -1) {
            vi = inflater.inflate(R.layout.stage_list_item, null);
            TextView stage_name = (TextView) vi.findViewById(R.id.stage_name);

            // The name MAIN_STAGE is replaced by the localized string; any other stage name is
            // shown upper-cased.
            if (lineupRow.getName().equals("MAIN_STAGE"))
                stage_name.setText(R.string.main_stage);
            else
                stage_name.setText(lineupRow.getName().toUpperCase());
            time = null;

        } else {
            vi = inflater.inflate(R.layout.lineup_list_item, null);

            // Odd positions get the lighter color and even positions the darker one, with headers
            // counted in the positions. For example, a performance at position 3 followed by a
            // header at 4 gets the lineup_item1 drawable and 12 dp of bottom padding instead.
            if (position % 2 == 1) {
                // The end-of-list check comes first, so position + 1 is never read past the last
                // row.
                if ((position == lineupRows.size() - 1)
                        || (lineupRows.get(position + 1).getType() == -1)) {
                    Drawable drawable =
                            activity.getResources().getDrawable(R.drawable.lineup_item1);
                    vi.findViewById(R.id.lineup_item).setBackground(drawable);
                    vi.setPadding(0, 0, 0, Utils.dpToPx(12, activity));

                } else {
                    vi.setBackgroundColor(activity.getResources().getColor(R.color.lineup_item_lighter));

                }

            } else {
                if ((position == lineupRows.size() - 1)
                        || (lineupRows.get(position + 1).getType() == -1)) {

                    Drawable drawable =
                            activity.getResources().getDrawable(R.drawable.lineup_item2);
                    vi.findViewById(R.id.lineup_item).setBackground(drawable);

                    vi.setPadding(0, 0, 0, Utils.dpToPx(12, activity));

                } else {
                    vi.setBackgroundColor(activity.getResources().getColor(R.color.lineup_item_darker));
                }
            }

            TextView show_name = (TextView) vi.findViewById(R.id.show_name);
            show_name.setText(lineupRow.getName());

            time = (TextView) vi.findViewById(R.id.time);

        }

        // Times are shown in 24-hour HH:mm form, or as --:-- when the performance has no time.
        if (performance != null) {
            if (performance.getTime() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time.setText(sdf.format(performance.getTime()));
            } else {
                time.setText("--:--");
            }

        }

        return vi;
    }


}
