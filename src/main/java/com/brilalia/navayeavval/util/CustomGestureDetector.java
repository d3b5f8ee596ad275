package com.brilalia.navayeavval.util;

import android.view.GestureDetector;

/**
 * A gesture listener to subclass for the callbacks needed; it serves both the gesture and the
 * double-tap listener of a GestureDetector.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
}
