package com.dradavio.library;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Imports a JSON document whose keys are model class names into the default Realm.
 */
public class RealmJSONUtils {

    private static final String MODEL_PACKAGE = "com.dradavio.library.Realm.";

    /**
     * GETs url and upserts its rows. Each key K of the answer names the model class
     * com.dradavio.library.Realm.K and holds an array of rows, e.g.
     * {"UserPerformanceRating":[{...},{...}]}. A row goes through the class's static
     * addOrUpdateK(JSONObject, Realm) when it has one, so its links are set as in the sync;
     * otherwise it is upserted by primary key with createOrUpdateObjectFromJson.
     * All rows are written in one transaction on the default Realm, which is closed afterwards.
     * Blocks on network I/O, so it must run off the UI thread.
     *
     * @throws Exception when the fetch fails, a key names no model class or a row cannot be
     *                   imported; the exception thrown inside the transaction cancels it
     */
    public static void parseRealmJSON(String url) throws Exception {
        final JSONObject json = JSONUtils.getJSONObjectFromURL(url);

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Class<? extends RealmObject> modelClass = Class.forName(MODEL_PACKAGE + key).asSubclass(RealmObject.class);

                            Method addOrUpdate = null;
                            try {
                                addOrUpdate = modelClass.getMethod("addOrUpdate" + key, JSONObject.class, Realm.class);
                            } catch (NoSuchMethodException e) {
                                // No custom import: plain upsert by primary key below.
                            }

                            JSONArray rows = json.getJSONArray(key);
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                if (addOrUpdate != null) {
                                    addOrUpdate.invoke(null, row, realm);
                                } else {
                                    realm.createOrUpdateObjectFromJson(modelClass, row);
                                }
                            }
                        }
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            realm.close();
        }
    }
}
