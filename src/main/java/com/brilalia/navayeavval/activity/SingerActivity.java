/*
 * Shows a singer's page as two swipeable tabs, albums and single songs, both fed by one network
 * request. The "id" extra selects the singer for getSingerPage. The "title" extra goes to both
 * fragments and becomes the screen title on each resume. GetSingerPage stores the result in the
 * shared data holder and then calls dataReady on both fragments. On failure a network dialog
 * offers to retry with a new task or to leave the screen.
 */
package com.brilalia.navayeavval.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.SingerAlbumFragment;
import com.brilalia.navayeavval.fragment.SingerSongListFragment;
import com.brilalia.navayeavval.model.SingerResultModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

public class SingerActivity extends CoreActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    SingerSongListFragment singerSongListFragment;
    SingerAlbumFragment singerAlbumFragment;
    /**
     * Read from the launching intent's extras and used as the only argument of the singer page
     * request.
     */
    String id;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer);
        id = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");


        // The same bundle, holding only the title, is given to both new fragments.
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        singerAlbumFragment = new SingerAlbumFragment();
        singerSongListFragment = new SingerSongListFragment();
        singerAlbumFragment.setArguments(bundle);
        singerSongListFragment.setArguments(bundle);
        // A recreated screen's pager serves the pages the fragment manager restored, so those
        // are the ones kept.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof SingerAlbumFragment) singerAlbumFragment = (SingerAlbumFragment) restored;
            if (restored instanceof SingerSongListFragment) singerSongListFragment = (SingerSongListFragment) restored;
        }

        // The adapter is created only after the fragment fields are settled, because getItem
        // returns those fields.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        new GetSingerPage().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(title);
    }

    class GetSingerPage extends AsyncTask<Void, Void, Void>{

        Pair<SingerResultModel, Integer> resultModelPair;

        @Override
        protected void onPreExecute() {
            // The progress bar is shown before every attempt, retries included.
            getCoreProgressBar().setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultModelPair = Core.getInstance().getAppService().getSingerPage(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultModelPair.second == AppService.STATUS_CODE_OK){
                Core.getInstance().getDataHolder().setSingerResultModel(resultModelPair.first);
                // The progress bar is hidden only on success. After a failure it stays visible
                // behind the error dialog.
                getCoreProgressBar().setVisibility(View.INVISIBLE);
                // The fragments are told only after the result is in the data holder.
                singerSongListFragment.dataReady();
                singerAlbumFragment.dataReady();
            }
            else {
                View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog through CustomDialogs' static reference, then
                        // starts a fresh task, because an AsyncTask can run only once.
                        CustomDialogs.dialog.dismiss();
                        new GetSingerPage().execute();
                    }
                };
                View.OnClickListener closeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        // Closing the dialog also leaves the screen, as a back press does.
                        onBackPressed();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(getApplicationContext(), retryListener, closeListener);
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the album fragment and position 1 the song list. Any other position
            // returns null, but getCount keeps requests to 0 and 1.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = singerAlbumFragment;
                    break;
                case 1:
                    fragment = singerSongListFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a fixed title for each page, in the same order as getItem. Any other
            // position returns null.
            switch (position){
                case 0:
                    return "آلبوم";
                case 1:
                    return "تک آهنگ";
            }
            return null;
        }
    }
}
