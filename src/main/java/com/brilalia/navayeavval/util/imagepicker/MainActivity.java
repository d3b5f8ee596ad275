/*
 * Activity that only calls the base onCreate; it sets no content view, and its imageView field is
 * never assigned.
 */
package com.brilalia.navayeavval.util.imagepicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
