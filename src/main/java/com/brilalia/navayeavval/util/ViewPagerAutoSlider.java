/*
 * Moves a ViewPager back one page on a fixed timer, wrapping from the first page to the last. Each
 * timer tick posts the page change to the pager's UI thread. The timer stops when the pager leaves
 * the window and starts again when it comes back. cancel() stops the timer and removes that
 * listener. A static field holds the most recently created slider.
 */
package com.brilalia.navayeavval.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAutoSlider {
    public static ViewPagerAutoSlider viewPagerAutoSlider;
    public ViewPager viewPager;
    /**
     * The page counter is its own; it is taken from the pager only in startAutoSlide, so a manual
     * swipe between ticks is not seen until a restart.
     */
    int page = 1;
    Timer timer;
    private int allPages = 0;
    private View.OnAttachStateChangeListener onScreen;


    public ViewPagerAutoSlider(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPagerAutoSlider = this;
    }

    public void startAutoSlide(final int seconds) {
        if (viewPager != null)
            if (viewPager.getAdapter() != null) {
                allPages = viewPager.getAdapter().getCount();
                page = viewPager.getCurrentItem();
            }
        timer = new Timer(); // At this line a new Thread will be created
        // delay in milliseconds
        // between each call
        timer.scheduleAtFixedRate(new RemindTask(), seconds * 1000, seconds * 1000);
        // The timer stops while the pager is off the screen (its screen closed, its row scrolled
        // away or recycled) and starts again when the pager is shown again, until cancel().
        if (viewPager != null && onScreen == null) {
            onScreen = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (timer == null)
                        startAutoSlide(seconds);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    timer.cancel();
                    timer = null;
                }
            };
            viewPager.addOnAttachStateChangeListener(onScreen);
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        // onScreen stays non-null after removal, so a later startAutoSlide doesn't add the
        // listener again.
        timer = null;
        if (onScreen != null)
            viewPager.removeOnAttachStateChangeListener(onScreen);
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the page change is posted to the view's
            // UI thread.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    negativeCycle();
                }
            });
        }

        private void positiveCycle() {
            if (page == allPages - 1) {
                page = 0;
                viewPager.setCurrentItem(page);
            } else {
                viewPager.setCurrentItem(++page);
            }
        }

        /**
         * With 5 pages, page 0 goes to 4 and page 3 goes to 2.
         */
        private void negativeCycle() {
            if (page == 0) {
                page = allPages - 1;
                viewPager.setCurrentItem(page);
            } else {
                viewPager.setCurrentItem(--page);
            }
        }

    }


}
