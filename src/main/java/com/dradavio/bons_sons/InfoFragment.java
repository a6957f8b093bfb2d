/*
 * Builds the festival's info screen from Realm data. onCreate opens a Realm instance and reads the
 * festival id that newInstance stored in the arguments, and onCreateView inflates the layout.
 * onActivityCreated then loads the festival, its active edition and that edition's days before
 * setting up the action bar, the lineup and social links, the ticket button, the description and
 * the map. The map is a live MapView with stage markers, a Picasso-loaded static image when Play
 * services are missing, or hidden when coordinates or network are absent. The mapInitialized flag
 * decides whether resume, destroy and low-memory events reach the MapView, and the Realm opened in
 * onCreate is closed in onDestroy.
 */
package com.dradavio.bons_sons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.CustomMapView;
import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalDescription;
import com.dradavio.library.Realm.Stage;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows information about the festival, such as their social links, and their location in the
 * map (if known)
 */
public class InfoFragment extends Fragment {

    /**
     * Inflated layout from onCreateView; every view lookup in initInfoList, loadDescription and
     * initMap searches inside it, so those can only run after onCreateView.
     */
    View rootView;
    /**
     * Opened in onCreate and closed in onDestroy; every query in this fragment, including those
     * run from map callbacks, goes through it between those two calls.
     */
    private Realm realm;
    private long festivalId;
    List<Day> days;
    /**
     * Active edition id from Utils.checkForFestivalEdition; the day and stage queries both filter
     * on it together with the festival id.
     */
    int fEditionId;
    /**
     * Kept from onCreate so that initMap, which runs later, can hand it to MapView.onCreate.
     */
    private Bundle savedInstanceState;
    private CustomMapView mapView;
    /**
     * Becomes true only when initMap calls mapView.onCreate, so the MapView receives lifecycle
     * events only after its own onCreate, and none at all when the live map is not used.
     */
    private boolean mapInitialized;
    MixpanelAPI mixpanel;
    LayoutInflater inflater;
    Fragment frag;

    /**
     * @param festivalId       the festival the information is about
     * @return InfoFragment
     */
    static InfoFragment newInstance(long festivalId) {
        // The id travels in the arguments bundle under "festival_id", which onCreate reads back;
        // arguments are restored when the system recreates the fragment, unlike constructor
        // parameters.
        InfoFragment infoFrag = new InfoFragment();

        Bundle args = new Bundle();
        args.putLong("festival_id", festivalId);
        infoFrag.setArguments(args);
        return infoFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.e("MY_LOGS", "InfoFragment onCreate");

        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        mapInitialized = false;

        realm = Realm.getDefaultInstance();
        // getArguments is null for an instance not built by newInstance, so that factory is the
        // expected way to create this fragment.
        festivalId = this.getArguments().getLong("festival_id");
        frag = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e("MY_LOGS", "InfoFragment onCreateView");

        this.inflater = inflater;

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.info_fragment, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards only when initMap created the MapView; otherwise the MapView never got
        // onCreate.
        if (mapInitialized)
            mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the Festival object and any results read through this instance can no longer
        // be used.
        realm.close();
        if (mapInitialized)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapInitialized)
            mapView.onLowMemory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.e("MY_LOGS", "InfoFragment onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // findFirst returns null when no festival has this id, and the following lines call
        // methods on the result directly, so the id must exist in the local Realm.
        festival = realm.where(Festival.class).equalTo("id", festivalId).findFirst();
        fEditionId = Utils.checkForFestivalEdition(festival); // get active festival edition

        // Days of this festival's active edition, ordered by date ascending.
        RealmResults<Day> days_child = realm
                .where(Day.class)
                .equalTo("festival_edition_id", fEditionId)
                .equalTo("festival_id", festival.getId())
                .findAll()
                .sort("date", Sort.ASCENDING);

        days = new ArrayList<Day>();
        // A sublist over the whole range moves every result into a plain ArrayList.
        days.addAll(days_child.subList(0, days_child.size()));



        // Setups Action bar title
        setupActionBar();

        // initInfoList, loadDescription and initMap all read the festival field set above, so they
        // must run after that query.
        initInfoList();

        loadDescription();

        initMap();
    }

    // Setups Action bar title

    private void setupActionBar() {
        TextView actionBarTitle = (TextView) getActivity().findViewById(R.id.action_title);
        // Writes into a view owned by the hosting activity, which is attached by the time
        // onActivityCreated runs.
        actionBarTitle.setText(getString(R.string.home_menu_item));
    }

