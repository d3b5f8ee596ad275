/*
 * Base activity that wraps every layout set through setContentView(int) in a shared shell holding
 * an indeterminate progress bar. It routes permission requests and their results through one
 * PermisionUtils instance. onCreate registers the activity with the Core data holder and creates
 * that helper, so subclasses must call super.onCreate before requesting permissions. The progress
 * bar exists only after setContentView(int) has run. The base context is wrapped with Calligraphy
 * before the activity uses it.
 */
package com.brilalia.navayeavval.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.SaranSharedPreference;
import com.brilalia.navayeavval.util.PermisionUtils;
import com.brilalia.navayeavval.util.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CoreActivity extends PermisionActivity {

    PermisionUtils permisionUtils;
    public FrameLayout activityContainer;
    DrawerLayout drawerLayout;
    ProgressBar progressBar;
    public static final String TITLE = "title";

    int clickCount = 0;
    long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with the shared Core singleton's data holder on every creation,
        // including recreation after a configuration change.
        Core.getInstance().getDataHolder().setActivity(this);

        // Lets vector drawables from resources be used through compat views; this is a
        // process-wide static switch, not a per-activity one.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Created here, after super.onCreate, and used by both requestPermisions overloads and by
        // onRequestPermissionsResult, so none of those may run before onCreate.
        permisionUtils = new PermisionUtils(this);

    }

    @Override
    public void onBackPressed() {
        // progressBar is assigned only in setContentView(int), so this relies on the subclass
        // having set its layout through that overload.
        progressBar.setVisibility(View.INVISIBLE);

        // A NullPointerException from the default back handling is printed and swallowed, so the
        // press then has no further effect.
        try{
            super.onBackPressed();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // The shell is inflated with no parent, so its root layout attributes are not resolved
        // against a parent; the subclass layout is then placed inside it.
        View core = getLayoutInflater().inflate(R.layout.activity_core,null);


        progressBar = (ProgressBar) core.findViewById(R.id.core_progressBar);
        // Indeterminate, so it only signals that work is going on and shows no amount; subclasses
        // reach it through getCoreProgressBar.
        progressBar.setIndeterminate(true);

        activityContainer = (FrameLayout)core.findViewById(R.id.activity_content);

        // attachToRoot true adds the subclass layout straight into the content frame, so its
        // layout parameters come from the FrameLayout. The shell becomes the content view only
        // after that.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(core);
    }


    private void setPlayerIdShowingByTap(Toolbar toolbar) {

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickCount < 5) {
                    if (System.currentTimeMillis() - lastClick < 500) {
                        clickCount++;
                    } else
                        clickCount = 0;

                    lastClick = System.currentTimeMillis();

                    return;
                }

                // after five quick taps, copy the OneSignal player id and show it

                clickCount = 0;
                lastClick = 0;

                SaranSharedPreference saranSharedPreference = new SaranSharedPreference(getBaseContext());

                Utils.copyToClipboard(getBaseContext(), "OneSignalPlayerID", saranSharedPreference.getOneSignalPlayerID());

                Toast.makeText(getBaseContext(), saranSharedPreference.getOneSignalPlayerID(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null until setContentView(int) has run.
     */
    public ProgressBar getCoreProgressBar() {
        return progressBar;
    }

    public void requestPermisions(String[] permisions, PermisionUtils.PermisionGrantListener permisionGrantListener) {
        permisionUtils.requestPermisions(permisions, permisionGrantListener);
    }

    /**
     * Wraps the single permission in a one-element array and takes the same path as the array
     * overload.
     */
    public void requestPermisions(String permision, PermisionUtils.PermisionGrantListener permisionGrantListener) {
        String[] permisions = new String[1];

        permisions[0] = permision;

        permisionUtils.requestPermisions(permisions, permisionGrantListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the system result to the helper after the base handling, so the listener given
        // to requestPermisions can receive it.
        permisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before the activity stores it, so
        // views inflated here go through that wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
