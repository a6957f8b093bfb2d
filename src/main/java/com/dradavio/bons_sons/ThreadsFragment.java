package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.RealmJSONUtils;
import com.dradavio.library.Realm.FestivalThread;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;

/**
 * The festival's threads, newest first. Stored threads are listed at once; when online they are
 * fetched from the backend and listed again. A logged-in user gets a control to write a new one.
 */
public class ThreadsFragment extends Fragment {

    private Activity activity;
    private View v;
    private Realm realm;
    private long festivalId;

    /**
     * @param festivalId the festival whose threads are listed
     * @return ThreadsFragment
     */
    static ThreadsFragment newInstance(long festivalId) {
        // The id travels in the arguments Bundle, so a fragment recreated by the system keeps it.
        ThreadsFragment threadsFragment = new ThreadsFragment();

        Bundle args = new Bundle();
        args.putLong("festival_id", festivalId);
        threadsFragment.setArguments(args);
        return threadsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Opened here and closed in onDestroy; the listed threads are read from it.
        realm = Realm.getDefaultInstance();
        festivalId = getArguments().getLong("festival_id");
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.threads_fragment, container, false);
        setupActionBar();

        // The stored threads are listed in onResume; the download lists them again when done.
        if (Utils.isNetworkAvailable(activity)) {
            new ListThreadsTask(this).execute("https://www.events-backend.example/festivals/" + festivalId + "/threads.json");
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when coming back from CreateThreadActivity, so a new post and a login made
        // meanwhile show up.
        setUpCreateButton();
        listThreads();
    }

    private void setupActionBar() {
        // Writes into the host activity's action bar, which must contain an action_title view.
        TextView action_bar_title = (TextView) getActivity().findViewById(R.id.action_title);
        action_bar_title.setText(getString(R.string.threads_label));
    }

    /**
     * CreateThreadActivity posts as the logged-in user, so the control is shown only to one.
     */
    private void setUpCreateButton() {
        View createButton = v.findViewById(R.id.threads_create);

        if (FacebookUtils.getLoggedUser(activity, realm) == null) {
            createButton.setVisibility(View.GONE);
            return;
        }

        createButton.setVisibility(View.VISIBLE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createThread = new Intent(activity, CreateThreadActivity.class);
                createThread.putExtra("festival_id", festivalId);
                activity.startActivity(createThread);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Builds a new adapter over the festival's threads, newest first. No threads shows the empty
     * label instead of the list.
     */
    public void listThreads() {
        // Makes rows written by other Realm instances (the download, the post) visible here.
        realm.refresh();

        RealmResults<FestivalThread> threads = realm.where(FestivalThread.class)
                .equalTo("festival_id", festivalId)
                .findAll()
                .sort("created_at", Sort.DESCENDING);

        ListView listView = (ListView) v.findViewById(R.id.threads_list);
        View empty = v.findViewById(R.id.threads_empty);

        if (threads.size() == 0) {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(new ThreadsAdapter(activity, threads));
    }

    /**
     * Downloads the festival's threads into Realm in the background. Static and holding the
     * fragment weakly, so a slow download does not keep a closed screen alive.
     */
    static class ListThreadsTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<ThreadsFragment> fragment;

        ListThreadsTask(ThreadsFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                RealmJSONUtils.parseRealmJSON(urls[0]);
            } catch (Exception e) {
                Log.e("MY_LOGS", "ListThreadsTask: " + e);
                return false;
            }
            return true;
        }

        /**
         * Lists again only after a successful download and while the fragment is still on screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            ThreadsFragment threadsFragment = fragment.get();
            if (result && threadsFragment != null && threadsFragment.isAdded() && threadsFragment.v != null) {
                threadsFragment.listThreads();
            }
        }
    }
}
