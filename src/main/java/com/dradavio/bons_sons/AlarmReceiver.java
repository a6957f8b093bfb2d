/*
 * Turns a scheduled alarm broadcast into a system notification for one performance. It looks up
 * the performance from the "performance_id" extra in the default Realm. When both the performance
 * and its festival band exist, it posts a notification titled with the band name. Tapping the
 * notification opens FestivalBandActivity on top of its declared parent stack.
 */
package com.dradavio.bons_sons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dradavio.library.Realm.Performance;

import io.realm.Realm;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
    	
    	Realm realm = Realm.getDefaultInstance();
    	
    	// A missing extra gives id 0, so findFirst returns null unless a performance with id 0 is
    	// stored, and then nothing is posted.
    	Long performanceId = intent.getLongExtra("performance_id", 0);
        Performance performance = realm.where(Performance.class).equalTo("id", performanceId).findFirst();
        
        if (performance != null && performance.realmGet$festivalBand() != null) {
        	Intent festivalBandIntent = new Intent(context, FestivalBandActivity.class);

        	festivalBandIntent.putExtra("festival_band_id", performance.realmGet$festivalBand().getId());
        	festivalBandIntent.putExtra("performance_id", performance.getId());

        	TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        	taskStackBuilder.addParentStack(FestivalBandActivity.class);
        	taskStackBuilder.addNextIntent(festivalBandIntent);
	        // The performance id, cast to int, is used both as the PendingIntent request code and
	        // as the notification id. A second alarm for the same performance therefore replaces
	        // the earlier notification and its extras instead of adding another.
	        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(performance.getId().intValue(), PendingIntent.FLAG_UPDATE_CURRENT);

	        Notification notification  = new NotificationCompat.Builder(context)
			        .setContentTitle(performance.realmGet$festivalBand().getName())
			        .setContentText(context.getString(R.string.notification_performance))
			        .setSmallIcon(R.drawable.icon)
			        .setContentIntent(pendingIntent)
			        .setAutoCancel(true)
			        .build();

	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.notify(performance.getId().intValue(), notification);
        }	
        // Runs after the if block whether or not a notification was posted.
        realm.close();
	}
}
