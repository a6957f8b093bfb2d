/*
 * Schedules and cancels local alarms that remind the user of a favourite performance. Each alarm
 * broadcast carries the performance id, and the id's int value is its request code, so
 * cancelPerformanceNotification can rebuild a matching PendingIntent. timeToPerformance works out
 * the delay from the performance's day and time. None of FirebaseMessagingService's callbacks are
 * overridden here.
 */
package com.dradavio.bons_sons.Utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradavio.library.Realm.Performance;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Calendar;

public class MessagingService extends FirebaseMessagingService {

    public static void addFavoritePerformanceNotification(Context context, Performance performance){
        // Performances without a festival band get no alarm.
        if(performance.realmGet$festivalBand() != null){
            AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.putExtra("performance_id",performance.getId());
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            // FLAG_UPDATE_CURRENT with the same request code replaces the extras of an earlier
            // intent for this performance, and AlarmManager.set cancels any alarm already set for
            // an equal PendingIntent.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, performance.getId().intValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            // The value is in milliseconds.
            long second_to_notification = MessagingService.timeToPerformance(performance);
            // A delay of zero or less means the reminder moment has passed, so no alarm is set.
            if(second_to_notification > 0) {
                cal.setTimeInMillis(cal.getTimeInMillis() + second_to_notification);
                Log.e("MY_LOGS",(second_to_notification/1000)/60 + " minutes for notification to fire");
                // An RTC alarm does not wake the device; it is delivered when the device is next
                // awake.
                am.set(AlarmManager.RTC, cal.getTimeInMillis(), broadcast);
            }
        }
    }

    /**
     * Puts the performance's clock time onto its day's date, moving times from 00:00 to 06:59 to
     * the next day, so 01:30 on day D becomes D+1 at 01:30. The result is that moment minus ten
     * minutes minus (now plus one hour), in milliseconds. Example: a 23:00 show today at 21:00 now
     * gives 23:00 - 0:10 - 22:00 = 50 minutes = 3,000,000.
     */
    public static long timeToPerformance(Performance performance){
        Calendar c = Calendar.getInstance();
        c.setTime(performance.realmGet$day().getDate());

        Calendar schedule_time = Calendar.getInstance();
        schedule_time.setTime(performance.getTime());
        Log.e("MY_LOGS","p.getTime(): "+ performance.getTime().toString());
        int hours = schedule_time.get(Calendar.HOUR_OF_DAY);
        // performances after midnight belong to the next calendar day
        if (hours >= 0 && hours <= 6) {
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
        }
        int minutes = schedule_time.get(Calendar.MINUTE);
        c.set(Calendar.HOUR_OF_DAY, hours);
        // Seconds and milliseconds are not reset, so they keep whatever the day's date carried.
        c.set(Calendar.MINUTE, minutes);

        //notify 10 minutes before, with the current time shifted by one hour
        Calendar current_time = Calendar.getInstance();
        return c.getTimeInMillis()-600000-(current_time.getTimeInMillis()+3600000);
    }

    /**
     * Removes a shown notification with this performance id and cancels its pending alarm, which
     * matches the scheduled one by action, category and request code.
     */
    public static void cancelPerformanceNotification(Context context, Performance performance){
        // The long id is narrowed to int, matching the request code used when scheduling; ids that
        // differ only above the low 32 bits give the same code.
        int notifId = performance.getId().intValue();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notifId);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
