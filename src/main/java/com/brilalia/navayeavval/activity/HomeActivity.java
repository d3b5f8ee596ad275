/*
 * Main screen that hosts five tab pages in a ViewPager kept in step with a bottom navigation bar:
 * tapping an item moves the pager, and a page change checks the matching menu item. onCreate also
 * starts a background version check that can show an update dialog. It routes an incoming data URI
 * to an album or singer fragment or to a player activity. The pager and bar live in static fields
 * so static helpers can hide or show the bar and jump to the playlists page, and onDestroy clears
 * them. A player bar helper and a network observer are attached from onStart, and the observer is
 * removed in onStop.
 */
package com.brilalia.navayeavval.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.ViewPagerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.AlbumFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.AllPlayListsFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.BrowseFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.HomeFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.fragment.SingerFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.PlayerNotification.PlayerViewBarHelper;
import com.brilalia.navayeavval.util.Utils;

import java.lang.reflect.Field;

public class HomeActivity extends CoreActivity implements NetworkChangeReceiver.NetworkListener {

    /**
     * Static so the static helpers below can reach the live pager. It is set in setupViewPager and
     * nulled in onDestroy. gotoMyMusicFragment uses it without a null check, so that helper must
     * only be called while this activity exists.
     */
    private static ViewPager viewPager;
    /**
     * Static for the same reason; hideNavigationButtons and showNavigationButtons do nothing while
     * it is null.
     */
    private static BottomNavigationView bottomNavigationView;
    /**
     * Last menu item checked by the page listener, unchecked on the next page change; it stays
     * null until the first page selection.
     */
    MenuItem prevMenuItem;
    PlayerViewBarHelper playerViewBarHelper;

    /**
     * Filled on the version-check thread: first is the online version code, and second is the
     * status code compared with AppService.STATUS_CODE_OK.
     */
    Pair<Integer, Integer> versionCheckIntegerPair;
    AlertDialog updateAlertDialog;

