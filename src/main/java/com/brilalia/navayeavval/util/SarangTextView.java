package com.brilalia.navayeavval.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view for layouts; the font comes from the Calligraphy default.
 */
public class SarangTextView extends AppCompatTextView {
    public SarangTextView(Context context) {
        super(context);
    }

    public SarangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SarangTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
