/*
 * Binds each UserPerformanceRating to an artist_rating row. Each row shows the reviewer's name and
 * photo, the festival name, the performance date and time, the rating date, the numeric rating
 * with a tinted icon, and the review. Rows are recycled through a ViewHolder kept in the view's
 * tag, so getView must reset every field it sets, including the photo and the review. The list is
 * read by position on every call, so it must stay readable while the list view uses this adapter.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

public class ArtistRatingsAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<UserPerformanceRating> ratings;
	/**
	 * This adapter's own activity's inflater.
	 */
	private LayoutInflater inflater = null;
	private Realm realm;
	
	public ArtistRatingsAdapter(Activity activity, List<UserPerformanceRating> ratings, Realm realm) {
		this.activity = activity;
	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ratings = ratings;
		this.realm = realm;
	}
	
	/**
	 * Reads the list size on each call, so the row count follows the list's current contents.
	 */
	public int getCount() {
		return this.ratings.size();
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		
		UserPerformanceRating performanceRating = ratings.get(position);
		
		View vi = view;
		ViewHolder holder;
		// A null view means there is no row to recycle. The code inflates one and caches its child
		// views in a ViewHolder on the tag, so later calls skip findViewById.
		if (view == null) {
			vi = inflater.inflate(R.layout.artist_rating, null);
			holder = new ViewHolder();
			
			holder.userPhotoView = vi.findViewById(R.id.artist_rating_user_photo);
			holder.userNameView = vi.findViewById(R.id.artist_rating_user_name);
			holder.festivalNameView = vi.findViewById(R.id.artist_rating_festival_name);
			holder.performanceDateView = vi.findViewById(R.id.artist_rating_performance_date);
			holder.ratingDateView = vi.findViewById(R.id.artist_rating_creation_date);
			holder.ratingView = vi.findViewById(R.id.artist_rating_rating);
			holder.ratingIconView = vi.findViewById(R.id.artist_rating_rating_icon);
			holder.reviewView = vi.findViewById(R.id.expand_text_view);

			vi.setTag(holder);
		} else {
            holder = (ViewHolder) vi.getTag();
        }
		
		// Assumes every rating has a performance with a festival band; only the festival may be
		// absent, and then the festival name is left empty.
		Festival festival = performanceRating.realmGet$performance().realmGet$festivalBand().realmGet$festival();
		holder.festivalNameView.setText(festival != null ? festival.getName() : "");
		holder.performanceDateView.setText(DateUtils.getPerformanceDateTime(performanceRating.realmGet$performance()));		

		holder.ratingDateView.setText(performanceRating.getCreationDateString());

		// The rating is shown through String.valueOf, so a value of 4 is displayed exactly as that
		// value's string form.
		holder.ratingView.setText(String.valueOf(performanceRating.getRating()));
        Utils.paintDrawable(activity, R.color.orange_2019, holder.ratingIconView);
		
		User user = performanceRating.realmGet$user();
		holder.userNameView.setText(user.getName());
		
		// Cancelling first stops a load started for the row's previous rating from arriving in
		// this recycled image view after the new one.
		Picasso.with(activity).cancelRequest(holder.userPhotoView);
        
        if (user.getLarge_photo_url() != null) {
        	Picasso.with(activity).load(user.getLarge_photo_url()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.userPhotoView);
        } else {
			// With no photo URL the placeholder is set directly, which also replaces any picture
			// the recycled row still showed.
			Drawable placeholder = activity.getResources().getDrawable(R.drawable.placeholder);
        	holder.userPhotoView.setImageDrawable(placeholder);
        }
		
		if (performanceRating.getReview() != null) {
			holder.reviewView.setText(performanceRating.getReview());
		} else {
			// Clear text left over from a recycled row
			holder.reviewView.setText("");
		}
		
		return vi;
	}
	
	static class ViewHolder {
		
		ImageView userPhotoView;
		TextView userNameView;
		TextView festivalNameView;
		TextView performanceDateView;
		TextView ratingDateView;
		TextView ratingView;
		ImageView ratingIconView;
		ExpandableTextView reviewView;
	}
}
