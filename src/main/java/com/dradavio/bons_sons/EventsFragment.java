/*
 * Lists every stored stage event in date order and opens the event's band screen when a row is
 * tapped. The view is inflated in onCreateView, and the Realm query, sort and adapter are set up
 * later in onActivityCreated, which needs that view. The Realm opened there is closed in
 * onDestroy, so the listed objects are read only while the fragment lives. Taps use the same
 * sorted list as the adapter, so a row's position picks the event it shows.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.library.Realm.StageEvent;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class EventsFragment extends Fragment {

    private Activity activity;
    private View v;
    private EventsFragment fragment;
    private Realm realm;

    static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        fragment = this;
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.events_fragment, container, false);
        setupActionBar();
        return v;
    }

    private void setupActionBar() {

        // The title view lives in the host activity's action bar, not in this fragment's layout,
        // so it is found through getActivity.
        TextView action_bar_title = (TextView) getActivity().findViewById(R.id.action_title);
        action_bar_title.setText(getString(R.string.events_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        realm = Realm.getDefaultInstance();
        RealmResults<StageEvent> stageEventsResult = realm.where(StageEvent.class).findAll();

        final List<StageEvent> stageEventsOrdered = StageEvent.sortStageEventsByDate(stageEventsResult);

        ListView mListView = (ListView) v.findViewById(R.id.events_list);
        EventsAdapter eventsAdapter = new EventsAdapter(activity, stageEventsOrdered);
        mListView.setAdapter(eventsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StageEvent event = stageEventsOrdered.get(position);

                // The band screen gets the event's id and a caller string naming the events
                // screen.
                Intent i = new Intent(activity, FestivalBandActivity.class);
                i.putExtra("stage_event_id", event.getId());
                i.putExtra("caller", "EventsActivity");
                startActivity(i);
            }
        });
    }
}
