/*
 * Downloads one JSON document from the URL given as the first parameter and mirrors its arrays
 * into the default Realm on the background thread. It first compares the server's
 * migration_version with the one stored in the "preferences" SharedPreferences, and may flag a
 * rebuild instead of importing. Otherwise each known array is upserted in its own Realm
 * transaction in a fixed order, then deletions are applied, then posts, and finally
 * last_downloaded is captured. Outcomes are reported through the public fields (netException,
 * countriesChanges, festivalsChanges, rebuild, syncTimestamp) rather than the Boolean result, so
 * callers read those fields once the task has finished.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradavio.library.JSONUtils;
import com.dradavio.library.Realm.Band;
import com.dradavio.library.Realm.BandBiography;
import com.dradavio.library.Realm.Country;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalBand;
import com.dradavio.library.Realm.FestivalDescription;
import com.dradavio.library.Realm.FestivalEdition;
import com.dradavio.library.Realm.FestivalThread;
import com.dradavio.library.Realm.Language;
import com.dradavio.library.Realm.LineupTheme;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.Post;
import com.dradavio.library.Realm.Stage;
import com.dradavio.library.Realm.StageEvent;
import com.dradavio.library.Realm.ThreadComment;
import com.dradavio.library.Realm.Video;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask whose doInBackground does all the work and returns null; a caller must read the public
 * fields afterwards to learn what happened.
 */