    /**
     * Setups the menus and their behaviours
     */
    public void initInfoList() {

        // The cast requires the fragment to be hosted by FestivalActivity; tapping the site entry
        // asks it to switch to the lineup.
        rootView.findViewById(R.id.site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FestivalActivity) getActivity()).loadLineupFragment();
            }
        });

        initTicketButton();


        // Each social container stays hidden unless its field is non-null and non-empty; only then
        // is its icon tinted and the container shown and made clickable.
        if (festival.getFacebook_url() != null && !festival.getFacebook_url().equals("")) {
            final View facebookContainer = rootView.findViewById(R.id.info_facebook_container);
            ImageView facebookImage = (ImageView) rootView.findViewById(R.id.info_facebook_icon);
            Utils.paintDrawable(getActivity(), R.color.info_social_icon, facebookImage);
            facebookContainer.setVisibility(View.VISIBLE);
            facebookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // FacebookUtils turns the stored value into the URL to open, and the
                    // ACTION_VIEW intent lets whichever app handles that URL open it.
                    String facebookUrl = FacebookUtils.getFacebookPageURL(InfoFragment.this.getActivity()
                            , festival.getFacebook_url());
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    startActivity(facebookIntent);
                }
            });
        }

        if (festival.getInstagram_hashtag() != null && !festival.getInstagram_hashtag().equals("")) {
            final View instagramContainer = rootView.findViewById(R.id.info_instagram_container);
            ImageView instagramImage = (ImageView) rootView.findViewById(R.id.info_instagram_icon);
            Utils.paintDrawable(getActivity(), R.color.info_social_icon, instagramImage);
            instagramContainer.setVisibility(View.VISIBLE);
            instagramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored hashtag is appended as a path, so a value "abc" opens the path
                    // /abc on that host.
                    Uri instagramUrl = Uri.parse("https://www.instagram.com/" + festival.getInstagram_hashtag());
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUrl);
                    startActivity(instagramIntent);
                }
            });
        }
        if (festival.getTwitter_username() != null && !festival.getTwitter_username().equals("")) {
            final View twitterContainer = rootView.findViewById(R.id.info_twitter_container);
            ImageView twitterImage = (ImageView) rootView.findViewById(R.id.info_twitter_icon);
            Utils.paintDrawable(getActivity(), R.color.info_social_icon, twitterImage);
            twitterContainer.setVisibility(View.VISIBLE);
            twitterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The username is appended as-is, so "abc" opens the path /abc on that host.
                    Uri twitterUrl = Uri.parse("https://twitter.com/" + festival.getTwitter_username());
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twitterUrl);
                    startActivity(twitterIntent);
                }
            });

        }
    }

    /**
     * Setups the ticket button
     */
    private void initTicketButton() {

        // Unlike the social links, only null hides the button; an empty string still shows it.
        if (festival.getTicket_url() != null) {
            Button buyButton = (Button) rootView.findViewById(R.id.buy_button);
            buyButton.setVisibility(View.VISIBLE);

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ticketUrl = festival.getTicket_url();
                    if (!ticketUrl.startsWith("https://") && !ticketUrl.startsWith("http://")) {
                        ticketUrl = "http://" + ticketUrl;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(ticketUrl));
                    startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * Set in onActivityCreated and read by every setup method and by the click and map callbacks
     * that run afterwards.
     */
    private Festival festival;

    /**
     * Loads the description to the view
     */
    public void loadDescription() {
        // Brings this Realm instance up to the latest committed data before the descriptions are
        // counted.
        realm.refresh();
        // The description box stays hidden when the festival has no descriptions; if some exist
        // but no localized text is returned, the box is shown with whatever text the view already
        // holds.
        if (festival.realmGet$descriptions().size() > 0) {

            View descView = rootView.findViewById(R.id.info_description_container);
            ExpandableTextView descriptionTextView = (ExpandableTextView) descView.findViewById(R.id
                    .expandable_description_text_view);

            // The lookup goes by festival id rather than through the descriptions list counted
            // above.
            String description = FestivalDescription.getLocalizedDescription(festival.getId());

            if (description != null) {
                Log.e("MY_LOGS", "getLocalizedDescription: " + description);
                descriptionTextView.setText(description);
            }

            descView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Instantiates the map, if the festival corresponds any place in the map
     */
    private void initMap() {

        View staticMapContainer = rootView.findViewById(R.id.static_map_container);

        View mapContainer = rootView.findViewById(R.id.map_container);

        mapView = (CustomMapView) rootView
                .findViewById(R.id.map);

        ImageView staticMapImg = (ImageView) rootView.findViewById(R.id.static_map);


        // Three outcomes: missing latitude, longitude or network hides both map containers; Play
        // services present shows the live map; otherwise a static image is loaded.
        if (festival.getLatitude() == null || festival.getLongitude() == null || !Utils.isNetworkAvailable
                (getActivity())) {
            mapContainer.setVisibility(View.GONE);
            staticMapContainer.setVisibility(View.GONE);

        } else {
            if (Utils.isGooglePlayServicesAvailable(getActivity())) {
                mapContainer.setVisibility(View.VISIBLE);
                // Set before mapView.onCreate so the lifecycle overrides forward to the MapView
                // from this point on.
                mapInitialized = true;
                // The owner must forward onCreate to a MapView before using it; the saved bundle
                // lets it restore its state.
                mapView.onCreate(savedInstanceState);
                // Gets to GoogleMap from the MapView and does initialization
                // stuff
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap map) {

                        Log.e("MY_LOGS", "InfoFragment onMapReady");
                        try {
                            // A failure here is only printed; the marker and camera setup below
                            // still runs.
                            MapsInitializer.initialize(getActivity());
                            mapInitialized = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Markers and camera wait for the map to finish loading, since
                        // newLatLngBounds with padding needs the map view to have been laid out.
                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {

                                List<Marker> stagesInMap = addStagesToMap(map);

                                LatLng festivalMarker = new LatLng(festival.getLatitude(), festival
                                        .getLongitude());

                                // With zero or one stage markers there is no area to fit, so a
                                // marker at the festival coordinates is added, titled with the
                                // city or "Place", and the camera zooms to level 12 on it; a
                                // single stage marker stays on the map alongside it.
                                if (stagesInMap.size() <= 1) {
                                    map.addMarker(new MarkerOptions()
                                            .position(festivalMarker).title(festival.getCity() ==
                                                    null ? "Place" : festival.getCity()));
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom
                                            (festivalMarker, 12);
                                    map.moveCamera(cu);

                                } else {
                                    // With two or more stage markers the camera fits their
                                    // bounding box with 200 pixels of padding, and no festival
                                    // marker is added.
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds
                                            (getMapBounds(stagesInMap), 200);
                                    map.moveCamera(cu);
                                }
                            }
                        });
                    }
                });
            } else {
                mapContainer.setVisibility(View.GONE);
                // The static image is centered on the festival coordinates at zoom 13 and 600x600
                // pixels, with one marker on that same point.
                String staticMapUrl = "http://maps.google.com/maps/api/staticmap?center=" + festival
                        .getLatitude() + "," + festival
                        .getLongitude() + "&zoom=13&size=600x600&sensor=false&markers=color:red%7Clabel:S%7C"
                        + festival.getLatitude() + "," + festival
                        .getLongitude() + "&key=YOUR_GOOGLE_MAPS_API_KEY";

                // Picasso fetches the image asynchronously into staticMapImg; the container is
                // shown right away, before the image arrives.
                Picasso.with(getActivity())
                        .load(staticMapUrl)
                        .into(staticMapImg);

                staticMapContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * @param map the map reference
     * @return List<Marker> the stages added to the map
     */
    private List<Marker> addStagesToMap(GoogleMap map) {
        List<Marker> stagesInMap = new ArrayList<Marker>();
        // Same festival and edition filter as the day query, so stages of other editions never
        // appear.
        RealmResults<Stage> stages = realm.where(Stage
                .class)
                .equalTo("festival_id", festivalId)
                .equalTo("festival_edition_id", fEditionId)
                .findAll();


        Log.e("MY_LOGS", "Stages size for map:" + stages.size());

        for (Stage stage : stages) {
            // Stages missing either coordinate are skipped, so the returned list can be shorter
            // than the query result, and the caller chooses its camera mode from this list's size.
            if (stage.getLatitude() != null && stage.getLongitude() != null) {

                LatLng stageMarker = new LatLng(stage.getLatitude(), stage.getLongitude
                        ());
                Marker stageInMap = map.addMarker(new MarkerOptions()
                        .position(stageMarker).title(stage.getName()));

                stagesInMap.add(stageInMap);
            }
        }

        return stagesInMap;
    }

    /**
     * @param stages the stages to be included in the map bounds
     * @return LatLngBounds the bounds object that spans the stages
     */
    private LatLngBounds getMapBounds(List<Marker> stages) {
        // build throws when nothing was included, which cannot happen here because the caller
        // passes at least two markers.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : stages) {
            builder.include(marker.getPosition());
        }

        return builder.build();
    }


}
