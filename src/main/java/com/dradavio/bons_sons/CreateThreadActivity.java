/*
 * Composes a new festival thread post: body text, an optional picture chosen through ImagePicker,
 * and the logged-in user as poster. The festival is read once in onCreate, while the user, header
 * and action bar are rebuilt in every onResume, so the screen shows the logged user current at
 * each return. Send starts CreateThreadAsyncTask, which takes the picture on the UI thread, posts
 * through FestivalThread with its own Realm in the background, and then navigates up. Activity
 * results and permission results are both forwarded to the picker.
 */
package com.dradavio.bons_sons;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.ImageUtils;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalThread;
import com.dradavio.library.Realm.User;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public class CreateThreadActivity extends AppCompatActivity {

    private CreateThreadActivity activity;
    private Realm realm;
    private Festival festival;
    private User user;
    /**
     * Created only when the upload button is clicked; both the activity-result and
     * permission-result handlers pass their data to it.
     */
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_create);

        Utils.setStatusBarColor(this);

        realm = Realm.getDefaultInstance();
        activity = this;
        festival = getFestival();

        setUploadButton();
    }

    @Override
    public void onResume() {
        Log.e("MY_LOGS", "CreateThread onResume");
        super.onResume();

        user = FacebookUtils.getLoggedUser(activity, realm);
        Log.e("MY_LOGS", user != null ? "user: " + user.toString() : "user: null");

        setUpUserHeader();

        setUpActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's handler takes resultCode before requestCode, the reverse of this callback's
        // parameter order.
        imagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.handlePermission(requestCode, grantResults);
    }

    private Festival getFestival() {

        Long festivalId = getIntent().getLongExtra("festival_id", 0);
        // An absent extra, or 0, means no festival; the send handler then passes a null festival
        // id.
        if (festivalId == 0)
            return null;

        return realm.where(Festival.class).equalTo("id", festivalId).findFirst();
    }

    private void showLoaderIcon() {
        Utils.crossFade(activity, findViewById(R.id.thread_create_loader_icon), findViewById(R.id.thread_create_send_post));
    }

    private void setUpActionBar() {
        View actionBar = findViewById(R.id.thread_create_action_bar);

        TextView title = actionBar.findViewById(R.id.action_title);
        title.setText(R.string.threads_label);

        View parent = actionBar.findViewById(R.id.parent);
        ImageView parentIcon = parent.findViewById(R.id.parent_icon);
        Utils.paintDrawable(activity, R.color.simple_action_bar_parent_icon, parentIcon);

        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Set again on each onResume, which replaces the previous listener. The body and the image
        // view are read at click time, and a missing festival or user is passed on as a null id.
        findViewById(R.id.thread_create_send_post).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageView = findViewById(R.id.thread_create_image_view);
                String body = ((EditText)findViewById(R.id.thread_create_edit_text)).getText().toString();
                new CreateThreadAsyncTask(activity, festival != null ? festival.getId() : null, user != null ? user.getId() : null, body, imageView).execute();
            }
        });
    }

    public static class CreateThreadAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Held weakly so the task does not keep the activity reachable. get() is called in the
         * constructor and again in onPostExecute.
         */
        private WeakReference<CreateThreadActivity> activity;
        private Long festival_id;
        private Long user_id;
        private String body;
        private BitmapDrawable bitmapDrawable;

        CreateThreadAsyncTask(CreateThreadActivity activity, Long festival_id, Long user_id, String body, ImageView imageView) {
            this.activity = new WeakReference<>(activity);
            this.festival_id = festival_id;
            this.user_id = user_id;
            this.body = body;
            // Runs on the calling thread, the UI thread: the picture is read here, not in the
            // background. The task is built from the send click, so the loader replaces the send
            // button before any work starts.
            imageView.invalidate();
            this.bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            this.activity.get().showLoaderIcon();
        }

        protected Boolean doInBackground(Void... params) {
            // Opens its own Realm because a Realm instance is tied to the thread that opened it,
            // so the activity's instance cannot be used here. This instance is closed once the
            // post returns.
            Realm databaseRealm = Realm.getDefaultInstance();

            FestivalThread thread = new FestivalThread();
            thread.setFestival_id(festival_id);
            thread.setUser_id(user_id);
            thread.setBody(body);

            // When no picture was chosen, no photo field is set. Otherwise the bitmap is turned
            // into a string by ImageUtils and attached to the thread.
            if (bitmapDrawable != null)
                thread.setPhoto_image(ImageUtils.getEncoded64ImageStringFromBitmap(bitmapDrawable.getBitmap()));

            // The last argument is the app-wide Utils.FESTIVAL_ID as a string, or null when it is
            // unset.
            Boolean res = thread.postThread(
                    databaseRealm,"https://www.events-backend.example",
                    Utils.FESTIVAL_ID != null ? String.valueOf(Utils.FESTIVAL_ID) : null
            );

            databaseRealm.close();

            return res;
        }

        /**
         * Returns to the parent activity once the background post completes, using the same slide
         * as Up navigation.
         */
        protected void onPostExecute(Boolean result) {
            NavUtils.navigateUpFromSameTask(activity.get());
            activity.get().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    private void setUploadButton() {
        ImageView uploadIcon = findViewById(R.id.thread_create_gallery_icon);
        Utils.paintDrawableWithInvertedColor(uploadIcon);

        View uploadButton = findViewById(R.id.thread_create_upload_image_button);

        ImageView imageView = findViewById(R.id.thread_create_image_view);
        uploadButton.setOnClickListener((view) -> {
            // Each click builds a fresh picker. Its callback loads the chosen URI into the preview
            // with Picasso and makes the preview visible, and that preview's drawable is what the
            // send task later reads.
            imagePicker = new ImagePicker(activity, null, (imageUri) -> {
                Picasso.with(activity).load(imageUri).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            });
            imagePicker.choosePicture(true);
        });
    }

    private void setUpUserHeader() {
        ImageView userPhotoView = findViewById(R.id.create_thread_user_photo);
        Picasso.with(activity).cancelRequest(userPhotoView);

        // user is null when nobody is logged in; the header then shows the placeholder photo and a
        // null name.
        if (user != null && user.getLarge_photo_url() != null) {
            Picasso.with(activity).load(user.getLarge_photo_url()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(userPhotoView);
        } else {
            userPhotoView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
        }

        TextView userNameView = findViewById(R.id.create_thread_user_name);
        userNameView.setText(user != null ? user.getName() : null);
    }
}
