/*
 * Builds the user tab: a Facebook login/logout button with a profile picture and name, a
 * share-invite button, a preview of favourite performances and stage events, and a preview of the
 * user's performance ratings for the current festival. Favourites live in two SharedPreferences
 * files whose keys are record ids mapped to true. They are resolved against the Realm opened in
 * onCreate and closed in onDestroy. onCreateView draws everything from the root view and then
 * either starts a network sync of ratings or draws the stored ratings. Login results reach the
 * registered callback because onActivityResult forwards them to the shared CallbackManager, while
 * logouts clear the header through the access token tracker.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.MessagingService;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.Stage;
import com.dradavio.library.Realm.StageEvent;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UserFragment extends Fragment {

    private UserFragment fragment;
    /**
     * Opened in onCreate and closed in onDestroy, so every query and every live Realm object held
     * by the rows is usable only between those two calls.
     */
    private Realm realm;
    /**
     * Root view set first in onCreateView; every findViewById here and in the login callbacks goes
     * through it, so none of them may run before onCreateView.
     */
    private View v;
    private Activity activity;
    /**
     * The favourites list, assigned in listUserSchedule; the remove buttons of the rows read it
     * when clicked to drop their own row and check whether any remain.
     */
    LinearLayout container;
    /**
     * Logged-in user or null; it is reloaded from Realm before each login click and each ratings
     * action, because login state can change after the view was built.
     */
    private User user;


    // social networks
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private AccessTokenTracker accessTokenTracker;


    /**
     * Takes no arguments; all state is loaded in onCreate and onCreateView.
     */
    static UserFragment newInstance() {
        return new UserFragment();
    }


    /**
     * Opens the Realm and creates the CallbackManager here, before onCreateView, because the view
     * setup queries Realm and registers the login callback on that manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        activity = getActivity();

        Utils.setStatusBarColor(activity);
        realm = Realm.getDefaultInstance();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }


    /**
     * The Realm is closed only here, after the view is gone, so rows drawn from live Realm objects
     * never outlive it.
     */
    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Each view gets its own tracker in setUpFacebookLogin; this view's stops with it.
        accessTokenTracker.stopTracking();
        super.onDestroyView();
    }


    /**
     * Order matters: v must be set before any setup method, and user must be loaded before
     * setUpFacebookLogin so the button label already reads logout for a stored user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.user_fragment, container, false);
        setupActionBar();
        user = FacebookUtils.getLoggedUser(activity, realm);
        setUpFacebookLogin(activity, callbackManager);
        setUpInvite();
        listUserSchedule();

        // A logged-in header is filled from the cached "profile_picture" and "profile_name"
        // preferences, then ratings are synced; otherwise the stored preview is drawn, which shows
        // nothing without a user.
        if(FacebookUtils.isFacebookLoggedIn()) {
            setProfilePicture(Utils.getPreference(activity, "profile_picture"));
            setProfileName(Utils.getPreference(activity, "profile_name"));
            syncPerformanceRatings();
        } else {
            listPerformanceRatingsPreview();
        }

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Every result is forwarded to callbackManager; without this the Facebook login activity's
     * result never reaches the FacebookCallback registered in setUpFacebookLogin, so onSuccess
     * would not fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MYLOGS", "UserFragment onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * The title view belongs to the host activity's layout, not this fragment's, so it is found
     * through getActivity().
     */
    private void setupActionBar(){
        TextView action_title = (TextView) getActivity().findViewById(R.id.action_title);
        action_title.setText(getString(R.string.user_title));
    }


    /**
     * Tints the share icon white and, on click, sends a plain-text share intent through the system
     * chooser titled with the share label.
     */
    private void setUpInvite(){

        View share_button = v.findViewById(R.id.share_button);
        ImageView share_icon_image = (ImageView) v.findViewById(R.id.share_icon_image);
        Utils.paintDrawable(activity, R.color.white, share_icon_image);

        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dradavio.bons_sons";
                share.putExtra(Intent.EXTRA_TEXT, link);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getText(R.string.share_label)));
            }
        });
    }


    /**
     * The parameters shadow the fields of the same names; the callback registered below uses the
     * passed-in manager, which onCreateView supplies as the field.
     */
    private void setUpFacebookLogin(final Activity activity, CallbackManager callbackManager) {

        RelativeLayout facebook_login_button = (RelativeLayout) v.findViewById(R.id.facebook_login_button);
        ImageView facebook_icon_image = (ImageView) facebook_login_button.findViewById(R.id.facebook_letter_icon_image);
        Utils.paintDrawable(activity, R.color.white, facebook_icon_image);

        // A stored user means the button will act as logout, so its label is switched up front.
        if(user != null){
            TextView facebook_login_label = (TextView) v.findViewById(R.id.facebook_login_label);
            facebook_login_label.setText(R.string.user_logout_facebook_label);
        }

        facebook_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a network; the user is re-read from Realm on each click so a login or
                // logout since the view was built picks the right action: no user starts a
                // read-permission login, a user logs out.
                if(Utils.isNetworkAvailable(activity)) {
                    user = FacebookUtils.getLoggedUser(activity, realm);
                    if (user == null) {
                        LoginManager.getInstance().logInWithReadPermissions(activity, FacebookUtils.permissions);
                    } else {
                        LoginManager.getInstance().logOut();
                    }
                } else {
                    Toast.makeText(activity, "You need an Internet Connection for log actions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The LoginManager is a singleton, so this callback is tied to this fragment only through
        // callbackManager. On success it starts the user task with the token and the provider name
        // "facebook", fetches the profile picture and flips the label to logout; the user field
        // itself is not updated here.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        AccessToken accessToken = loginResult.getAccessToken();

                        new FacebookUtils.UserAsyncTask(activity, accessToken.getToken(), "facebook").execute();
                        FacebookUtils.getFBUserProfilePicture(activity, accessToken);

                        TextView facebook_login_label = (TextView) v.findViewById(R.id.facebook_login_label);
                        facebook_login_label.setText(R.string.user_logout_facebook_label);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("MYLOGS", "Login Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("MYLOGS", "Login Error");
                        exception.printStackTrace();

                    }
                });

        // Reacts only to the token becoming null, which is logout: the picture falls back to the
        // placeholder, the label to login and the name to an empty string. A new non-null token is
        // ignored here because onSuccess handles login.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if(currentAccessToken == null) {
                    setProfilePicture(null);
                    TextView facebook_login_label = (TextView) v.findViewById(R.id.facebook_login_label);
                    facebook_login_label.setText(R.string.user_login_facebook_label);
                    setProfileName("");
                }
            }
        };
    }


    /**
     * A null uri loads the placeholder drawable itself; otherwise the URL is loaded with the
     * placeholder shown until the image arrives.
     */
    public void setProfilePicture(String uri) {

        CircularImageView user_login_image = (CircularImageView) v.findViewById(R.id.user_login_image);

        if (uri != null)
            Picasso.with(activity).load(uri).placeholder(R.drawable.placeholder).into(user_login_image);
        else
            Picasso.with(activity).load(R.drawable.placeholder).into(user_login_image);
    }


    /**
     * A null name leaves the current text as is, while an empty string clears it, which is what
     * the token tracker passes on logout.
     */
    public void setProfileName(String name) {

        TextView user_login_label = (TextView) v.findViewById(R.id.user_login_label);
        if(name != null) {
            user_login_label.setText(name);
        }
    }


    /**
     * Reads every entry of "user_favorites" (performance id as string mapped to a boolean), keeps
     * the true ones and ORs an id match per entry. For {"12":true,"40":false,"7":true} the query
     * is id==12 OR id==7, sorted by day date then time. With no true entries the loop never runs
     * and null is returned. A non-boolean value throws on the cast and a non-numeric key throws in
     * Long.valueOf.
     */
    @SuppressWarnings("unchecked")
    public static RealmResults<Performance> getUserSchedule(Context context, Realm realm) {

        RealmResults<Performance> schedule = null;
        List<Map.Entry<String, Boolean>> filterItems = new ArrayList<>();
        boolean value;

        RealmQuery<Performance> query = realm.where(Performance.class);

        SharedPreferences sharedPref = context.getSharedPreferences("user_favorites", Context.MODE_PRIVATE);
        Map<String, ?> sharedMap = sharedPref.getAll();
        for (Map.Entry<?, ?> entry : sharedMap.entrySet()) {
            value = (boolean) entry.getValue();
            if(value){
                filterItems.add((Map.Entry<String, Boolean>) entry);
            }
        }


        for(int i=0; i < filterItems.size();i++){
            if(i>0)
                query = query.or();
            query = query.equalTo("id", Long.valueOf(filterItems.get(i).getKey()));
            // findAll runs after each added condition; only the result from the last pass, which
            // includes every id, is returned.
            schedule = query.findAll().sort("day.date", Sort.ASCENDING, "time", Sort.ASCENDING);
        }

        return schedule;
    }


    @SuppressWarnings("unchecked")
    private List<Map.Entry<String, Boolean>> getStageEventFavorites(){
        boolean value;

        List<Map.Entry<String, Boolean>> stage_favorites = new ArrayList<>();
        SharedPreferences stage_sharedPref = activity.getBaseContext().getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE);
        Map<String, ?> sharedMap = stage_sharedPref.getAll();
        for (Map.Entry<?, ?> entry : sharedMap.entrySet()) {
            value = (boolean) entry.getValue();
            if(value){
                stage_favorites.add((Map.Entry<String, Boolean>) entry);
            }
        }

        return stage_favorites;
    }



    // ---------------------- USER SCHEDULE ----------------------------- //

    private void listUserSchedule(){

        // Cleared first so redrawing the list does not stack rows on top of earlier ones.
        container = (LinearLayout) v.findViewById(R.id.favorites_list);
        container.removeAllViews();
        // Conditions are added to this query only when stage event favourites exist.
        RealmQuery<StageEvent> query = realm.where(StageEvent.class);

        List<Performance> schedule = getUserSchedule(activity, realm);
        List<Map.Entry<String, Boolean>> stage_favorites = getStageEventFavorites();

        // no performance favorites yields a null schedule
        if((schedule == null || schedule.size() == 0) && stage_favorites.size() == 0) {
            // Neither kind of favourite exists: the list is hidden and the empty-favourites label
            // is left as the layout has it.
            container.setVisibility(View.GONE);
            return;
        }

        // At least one favourite exists, so the empty label is hidden before rows are added.
        v.findViewById(R.id.empty_favorites_label).setVisibility(View.GONE);

        if(schedule != null && schedule.size() > 0) {

            // Draws at most three rows, for example 5 favourites give 3 rows and 2 give 2. Each
            // row is built from the performance's band and skipped when the band is null or has no
            // performances.
            for (int i = 0; i < (schedule.size() < 3 ? schedule.size() : 3); i++) {
                Performance performance = schedule.get(i);

                FestivalBand festivalBand = null;
                if(performance.realmGet$festivalBand() != null) {
                    festivalBand = performance.realmGet$festivalBand();
                    if (festivalBand.realmGet$performances().size() > 0)
                        addToSchedule(festivalBand);
                }
            }

            // The see-all link appears only when there are performance favourites; stage events
            // alone never show it.
            setUpSeeAllUserSchedule();
        }


        // Every favourite stage event is drawn, with no cap of three. The OR query is built as in
        // getUserSchedule, but findAll runs once after the loop and the results are not sorted.
        if(stage_favorites.size() > 0){
            for(int i=0; i < stage_favorites.size();i++){
                if (i > 0)
                    query = query.or();
                query = query.equalTo("id", Long.valueOf(stage_favorites.get(i).getKey()));
            }

            RealmResults<StageEvent> stageEvents = query.findAll();
            for (int i = 0; i < stageEvents.size(); i++) {
                addStageFavorite(stageEvents.get(i));
            }
        }
    }


    /**
     * The link is made visible only here and opens UserScheduleActivity.
     */
    private void setUpSeeAllUserSchedule(){
        View user_favorites_see_all = v.findViewById(R.id.user_favorites_see_all);
        user_favorites_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent user_schedule_activity = new Intent(activity, UserScheduleActivity.class);
                activity.startActivity(user_schedule_activity);
            }
        });
        user_favorites_see_all.setVisibility(View.VISIBLE);
    }


    /**
     * Builds one favourite row from the band's first performance, taking stage, time and day from
     * it, rather than from the performance that was looked up in the schedule.
     */
    private void addToSchedule(FestivalBand festivalBand){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; layout parameters come from the container when the row is
        // added at the end.
        final LinearLayout favorite = (LinearLayout) inflater.inflate(R.layout.user_schedule_item, null);
        final Performance performance = festivalBand.realmGet$performances().get(0);
        final long id = festivalBand.getId();

        SquareImageView user_favorite_image = (SquareImageView) favorite.findViewById(R.id.user_favorite_image);
        // When no image URL exists, the image view keeps whatever the layout gives it.
        String photo_url = FestivalBand.getFestivalBandImageUrl(festivalBand);
        if(photo_url != null) {
            Picasso.with(activity).load(photo_url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(user_favorite_image);
        }

        TextView user_favorite_name = (TextView) favorite.findViewById(R.id.user_favorite_name);
        user_favorite_name.setText(festivalBand.getName());

        TextView stageView = (TextView) favorite.findViewById(R.id.user_favorite_stage);
        if(performance.realmGet$stage() != null) {
            // A stage named "MAIN_STAGE" is shown with the localized main-stage string; any other
            // name is shown as stored.
            if (festivalBand.realmGet$performances().get(0).realmGet$stage().getName().equals("MAIN_STAGE"))
                stageView.setText(R.string.main_stage);
            else
                stageView.setText(festivalBand.realmGet$performances().get(0).realmGet$stage().getName());
        } else{
            stageView.setText(getResources().getString(R.string.empty_stage));
        }

        TextView user_favorite_hour = (TextView) favorite.findViewById(R.id.user_favorite_hour);
        user_favorite_hour.setText(DateUtils.getTime(performance.getTime()));


        TextView user_favorite_date = (TextView) favorite.findViewById(R.id.user_favorite_date);
        String date = "";
        // A performance without a day gets an empty date; otherwise the single day is formatted
        // through DateUtils.getDaysStrFestItem.
        if(performance.realmGet$day() != null) {
            List<Day> festival_days = new ArrayList<>();
            festival_days.add(performance.realmGet$day());
            date = DateUtils.getDaysStrFestItem(festival_days);
        }
        user_favorite_date.setText(date);

        // Opens the band screen with the band id and "UserActivity" as caller.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent festivalBandIntent = new Intent(activity, FestivalBandActivity.class);
                festivalBandIntent.putExtra("festival_band_id", id);
                festivalBandIntent.putExtra("caller", "UserActivity");
                activity.startActivity(festivalBandIntent);
            }
        });

        // set up button
        View user_favorite_button = favorite.findViewById(R.id.user_favorite_button);
        ImageView user_favorite_button_image = (ImageView) user_favorite_button.findViewById(R.id.user_favorite_button_image);
        Utils.paintDrawable(activity, R.color.user_schedule_icon, user_favorite_button_image);

        // Removes this performance's id key from "user_favorites", cancels its scheduled
        // notification and drops the row. Removing the last row hides the list and shows the
        // empty-favourites label again.
        user_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref =  activity.getSharedPreferences("user_favorites", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(String.valueOf(performance.getId()));
                editor.apply();
                MessagingService.cancelPerformanceNotification(activity, performance);
                container.removeView(favorite);
                if(container.getChildCount() == 0) {
                    container.setVisibility(View.GONE);
                    getView().findViewById(R.id.empty_favorites_label).setVisibility(View.VISIBLE);
                }
            }
        });

        container.addView(favorite);
    }


    /**
     * Builds a row like addToSchedule, but the name is the stage's name, the second line its short
     * description and the time its opening time.
     */
    private void addStageFavorite(final StageEvent stageEvent){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout favorite = (LinearLayout) inflater.inflate(R.layout.user_schedule_item, null);
        final Stage stage = stageEvent.realmGet$stage();
        final long id = stageEvent.getId();

        SquareImageView user_favorite_image = (SquareImageView) favorite.findViewById(R.id.user_favorite_image);
        // A null or empty photo URL sets the placeholder directly instead of starting a load.
        if(stageEvent.getPhotoUrl() != null && !stageEvent.getPhotoUrl().equals("")) {
            Picasso.with(activity).load(stageEvent.getPhotoUrl()).placeholder(R.drawable.placeholder).into(user_favorite_image);
        } else {
            user_favorite_image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
        }

        TextView user_favorite_name = (TextView) favorite.findViewById(R.id.user_favorite_name);
        user_favorite_name.setText(stage.getName());

        TextView stageView = (TextView) favorite.findViewById(R.id.user_favorite_stage);
        stageView.setText(stage.getShort_description());

        TextView user_favorite_hour = (TextView) favorite.findViewById(R.id.user_favorite_hour);
        user_favorite_hour.setText(DateUtils.getTime(stageEvent.getOpeningTime()));


        TextView user_favorite_date = (TextView) favorite.findViewById(R.id.user_favorite_date);
        String date = "";
        if(stageEvent.realmGet$day() != null) {
            List<Day> festival_days = new ArrayList<>();
            festival_days.add(stageEvent.realmGet$day());
            date = DateUtils.getDaysStrFestItem(festival_days);
        }
        user_favorite_date.setText(date);

        // Only the stage event id is passed; no band id or caller is added, unlike the band rows.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent festivalBandIntent = new Intent(activity, FestivalBandActivity.class);
                festivalBandIntent.putExtra("stage_event_id", stageEvent.getId());
                activity.startActivity(festivalBandIntent);
            }
        });

        // set up button
        View user_favorite_button = favorite.findViewById(R.id.user_favorite_button);
        ImageView user_favorite_button_image = (ImageView) user_favorite_button.findViewById(R.id.user_favorite_button_image);
        Utils.paintDrawable(activity, R.color.user_schedule_icon, user_favorite_button_image);

        // Removes the event id from "user_favorites_events" and drops the row; no notification is
        // cancelled for stage events. The last removal hides the list and shows the empty label.
        user_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref =  activity.getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(String.valueOf(id));
                editor.apply();
                container.removeView(favorite);
                if(container.getChildCount() == 0) {
                    container.setVisibility(View.GONE);
                    getView().findViewById(R.id.empty_favorites_label).setVisibility(View.VISIBLE);
                }
            }
        });

        container.addView(favorite);
    }




    // ---------------------- USER PERFORMANCE RATINGS ----------------------------- //

    public void syncPerformanceRatings() {

        // Syncing needs both a network and a logged-in user. It shows the progress bar and starts
        // the rating task with the Realm and the user id; otherwise the ratings already stored are
        // drawn straight away.
        user = FacebookUtils.getLoggedUser(activity, realm);

        if(Utils.isNetworkAvailable(activity) && user != null){
            showPerformanceRatingsProgressBar();
            new UserPerformanceRatingUtils.ListUserPerformanceRatingTask(activity, realm, user.getId()).execute();
        } else {
            listPerformanceRatingsPreview();
        }

    }


    public void listPerformanceRatingsPreview() {
        // Keeps only ratings whose performance's band has festival_id equal to Utils.FESTIVAL_ID,
        // newest created_at first. Without a user it only logs, leaving the list untouched.
        user = FacebookUtils.getLoggedUser(activity, realm);
        if(user != null) {

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.performance_ratings_preview_list);
            // Cleared so that repeated calls, such as after a sync, do not duplicate rows.
            layout.removeAllViews();

            RealmResults<UserPerformanceRating> performanceRatings = user.realmGet$performanceRatings().where().equalTo("performance.festivalBand.festival_id", Utils.FESTIVAL_ID).findAll().sort("created_at", Sort.DESCENDING);
            if(performanceRatings != null) {
                Log.e("MY_LOGS", "Performance Ratings: " + performanceRatings.toString());

                // No ratings for this festival: the list is hidden and the empty label shown, and
                // no see-all link is set up.
                if (performanceRatings.size() == 0) {
                    layout.setVisibility(View.GONE);
                    v.findViewById(R.id.empty_performance_ratings_label).setVisibility(View.VISIBLE);
                    return;
                }

                v.findViewById(R.id.empty_performance_ratings_label).setVisibility(View.GONE);

                // At most three ratings are previewed, the three newest.
                for (int i = 0; i < (performanceRatings.size() < 3 ? performanceRatings.size() : 3); i++) {
                    addPerformanceRatingsToLayout(performanceRatings.get(i));
                }
                setUpSeeAllPerformanceRatings();
            }
        } else{
            Log.e("MY_LOGS", "Not Logged In, no performance ratings shown");
        }
    }


    /**
     * The click reads the user field at click time and passes its id to
     * PerformanceRatingsActivity.
     */
    private void setUpSeeAllPerformanceRatings() {
        View user_performance_ratings_see_all = v.findViewById(R.id.user_performance_ratings_see_all);
        user_performance_ratings_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent performance_ratings_activity = new Intent(activity, PerformanceRatingsActivity.class);
                performance_ratings_activity.putExtra("user_id", user.getId());
                activity.startActivity(performance_ratings_activity);
            }
        });
        user_performance_ratings_see_all.setVisibility(View.VISIBLE);
    }


    /**
     * Builds one rating row, tagged with the performance id, into the preview list. The band image
     * falls back to the placeholder when the URL is null or empty.
     */
    private void addPerformanceRatingsToLayout(UserPerformanceRating userPerformanceRating){

        final Performance performance = userPerformanceRating.realmGet$performance();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout performance_rating_row = (LinearLayout) inflater.inflate(R.layout.user_performance_rating, null);
        LinearLayout performance_ratings_preview_list = (LinearLayout) v.findViewById(R.id.performance_ratings_preview_list);

        final FestivalBand festivalBand = performance.realmGet$festivalBand();

        performance_rating_row.setTag(performance.getId());

        ImageView user_performance_rating_artist_image = (ImageView) performance_rating_row.findViewById(R.id.user_performance_rating_artist_image);
        String photo_url = FestivalBand.getFestivalBandImageUrl(festivalBand);
        if(photo_url != null && !photo_url.isEmpty()) {
            Picasso.with(activity).load(photo_url).placeholder(R.drawable.placeholder).into(user_performance_rating_artist_image);
        } else {
            user_performance_rating_artist_image.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
        }

        TextView user_performance_rating_artist_name = (TextView) performance_rating_row.findViewById(R.id.user_performance_rating_artist_name);
        user_performance_rating_artist_name.setText(festivalBand.getName());

        if(performance.realmGet$day() != null) {
            TextView user_performance_rating_date = (TextView) performance_rating_row.findViewById(R.id.user_performance_rating_date);
            Day festivalDay = performance.realmGet$day();

            // The date is day of month, month name and year. Calendar.MONTH is zero-based, so a
            // day on 9 August 2019 gives "9 " + getMonthName(7) + " 2019".
            Calendar festivalDayCalendar = Calendar.getInstance();
            festivalDayCalendar.setTime(festivalDay.getDate());
            user_performance_rating_date.setText(festivalDayCalendar.get(Calendar.DAY_OF_MONTH) + " " + DateUtils.getMonthName(festivalDayCalendar.get(Calendar.MONTH)) + " " + festivalDayCalendar.get(Calendar.YEAR));
        }


        TextView user_performance_rating_rating = (TextView) performance_rating_row.findViewById(R.id.user_performance_rating_rating);
        // A null rating leaves the text as the layout has it.
        if(userPerformanceRating.getRating() != null)
            user_performance_rating_rating.setText(String.valueOf(userPerformanceRating.getRating()));

        ImageView user_performance_rating_rated_icon = (ImageView) performance_rating_row.findViewById(R.id.user_performance_rating_rated_icon);
        Utils.paintDrawable(activity, R.color.orange_2019, user_performance_rating_rated_icon);


        TextView user_performance_rating_festival_name = (TextView) performance_rating_row.findViewById(R.id.user_performance_rating_festival_name);
        // A band without a festival shows an empty festival name.
        user_performance_rating_festival_name.setText(festivalBand.realmGet$festival() != null ? festivalBand.realmGet$festival().getName() : "");

        // Opens the band screen at this performance, with the caller, and replaces the default
        // transition with the right-in/left-out slide.
        performance_rating_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent festivalBandIntent = new Intent(activity, FestivalBandActivity.class);
                festivalBandIntent.putExtra("festival_band_id", festivalBand.getId());
                festivalBandIntent.putExtra("performance_id", performance.getId());
                festivalBandIntent.putExtra("caller", "UserActivity");
                activity.startActivity(festivalBandIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        performance_ratings_preview_list.addView(performance_rating_row);
    }


    /**
     * Hides both the empty label and the list so only the spinner shows while the sync runs.
     */
    private void showPerformanceRatingsProgressBar() {
        v.findViewById(R.id.empty_performance_ratings_label).setVisibility(View.GONE);
        v.findViewById(R.id.performance_ratings_preview_list).setVisibility(View.GONE);
        v.findViewById(R.id.performance_ratings_progress).setVisibility(View.VISIBLE);
    }


    /**
     * Hands the list and the progress bar to Utils.crossFade to swap them; the empty label is not
     * touched here, so it stays as listPerformanceRatingsPreview sets it.
     */
    public void hidePerformanceRatingsProgressBar() {
        Utils.crossFade(activity, v.findViewById(R.id.performance_ratings_preview_list), v.findViewById(R.id.performance_ratings_progress));
    }

}