    private ViewPager mViewPager;
    View layout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);


        DownloadHelperAsync.getLocalFile(new AlbumMusicModel());

        // check version and update if we have new version
        updateVersionCheck();


        // The navigation bar must exist before setupViewPager, because that method's
        // setCurrentItem(4) fires onPageSelected, which reads the bar's menu.
        initializeBottomNavigationView();
        setupViewPager();

        Utils.closeSoftKey(this);

        //for opening an external link in app
        Uri data = getIntent().getData();
        // Only intents that carry a data URI are routed; a plain launch skips this block.
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.toString();
            // Splits the whole URI string on '/'. Index 0 holds the scheme with its colon, 1 the
            // empty text between the two slashes, 2 the host, and path segments start at index 3.
            // Seven parts therefore means at least four path segments, and the third segment
            // (index 5) is taken as the id.
            String[] separated = path.split("/");

            Log.d("IntentOpenLinksize", separated.length + "");
            for (String s : separated) {
                Log.d("parts=", s);
            }


            if (separated.length >= 7) {
                String musicId = separated[5];
                // The checks are substring tests on lower-cased segments, tried in order: the
                // first segment containing "album", then "singer", then the second segment
                // containing "v" (video player), then "s" (audio player). A second segment holding
                // both letters opens the video player, and a link matching none of them is
                // ignored.
                if (separated[3].toLowerCase().contains("album")) {
                    AlbumFragment albumFragment = new AlbumFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", musicId);
                    albumFragment.setArguments(bundle);
                    Core.getInstance().getNavigator().beginTransaction(albumFragment, "album", getSupportFragmentManager(), true);
                } else if (separated[3].toLowerCase().contains("singer")) {
                    SingerFragment singerFragment = new SingerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", musicId);
                    singerFragment.setArguments(bundle);
                    Core.getInstance().getNavigator().beginTransaction(singerFragment, "singer", getSupportFragmentManager(), true);
                } else if (separated[4].toLowerCase().contains("v")) {
                    // Player activities get the same id under the "id" extra that the fragments
                    // receive in their bundle.
                    startActivity(new Intent(getApplicationContext(), MusicVideoPlayerActivity.class).putExtra("id", musicId));
                } else if (separated[4].toLowerCase().contains("s")) {
                    startActivity(new Intent(getApplicationContext(), MusicPlayerActivity.class).putExtra("id", musicId));
                }
            }

        }
    }

    private void updateVersionCheck() {
        // The version check runs on a new background thread, and anything that touches the UI is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                versionCheckIntegerPair = Core.getInstance().getAppService().checkVersionUpdate();
                // Only a response whose status equals STATUS_CODE_OK is compared; any other status
                // ends the thread without showing anything.
                if (versionCheckIntegerPair.second == AppService.STATUS_CODE_OK) {
                    int onlineVersionCode = versionCheckIntegerPair.first;
                    Log.d("version", "" + String.valueOf(versionCheckIntegerPair.first));
                    // Stays 0 if the package lookup fails, so any positive online code, say 12,
                    // then passes the check below and the dialog is shown.
                    int installedVersionCode = 0;
                    try {
                        installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Example: installed 11 and online 12 gives 11 < 12, so the dialog is shown;
                    // an equal or lower online code does nothing.
                    if (installedVersionCode < onlineVersionCode) {

                        //show dialog for get new version
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread through the posted Runnable, since the
                                // dialog must be built there; the returned dialog is kept in
                                // updateAlertDialog.
                                updateAlertDialog = Utils.showUpdateDialog(HomeActivity.this, getString(R.string.update_message), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Opens the store app through the market scheme. If no
                                            // activity handles that intent,
                                            // ActivityNotFoundException leads to the store's web
                                            // page instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                });
                            }
                        });

                    }
                }
            }
        }).start();
    }


    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 5 covers all four off-screen pages of the five, so no tab page is torn down
        // when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Adapter order fixes the page indices: 0 profile, 1 playlists, 2 search, 3 browse, 4
        // home. The navigation listener, onBackPressed and gotoMyMusicFragment all rely on these
        // numbers.
        viewPagerAdapter.addFragment(new ProfileFragment());
        viewPagerAdapter.addFragment(new AllPlayListsFragment());
        viewPagerAdapter.addFragment(SearchFragment.getSearchInContainer());
        viewPagerAdapter.addFragment(new BrowseFragment());
        viewPagerAdapter.addFragment(new HomeFragment());
        viewPager.setAdapter(viewPagerAdapter);

        setPageSelectListener(viewPager);
        // Opens on the Home page, index 4.
        viewPager.setCurrentItem(4);
    }

    private void setPageSelectListener(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Unchecks the previously tracked item; before any selection it unchecks menu item
                // 0 instead.
                if (prevMenuItem != null)
                    prevMenuItem.setChecked(false);
                else
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);

                if (bottomNavigationView == null)
                    return;

                // The page position is used directly as the menu index, so the menu's item order
                // must match the adapter's page order.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);

                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initializeBottomNavigationView() {
        HomeActivity.bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);

        // Shift mode is turned off and every icon is set to 18dp before the listener is attached.
        removeShiftMode(bottomNavigationView);
        setNavigationSize(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Returning false leaves the tapped item unselected when the navigator or the
                // pager is not available.
                if (Core.getInstance().getNavigator() == null)
                    return false;

                if (viewPager == null)
                    return false;

                // Clears fragments in R.id.container that sit over the pages before switching.
                // This happens for every tab, including a re-tap of the current one.
                Core.getInstance().getNavigator().clearFragment(getSupportFragmentManager(), R.id.container);

                switch (item.getItemId()) {
                    case R.id.profile:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.play_list:
                        gotoMyMusicFragment();
                        break;
                    case R.id.search:
                        // Search first resets every icon to 18dp, then enlarges the search icon
                        // (menu index 2) by 10px in each dimension.
                        setNavigationSize(bottomNavigationView);
                        setNavigationSize(bottomNavigationView, 2);

                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.browse:
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.home:
                        viewPager.setCurrentItem(4);
                        break;
                }

                // Returning true also makes BottomNavigationView show the item as selected;
                // setCurrentItem above has already fired onPageSelected.
                item.setChecked(true);


                return true;
            }
        });
    }

    /**
     * Suppresses the restricted-API lint check that setShiftingMode on the support library's item
     * view triggers.
     */
    @SuppressLint("RestrictedApi")
    static void removeShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Reads the private mShiftingMode field of the support library's menu view by
            // reflection. If the field is absent, NoSuchFieldException is logged below and the bar
            // keeps its default shifting behaviour.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is switched back off once the value has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }


    static void setNavigationSize(BottomNavigationView view) {
        BottomNavigationMenuView menu = (BottomNavigationMenuView) view.getChildAt(0);
        // Each menu item's icon view is found by R.id.icon and given an 18dp square.
        for (int i = 0; i < menu.getChildCount(); i++) {
            final View iconView = menu.getChildAt(i).findViewById(R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
            // applyDimension converts dp to pixels for the current density, and the cast
            // truncates. At density 1.5, 18dp is 27.0, so 27px; at 2.0 it is 36px.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }
    }


    /**
     * The extra 10 is raw pixels, not dp. The guard only checks that the menu is non-empty, so index
     * must still be below the child count.
     */
    static void setNavigationSize(BottomNavigationView view, int index) {
        BottomNavigationMenuView menu = (BottomNavigationMenuView) view.getChildAt(0);
        if (menu.getChildCount() > 0) {
            final View iconView = menu.getChildAt(index).findViewById(R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
            // Example at density 2.0: 36px from 18dp plus 10 gives 46px for both height and width.
            layoutParams.height = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics)) + 10;
            layoutParams.width = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics)) + 10;
            iconView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        // Created only once per activity instance, on the first onStart, against the window's
        // decor view and the player bar container id; later starts reuse it.
        if (playerViewBarHelper == null)
            playerViewBarHelper = new PlayerViewBarHelper(this, this.getWindow().getDecorView(), R.id.player_bar_container);

        // Registered here and unregistered in onStop, so network callbacks arrive only while the
        // activity is started.
        NetworkChangeReceiver.registerObserver(this, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(this, this);
    }

    @Override
    public void onNetworkStateChange(boolean connectState) {
        // Only a lost connection shows the network dialog; a regained connection does nothing
        // here.
        if (!connectState) {
            ErrorDialogHelper.showNetworkDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // playerViewBarHelper is created in onStart, and its observer is removed before the
        // reference is dropped.
        playerViewBarHelper.removeObserver();
        playerViewBarHelper = null;

        // Clearing the statics stops them holding views of the destroyed activity and turns the
        // null-guarded static helpers into no-ops.
        bottomNavigationView = null;
        viewPager = null;

        ErrorDialogHelper.clearListeners(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resets the title to the app name on every resume.
        setTitle(getResources().getString(R.string.app_name));

        Log.d("HomeActivity", "onResume()");
    }


    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "home");

        // Without a pager, back goes straight to CoreActivity's handling.
        if (viewPager == null) {
            super.onBackPressed();
            return;
        }

        if (Core.getInstance().getNavigator() != null) {
            // When clearFragment returns false, back moves through the tabs. From any other page
            // it returns to Home (index 4) and selects the Home item; on Home it falls through to
            // the default handling.
            if (!Core.getInstance().getNavigator().clearFragment(getSupportFragmentManager())) {
                if (viewPager.getCurrentItem() != 4){
                    viewPager.setCurrentItem(4);
                    // setSelectedItemId also runs the navigation listener, which sets page 4 again
                    // and clears R.id.container.
                    bottomNavigationView.setSelectedItemId(R.id.home);
                }
                else
                    super.onBackPressed();
            }
        }
    }


    /**
     * Static, so it can be called without a reference to this activity; it does nothing when no
     * bar is live.
     */
    public static void hideNavigationButtons() {
        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.GONE);
    }

    public static void showNavigationButtons() {
        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the playlists page, index 1; the play_list navigation item uses it too.
     */
    public static void gotoMyMusicFragment() {
        viewPager.setCurrentItem(1);
    }

}
