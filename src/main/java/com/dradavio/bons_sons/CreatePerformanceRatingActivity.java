/*
 * Lets the logged-in user rate one performance with stars and a review, or remove a rating that
 * already exists. onCreate loads the performance and any existing rating by their intent ids and
 * seeds the star value from the stored rating. It then builds the action bar, artist label, rating
 * bar, user header, review field and remove control. Submit and remove each start a task from
 * UserPerformanceRatingUtils that is given this activity and its Realm. Two public callbacks,
 * createRatingCallback and deleteRatingCallback, each navigate up with the same slide used by
 * Back.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.Calendar;

public class CreatePerformanceRatingActivity extends Activity {

	private CreatePerformanceRatingActivity activity;
    private Realm realm;
    private UserPerformanceRating performanceRating;
	private Performance performance;
	private User user;
	/**
	 * Holds the current star value. The rating bar listener updates it, and the submit handler
	 * checks it rather than querying the bar; a value of 0 means nothing has been chosen.
	 */
	private Float rating;
	private String review;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    activity = this;
	    
	    realm = Realm.getDefaultInstance();
	    
	    performance = getPerformance();
	    performanceRating = getPerformanceRating();
	    
	    // With no stored rating, or a stored rating whose value is null, the screen starts at 0
	    // stars, which submit rejects until the user picks a value. A stored value of 4 starts the
	    // bar at 4.0.
	    rating = performanceRating != null && performanceRating.getRating() != null ? performanceRating.getRating().floatValue() : 0.0f;
	    
	    review = performanceRating != null ? performanceRating.getReview() : null;
	    
	    user = FacebookUtils.getLoggedUser(activity, realm);
	        
	    Utils.setStatusBarColor(this);
	    
        setContentView(R.layout.performance_rating_create);
	   
	    setupActionBar();
		 
		setUpArtistLabel();
		 
		setUpRatingsContainer();
		 
		setUpUserHeader();

		setUpReview();
		 
        setUpRemoveRating();
    }
    
    private UserPerformanceRating getPerformanceRating() {	
    	// A missing extra gives id 0. findFirst then returns null unless a rating with id 0
    	// exists, and a null rating means create mode with the remove control left hidden.
    	Long performanceRatingId = getIntent().getLongExtra("performance_rating_id", 0);
    	return realm.where(UserPerformanceRating.class).equalTo("id", performanceRatingId).findFirst();
    }
	
	private Performance getPerformance() {	
        Long performanceId = getIntent().getLongExtra("performance_id", 0);
        return realm.where(Performance.class).equalTo("id", performanceId).findFirst();
    }
    
    @Override 
    protected void onStart() {
    	super.onStart();
	}
    
    @Override
    protected void onStop () {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	realm.close();
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    private void setupActionBar() {
        View actionBar = findViewById(R.id.action_bar);

        TextView title = actionBar.findViewById(R.id.action_title);
        title.setText(getString(R.string.rating_create_label));

        View parent = actionBar.findViewById(R.id.parent);
        
        parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(activity);
				activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}	
        });
        
        View submitAction = actionBar.findViewById(R.id.action_submit);
        
        submitAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A null value, or one of 0 or less, shows a toast and sends nothing.
				if (rating == null || rating <= 0f) {
					Toast.makeText(activity, R.string.rating_my_rating_empty, Toast.LENGTH_LONG).show();
					return;
				}
				
				EditText reviewEdit = findViewById(R.id.rating_review);
				// The review is read from the text field at submit time, so edits made after
				// setUpReview prefilled it are sent; an empty field sends an empty string.
				String review = reviewEdit.getText().toString();
				
	        	// Starts the create task only when a network is available; otherwise it shows a
	        	// toast and nothing is sent.
	        	if (Utils.isNetworkAvailable(activity)) {
	        		new UserPerformanceRatingUtils.CreateUserPerformanceRatingTask(activity, realm, 
	        				user.getId(), performance.getId(), rating, review).execute();
				} else {
					Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				}			
			}
        });
    }

	private void setUpArtistLabel() {
		
		TextView performanceTimeLabelView = findViewById(R.id.performance_date);
		
        // With no day, the date label keeps whatever the layout gives it.
        if (performance.realmGet$day() != null) {
        	
        	Day day = performance.realmGet$day();
        	 Calendar cal = Calendar.getInstance();
        	 cal.setTime(day.getDate());
        	
        	// Calendar.MONTH is zero-based, so getMonthName receives 0 for January; the label
        	// reads day, month name and year, separated by spaces.
        	performanceTimeLabelView.setText(cal.get(Calendar.DATE) + " " + 
        			DateUtils.getMonthName(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR));
        }  
        
        TextView bandNameView = findViewById(R.id.performance_artist_name );
        bandNameView.setText(performance.realmGet$festivalBand().getName());
	}
	
	private void setUpUserHeader() {
		
		ImageView userPhotoView = findViewById(R.id.user_photo);
		Picasso.with(activity).cancelRequest(userPhotoView);
        
        if (user.getLarge_photo_url() != null) {
        	Picasso.with(activity).load(user.getLarge_photo_url()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(userPhotoView);
        } else {
        	userPhotoView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
        }
		
		TextView userNameView = findViewById(R.id.user_name);
		userNameView.setText(user.getName());
	}
	
	private void setUpRatingsContainer() {
		
		RatingBar ratingBar = findViewById(R.id.ratingBar);
		// rating cannot be null here because onCreate assigns it before calling this method, so
		// unboxing it is safe.
		ratingBar.setRating(rating);
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			  
            @Override
            public void onRatingChanged(RatingBar ratingBar, float _rating, boolean fromUser) {
            	// The stored value is updated on every change, whether it comes from a touch or
            	// from a setRating call.
            	rating = _rating;
            }
        });
	}
	
	private void setUpReview() {
		
		EditText review = findViewById(R.id.rating_review);
		
		if (performanceRating != null && performanceRating.getReview() != null) {
			review.setText(performanceRating.getReview());
		}
	}
	
	private void setUpRemoveRating() {
		
		View removeLayout = findViewById(R.id.rating_remove);
		
		// The remove control is made visible only when an existing rating was found; otherwise it
		// keeps the visibility set in the layout.
		if (performanceRating != null) {
			
			removeLayout.setVisibility(View.VISIBLE);
			
			removeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
		        	if (Utils.isNetworkAvailable(activity)) {
		        		new UserPerformanceRatingUtils.DeleteUserPerformanceRatingTask(activity, realm, 
		        				performanceRating).execute();
					} else {
						Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
					}
				}
	        });
		}
		
	}
	
	/**
	 * Returns to the parent activity with the left-in and right-out slide also used by the Back
	 * and Up handlers.
	 */
	public void createRatingCallback(){
		NavUtils.navigateUpFromSameTask(activity);
		activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
	
    public void deleteRatingCallback(){
    	NavUtils.navigateUpFromSameTask(activity);
		activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }	
}
