/*
 * Runs three background jobs on a user's performance ratings: refreshing the stored list from the
 * events API, deleting one rating and creating one. Each task opens its own default Realm in
 * doInBackground and closes it before returning, while the Realm handed in by the caller is
 * touched only on the UI thread. Results reach the screen through onPostExecute, which either
 * redraws the ratings preview on a resumed UserFragment or calls back into a
 * CreatePerformanceRatingActivity. Activities are held through weak references, so a finished task
 * does not keep a closed screen alive.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dradavio.library.JSONUtils;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.dradavio.library.RealmJSONUtils;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public class UserPerformanceRatingUtils {

    public static class ListUserPerformanceRatingTask extends AsyncTask<String, Void, Boolean> {

        WeakReference<Activity> activity;
        Realm uiRealm;
        Long userId;

        ListUserPerformanceRatingTask(Activity activity, Realm uiRealm, Long userId) {
            this.activity = new WeakReference<>(activity);
            this.uiRealm = uiRealm;
            this.userId = userId;
        }

        @Override
        protected Boolean doInBackground(String ...params) {
            // A Realm instance is tied to the thread that opened it, so the worker thread opens
            // its own instead of using uiRealm.
            Realm realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // All of this user's stored ratings are cleared before the request is made, so
                    // a failed request leaves none stored for them until a later refresh succeeds.
                    realm.where(UserPerformanceRating.class)
                            .equalTo("user_id", userId).findAll().deleteAllFromRealm();
                }
            });

            try {
                String call = "https://www.events-api.example/users/" + userId + "/performance-ratings.json";
                if (BuildConfig.DEBUG) Log.e("MY_LOGS", "ListUserPerformanceRatingTask Call with URL: " + call);
                // In debug builds the URL is fetched one extra time just to log its JSON body, and
                // an exception there also ends the task as failed.
                if (BuildConfig.DEBUG) Log.e("MY_LOGS", "JSON: " + JSONUtils.getJSONObjectFromURL(call).toString());

                RealmJSONUtils.parseRealmJSON(call);

            } catch (Exception e) {
                // The worker Realm is closed on the failure path here and on the success path
                // below.
                realm.close();
                e.printStackTrace();
                return false;
            }
            realm.close();
            return true;
        }

        protected void onPostExecute(Boolean result){
            if (BuildConfig.DEBUG) Log.e("MY_LOGS", "ListUserPerformanceRatingTask onPostExecute");
            // Refreshing the UI-thread Realm makes the background writes visible before the
            // fragment redraws its preview.
            uiRealm.refresh();

            FestivalActivity fa = (FestivalActivity)activity.get();
            if (fa != null) {
                UserFragment frag = fa.getUserFragment();
                // The preview and progress bar are only updated while the fragment is resumed;
                // otherwise nothing on screen changes.
                if (frag != null && frag.isResumed()) {
                    frag.listPerformanceRatingsPreview();
                    frag.hidePerformanceRatingsProgressBar();
                }
            }
        }
    }

    public static class DeleteUserPerformanceRatingTask extends AsyncTask<String, Void, Boolean>{

        WeakReference<Activity> activity;
        Realm uiRealm;
        Long entryId;
        Long performanceId;

        /**
         * The ids are copied out here, on the caller's thread, because the rating belongs to the
         * caller's Realm and is read again by id on the worker thread.
         */
        public DeleteUserPerformanceRatingTask(Activity activity, Realm realm, UserPerformanceRating rating){
            this.activity = new WeakReference<>(activity);
            this.entryId = rating.getId();
            this.performanceId = rating.getPerformance_id();
            this.uiRealm = realm;
        }

        protected Boolean doInBackground(String ...params){
            if (BuildConfig.DEBUG) Log.e("MY_LOGS", "DeleteUserPerformanceRatingTask AsyncTask");
            Realm realm = Realm.getDefaultInstance();
            // The rating is looked up again by id in this thread's Realm. One no longer stored
            // (already deleted, or wiped by a list refresh) is not deleted, and the task fails.
            UserPerformanceRating rating = realm.where(UserPerformanceRating.class)
                    .equalTo("id", entryId).findFirst();
            boolean result = rating != null && rating.delete(realm, "https://www.events-api.example");
            realm.close();
            return result;
        }

        protected void onPostExecute(Boolean result){
            if (BuildConfig.DEBUG) Log.e("MY_LOGS", "DeleteUserPerformanceRatingTask onPostExecute");
            if (result){
                // The exact class is compared, so a subclass of CreatePerformanceRatingActivity
                // would get no callback.
                if(activity.get() != null && activity.get().getClass() == CreatePerformanceRatingActivity.class){
                    ((CreatePerformanceRatingActivity)activity.get()).deleteRatingCallback();
                }
            } else {
                if (BuildConfig.DEBUG) Log.e("MY_LOGS", "Delete failed");
            }
        }
    }

    public static class CreateUserPerformanceRatingTask extends AsyncTask<String, Void, Boolean>{

        WeakReference<Activity> activity;
        Realm uiRealm;
        Long userId;
        Long performanceId;
        Float rating;
        String review;

        CreateUserPerformanceRatingTask(Activity activity, Realm realm, Long userId, Long performanceId, Float rating, String review){
            this.activity = new WeakReference<>(activity);
            this.userId = userId;
            this.performanceId = performanceId;
            this.rating = rating;
            this.review = review;
            this.uiRealm = realm;
        }

        protected Boolean doInBackground(String ...params){
            if (BuildConfig.DEBUG) Log.e("MY_LOGS", "CreateUserPerformanceRatingTask AsyncTask");
            Realm realm = Realm.getDefaultInstance();
            // The new rating is built unmanaged, and post's boolean outcome becomes the task's
            // result.
            UserPerformanceRating rating = new UserPerformanceRating();
            rating.setUser_id(userId);
            rating.setPerformance_id(performanceId);
            rating.setRating(this.rating);
            rating.setReview(review);

            boolean result =rating.post(realm, "https://www.events-api.example");

            realm.close();
            return result;
        }

        protected void onPostExecute(Boolean result){
            if (BuildConfig.DEBUG) Log.e("MY_LOGS", "CreateUserPerformanceRatingTask onPostExecute");
            if (result){
                if (this.activity.get() != null && (this.activity.get().getClass() == CreatePerformanceRatingActivity.class)) {
                    ((CreatePerformanceRatingActivity) activity.get()).createRatingCallback();
                }
            } else {
                // On failure the activity is not called back; only a debug log is written.
                if (BuildConfig.DEBUG) Log.e("MY_LOGS", "Create rating failed");
            }
        }
    }
}
