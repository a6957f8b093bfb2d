package com.dradavio.library.Realm;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import com.dradavio.library.JSONUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * A user's star rating (and optional review) of one performance. Ratings are created and deleted
 * on the backend first; the local row is written or removed only after the backend agrees.
 */
public class UserPerformanceRating extends RealmObject {

    /**
     * Given by the backend. An unmanaged rating about to be posted has none.
     */
    @PrimaryKey
    private Long id;
    private Long user_id;
    private Long performance_id;
    private Float rating;
    private String review;
    /**
     * When the backend stored the rating.
     */
    private Date created_at;

    public Performance performance;
    public User user;

    public Long getId() {
        return realmGet$id();
    }

    public Long getUser_id() {
        return realmGet$user_id();
    }

    public void setUser_id(Long user_id) {
        realmSet$user_id(user_id);
    }

    public Long getPerformance_id() {
        return realmGet$performance_id();
    }

    public void setPerformance_id(Long performance_id) {
        realmSet$performance_id(performance_id);
    }

    public Float getRating() {
        return realmGet$rating();
    }

    public void setRating(Float rating) {
        realmSet$rating(rating);
    }

    public String getReview() {
        return realmGet$review();
    }

    public void setReview(String review) {
        realmSet$review(review);
    }

    public Date getCreated_at() {
        return realmGet$created_at();
    }

    /**
     * @return created_at as day/month/year, e.g. "05/07/2027", or "" when it is not known
     */
    public String getCreationDateString() {
        if (realmGet$created_at() == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(realmGet$created_at());
    }

    /**
     * Put performance rating JSON data into database
     *
     * @param jsonObject json representation of a performance rating from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateUserPerformanceRating(JSONObject jsonObject, Realm realm) {
        // Upserts by id, then links the performance and the user when they are stored, and adds
        // the rating to the user's back-list. A rating of a user or performance not stored here
        // is kept without that link.
        UserPerformanceRating performanceRating = realm.createOrUpdateObjectFromJson(UserPerformanceRating.class, jsonObject);
        Performance performance = realm.where(Performance.class).equalTo("id", performanceRating.getPerformance_id()).findFirst();
        if (performance != null) {
            performanceRating.realmSet$performance(performance);
        }
        User user = realm.where(User.class).equalTo("id", performanceRating.getUser_id()).findFirst();
        if (user != null) {
            performanceRating.realmSet$user(user);
            // The contains check keeps the user's back-list free of duplicates when the same
            // rating is imported again, e.g. after an edit.
            if (!user.realmGet$performanceRatings().contains(performanceRating))
                user.realmGet$performanceRatings().add(performanceRating);
        }
    }

    /**
     * Sends this rating (user_id, performance_id, rating, review) to the backend, which creates
     * it (201) or, when the user already rated that performance, updates that rating (200). The
     * backend's answer is then stored and linked in a transaction of the given realm.
     * Blocking; run only off the main thread, and not inside a transaction.
     *
     * @param realm   the calling thread's open realm
     * @param baseUrl the backend address without a trailing slash
     * @return true when the backend accepted the rating and its answer was stored. Any exception
     * is printed and gives false.
     */
    public boolean post(Realm realm, String baseUrl) {
        try {
            // A null review (or any null value) leaves its key out of the body.
            JSONObject performanceRating = new JSONObject();
            performanceRating.put("user_id", realmGet$user_id());
            performanceRating.put("performance_id", realmGet$performance_id());
            performanceRating.put("rating", realmGet$rating());
            performanceRating.put("review", realmGet$review());
            JSONObject json = new JSONObject();
            json.put("performance_rating", performanceRating);

            HttpURLConnection urlConnection = JSONUtils.postJSONToURL(baseUrl + "/performance-ratings.json", json);
            int httpResult = urlConnection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_OK || httpResult == HttpURLConnection.HTTP_CREATED) {
                final JSONObject jsonObject = JSONUtils.readJSONObject(urlConnection);
                Log.e("MY_LOGS", "postPerformanceRating Response :" + jsonObject.toString());
                // An import failure propagates out of the transaction, which is then cancelled,
                // and is caught below.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        addOrUpdateUserPerformanceRating(jsonObject, realm);
                    }
                });
                return true;
            } else {
                Log.e("MY_LOGS", "HttpResult:" + httpResult + ", " + urlConnection.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes this rating on the backend and, when the backend answers 200 or 204, deletes the
     * stored row with this id (which also drops it from every list holding it). Blocking; run only
     * off the main thread, and not inside a transaction.
     *
     * @param realm   the calling thread's open realm
     * @param baseUrl the backend address without a trailing slash
     * @return true when the backend deleted the rating. Any exception is printed and gives false.
     */
    public boolean delete(Realm realm, String baseUrl) {
        boolean result = false;
        try {
            // Read before anything is deleted: the row may be this very object.
            final Long ratingId = realmGet$id();
            URL url = new URL(baseUrl + "/performance-ratings/" + ratingId + ".json");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.connect();

            int httpResult = urlConnection.getResponseCode();
            if (httpResult == HttpsURLConnection.HTTP_OK || httpResult == HttpsURLConnection.HTTP_NO_CONTENT) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        UserPerformanceRating stored = realm.where(UserPerformanceRating.class).equalTo("id", ratingId).findFirst();
                        if (stored != null) {
                            stored.deleteFromRealm();
                        }
                    }
                });
                result = true;
            } else {
                Log.e("MY_LOGS", "HttpResult:" + httpResult + ", " + urlConnection.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$user_id() {
        return user_id;
    }

    public void realmSet$user_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long realmGet$performance_id() {
        return performance_id;
    }

    public void realmSet$performance_id(Long performance_id) {
        this.performance_id = performance_id;
    }

    public Float realmGet$rating() {
        return rating;
    }

    public void realmSet$rating(Float rating) {
        this.rating = rating;
    }

    public String realmGet$review() {
        return review;
    }

    public void realmSet$review(String review) {
        this.review = review;
    }

    public Date realmGet$created_at() {
        return created_at;
    }

    public Performance realmGet$performance() {
        return performance;
    }

    public void realmSet$performance(Performance performance) {
        this.performance = performance;
    }

    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }
}
