/*
 * Opens the local Realm database, syncs one festival's data from its JSON endpoint and shows the
 * festival screen. That screen has an action bar, a left drawer menu and a container that swaps
 * between the info, threads, artists, lineup, user and events fragments. A timestamp per festival
 * in the festival_cache preferences records the last successful sync and decides whether the UI is
 * built at once from cached data or only when the sync ends. initFestival loads the festival row
 * and its edition and must run before the drawer, title or any fragment appear, and before the
 * availability checks that read festival and fEditionId.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.Performance;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class FestivalActivity extends FragmentActivity {

    FestivalActivity activity;
    Realm realm;
    long festivalId;
    Festival festival;
    /**
     * Edition chosen by initFestival; together with the festival's id it filters the days and
     * bands in the availability checks.
     */
    public long fEditionId;

    InfoFragment infoFragment;
    DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.e("MY_LOGS", "FestivalActivity onCreate");
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.festival);

        Utils.setStatusBarColor(this);

        // If the database cannot be opened, its file is deleted and a new empty one is opened. The
        // festival_cache timestamps are then cleared and first_run is given null, so when online
        // the code below takes the no-timestamp path and asks for the complete data set behind the
        // progress bar.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            Log.e("MY_LOGS", "Reset Realm");

            Realm.deleteRealm(Realm.getDefaultConfiguration());
            realm = Realm.getDefaultInstance();

            SharedPreferences preferences = getBaseContext().getSharedPreferences("festival_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            Utils.changePreferences(activity, "first_run", null);

            editor.clear();
            editor.apply();
        }

        // The festival id is fixed in Utils, and its string form is the key of its timestamp.
        festivalId = Utils.FESTIVAL_ID;
        SharedPreferences preferences = activity.getBaseContext().getSharedPreferences("festival_cache", Context.MODE_PRIVATE);

        // "false" is the never-synced marker: both a missing key and a stored "false" mean no data
        // has been downloaded yet.
        String festivalTimestamp = preferences.getString(String.valueOf(festivalId), "false");
        Log.e("MY_LOGS", "getFestivalInformation called, Festival Timestamp: " + festivalTimestamp);

        String baseUrl = "https://www.events-sync.example/festivals/"+festivalId+".json";

        // Four cases are handled. Online without a timestamp, the app syncs and builds the UI when
        // the sync ends, asking for the complete data and showing the progress bar only on first
        // run. Online with a timestamp, it asks only for changes since then. Offline without one,
        // it leaves with a toast. Offline with one, it shows the cached data.
        if(Utils.isNetworkAvailable(activity)) {

            if (festivalTimestamp.equals("false")) {
                if (Utils.getPreference(activity, "first_run") == null) {
                    baseUrl += "?complete=true";
                    showProgressBar();
                }

                getFestivalInformation(activity, festivalId, baseUrl);
            }
            else {
                baseUrl += "?last_downloaded="+festivalTimestamp;

                getFestivalInformation(activity, festivalId, baseUrl);
                // initFestival runs right after the sync starts, not in its callback, so the
                // cached data shows meanwhile. The callback's timestamp branch then only refreshes
                // the info fragment loaded here.
                initFestival();
            }
        } else {
            Log.e("MY_LOGS", festivalTimestamp);
            if(festivalTimestamp.equals("false")) {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                initFestival();
            }
        }
    }

    /**
     * The container is hidden rather than removed, so hideProgressBar can cross-fade it back in
     * when the first sync ends.
     */
    private void showProgressBar() {
        findViewById(R.id.festival_container).setVisibility(View.GONE);
        findViewById(R.id.festival_loading_bar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        Utils.crossFade(activity, findViewById(R.id.festival_container), findViewById(R.id.festival_loading_bar));
    }

    @Override
    protected void onStart() {
        Log.e("MY_LOGS", "FestivalActivity onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e("MY_LOGS", "FestivalActivity onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("MY_LOGS", "FestivalActivity onDestroy");

        super.onDestroy();
        realm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MY_LOGS", "FestivalActivity onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Request code 1 is dropped without reaching super or any fragment. Every other result
        // goes to super and is then passed to the user fragment if one is attached.
        if(requestCode != 1) {
            Log.e("MY_LOGS", "super.onActivityResult called");
            super.onActivityResult(requestCode, resultCode, data);
            UserFragment fragment = getUserFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. It leaves the screen with the left-in, right-out
        // animation only when the drawer is shut or setupActionBar has not yet set mDrawerLayout.
        // The offline and failed-sync paths also call this to leave.
        View drawer = findViewById(R.id.left_drawer);
        if(mDrawerLayout != null && drawer != null && mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawer(drawer);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    public void initFestival() {
        // Expects the festival row to be in Realm already; every caller runs after a sync without
        // error or with a timestamp saved by an earlier one.
        festival = realm.where(Festival.class).equalTo("id", festivalId).findFirst();
        Log.e("MY_LOGS", festival.toString());

        fEditionId = Utils.checkForFestivalEdition(festival);

        setTitle(festival.getName());

        setupActionBar();

        // Any non-null load_user_fragment extra opens the user screen in place of the info screen.
        if(getIntent().getStringExtra("load_user_fragment") != null) {
            loadUserFragment();
        } else {
            loadInfoFragment();
        }
    }

    private void setupActionBar() {

        // The custom action bar always shows the app name; the festival name from setTitle in
        // initFestival goes to the activity title, not to this view.
        TextView action_bar_title = (TextView) findViewById(R.id.festival_action_bar).findViewById(R.id.action_title);
        action_bar_title.setText(getString(R.string.app_name));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        MenuUtils.initMenu(activity, mDrawerLayout);

        View optionsContainer = findViewById(R.id.options_icon_container);
        ImageView imageOptions = (ImageView)optionsContainer.findViewById(R.id.options_icon);
        Utils.paintDrawable(activity, R.color.festival_action_bar_options_icon, imageOptions);

        optionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View drawer = findViewById(R.id.left_drawer);
                if(!mDrawerLayout.isDrawerOpen(drawer)) {
                    mDrawerLayout.openDrawer(drawer);
                } else {
                    mDrawerLayout.closeDrawer(drawer);
                }
            }
        });
    }

    /**
     * Each load method reuses the fragment found under its tag before creating a new one. The tag
     * in replace must match the one its getter looks up. The info and user screens may be loaded
     * by the first sync's end while this screen is stopped, so they allow a state loss.
     */
    public void loadInfoFragment() {

        infoFragment = getInfoFragment();

        if(infoFragment == null) {
            infoFragment = InfoFragment.newInstance(festivalId);
        }

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, infoFragment, "info_fragment")
                .commitAllowingStateLoss();
    }

    public InfoFragment getInfoFragment() {
        return (InfoFragment) getSupportFragmentManager().findFragmentByTag("info_fragment");
    }

    public void loadThreadsFragment() {

        ThreadsFragment threadsFragment = getThreadsFragment();

        if(threadsFragment == null) {
            threadsFragment = ThreadsFragment.newInstance(festivalId);
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.container, threadsFragment, "threads_fragment");
        ft.commit();
    }

    public ThreadsFragment getThreadsFragment() {
        return (ThreadsFragment) getSupportFragmentManager().findFragmentByTag("threads_fragment");
    }

    public void loadArtistsFragment() {

        PerformancesFragment artistFragment = getArtistsFragment();

        if(artistFragment == null) {
            artistFragment = PerformancesFragment.newInstance(festivalId);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.container, artistFragment, "artists_fragment");
        ft.commit();
    }

    public PerformancesFragment getArtistsFragment() {
        return (PerformancesFragment) getSupportFragmentManager().findFragmentByTag("artists_fragment");
    }

    public void loadLineupFragment() {

        LineupFragment lineupFragment = getLineupFragment();

        if(lineupFragment == null) {
            lineupFragment = LineupFragment.newInstance(festivalId);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.container, lineupFragment, "lineup_fragment");
        ft.commit();
    }

    public LineupFragment getLineupFragment() {
        return (LineupFragment) getSupportFragmentManager().findFragmentByTag("lineup_fragment");
    }

    public void loadUserFragment() {

        UserFragment userFragment = getUserFragment();

        if(userFragment == null) {
            userFragment = UserFragment.newInstance();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.container, userFragment, "user_fragment");
        ft.commitAllowingStateLoss();
    }

    public UserFragment getUserFragment() {
        return (UserFragment) getSupportFragmentManager().findFragmentByTag("user_fragment");
    }

    public void loadEventsFragment() {

        EventsFragment eventsFragment = getEventsFragment();

        if(eventsFragment == null) {
            eventsFragment = EventsFragment.newInstance();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.container, eventsFragment, "events_fragment");
        ft.commit();
    }

    public EventsFragment getEventsFragment() {
        return (EventsFragment) getSupportFragmentManager().findFragmentByTag("events_fragment");
    }

    private boolean isLineupAvailable() {

        // Takes the days of this festival and edition sorted by date; the lineup counts as
        // available when at least one performance falls on any of them.
        RealmResults<Day> daysResult = realm.where(Day.class)
                .equalTo("festival_edition_id", fEditionId)
                .equalTo("festival_id", festival.getId())
                .findAll()
                .sort("date", Sort.ASCENDING);

        return getPerformanceCount(daysResult) > 0;
    }

    /**
     * Artists count as available when this festival edition has at least one band row.
     */
    private boolean isArtistsAvailable() {

        RealmResults<FestivalBand> bandResults = realm.where(FestivalBand.class)
                .equalTo("festival_edition_id", fEditionId)
                .equalTo("festival_id", festival.getId())
                .findAll();

        return bandResults.size() > 0;
    }

    private int getPerformanceCount(RealmResults<Day> daysResult) {

        // Builds one query with a day_id condition per day joined by or; for days with ids 3 and 7
        // it matches day_id == 3 or day_id == 7, and the count is the size of its results.
        RealmQuery query = realm.where(Performance.class);

        for(int i=0; i<daysResult.size(); i++) {
            Day day = daysResult.get(i);

            if(i > 0) {
                query = query.or();
            }

            query = query.equalTo("day_id", day.getId());
        }

        return query.findAll().size();
    }

    /**
     * Static, so it takes the activity that the callback casts back to FestivalActivity. The
     * callback reads the task's netException and syncTimestamp to decide between success and
     * failure.
     */
    public static void getFestivalInformation(final Activity activity, final long festivalId, String url) {

        Log.e("MY_LOGS", "Starting getFestival with URL: " + url);

        new SyncTask(activity) {
            @Override
            protected void onPostExecute(Boolean result) {

                FestivalActivity festivalActivity = (FestivalActivity) this.activity;

                Log.e("MY_LOGS", "GET Festival onPostExecute");

                // A screen closed or rotated meanwhile has no UI to build; the one that replaced
                // it runs its own sync.
                if(festivalActivity.isDestroyed()) return;

                if(netException == null) {

                    Log.e("MY_LOGS", "CREATING Festival Timestamp: " + syncTimestamp);

                    SharedPreferences preferences = this.activity.getBaseContext().getSharedPreferences("festival_cache", Context.MODE_PRIVATE);
                    // The stored timestamp is read before the new one is written below, so this
                    // branch sees the state from before this sync. No timestamp means the UI was
                    // not built yet; any value means onCreate already built it.
                    String festivalTimestamp = preferences.getString(String.valueOf(festivalId), "false");

                    Log.e("MY_LOGS", "Past Timestamp: " + festivalTimestamp);

                    Utils.cacheImages(this.activity);

                    if(festivalTimestamp.equals("false")){

                        festivalActivity.initFestival();

                        // first_run is set to "false" here, so the complete download and progress
                        // bar from onCreate happen only once. hideProgressBar pairs with the
                        // showProgressBar call made under the same condition there.
                        if(Utils.getPreference(this.activity, "first_run") == null) {
                            Utils.changePreferences(this.activity, "first_run", "false");

                            festivalActivity.hideProgressBar();
                        }
                    } else {
                        InfoFragment infof = festivalActivity.getInfoFragment();
                        if(infof != null) {
                            infof.initInfoList();
                            infof.loadDescription();
                        }
                    }

                    // The new timestamp is saved only after a sync without error, so after a
                    // failure the next launch asks again for the changes since the old value.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(String.valueOf(festivalId), syncTimestamp);
                    editor.apply();

                } else if(festivalActivity.festival == null) {
                    // No UI was built before the failed sync: as when offline without a cache.
                    Toast.makeText(festivalActivity, festivalActivity.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    festivalActivity.onBackPressed();
                }
            }
        }.execute(url);
    }
}
