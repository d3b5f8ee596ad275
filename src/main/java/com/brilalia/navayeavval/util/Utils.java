package com.brilalia.navayeavval.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * True when back from this activity lands on an earlier screen of the app, that is when it was
     * opened from another activity of the task rather than being the task's root.
     */
    public static boolean backIsHome(Activity activity) {
        return !activity.isTaskRoot();
    }

    public static void closeSoftKey(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * The size of the screen area the app can draw in (without the navigation bar).
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static Bitmap getBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the drawable (vector or bitmap) at its own size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        return getBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return context.getResources().getDimensionPixelSize(resourceId);
        return 0;
    }

    /**
     * Formats a track position: 83000 gives "01:23", 3723000 gives "1:02:03".
     */
    public static String getTimeString(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Writes the digits 0-9 as Persian digits; everything else is kept.
     */
    public static String localeNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                builder.append((char) ('\u06f0' + (c - '0')));
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Starts the app again from its launcher screen in a fresh task and closes the current screen.
     * The restart happens at once; the delay argument (0 from every caller) is not waited for.
     */
    public static void restart(Context context, int delay) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    /**
     * Runs the task on the shared thread pool, so it does not wait behind other tasks.
     */
    public static void runOnExecutor(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The app has no analytics service; the event only goes to the log.
     */
    public static void sendMusicDownloadedEvent(String musicId) {
        Log.i("MusicEvent", "downloaded " + musicId);
    }

    public static void sendMusicSharedEvent(String musicId) {
        Log.i("MusicEvent", "shared " + musicId);
    }

    /**
     * A dialog with the message and one update button, which runs onUpdate and leaves the dialog
     * open. Back closes it.
     */
    public static AlertDialog showUpdateDialog(Activity activity, String message, View.OnClickListener onUpdate) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("بروزرسانی", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onUpdate);
        return dialog;
    }

    /**
     * Shows a yes/no question. Yes runs onYes and leaves the dialog open (the caller closes it);
     * no closes it.
     */
    public static AlertDialog showYessNoDialog(Context context, String message, View.OnClickListener onYes) {
        return showYessNoDialog(context, message, onYes, null);
    }

    /**
     * As above; no also runs onNo after closing the dialog.
     */
    public static AlertDialog showYessNoDialog(Context context, String message, View.OnClickListener onYes, final View.OnClickListener onNo) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("بله", null)
                .setNegativeButton("خیر", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onYes);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (onNo != null)
                    onNo.onClick(v);
            }
        });
        return dialog;
    }
}
