package com.dradavio.library.Realm;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import com.dradavio.library.JSONUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

/**
 * A post in a festival's discussion threads: a text by a user, optionally with a picture. A new
 * thread is built unmanaged, sent with postThread, and stored as the backend answers it.
 */
public class FestivalThread extends RealmObject {

    /**
     * Given by the backend. A thread about to be posted has none.
     */
    @PrimaryKey
    private Long id;
    private Long festival_id;
    private Long user_id;
    private String user_name;
    private String body;
    /**
     * Where the backend serves the thread's picture; null when it has none.
     */
    private String photo_url;
    /**
     * The picture to upload, Base64-encoded. Only set on a thread about to be posted; the
     * backend's answer does not carry it.
     */
    private String photo_image;
    private Date created_at;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public void setFestival_id(Long festival_id) {
        realmSet$festival_id(festival_id);
    }

    public Long getUser_id() {
        return realmGet$user_id();
    }

    public void setUser_id(Long user_id) {
        realmSet$user_id(user_id);
    }

    public String getUser_name() {
        return realmGet$user_name();
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    public String getPhoto_url() {
        return realmGet$photo_url();
    }

    public void setPhoto_image(String photo_image) {
        realmSet$photo_image(photo_image);
    }

    public Date getCreated_at() {
        return realmGet$created_at();
    }

    /**
     * Sends this thread (festival_id, user_id, body and, when set, photo_image) to the backend.
     * On 201 the backend's answer (id, festival_id, user_id, user_name, body, photo_url,
     * created_at) is stored in a transaction of the given realm. Blocking; run only off the main
     * thread, and not inside a transaction.
     *
     * @param realm      the calling thread's open realm
     * @param baseUrl    the backend address without a trailing slash
     * @param festivalId the festival whose threads get the new one
     * @return true when the backend created the thread and its answer was stored. Any exception
     * is printed and gives false.
     */
    public boolean postThread(Realm realm, String baseUrl, String festivalId) {
        try {
            JSONObject festivalThread = new JSONObject();
            festivalThread.put("festival_id", realmGet$festival_id());
            festivalThread.put("user_id", realmGet$user_id());
            festivalThread.put("body", realmGet$body());
            if (realmGet$photo_image() != null) {
                festivalThread.put("photo_image", realmGet$photo_image());
            }
            JSONObject json = new JSONObject();
            json.put("festival_thread", festivalThread);

            HttpURLConnection urlConnection = JSONUtils.postJSONToURL(baseUrl + "/festivals/" + festivalId + "/threads.json", json);
            int httpResult = urlConnection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_CREATED) {
                final JSONObject jsonObject = JSONUtils.readJSONObject(urlConnection);
                Log.e("MY_LOGS", "postThread Response :" + jsonObject.toString());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.createOrUpdateObjectFromJson(FestivalThread.class, jsonObject);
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

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_id() {
        return festival_id;
    }

    public void realmSet$festival_id(Long festival_id) {
        this.festival_id = festival_id;
    }

    public Long realmGet$user_id() {
        return user_id;
    }

    public void realmSet$user_id(Long user_id) {
        this.user_id = user_id;
    }

    public String realmGet$user_name() {
        return user_name;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public String realmGet$photo_url() {
        return photo_url;
    }

    public String realmGet$photo_image() {
        return photo_image;
    }

    public void realmSet$photo_image(String photo_image) {
        this.photo_image = photo_image;
    }

    public Date realmGet$created_at() {
        return created_at;
    }
}
