package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.FullScreenImageViewer;
import com.dradavio.bons_sons.Utils.MessagingService;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.BandBiography;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.Stage;
import com.dradavio.library.Realm.StageEvent;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Page of one festival band, or of one stage event when the "stage_event_id" extra is given.
 * A band is opened with "festival_band_id" and optionally "performance_id"; without the latter
 * the band's first performance is shown. "caller" names the screen that opened it, and
 * "UserActivity" makes up and back return to the user fragment of FestivalActivity.
 */
public class FestivalBandActivity extends Activity {

    private FestivalBandActivity activity;
    private Realm realm;
    private String caller;
    private FestivalBand festivalBand;
    private Performance performance;
    private StageEvent stageEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        Utils.setStatusBarColor(this);

        setContentView(R.layout.festival_band);

        // Opened here and closed in onDestroy. The band, performance and event shown below are
        // read from it while the page lives.
        realm = Realm.getDefaultInstance();

        caller = getIntent().getStringExtra("caller");

        // A missing extra yields 0, which matches no row.
        Long stageEventId = getIntent().getLongExtra("stage_event_id", 0);
        if (stageEventId != 0) {
            stageEvent = realm.where(StageEvent.class).equalTo("id", stageEventId).findFirst();
        } else {
            Long festivalBandId = getIntent().getLongExtra("festival_band_id", 0);
            festivalBand = realm.where(FestivalBand.class).equalTo("id", festivalBandId).findFirst();
            performance = getPerformance();
        }

        setupActionBar();

