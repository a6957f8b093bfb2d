/*
 * Shows a list of the performance ratings a stored user has given for the current festival, and
 * opens the rated band's page when a row is tapped. onCreate sets the layout and action bar and
 * opens a Realm instance, which stays open until onDestroy. onResume reloads the user and rebuilds
 * the adapter each time the screen returns. The adapter and the click handler read the same
 * performanceRatings results, so a row position maps to the same rating in both.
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
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class PerformanceRatingsActivity extends ListActivity {

    public PerformanceRatingsActivity activity;
    public Realm realm;
    public ListView list;
    public RealmResults<UserPerformanceRating> performanceRatings;
    public PerformanceRatingsAdapter adapter;
    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("MY_LOGS", "PerformanceRatingsActivity onCreate");

        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this);
        setContentView(R.layout.performance_ratings);
        setupActionBar();
        activity = this;
        list = getListView();
        // The instance is shared with the adapter and queried on every resume, so it must stay
        // open until onDestroy.
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The user is found by the "user_id" extra; a missing extra gives 0 as the id.
        user = realm.where(User.class)
                .equalTo("id", getIntent().getLongExtra("user_id", 0))
                .findFirst();

        // Only ratings whose performance belongs to Utils.FESTIVAL_ID are kept, with the latest
        // performance day first.
        performanceRatings = user.realmGet$performanceRatings()
                .where()
                .equalTo("performance.festivalBand.festival_id", Utils.FESTIVAL_ID)
                .findAll()
                .sort("performance.day.date", Sort.DESCENDING);

        adapter = new PerformanceRatingsAdapter(activity, realm, performanceRatings);
        setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    /**
     * The extras tell FestivalBandActivity which band and performance to open and which screen
     * called it.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(activity, FestivalBandActivity.class);

        Performance performance = performanceRatings.get(position).realmGet$performance();
        intent.putExtra("festival_band_id", performance.realmGet$festivalBand().getId());
        intent.putExtra("performance_id", performance.getId());
        intent.putExtra("caller", "UserActivity");

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void setupActionBar()
    {
        View actionBar = findViewById(R.id.action_bar);

        TextView action_title = (TextView) actionBar.findViewById(R.id.action_title);

        View parent = findViewById(R.id.parent);

        // The "parent" view acts as the up button: it returns to the declared parent activity with
        // a slide in from the left.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(activity);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        action_title.setText(getString(R.string.user_performance_ratings_label));

    }



}