public class SyncTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Used only to reach SharedPreferences for the stored migration version.
     */
    Activity activity;

    /**
     * Holds the last exception caught anywhere in doInBackground, with a later failure overwriting
     * an earlier one; it stays null when every step succeeds. Failures inside deleteEntries are
     * not recorded here because that method catches them itself.
     */
    public Exception netException;
    /**
     * Set to the length of the countries array before the bulk insert runs, so it keeps that count
     * even if the insert then throws.
     */
    public int countriesChanges;
    /**
     * Assigned only after every festival in the array has been processed, so it stays 0 if any
     * festival throws partway through the loop.
     */
    public int festivalsChanges;
    /**
     * True when the stored and server migration versions differ and the stored one is not the
     * default 1; in that case no data is imported in this run.
     */
    public boolean rebuild;
    /**
     * Read once, just before the import block starts, so setting it after that check does not stop
     * the sections already under way.
     */
    public boolean cancel;
    /**
     * Raw last_downloaded string from the server; it stays null if the key is absent or if the
     * import block was skipped.
     */
    public String syncTimestamp;
    /**
     * Set to true when the stored version was the default 1 and the server reported a different
     * one.
     */
    boolean building;

    /**
     * All flags start cleared; since an AsyncTask can only be executed once, each sync run needs a
     * fresh instance.
     */
    public SyncTask(Activity activity) {
        super();
        this.activity = activity;
        countriesChanges = 0;
        festivalsChanges = 0;
        rebuild = false;
        cancel = false;
        syncTimestamp = null;
        building = false;
    }

    /**
     * Has effect only if called before doInBackground reaches the rebuild/cancel check.
     */
    void cancel() {
        cancel = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Realm instances are confined to the thread that opened them, so this one is opened and
        // closed inside doInBackground and passed into every transaction.
        Realm realm = Realm.getDefaultInstance();

        try {
            // params[0] must be the URL; calling execute with no arguments throws here, and the
            // outer catch stores that exception in netException.
            final JSONObject json = JSONUtils.getJSONObjectFromURL(params[0]);
            // If the helper returned null, this toString call throws and the outer catch records
            // the exception, so nothing is imported.
            Log.e("MY_LOGSS : ", "JSON:" + json.toString());
            SharedPreferences savedProfile = this.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // Defaults to 1 when nothing has been stored yet, so 1 doubles as the "never synced"
            // marker in the branch below.
            final long localMigration = savedProfile.getLong("migration_version", 1);

            // Example: stored 1 and server "3" stores 3, sets building and imports; stored 2 and
            // server "3" stores 3, sets rebuild and skips the import; stored 3 and server "3"
            // changes nothing and imports; no key at all skips this check entirely.
            if (json.has("migration_version")) {
                try {
                    // A non-numeric value throws NumberFormatException, which is caught just
                    // below; rebuild stays false, so the import still runs.
                    long jsonMigration = Long.parseLong(json.getString("migration_version"));
                    Log.e("MIGRATION VERSIONS: ", "Local - " + localMigration + " vs Json - " + jsonMigration);
                    if (jsonMigration != localMigration) {
                        if (localMigration != 1) {
                            Log.e("MY_LOGS","Different migration version, rebuilding");

                            // The new version is saved before returning with rebuild set, so the
                            // next run compares equal (for example 3 vs 3) and imports normally.
                            SharedPreferences.Editor editor = this.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                            editor.putLong("migration_version", jsonMigration);
                            editor.apply();
                            rebuild = true;
                        } else {

                            // The version is saved before any data is written, so a failed import
                            // still leaves the new version recorded.
                            SharedPreferences.Editor editor = this.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                            editor.putLong("migration_version", jsonMigration);
                            editor.apply();

                            Log.e("MY_LOGS", "Creating for the First Time");
                            building = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.netException = e;
                }
            }

            // Both flags are checked only here; a rebuild skips every import section as well as
            // the last_downloaded capture.
            if (!rebuild && !cancel) {
                //countries
                if (json.has("countries")) {

                    // Each section runs in its own transaction, and the catch sits inside execute,
                    // so a failure neither rolls back earlier sections nor stops later ones;
                    // whatever this section wrote before the exception is committed.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                // createOrUpdateAllFromJson upserts the whole array by primary
                                // key, so re-sending an existing country updates it instead of
                                // duplicating it.
                                JSONArray countriesjson = json.getJSONArray("countries");
                                int size = countriesjson.length();
                                countriesChanges = size;
                                Log.e("MY_LOGS", "Inserted " + size + " Countries");
                                realm.createOrUpdateAllFromJson(Country.class, countriesjson);
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                // Sections run in this fixed order: countries, editions, festivals, bands,
                // festival bands, days, lineup themes, stages, performances, languages,
                // descriptions, biographies, videos, stage events, deletions, posts.
                if (json.has("festival_editions")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray FestivalEditionsJson = json.getJSONArray("festival_editions");
                                realm.createOrUpdateAllFromJson(FestivalEdition.class, FestivalEditionsJson);
                                int size = FestivalEditionsJson.length();
                                Log.e("MY_LOGS", "Inserted " + size + " FestivalEditions");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                //festivals
                if (json.has("festivals")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray festivalsJson = json.getJSONArray("festivals");
                                int size = festivalsJson.length();
                                // Festivals go through Festival.addOrUpdateFestival one object at
                                // a time rather than the bulk call; an exception at index i leaves
                                // entries 0 to i-1 written.
                                for (int i = 0; i < size; i++) {
                                    JSONObject festivalJson = festivalsJson.getJSONObject(i);
                                    Festival.addOrUpdateFestival(festivalJson, realm);
                                }

                                // Example: five festivals processed without error give 5; a
                                // failure on the third leaves this field at its previous value of
                                // 0.
                                festivalsChanges = size;
                                Log.e("MY_LOGS", "Inserted " + size + " Festivals");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("bands")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray BandJson = json.getJSONArray("bands");
                                // Bulk upsert as with countries; the logged size is read after the
                                // insert, so it is never logged if the insert throws.
                                realm.createOrUpdateAllFromJson(Band.class, BandJson);
                                int size = BandJson.length();
                                Log.e("MY_LOGS", "Inserted " + size + " Bands");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("festival_bands")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray FestivalBandsJson = json.getJSONArray("festival_bands");
                                int size = FestivalBandsJson.length();
                                // Each festival band is handed to its own helper together with
                                // this transaction's realm, so it must only write through that
                                // realm.
                                for (int i = 0; i < size; i++) {
                                    FestivalBand.addOrUpdateFestivalBand(FestivalBandsJson.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " FestivalBands");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("days")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray DaysJSON = json.getJSONArray("days");
                                int size = DaysJSON.length();
                                // Same per-object pattern; a malformed day object stops the loop
                                // and leaves the remaining days unprocessed for this run.
                                for (int i = 0; i < size; i++) {
                                    Day.addOrUpdateDay(DaysJSON.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " Days");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("lineup_themes")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray lineupThemesJson = json.getJSONArray("lineup_themes");
                                int size = lineupThemesJson.length();
                                // Lineup themes are processed after days and before stages,
                                // matching the fixed section order.
                                for (int i = 0; i < size; i++) {
                                    LineupTheme.addOrUpdateLineupTheme(lineupThemesJson.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " LineupTheme");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("stages")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray StagesJson = json.getJSONArray("stages");
                                int size = StagesJson.length();
                                // Stages are written before performances in this run.
                                for (int i = 0; i < size; i++) {
                                    Stage.addOrUpdateStage(StagesJson.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " Stages");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("performances")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray performancesJson = json.getJSONArray("performances");
                                int size = performancesJson.length();
                                // Performances are written after days, stages and festival bands
                                // within the same run.
                                for (int i = 0; i < size; i++) {
                                    Performance.addOrUpdatePerformance(performancesJson.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " Performances");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("languages")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray LanguagesJson = json.getJSONArray("languages");
                                // Languages use the bulk upsert, like countries and bands.
                                realm.createOrUpdateAllFromJson(Language.class, LanguagesJson);
                                int size = LanguagesJson.length();
                                Log.e("MY_LOGS", "Inserted " + size + " Languages");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("festival_descriptions")) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray FestivalDescriptionsJson = json.getJSONArray("festival_descriptions");
                                int size = FestivalDescriptionsJson.length();
                                for (int i = 0; i < size; i++) {
                                    // Each description goes through
                                    // FestivalDescription.addOrUpdateFestivalDescription with this
                                    // transaction's realm.
                                    FestivalDescription.addOrUpdateFestivalDescription(FestivalDescriptionsJson.getJSONObject(i), realm);
                                }
                                Log.e("MY_LOGS", "Inserted " + size + " Festival Descriptions");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                // This section and the video, stage event and post sections write no log line, so
                // only netException shows their failures.
                if (json.has("band_biographies")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray bandBioJson = json.getJSONArray("band_biographies");
                                int size = bandBioJson.length();

                                for (int i = 0; i < size; i++) {

                                    BandBiography.addOrUpdateBandBiography(bandBioJson.getJSONObject(i), realm);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("videos")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray videoJson = json.getJSONArray("videos");
                                int size = videoJson.length();

                                for (int i = 0; i < size; i++) {

                                    // Videos are processed per object; an exception at any index
                                    // skips the rest of the array.
                                    Video.addOrUpdateVideo(videoJson.getJSONObject(i), realm);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("stage_events")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray seventJson = json.getJSONArray("stage_events");
                                int size = seventJson.length();

                                for (int i = 0; i < size; i++) {

                                    // Stage events come last among the upserts before deletions
                                    // are applied.
                                    StageEvent.addOrUpdateStageEvent(seventJson.getJSONObject(i), realm);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                // Deletions run after every upsert except posts, so an element both upserted and
                // listed here ends up deleted; a post listed in both is deleted first and then
                // handed to addOrUpdatePost.
                if (json.has("deleted_elements")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray deletedJson = json.getJSONArray("deleted_elements");
                                // deleteEntries catches its own exceptions, so a bad deletion list
                                // never sets netException.
                                deleteEntries(deletedJson, realm);
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("posts")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray postJson = json.getJSONArray("posts");
                                int size = postJson.length();

                                for (int i = 0; i < size; i++) {

                                    // Posts are processed last, after deletions, so their section
                                    // order matters when one appears in both lists.
                                    Post.addOrUpdatePost(postJson.getJSONObject(i), realm);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                // Read only when the import block runs; the caller can keep this value for the
                // next request.
                if (json.has("last_downloaded")) {
                    try {
                        syncTimestamp = json.getString("last_downloaded");
                    } catch (Exception e) {
                        e.printStackTrace();
                        netException = e;
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-section transactions, such as fetching the JSON or
            // reading preferences, and stops the remaining sections.
            e.printStackTrace();
            netException = e;
        }


        // Every exception is caught above, so this close is reached after all transactions on the
        // normal path.
        realm.close();
        // The result is always null; the public fields carry the outcome.
        return null;
    }

    /**
     * Each entry needs a table_name and an element_id, which is matched against the model's "id"
     * field. A record that is not found is skipped, and an unrecognised table name falls through
     * the switch with no effect. An exception on any entry ends the loop, but entries deleted
     * before it stay deleted, because the caller's transaction still commits.
     */
    private void deleteEntries(JSONArray deletedJson, Realm realm) {
        int size = deletedJson.length();
        try {
            for (int i = 0; i < size; i++) {
                JSONObject entry = deletedJson.getJSONObject(i);
                // getString throws when table_name is missing, which jumps to the catch below and
                // abandons all remaining entries.
                switch (entry.getString("table_name")) {
                    case "Band": {
                        // findFirst yields null when no record has that id, for example one
                        // already deleted in an earlier sync, hence the null check in every case.
                        Band band = realm.where(Band.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (band != null) {
                            band.deleteFromRealm();
                        }
                        break;
                    }
                    case "BandBiography": {
                        BandBiography biography = realm.where(BandBiography.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (biography != null) {
                            biography.deleteFromRealm();
                        }
                        break;
                    }
                    case "Country": {
                        Country country = realm.where(Country.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (country != null) {
                            country.deleteFromRealm();
                        }
                        break;
                    }
                    case "Day": {
                        Day day = realm.where(Day.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (day != null) {
                            day.deleteFromRealm();
                        }
                        break;
                    }
                    case "Festival": {
                        Festival festival = realm.where(Festival.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (festival != null) {
                            festival.deleteFromRealm();
                        }
                        break;
                    }
                    case "FestivalBand": {
                        FestivalBand festivalBand = realm.where(FestivalBand.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (festivalBand != null) {
                            festivalBand.deleteFromRealm();
                        }
                        break;
                    }
                    case "FestivalDescription": {
                        FestivalDescription description = realm.where(FestivalDescription.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (description != null) {
                            description.deleteFromRealm();
                        }
                        break;
                    }
                    case "FestivalEdition": {
                        FestivalEdition edition = realm.where(FestivalEdition.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (edition != null) {
                            edition.deleteFromRealm();
                        }
                        break;
                    }
                    case "Language": {
                        Language language = realm.where(Language.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (language != null) {
                            language.deleteFromRealm();
                        }
                        break;
                    }
                    case "Performance": {
                        Performance performance = realm.where(Performance.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (performance != null) {
                            performance.deleteFromRealm();
                        }
                        break;
                    }
                    case "Stage": {
                        Stage stage = realm.where(Stage.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (stage != null) {
                            stage.deleteFromRealm();
                        }
                        break;
                    }
                    case "StageEvent": {
                        StageEvent stageEvent = realm.where(StageEvent.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (stageEvent != null) {
                            stageEvent.deleteFromRealm();
                        }
                        break;
                    }
                    case "Video": {
                        Video video = realm.where(Video.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (video != null) {
                            video.deleteFromRealm();
                        }
                        break;
                    }
                    case "Post": {
                        Post post = realm.where(Post.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (post != null) {
                            post.deleteFromRealm();
                        }
                        break;
                    }
                    // Threads and thread comments are only ever removed by this method; no section
                    // of doInBackground inserts them.
                    case "FestivalThread": {
                        FestivalThread thread = realm.where(FestivalThread.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (thread != null) {
                            thread.deleteFromRealm();
                        }
                        break;
                    }
                    case "ThreadComment": {
                        ThreadComment threadComment = realm.where(ThreadComment.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (threadComment != null) {
                            threadComment.deleteFromRealm();
                        }
                        break;
                    }
                }
            }

            // Reports the array length, which also counts entries that were skipped or had unknown
            // table names.
            Log.e("MY_LOGS", "Deleted " + size + " entries");
        } catch (Exception e) {
            // Only prints the failure; the caller's transaction still commits the deletions made
            // so far.
            e.printStackTrace();
        }
    }
}
