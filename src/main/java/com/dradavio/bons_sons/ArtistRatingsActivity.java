/*
 * Lists every user rating of one band, newest first. onCreate opens the default Realm, loads the
 * band from the "band_id" extra and puts its name in the action bar. It then hands the matching
 * ratings to ArtistRatingsAdapter. The Realm stays open until onDestroy because the adapter reads
 * its results while the list is shown.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Band;
import com.dradavio.library.Realm.UserPerformanceRating;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class ArtistRatingsActivity extends Activity {

	private Band band;
	private Activity activity;
	private Realm realm;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.activity = this;
		
		Utils.setStatusBarColor(this.activity);
		
		setContentView(R.layout.artist_ratings);
	
		realm = Realm.getDefaultInstance();

        // Get band id
        Long bandId = getIntent().getLongExtra("band_id", 0);
        
        // The band must be found here, because both the action bar title and the ratings query
        // read it.
        band = realm.where(Band.class).equalTo("id", bandId).findFirst();
        
        // Setup action bar
        setupActionBar();
        
		ListView listView = (ListView) findViewById(R.id.artist_ratings_list);

		// The field path follows the links from rating to performance, to festival band, to band,
		// so ratings of every performance by this band match. A descending sort on created_at puts
		// the newest rating on top.
		RealmResults<UserPerformanceRating> ratings = realm.where(UserPerformanceRating.class).equalTo("performance.festivalBand.band.id", band.getId()).findAll().sort("created_at", Sort.DESCENDING);
		ArtistRatingsAdapter adapter = new ArtistRatingsAdapter(activity, ratings, realm);

        listView.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		realm.close();
	}
	
	private void setupActionBar() {
        View actionBar = findViewById(R.id.action_bar);

        TextView title = actionBar.findViewById(R.id.action_title);
        title.setText(band.getName());

        View parent = actionBar.findViewById(R.id.parent);

        parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the parent activity declared for this one, sliding right in and left
				// out.
				NavUtils.navigateUpFromSameTask(activity);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
        });
	}
}
