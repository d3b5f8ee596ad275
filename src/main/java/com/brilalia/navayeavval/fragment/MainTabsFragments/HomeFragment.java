/*
 * Shows a home screen whose vertical list is built from the vitrin model kept in the shared data
 * holder, plus a news image that opens a fixed URL. GetData fetches the vitrin and artist list off
 * the main thread and stores each one that succeeds in the holder. When every request succeeds, it
 * rebuilds the list through the static pointer to the latest HomeFragment; if any fails, it shows
 * a network dialog with a retry. Pull-to-refresh and network-reconnect callbacks start these
 * fetches. While the auto-slider's pager is being dragged, swipe-to-refresh is switched off.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.SplashActivity;
import com.brilalia.navayeavval.adapter.VitrinRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.ArtistListModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.Utils;
import com.brilalia.navayeavval.util.ViewPagerAutoSlider;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {


    View layout ;
    static final String SITE_URL = "http://site.example/news";
    CustomTabsIntent customTabsIntent;
    CustomTabsIntent.Builder intentBuilder;
    /**
     * Set in onCreate and cleared in onDestroy, so the static GetData can reach a live fragment's
     * list without holding a reference to one.
     */
    private static HomeFragment lastHomeFragmentInstance;



    /**
     * Static, so the task holds no implicit reference to a fragment; the activity it is given is
     * only used to show the error dialog.
     */
    public static class GetData extends AsyncTask<Void, Void, Void> {
        private final Activity activity;

        public GetData(Activity activity) {
            this.activity = activity;
        }

        /**
         * In each pair, first is the fetched model and second is the status code compared against
         * AppService.STATUS_CODE_OK.
         */
        Pair< VitrinModel,Integer> vitrinModelIntegerPair;
        Pair<ArtistListModel, Integer> artistListModelIntegerPair;
        List<SplashActivity.requests> errors;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errors = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("GetMusicVideoData", "before services");
            // The model is cleared before fetching, so a refreshItems call made during the fetch
            // finds null and leaves the current list alone. If the vitrin request fails, the model
            // stays null.
            Core.getInstance().getDataHolder().setVitrinModel(null);
            // Both requests run one after the other on the background thread. onPostExecute reads
            // .second without a null check, so each call must return a pair.
            vitrinModelIntegerPair = Core.getInstance().getAppService().getVitrin();
            artistListModelIntegerPair = Core.getInstance().getAppService().getArtistList();
            Log.d("GetMusicVideoData", "after services");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            View.OnClickListener onClickListenerFinishApp = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            };
            View.OnClickListener onClickListenerRestartGetRequests = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialogs.dialog.dismiss();
                    // Retry builds a new task because an AsyncTask instance can be executed only
                    // once.
                    new HomeFragment.GetData(activity).execute();
                }
            };
            if (vitrinModelIntegerPair.second == AppService.STATUS_CODE_OK) {
                Core.getInstance().getDataHolder().setVitrinModel(vitrinModelIntegerPair.first);
            }else
                errors.add(SplashActivity.requests.vitrin);
            if (artistListModelIntegerPair.second == AppService.STATUS_CODE_OK) {
                Core.getInstance().getDataHolder().setArtistListModel(artistListModelIntegerPair.first);
            }else
                errors.add(SplashActivity.requests.artists);

            // A single failure is enough for the dialog. For example, if the vitrin returns OK but
            // the artists request fails, the vitrin is already stored, errors has size 1, the
            // dialog appears and the list is not rebuilt.
            if (errors.size()>=1)
            {
                ErrorDialogHelper.showNetworkDialog(activity, onClickListenerRestartGetRequests, onClickListenerFinishApp);
            }
            else {
                // errors is empty in this branch, so the vitrin status here already equals OK.
                if(vitrinModelIntegerPair.second == AppService.STATUS_CODE_OK) {
                    refreshHomeFragmentIfCreated();

                }
            }
        }

        private void finishActivity() {
        }
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compares exact class names, so an instance of a subclass never becomes the tracked
        // instance and never clears it.
        if (this.getClass().getName().equals(HomeFragment.class.getName() ))
            lastHomeFragmentInstance = this;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (this.getClass().getName().equals(HomeFragment.class.getName() ))
            lastHomeFragmentInstance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_home, container, false);
        // Must follow the inflate, because refreshItems does nothing while layout is null. It
        // fills the list from data already in the holder, without waiting for a new fetch.
        refreshItems();
        // Registration is undone in onDestroyView, matching the lifetime of the inflated view.
        NetworkChangeReceiver.registerObserver(getContext(),this);

        // Must run before any tap, since the click fallback uses customTabsIntent.
        initCustomTabChrome();
        ImageView imgNews = (ImageView)layout.findViewById(R.id.img_news);

        imgNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinned to Chrome; without it the link opens in a custom tab of another browser,
                // and with no browser at all the tap does nothing.
                intent.setPackage("com.android.chrome");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Reached when no Chrome activity can handle the intent; a second
                    // ActivityNotFoundException is swallowed.
                    try {
                        customTabsIntent.launchUrl(getActivity(), Uri.parse(SITE_URL));
                    } catch (ActivityNotFoundException noBrowser) {
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Utils.runOnExecutor(new HomeFragment.GetData(getActivity()));
                        // The spinner is hidden at once rather than when the fetch completes.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return layout;
    }
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Called with false while the slider is being dragged; the null check covers calls made before
     * onCreateView has set the field.
     */
    public void enableDisableSwipeRefresh( boolean enable ) {
        if (mSwipeRefreshLayout != null)
        {
            Log.d("getAction",enable+"");
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }
    private void initCustomTabChrome() {
        intentBuilder = new CustomTabsIntent.Builder();

        intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        intentBuilder.setExitAnimations(getActivity(), R.anim.right_to_left_end, R.anim.left_to_right_end);
        intentBuilder.setStartAnimations(getActivity(), R.anim.left_to_right_start, R.anim.right_to_left_start);
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        customTabsIntent = intentBuilder.build();
    }


    RecyclerView listView;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(),this);

    }



    @Override
    public void onNetworkStateChange(final boolean connected) {
        // getActivity is null when the fragment is detached, and no fetch is started then.
        if (connected && getActivity()!=null)
            Utils.runOnExecutor(new HomeFragment.GetData(getActivity()));

    }
    public void refreshItems() {
        //Load items
        List<VitrinModel.VitrinResult> vitrinResults = getvitrinResults();
        // Rebuilds only when the list is non-null, non-empty, has a non-null first element and the
        // view exists; otherwise the current list stays as it is.
        if (vitrinResults!=null && vitrinResults.size()>0 && vitrinResults.get(0)!=null && layout!=null) {
            try {
                listView = (RecyclerView) layout.findViewById(R.id.fragment_home_main_RecyclerView);
                // Each call replaces the adapter and layout manager with new ones. The host
                // activity is cast to CoreActivity.
                listView.setAdapter(new VitrinRecyclerAdapter((CoreActivity) this.getActivity(), vitrinResults, getFragmentManager(),getTitleMode()));
                listView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                listView.setLayoutManager(layoutManager);
                listView.setNestedScrollingEnabled(false);
                listView.setItemAnimator(new DefaultItemAnimator());

                // Disable swipe-to-refresh while the slider is being dragged
                ViewPagerAutoSlider.viewPagerAutoSlider.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                        // Only SCROLL_STATE_IDLE re-enables the refresh; dragging and settling
                        // both disable it.
                        enableDisableSwipeRefresh(state==ViewPager.SCROLL_STATE_IDLE);
                    }

                });

            }
            catch (Exception e)
            {
                // Any exception here, such as a null static slider or a host that is not a
                // CoreActivity, is only printed, and the list keeps its earlier state.
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the model's result list as it is, which may be null or empty; returns null when no
     * model is stored.
     */
    protected List<VitrinModel.VitrinResult> getvitrinResults() {
        VitrinModel vitrinModel=Core.getInstance().getDataHolder().getVitrinModel();

        if (vitrinModel!=null)
        {
            if (vitrinModel.getResult()!=null && !vitrinModel.getResult().isEmpty())
                Log.d("getvitrinResults",String.valueOf(vitrinModel.getResult().get(0)));

            return vitrinModel.getResult();
        }

        Log.d("getvitrinResults","is null="+(Core.getInstance().getDataHolder().getVitrinModel()==null));
        return null;

    }

    /**
     * Static so GetData can call it from onPostExecute; it does nothing when no HomeFragment is
     * currently tracked.
     */
    public static void refreshHomeFragmentIfCreated() {
        if (lastHomeFragmentInstance!=null)
          lastHomeFragmentInstance.refreshItems();
    }

    public static void showInContainer(FragmentManager fm) {
        Core.getInstance().getNavigator().beginTransaction(new HomeFragment(), "home", fm);
    }

    /**
     * Protected hook whose value is passed to VitrinRecyclerAdapter as its title mode; subclasses
     * can override it to return false.
     */
    protected boolean getTitleMode(){
        return true;
    }
}
