/*
 * Sends analytics events to Mixpanel. The caller's name/value pairs become the event's JSON
 * properties, and the stored user id is added as "User ID" when present.
 */
package com.dradavio.bons_sons.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtils {

    /**
     * One event property as a name and a string value; a later entry with the same name replaces
     * an earlier one, because JSONObject.put overwrites.
     */
    public static class MPPropertyEntry {
        public String propertyName;
        public String propertyValue;
        public MPPropertyEntry(String name, String value) {
            this.propertyName = name;
            this.propertyValue = value;
        }
    }

    public static void trackEvent(String eventName, List<MPPropertyEntry> properties, MixpanelAPI mMixpanel, Activity activity) {
        try {
            JSONObject props = new JSONObject();
            // properties must not be null; an empty list still sends the event with only the user
            // id, if any.
            for (MPPropertyEntry property : properties) {
                props.put(property.propertyName,property.propertyValue);
            }
            //We always add the user_id when there is one.
            SharedPreferences sharedPref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            String user_id = sharedPref.getString("user_id", "false");
            if(!user_id.equals("false")){
                props.put("User ID",user_id);
            }
            mMixpanel.track(eventName, props);
        } catch (JSONException e) {
            Log.e("MY_LOGS", "Unable to add properties to JSONObject for Mixpanel", e);
        }
    }
}
