/*
 * Shows a festival's lineup as a row of day tabs above a ViewPager with one page per day. onCreate
 * opens a Realm and loads the festival and its edition id from the "festival_id" argument.
 * onActivityCreated then queries that edition's days by date, hands them to DaysPagerAdapter, and
 * builds one tab per day tagged with its index. Tab clicks and pager page changes keep the two in
 * step. Each page is a DayFragment that opens its own Realm, flattens the day's performances into
 * stage header rows and band rows, and opens a band detail screen when a band row is tapped. When
 * the days have no performances, the tabs and pager are hidden and a no-lineup view is shown.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.DateUtils;
import com.dradavio.library.Realm.Day;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.Performance;
import com.dradavio.library.Realm.Stage;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineupFragment extends Fragment {

    /**
     * Set by this instance's onCreate, from its own Realm.
     */
    Festival festival;
    /**
     * Edition id from Utils.checkForFestivalEdition, combined with the festival id to pick this
     * edition's days.
     */
    int fEditionId;
    /**
     * Opened in onCreate and closed in onDestroy; festival and the days passed to the adapter come
     * from this instance and are only valid while it is open.
     */
    private Realm realm;
    private long festivalId;
    /**
     * Found in the activity's layout rather than this fragment's view, so the hosting activity
     * must contain R.id.pager.
     */
    private ViewPager mPager;
    /**
     * Holds one tab view per day; changeDayButtonSelection casts its parent to
     * HorizontalScrollView, so it must sit directly inside one.
     */
    private LinearLayout daysList;

    /**
     * The id goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    static LineupFragment newInstance(long festivalId) {
        LineupFragment f = new LineupFragment();

        Bundle args = new Bundle();
        args.putLong("festival_id", festivalId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm       = Realm.getDefaultInstance();
        festivalId  = getArguments().getLong("festival_id");
        // The festival must be loaded before the next line, which derives the edition id from it.
        festival    = realm.where(Festival.class).equalTo("id", festivalId).findFirst();
        fEditionId  = Utils.checkForFestivalEdition(festival);

    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e("INFLATING", "VIEW");

        View rootView = inflater.inflate(R.layout.lineup_fragment, container, false);
        // Writes to a TextView in the activity layout, so the activity must provide
        // R.id.action_title.
        setupActionBar();
        daysList = (LinearLayout) rootView.findViewById(R.id.daysList);
        return rootView;
    }

    private void setupActionBar(){
        TextView toolbar = (TextView) getActivity().findViewById(R.id.action_title);
        toolbar.setText(R.string.tab_lineup);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("MY_LOGS", "LineupFragment OnActivityCreated");

        // Both ids are matched so only this festival's current edition is listed; sorting by date
        // makes pager position i and tab tag i refer to the same day.
        RealmResults<Day> days = realm.where(Day.class)
                                    .equalTo("festival_edition_id", fEditionId)
                                    .equalTo("festival_id", festival.getId())
                                    .findAll()
                                    .sort("date", Sort.ASCENDING);

        DaysPagerAdapter adapter = new DaysPagerAdapter(getFragmentManager(), festivalId , days);

        mPager = (ViewPager)getActivity().findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // Counts performances across all days in one query; a lineup with days but no performances
        // still shows the no-lineup view.
        int performanceCount = getPerformanceCount(days);

        if (performanceCount > 0 && days.size() > 0) {
            for (int i = 0; i< days.size(); i++) {
                Day day = days.get(i);
                Log.e("MY_LOGS", "Day: " + day.toString());

                // Inflated with no parent; the tab is attached to daysList only by addView at the
                // end of the loop.
                LinearLayout dayItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lineup_day_tab_item, null);
                Calendar cal = Calendar.getInstance();
                cal.setTime(day.getDate());

                TextView dayTabMonth = (TextView) dayItem.findViewById(R.id.day_tab_month);
                TextView dayTabWeek = (TextView) dayItem.findViewById(R.id.day_tab_week);

                // Day-of-month number and an abbreviated weekday name; a date on the 15th shows
                // "15" above the abbreviation for its weekday.
                String sDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                String sDay = DateUtils.getDayOfWeekAbbr(cal.get(Calendar.DAY_OF_WEEK));

                dayTabMonth.setText(sDate);
                dayTabWeek.setText(sDay);
                // The tag is the day's index; the click handler turns it into a pager position,
                // and getViewByPosition searches tabs by it.
                dayItem.setTag(i);

                if(i == 0) {

                    dayTabMonth.setTextColor(getResources().getColor(R.color.lineup_day_active));
                    dayTabMonth.setBackground(getResources().getDrawable(R.drawable.circle_red));
                    dayTabWeek.setTextColor(getResources().getColor(R.color.lineup_day_active));

                }

                dayItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v){
                        if(v instanceof LinearLayout ){
                            Integer day = (Integer) v.getTag();
                            // The tab is restyled right here as well as in onPageSelected, so it
                            // is highlighted even when the pager is already on that page and no
                            // page change fires.
                            mPager.setCurrentItem(day);
                            resetTabSelection(daysList);

                            TextView dayTabMonth = (TextView) v.findViewById(R.id.day_tab_month);
                            TextView dayTabWeek = (TextView) v.findViewById(R.id.day_tab_week);
                            dayTabMonth.setTextColor(getResources().getColor(R.color.lineup_day_active));
                            dayTabMonth.setBackground(getResources().getDrawable(R.drawable.circle_red));
                            dayTabWeek.setTextColor(getResources().getColor(R.color.lineup_day_active));

                        }
                    }

                });

                daysList.addView(dayItem);

            }

            // Clears every tab before exactly one is highlighted below.
            resetTabSelection(daysList);
            // A non-null result is the position of today's date in days; otherwise the pager opens
            // on the first day.
            Integer currentDay = DateUtils.checkDayListForCurrentDayPosition(days);
            if(currentDay != null){
                mPager.setCurrentItem(currentDay);
                changeDayButtonSelection(currentDay);

            }else{
                mPager.setCurrentItem(0);
                changeDayButtonSelection(0);

            }

            // Keeps the tabs in step when the user swipes between pages instead of tapping a tab.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    resetTabSelection(daysList);
                    changeDayButtonSelection(position);

                }
            });

        } else {

            // getView() is available because onActivityCreated runs after onCreateView has
            // returned the root view.
            getView().findViewById(R.id.days_list_container).setVisibility(View.GONE);
            getView().findViewById(R.id.pager).setVisibility(View.GONE);
            getView().findViewById(R.id.no_lineup).setVisibility(View.VISIBLE);


        }
    }

    /**
     * Builds one OR chain over the day ids; for three days it is day_id = d0 OR day_id = d1 OR
     * day_id = d2. With no days no condition is added, so the count covers every Performance in
     * the Realm.
     */
    public int getPerformanceCount(RealmResults<Day> days){
        RealmQuery<Performance> query = realm.where(Performance.class);

        for(int i=0; i < days.size(); i++){
            Day day = days.get(i);

            if(i > 0) query = query.or();

            query = query.equalTo("day_id", day.getId());
        }
        return query.findAll().size();
    }

    /**
     * Matches children by their Integer tag, not by child index, and returns null when no tag
     * equals pos; every child must carry an Integer tag or the unboxing cast fails.
     */
    public View getViewByPosition(int pos, LinearLayout listView) {

        for(int i = 0; i< listView.getChildCount() ; i++ ){

            View v = listView.getChildAt(i);
            int tag = (int) v.getTag();
            if(tag == pos){
                return v;
            }

        }

        return null;
    }

    /**
     * Gives every tab the passive colours and outline circle; each child must be a LinearLayout
     * holding both day text views.
     */
    public void resetTabSelection(LinearLayout daysList){

        int daysListItemCount = daysList.getChildCount();
        for(int i = 0; i <daysListItemCount; i++){
            LinearLayout day = (LinearLayout) daysList.getChildAt(i);
            TextView dayTabMonth = (TextView) day.findViewById(R.id.day_tab_month);
            TextView dayTabWeek = (TextView) day.findViewById(R.id.day_tab_week);
            dayTabMonth.setTextColor(getResources().getColor(R.color.lineup_day_passive));
            dayTabMonth.setBackground(getResources().getDrawable(R.drawable.lineup_day_circle));
            dayTabWeek.setTextColor(getResources().getColor(R.color.lineup_day_passive));

        }
    }

    /**
     * Gives the tab tagged dayNumber the active colours and red circle, then asks the enclosing
     * scroll view to bring that tab into view through requestChildFocus.
     */
    public void changeDayButtonSelection(int dayNumber){
        LinearLayout buttonToHighlight = (LinearLayout) getViewByPosition(dayNumber, daysList);
        TextView dayTabMonth = (TextView) buttonToHighlight.findViewById(R.id.day_tab_month);
        TextView dayTabWeek = (TextView) buttonToHighlight.findViewById(R.id.day_tab_week);
        dayTabMonth.setTextColor(getResources().getColor(R.color.lineup_day_active));
        dayTabMonth.setBackground(getResources().getDrawable(R.drawable.circle_red));
        dayTabWeek.setTextColor(getResources().getColor(R.color.lineup_day_active));
        HorizontalScrollView horizontalScrollView  = (HorizontalScrollView)  daysList.getParent();
        horizontalScrollView.requestChildFocus(buttonToHighlight, buttonToHighlight);
    }

    /**
     * One pager page listing a single day's lineup, built from the day id and festival id in its
     * arguments.
     */
    public static class DayFragment extends Fragment {
        public Activity activity;
        ListView bandList;
        View rootView;
        ProgressBar progressbar;
        long festivalId;
        private long dayId;
        TextView noArtists;
        /**
         * This page's own Realm instance, separate from the parent fragment's and closed in this
         * page's onDestroy.
         */
        Realm realm;
        Day day;
        /**
         * Rows in the order the list adapter shows them; the item click handler indexes it by list
         * position, so the two must stay aligned.
         */
        ArrayList<LineupRow> lineupDay;

        static DayFragment newInstance(long dayId, long festivalId) {
            DayFragment dayFrag = new DayFragment();

            Bundle args = new Bundle();
            args.putLong("day_id", dayId);
            args.putLong("festival_id", festivalId);
            dayFrag.setArguments(args);

            return dayFrag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            festivalId = getArguments().getLong("festival_id");
            dayId = getArguments().getLong("day_id");
            activity = getActivity();
            realm = Realm.getDefaultInstance();
            // The Day row is needed by formatLineup for its opening and closing times.
            day = realm.where(Day.class).equalTo("id", dayId).findFirst();



            Log.e("MY_LOGS", "onCreate "+ day.getDate());

            Log.e("MY_LOGS", "openingTime "+ day.getOpening_time().toString());


        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.lineup_day_fragment, container, false);
            bandList = (ListView) rootView.findViewById(R.id.day_bands);
            progressbar = (ProgressBar) rootView.findViewById(R.id.lineup_day_progress);
            noArtists = (TextView) rootView.findViewById(R.id.lineup_day_no_artist_text);

            bandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    LineupRow selected= lineupDay.get(position);
                    // Header rows carry -1 in their type, so tapping a stage name does nothing;
                    // band rows carry the festival band id.
                    long f_bid = selected.getType();

                    if (f_bid != -1){
                        Intent show_lineup_festival_band = new Intent(LineupFragment.DayFragment.this.getActivity(), FestivalBandActivity.class);
                        show_lineup_festival_band.putExtra("festival_band_id", f_bid);
                        show_lineup_festival_band.putExtra("performance_id", selected.getId());
                        show_lineup_festival_band.putExtra("caller", "FestivalActivity");
                        getActivity().startActivity(show_lineup_festival_band);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Built synchronously on the main thread before the list is filled.
            lineupDay = formatLineup();
            Log.e("MY_LOGS", "finished building day "+ day.getDate());

            if (lineupDay != null) {

                // onActivityCreated runs on the main thread, so runOnUiThread executes this
                // runnable at once.
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        if(lineupDay.size() > 0){
                            bandList.setAdapter(new LineupAdapter(activity, lineupDay, realm));
                            Utils.crossFade(activity, bandList, null);
                        }else{
                            bandList.setVisibility(View.GONE);
                        }


                    }
                });
            }

            progressbar.setVisibility(View.GONE);

            // With an empty lineup the no-artists text fades in in place of the list.
            if(lineupDay.size() == 0) Utils.crossFade(activity, noArtists, null);

        }

        @Override
        public void onDestroy() {
            Log.e("MY_LOGS", "destroying day "+ dayId);

            realm.close();
            super.onDestroy();
        }

        @Override
        public void onResume() {
            Log.e("MY_LOGS", "onResume  "+ dayId);

            super.onResume();
        }

        /**
         * Builds the rows in up to five groups. First come performances at or after opening time,
         * ordered by time. Next come those before opening time, up to closing time, also by time.
         * Then come untimed ones, by popularity. Last, under a "No Stage Assigned" header, come
         * stageless ones, by popularity. Only performances with a festival band are included.
         */
        private ArrayList<LineupRow> formatLineup() {


            lineupDay = new ArrayList<>();

            List<Performance> timedPerformances = new ArrayList<>();
            List<Performance> early_performances = new ArrayList<>();
            List<Performance> noTimePerformances = new ArrayList<>();

            // Ordered by time only, not by stage, so a stage name can head more than one block.
            RealmResults<Performance> r = realm.where(Performance.class)
                    .equalTo("day_id", dayId)
                    .greaterThanOrEqualTo("time", day.getOpening_time())
                    .isNotNull("festivalBand")
                    .isNotNull("stage_id")
                    .findAll()
                    .sort("time", Sort.ASCENDING);
            timedPerformances.addAll(r.subList(0, r.size()));

            // Performances that start before opening time are placed after all the timed ones
            // above.
            r = realm.where(Performance.class)
                    .equalTo("day_id", dayId)
                    .lessThanOrEqualTo("time", day.getClosing_time())
                    .lessThan("time", day.getOpening_time())
                    .isNotNull("festivalBand")
                    .isNotNull("stage_id")
                    .findAll()
                  .sort("time", Sort.ASCENDING);
            early_performances.addAll(r.subList(0, r.size()));


            r = realm.where(Performance.class)
                    .equalTo("day_id", dayId)
                    .isNotNull("festivalBand")
                    .isNull("time")
                    .isNotNull("stage_id")
                    .findAll();
            noTimePerformances.addAll(r.subList(0, r.size()));

            Stage lastStage = null;


            if (timedPerformances.size() > 0 || early_performances.size() > 0 || noTimePerformances.size() > 0) {

                if (timedPerformances.size() > 0) {

                    // get the first stage on the performances list for the day
                    Performance  p = timedPerformances.get(0);
                    // The first stage opens the list with a header row; type -1 and a null id mark
                    // it as a header.
                    lastStage = p.realmGet$stage();

                    lineupDay.add(new LineupRow(-1L, lastStage.getName(), null));
                    for (Performance performance : timedPerformances) {

                        // A new header is added whenever the stage name differs from the previous
                        // row's. For A at 20:00, B at 21:00 and A at 22:00 the rows are header A,
                        // A's band, header B, B's band, header A, A's band.
                        if (!performance.realmGet$stage().getName().equals(lastStage.getName())) {
                            lastStage = performance.realmGet$stage();
                            lineupDay.add(new LineupRow(-1L, lastStage.getName(), null));
                        }

                        addToLineupDay(performance);
                    }
                }

                if (early_performances.size() > 0) {

                    // When there were no timed performances, the early ones start the list with
                    // their own first header.
                    if(lastStage == null) {
                        // get the first stage on the early performances list for the day
                        Performance  p = early_performances.get(0);
                        lastStage = p.realmGet$stage();
                        lineupDay.add(new LineupRow(-1L, lastStage.getName(), null));
                    }

                    // lastStage carries over from the timed group, so an early performance on the
                    // same stage as the last timed one gets no new header.
                    for (Performance performance : early_performances) {
                        if (!performance.realmGet$stage().getName().equals(lastStage.getName())) {

                            lastStage = performance.realmGet$stage();
                            lineupDay.add(new LineupRow(-1L, lastStage.getName(), null));
                        }

                        addToLineupDay(performance);
                    }
                }

                if(noTimePerformances.size() > 0){

                    // Untimed performances get no header of their own and appear under whichever
                    // stage header came last.
                    for (Performance performance : orderPerformances(noTimePerformances)) {
                        addToLineupDay(performance);
                    }

                }

            }



            // Sorted by time first; because Collections.sort is stable, performances of equal
            // popularity keep that time order after orderPerformances.
            r = realm.where(Performance.class)
                    .isNull("stage_id")
                    .equalTo("day_id", dayId)
                    .isNotNull("festivalBand")
                    .findAll()
                    .sort("time", Sort.ASCENDING);

            List<Performance> noStageArtists = new ArrayList<>();
            noStageArtists.addAll(r.subList(0, r.size()));

            if(noStageArtists.size() > 0) {

                List<Performance> noStage = orderPerformances(noStageArtists);
                lineupDay.add(new LineupRow(-1L, "No Stage Assigned", null));

                for (Performance performance : noStage) {
                    addToLineupDay(performance);
                }
            }


            return lineupDay;
        }

        /**
         * A band row stores the festival band id as its type, the band name, and the performance
         * id.
         */
        private void addToLineupDay(Performance performance){

            lineupDay.add(new LineupRow(
                    performance.getFestival_band_id(),
                    performance.realmGet$festivalBand().getName()
                    , performance.getId()));

        }

        /**
         * Sorts the given list in place, most popular first, and returns the same list. A missing
         * band or popularity counts as 0, so popularities 5, none and 8 end up ordered 8, 5, none.
         */
        public List<Performance> orderPerformances(List<Performance> performanceList) {

            if (performanceList.size() > 0) {

                Collections.sort(performanceList, new Comparator<Performance>() {

                    @Override
                    public int compare(Performance p1, Performance p2) {

                        int p1_pop = 0;
                        int p2_pop = 0;

                        if (p1.realmGet$festivalBand() != null &&
                                p1.realmGet$festivalBand().realmGet$band() != null &&
                                p1.realmGet$festivalBand().realmGet$band().getPopularity() != null)
                            p1_pop = p1.realmGet$festivalBand().realmGet$band().getPopularity();
                        if (p2.realmGet$festivalBand() != null &&
                                p2.realmGet$festivalBand().realmGet$band() != null &&
                                p2.realmGet$festivalBand().realmGet$band().getPopularity() != null)
                            p2_pop = p2.realmGet$festivalBand().realmGet$band().getPopularity();

                        return (p1_pop > p2_pop) ? -1 : (p1_pop < p2_pop) ? 1 : 0;
                    }

                });

            }

            return performanceList;
        }

        @Override
        public void setMenuVisibility(final boolean visible) {
            super.setMenuVisibility(visible);

        }

         /**
          * A row of the day list. Type -1 with a null id is a stage header; any other type is a
          * festival band id, with the performance id in id.
          */
         public class LineupRow {

            private Long type;
            private String name;
            private Long id;

            LineupRow(Long type, String name, Long id){
                this.type = type;
                this.name=name;
                this.id=id;
            }

            public Long getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public Long getId() {
                return id;
            }
        }

    }



    public static class DaysPagerAdapter extends FragmentStatePagerAdapter {
        RealmResults<Day> days;
        /**
         * Captured once in the constructor, so the page count does not follow later changes to the
         * live days results.
         */
        int numDays;
        long festivalId;

        public DaysPagerAdapter(FragmentManager fm, long festivalId,RealmResults<Day> days ) {
            super(fm);

            this.festivalId = festivalId;
            this.days = days;
            this.numDays = days.size();

        }

        @Override
        public int getCount() {
            return numDays;

        }

        @Override
        public Fragment getItem(int position) {

            Day day = days.get(position);
            return DayFragment.newInstance(day.getId(), festivalId);

        }


    }

}
