/*
 * Shows a grid of the bands playing one festival edition, with a search box that filters them by
 * name, and opens a band's page when one is tapped. newInstance stores the festival id in the
 * arguments. onCreate opens a Realm instance, loads the festival and works out the edition id that
 * every later query uses. onCreateView sets up the grid click and search listeners, and
 * onActivityCreated fills the grid for the first time. The results field is shared: each search
 * change replaces it along with the adapter, and the click handler indexes it, so a tapped
 * position maps to the band shown.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalBand;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

public class PerformancesFragment extends Fragment
{
    View root;
    GridView gv;
    ShowsListAdapter adapter;
    Activity activity;
    int fEditionId;
    Festival festival;
    long festivalId;
    Realm realm;
    /**
     * Replaced together with adapter on each search change, so it matches what the grid currently
     * shows.
     */
    RealmResults<FestivalBand> results;

    /**
     * The edition id is derived from the festival in onCreate.
     */
    static PerformancesFragment newInstance(long festivalId)
    {
        PerformancesFragment f = new PerformancesFragment();

        Bundle args = new Bundle();
        args.putLong("festival_id", festivalId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        activity = getActivity();
        // getArguments must be non-null, so the fragment has to be built through newInstance; a
        // missing key gives 0.
        festivalId = getArguments().getLong("festival_id");

        festival = realm.where(Festival.class).equalTo("id", festivalId).findFirst();

        // Set here because onCreate runs before onCreateView and onActivityCreated, whose queries
        // depend on it.
        fEditionId = Utils.checkForFestivalEdition(festival);

    }

    @Override
    public void onDestroy()
    {
        realm.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.performances_fragment, container, false);

        gv = (GridView)root.findViewById(R.id.shows_grid);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The grid position indexes results directly, so results must be the list behind
                // the current adapter.
                FestivalBand selectedFestivalBand = results.get(position);
                long showId = selectedFestivalBand.getId();

                Intent i = new Intent(activity, FestivalBandActivity.class);
                i.putExtra("festival_band_id", showId);
                i.putExtra("caller", "FestivalActivity");
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        setupActionBar();
        EditText searchInput = (EditText)root.findViewById(R.id.search_input);
        View erase = root.findViewById(R.id.search_erase);

        // Each change rebuilds the query from the full text and the edition's full band list
        // rather than narrowing the previous results.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.e("MYLOGS", s +", "+ s.length() +", "+ count +", "+ start +", "+ before);

                // A one-character text whose change starts at 0 shows the erase button and
                // filters: typing "a" into an empty box keeps the bands whose name contains "a" in
                // any case, sorted by name.
                if(start == 0 && s.length() == 1)
                {
                    erase.setVisibility(View.VISIBLE);

                    String query = s.toString();

                    results = FestivalBand.getEditionFestivalBands(realm, festivalId, fEditionId)
                            .sort("name");
                    results = results.where()
                            .contains("name", query, Case.INSENSITIVE)
                            .findAll().sort("name");

                    adapter = new ShowsListAdapter(activity, results);
                    gv.setAdapter(adapter);
                }
                else if(s.length() == 0 && before >= 1)
                {
                    erase.setVisibility(View.GONE);
                    results = FestivalBand.getEditionFestivalBands(realm, festivalId, fEditionId)
                            .sort("name");

                    adapter = new ShowsListAdapter(activity, results);
                    gv.setAdapter(adapter);
                }
                else if(s.length() >= 1)
                {
                    String query = s.toString();

                    results = FestivalBand.getEditionFestivalBands(realm, festivalId, fEditionId)
                            .sort("name");
                    results = results.where()
                            .contains("name", query, Case.INSENSITIVE)
                            .findAll().sort("name");

                    adapter = new ShowsListAdapter(activity, results);
                    gv.setAdapter(adapter);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text triggers onTextChanged with length 0, which restores the full list
        // through the branch above.
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        results = FestivalBand.getEditionFestivalBands(realm, festivalId, fEditionId)
                .sort("name");

        // With no bands at all, the grid container is hidden and the no-bands message is shown
        // instead, and no adapter is set.
        if(results.size() > 0 )
        {
            adapter = new ShowsListAdapter(activity, results);
            gv.setAdapter(adapter);
        }
        else
        {
            root.findViewById(R.id.artists_container).setVisibility(View.GONE);
            root.findViewById(R.id.no_bands).setVisibility(View.VISIBLE);
        }

    }

    private void setupActionBar()
    {
        // The title view is looked up in the host activity's layout, not this fragment's, so the
        // activity must contain R.id.action_title.
        TextView action_title = (TextView) activity.findViewById(R.id.action_title);
        action_title.setText(R.string.tab_bands);
    }
}
