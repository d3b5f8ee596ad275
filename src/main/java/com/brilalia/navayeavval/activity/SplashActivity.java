/*
 * Shows a splash screen with a fading title and detail text, the app version and a Lottie
 * animation, then moves on to registration or the home screen. onCreate sets up the views and
 * starts a HomeFragment.GetData task. The animation listener calls startNextActivity when the
 * animation ends or first repeats. The flags animationRunning, passed and isRunning are shared
 * between that listener and the lifecycle callbacks, and they decide whether and where to go. An
 * empty stored user id opens RegisterActivity; otherwise HomeActivity opens only while the splash
 * is in front. The splash finishes in every branch.
 */
package com.brilalia.navayeavval.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.SaranSharedPreference;
import com.brilalia.navayeavval.fragment.MainTabsFragments.HomeFragment;
import com.brilalia.navayeavval.util.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends Activity {

    private LottieAnimationView animationView;
    private TextView versionTextView;
    /**
     * Starts true, so startNextActivity does nothing until the animation reports its end or a
     * repeat.
     */
    private boolean animationRunning = true;
    boolean isRunning = true;
    /**
     * Set once the next screen is chosen, so a later end or repeat callback cannot start a second
     * activity.
     */
    boolean passed = false;

    public enum requests
    {vitrin,genre,artists,news,profile,intro}
    TextView detail;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the shared data holder before any other setup.
        Core.getInstance().getDataHolder().setActivity(this);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_splash_dialog);
        new HomeFragment.GetData(this).execute();
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);

        fadeIn.setDuration(1000);
        // Keeps the title fully opaque after its 1000 ms fade instead of snapping back to
        // transparent.
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeIn2 = new AlphaAnimation(0.0f , 1.0f);

        fadeIn2.setDuration(500);
        fadeIn2.setFillAfter(true);
        fadeIn2.setStartOffset(0);

        title = findViewById(R.id.splash_title);
        detail = findViewById(R.id.splash_detail);

        title.startAnimation(fadeIn);
        // The detail fades in over 500 ms, so it reaches full opacity half a second before the
        // title does.
        detail.startAnimation(fadeIn2);
        versionTextView = findViewById(R.id.splash_version);
        versionTextView.setText(getVersionName());

        animationView=(LottieAnimationView)findViewById(R.id.lottieAnimationView);
        animationView.setImageAssetsFolder("images");
        animationView.useHardwareAcceleration(true);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animationRunning = false;
                startNextActivity();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
                // A repeat counts as finished too, so a looping animation moves on after its first
                // pass.
                animationRunning = false;
                startNextActivity();
            }
        });

        TextDelegate textDelegate = new TextDelegate(animationView);
        // Any text in the animation that reads "version" is shown as the installed version name
        // with localized digits.
        textDelegate.setText("version", Utils.localeNumber(getVersionName()));
        animationView.setTextDelegate(textDelegate);

    }
    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    /**
     * Synchronized together with the passed check, so only one caller ever gets past the guard.
     */
    private synchronized void startNextActivity() {

        if (passed || animationRunning) return;
        passed = true;
        SaranSharedPreference sharedPreference = new SaranSharedPreference(this);
        if (sharedPreference.getUserId().equals("")) {
            Intent intent = new Intent(this,RegisterActivity.class);
            intent.putExtra("intro",true);
            startActivity(intent);
            finish();
        } else {
            // While the splash is paused, HomeActivity is not started, but the splash still
            // finishes.
            if (isRunning) {
                startActivity(new Intent(this, HomeActivity.class));
            }

            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's text views get the library's
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("splashhhh","onPause");
        // Stops startNextActivity from opening HomeActivity while the splash is in the background.
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front, so the animation's end opens HomeActivity again.
        isRunning = true;
    }
}
