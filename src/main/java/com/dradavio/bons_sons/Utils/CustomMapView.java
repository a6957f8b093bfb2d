/*
 * Keeps a touch gesture that starts on this map with the map, by asking the parent not to
 * intercept it, so an enclosing scroll container does not take it over. lockScroll and
 * unLockScroll switch that request off and on at run time.
 */
package com.dradavio.bons_sons.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

public class CustomMapView extends MapView {

    /**
     * While true, the parent is left free to intercept, so an enclosing scroll view may take the
     * gesture.
     */
    boolean scrollLocked = false;
    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean dispatchTouchEvent(MotionEvent me) {
        Log.e("MY_LOGS", "MapView dispatch touch event: " + me.toString());
        switch (me.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (!scrollLocked) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;

            case MotionEvent.ACTION_UP:

                if (!scrollLocked) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        super.dispatchTouchEvent(me);

        // Every event is reported as consumed, whatever the superclass returned.
        return true;
    }

    public void unLockScroll() {
        this.scrollLocked = false;
    }

    public void lockScroll() {
        this.scrollLocked = true;
    }
}
