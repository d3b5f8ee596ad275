package com.brilalia.navayeavval.util;

import android.app.Dialog;

/**
 * The error dialog that the retry and cancel listeners of the screens close.
 */
public class CustomDialogs {
    public static Dialog dialog;
}
