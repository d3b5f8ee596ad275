/*
 * Watches every touch in the activity and finishes it with a slide-down animation after a long
 * enough, fast enough downward fling.
 */
package com.brilalia.navayeavval.util;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brilalia.navayeavval.activity.CoreActivity;

import spencerstudios.com.bungeelib.Bungee;

/**
 * This is a base activity to be extended by an activitiy where the
 * gesture to dismiss should be applied. It enables to dismiss an activity via
 * swiping down.
 */
public abstract class SwipeDismissBaseActivity extends CoreActivity {
    public GestureDetector gestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(new SwipeDetector());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the child views; once it returns true for an event,
        // the views never get that event.
        if (gestureDetector != null) if (gestureDetector.onTouchEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            Log.d("rrrrrr1-",e1.getY()+"");
            Log.d("rrrrrr2-",e2.getY()+"");

            // A fling that drifts more than 300 px sideways is not a dismiss.
            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) return false;
            // For example, a move from y 100 to y 300 (200 > 120) at 500 px/s with 50 px of
            // sideways drift finishes the activity.
            if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                finish();
                // The slide-down animation is set just after finish() so it replaces the default
                // closing transition.
                Bungee.slideDown(SwipeDismissBaseActivity.this);
                return true;
            }
            return false;
        }
    }
}
