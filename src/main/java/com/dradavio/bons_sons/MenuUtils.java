/*
 * Wires up the navigation drawer of a FestivalActivity. It applies one font loaded from assets to
 * the menu labels and gives each menu item a click handler. Most handlers ask the activity to load
 * one of its fragments, and the website item opens a web page in a browser. Every handler then
 * closes the drawer view with id left_drawer, which the activity must contain.
 */
package com.dradavio.bons_sons;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

public class MenuUtils {

    public static void initMenu(final FestivalActivity activity, final DrawerLayout menuView) {
        // The typeface is created once and shared by every label below; the font file must be
        // present under the app's assets.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Phase-BGX_0-0-35.ttf");

        // The same textView variable is reused for each item's label, so each lookup must precede
        // that label's setTypeface call.
        TextView textView = (TextView) menuView.findViewById(R.id.menu_menu_text);
        textView.setTypeface(tf);

        // Items and their labels are separate views: the listener goes on the item view, the font
        // on its text view.
        View homeMenuItem = menuView.findViewById(R.id.home_menu_item);
        textView = (TextView) menuView.findViewById(R.id.home_menu_item_text);
        textView.setTypeface(tf);
        homeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadInfoFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        View menuItem = menuView.findViewById(R.id.artists_menu_item);
        textView = (TextView) menuView.findViewById(R.id.artists_menu_text);
        textView.setTypeface(tf);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadArtistsFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        menuItem = menuView.findViewById(R.id.lineup_menu_item);
        textView = (TextView) menuView.findViewById(R.id.lineup_menu_text);
        textView.setTypeface(tf);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadLineupFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        menuItem = menuView.findViewById(R.id.user_menu_item);
        textView = (TextView) menuView.findViewById(R.id.user_menu_text);
        textView.setTypeface(tf);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadUserFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        menuItem = menuView.findViewById(R.id.events_menu_item);
        // Only a click handler is set here, so this item's label keeps its layout's default font.
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadEventsFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        menuItem = menuView.findViewById(R.id.website_menu_item);
        textView = (TextView) menuView.findViewById(R.id.website_menu_text);
        textView.setTypeface(tf);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("http://www.event.example");
                // ACTION_VIEW with a web URI lets the system pick an app to show the page; the
                // drawer closes right after the launch.
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

        menuItem = menuView.findViewById(R.id.threads_menu_item);
        textView = (TextView) menuView.findViewById(R.id.threads_menu_text);
        textView.setTypeface(tf);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadThreadsFragment();
                menuView.closeDrawer(activity.findViewById(R.id.left_drawer));
            }
        });

    }
}