        if (stageEvent != null) {
            setUpStageEvent();
        } else if (festivalBand != null) {
            setUpFestivalBand();
        } else {
            Log.e("MY_LOGS", "FestivalBandActivity: nothing found for the given extras");
        }
    }

    /**
     * The performance named by "performance_id", else the band's first performance, else null.
     */
    private Performance getPerformance() {
        Long performanceId = getIntent().getLongExtra("performance_id", 0);
        if (performanceId != 0) {
            Performance selected = realm.where(Performance.class).equalTo("id", performanceId).findFirst();
            if (selected != null)
                return selected;
        }
        if (festivalBand != null && festivalBand.realmGet$performances() != null
                && festivalBand.realmGet$performances().size() > 0) {
            return (Performance) festivalBand.realmGet$performances().get(0);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Up and back both come here. From the user screens, FestivalActivity is brought back with
     * its user fragment ("load_user_fragment"); from any other caller this page just finishes,
     * so the screen that opened it shows again as it was.
     */
    private void goBack() {
        if ("UserActivity".equals(caller)) {
            Intent festivalIntent = new Intent(activity, FestivalActivity.class);
            festivalIntent.putExtra("load_user_fragment", "true");
            festivalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(festivalIntent);
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void setupActionBar() {
        View actionBar = findViewById(R.id.action_bar);

        TextView title = (TextView) actionBar.findViewById(R.id.action_title);
        if (stageEvent != null) {
            title.setText(stageEvent.getName());
        } else if (festivalBand != null) {
            title.setText(festivalBand.getLocalizedName());
        }

        View parent = actionBar.findViewById(R.id.parent);
        ImageView parentIcon = (ImageView) parent.findViewById(R.id.parent_icon);
        Utils.paintDrawable(activity, R.color.simple_action_bar_parent_icon, parentIcon);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    // ---------------------- FESTIVAL BAND ----------------------------- //

    private void setUpFestivalBand() {

        TextView nameView = (TextView) findViewById(R.id.festival_band_name);
        nameView.setText(festivalBand.getLocalizedName());

        setUpImage(FestivalBand.getFestivalBandImageUrl(festivalBand));

        setUpBiography();

        if (performance != null) {
            setUpWhenAndWhere(performance.realmGet$day(), performance.getTime(), performance.realmGet$stage());

            // The band's first performance decides whether it is still to come: a favourite
            // before it, a rating after it.
            if (festivalBand.isFuturePerformance()) {
                setUpFavorite("user_favorites", performance.getId(), performance);
            } else {
                setUpRateButton();
            }
        }

        setUpArtistRatingsButton();
    }

    private void setUpBiography() {
        BandBiography biography = festivalBand.getLocalizedBio();
        // Without a biography in any language the view keeps the layout's GONE.
        if (biography != null && biography.getText() != null && !biography.getText().isEmpty()) {
            TextView bioView = (TextView) findViewById(R.id.festival_band_bio);
            bioView.setText(biography.getText());
            bioView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The favourite key is the id as a string with the value true, the form UserFragment reads
     * from "user_favorites" (performances) and "user_favorites_events" (stage events). Turning it
     * off removes the key. A performance also gets its reminder scheduled or cancelled; stage
     * events (reminded == null) have none.
     */
    private void setUpFavorite(String prefsFile, Long id, final Performance reminded) {
        final TextView favoriteView = (TextView) findViewById(R.id.festival_band_favorite);
        final SharedPreferences sharedPref = getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        final String key = String.valueOf(id);

        showFavoriteState(favoriteView, sharedPref.getBoolean(key, false));
        favoriteView.setVisibility(View.VISIBLE);

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                boolean favorite = !sharedPref.getBoolean(key, false);
                if (favorite)
                    editor.putBoolean(key, true);
                else
                    editor.remove(key);
                editor.apply();
                if (reminded != null) {
                    if (!favorite) {
                        MessagingService.cancelPerformanceNotification(activity, reminded);
                    } else if (reminded.realmGet$day() != null && reminded.getTime() != null) {
                        // The reminder needs the performance's day and start time; an untimed
                        // performance is kept in the schedule without one.
                        MessagingService.addFavoritePerformanceNotification(activity, reminded);
                    }
                }
                showFavoriteState(favoriteView, favorite);
            }
        });
    }

    private void showFavoriteState(TextView favoriteView, boolean favorite) {
        favoriteView.setText(favorite ? R.string.festival_band_favorite_remove : R.string.festival_band_favorite_add);
    }

    /**
     * Only a logged-in user can rate. The user's earlier rating of this performance, if any, is
     * looked up on each tap so the rating screen opens in edit mode.
     */
    private void setUpRateButton() {
        final User user = FacebookUtils.getLoggedUser(activity, realm);
        if (user == null)
            return;

        View rateView = findViewById(R.id.festival_band_rate);
        rateView.setVisibility(View.VISIBLE);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rateIntent = new Intent(activity, CreatePerformanceRatingActivity.class);
                rateIntent.putExtra("performance_id", performance.getId());

                UserPerformanceRating rating = realm.where(UserPerformanceRating.class)
                        .equalTo("user_id", user.getId())
                        .equalTo("performance_id", performance.getId())
                        .findFirst();
                if (rating != null)
                    rateIntent.putExtra("performance_rating_id", rating.getId());

                startActivity(rateIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Every rating of the band, from any festival. Shown only when the band itself is stored,
     * because ArtistRatingsActivity reads it.
     */
    private void setUpArtistRatingsButton() {
        if (festivalBand.realmGet$band() == null)
            return;

        View ratingsView = findViewById(R.id.festival_band_ratings);
        ratingsView.setVisibility(View.VISIBLE);
        ratingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ratingsIntent = new Intent(activity, ArtistRatingsActivity.class);
                ratingsIntent.putExtra("band_id", festivalBand.getBand_id());
                startActivity(ratingsIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    // ---------------------- STAGE EVENT ----------------------------- //

    private void setUpStageEvent() {

        TextView nameView = (TextView) findViewById(R.id.festival_band_name);
        nameView.setText(stageEvent.getName());

        setUpImage(stageEvent.getPhotoUrl());

        setUpWhenAndWhere(stageEvent.realmGet$day(), stageEvent.getOpeningTime(), stageEvent.realmGet$stage());

        setUpFavorite("user_favorites_events", stageEvent.getId(), null);
    }

    // ---------------------- SHARED ----------------------------- //

    /**
     * A null or empty URL shows the placeholder. A tap opens the image full screen; without a URL
     * the viewer shows the placeholder too.
     */
    private void setUpImage(final String imageUrl) {
        ImageView imageView = (ImageView) findViewById(R.id.festival_band_image);

        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(activity).load(imageUrl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(activity, FullScreenImageViewer.class);
                if (imageUrl != null && !imageUrl.isEmpty())
                    imageIntent.putExtra("image_url", imageUrl);
                startActivity(imageIntent);
            }
        });
    }

    /**
     * Day, start time and stage. A missing day or time leaves its view empty; a missing stage
     * shows the empty-stage label, and "MAIN_STAGE" its localized name, as the lists do.
     */
    private void setUpWhenAndWhere(Day day, Date time, Stage stage) {

        if (day != null) {
            List<Day> days = new ArrayList<>();
            days.add(day);
            ((TextView) findViewById(R.id.festival_band_day)).setText(DateUtils.getDaysStrFestItem(days));
        }

        if (time != null) {
            ((TextView) findViewById(R.id.festival_band_time)).setText(DateUtils.getTime(time));
        }

        TextView stageView = (TextView) findViewById(R.id.festival_band_stage);
        if (stage != null) {
            if ("MAIN_STAGE".equals(stage.getName()))
                stageView.setText(R.string.main_stage);
            else
                stageView.setText(stage.getName());
        } else {
            stageView.setText(R.string.empty_stage);
        }
    }
}
