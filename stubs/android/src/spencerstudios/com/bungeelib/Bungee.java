// Stands in for Bungee, the activity transition library (spencerstudios.com.bungeelib).
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;
import android.support.v7.appcompat.R;

/**
 * Slides with the support library's bottom slide animations.
 */
public class Bungee {
    public static void slideUp(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
    }

    public static void slideDown(Context context) {
        ((Activity) context).overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }
}
