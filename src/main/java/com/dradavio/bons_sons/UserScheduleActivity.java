/*
 * Shows the user's scheduled performances as a list and opens a performance's band page when a row
 * is tapped. One Realm is opened in onCreate and closed in onDestroy, and the schedule results
 * read from it stay in the schedule field so a click can map its row position back to a
 * Performance. The list and its adapter are rebuilt on every resume.
 */
package com.dradavio.bons_sons;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Performance;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * This class allows user to see the list of performances in their schedule
 */

public class UserScheduleActivity extends ListActivity {

    public Realm realm;
    public ListView list;

    public UserScheduleAdapter adapter;
    public RealmResults<Performance> schedule;
    public UserScheduleActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BuildConfig.DEBUG) Log.e("MY_LOGS", "UserScheduleActivity onCreate");
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);

        setContentView(R.layout.user_schedule);

        setupActionBar();
        activity = this;
        list = this.getListView();
        // The schedule results and the adapter read through this Realm, so it has to stay open
        // until onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloading on each resume picks up schedule changes made while another screen was in
        // front.
        loadContent();
    }

    /**
     * The adapter also calls this after a favorite is removed, and each call builds a new adapter.
     * A null or empty schedule cross-fades to the empty view, any other back to the list.
     */
    public void loadContent(){
        schedule = UserFragment.getUserSchedule(activity, realm);
        if (BuildConfig.DEBUG) Log.e("MY_LOGS", "schedule: " + schedule);
        if (schedule != null && schedule.size() > 0){
            adapter = new UserScheduleAdapter(activity, schedule);
            setListAdapter(adapter);
            // The list may be hidden behind the empty view from an earlier, empty load.
            Utils.crossFade(activity, getListView(), findViewById(R.id.user_schedule_empty));
        }
        else {
            View empty = findViewById(R.id.user_schedule_empty);
            Utils.crossFade(activity, empty, getListView());

        }
    }

    @Override
    protected void onDestroy(){
        realm.close();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id){
        Intent intent = new Intent(activity, FestivalBandActivity.class);

        // Positions match the schedule field because the current adapter was built from these same
        // results.
        Performance performance = schedule.get(position);

        intent.putExtra("festival_band_id", performance.realmGet$festivalBand().getId());
        intent.putExtra("performance_id", performance.getId());
        intent.putExtra("caller", "UserActivity");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void setupActionBar(){
        View actionBar = findViewById(R.id.action_bar);

        TextView title = (TextView)actionBar.findViewById(R.id.action_title);

        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(activity);
                // Up navigation plays the reverse of the slide used when a band page is opened.
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        title.setText(getString(R.string.user_schedule));
    }
}
