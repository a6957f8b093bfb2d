package com.dradavio.bons_sons.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dradavio.bons_sons.R;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.FestivalEdition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Helpers shared by the screens: preferences, network state, colours, fades and festival lookups.
 */
public class Utils {

    /**
     * The festival this app shows (the id the backend serves it under).
     */
    public static final Long FESTIVAL_ID = 1L;

    /**
     * @return the string stored under key in the "preferences" file, or null when absent
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    /**
     * Stores value under key in the "preferences" file; a null value removes the key. apply()
     * writes to disk later, but reads in this process see the change at once.
     */
    public static void changePreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * @return true when there is an active network that is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Colours the status bar with the app's orange. Only from API 21, where the window draws the
     * system bar backgrounds itself; older versions keep the theme's colour.
     */
    public static void setStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.orange_2019));
        }
    }

    /**
     * Tints the image view's drawable with the colour resource colorRes. The drawable is mutated
     * first, so other views sharing the same resource keep their colour. No drawable: no change.
     */
    public static void paintDrawable(Context context, int colorRes, ImageView imageView) {
        tint(imageView, ContextCompat.getColor(context, colorRes));
    }

    /**
     * Tints the image view's drawable white, for icons drawn on a coloured background.
     */
    public static void paintDrawableWithInvertedColor(ImageView imageView) {
        tint(imageView, Color.WHITE);
    }

    private static void tint(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return;
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Fades show in and hide out. The end state is set at once (show VISIBLE with alpha 1, hide
     * GONE, when given); the fade itself is a view animation that only changes how the views are
     * drawn meanwhile (a parent keeps drawing a child whose animation runs, even when GONE).
     */
    public static void crossFade(Context context, View show, View hide) {
        long duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        show.setAlpha(1f);
        show.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        show.startAnimation(fadeIn);

        if (hide != null) {
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(duration);
            hide.startAnimation(fadeOut);
            hide.setVisibility(View.GONE);
        }
    }

    /**
     * @return the id of the festival's active edition: its edition with the greatest year, or 0
     * when it has none (or there is no festival)
     */
    public static int checkForFestivalEdition(Festival festival) {
        if (festival == null) return 0;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<FestivalEdition> editions = realm.where(FestivalEdition.class)
                    .equalTo("festival_id", festival.getId())
                    .findAll()
                    .sort("year", Sort.DESCENDING);
            if (editions.size() == 0 || editions.get(0).getId() == null) return 0;
            return editions.get(0).getId().intValue();
        } finally {
            realm.close();
        }
    }

    /**
     * Pre-fetches into Picasso's cache the photo of every band of the festival FESTIVAL_ID
     * (FestivalBand.getFestivalBandImageUrl), so lists show them without waiting. Bands without a
     * photo are skipped.
     */
    public static void cacheImages(Context context) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<FestivalBand> festivalBands = realm.where(FestivalBand.class)
                    .equalTo("festival_id", FESTIVAL_ID)
                    .findAll();
            for (FestivalBand festivalBand : festivalBands) {
                String url = FestivalBand.getFestivalBandImageUrl(festivalBand);
                if (url != null) {
                    Picasso.with(context).load(url).fetch();
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * @return dp converted to whole pixels for the display's density
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return true when the Google Play services package is installed, which the interactive map
     * needs
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Picasso transformation that clips the image to a rectangle with rounded corners of radius
     * pixels, inset by margin pixels on every side (transparent outside).
     */
    public static class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                    radius, radius, paint);

            // Picasso requires the source to be recycled when a new bitmap is returned.
            if (source != output) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            return "rounded(radius=" + radius + ", margin=" + margin + ")";
        }
    }
}
