/*
 * Shows a music screen as a vertical list of vitrin sections, built from one of three sources: the
 * locally stored music list when the data holder reports a my-music session, the vitrin on the
 * recently played model (or on the recently played video model when the "musicvideo" argument is
 * given), or a detail reply fetched in the background by GetMusicData. onCreateView inflates only
 * once and keeps the layout, so initView and initializeVitrinList run only on the first call.
 * GetMusicData writes id and musicModel back into the fragment. When a vitrin arrives, it calls
 * initializeVitrinList again, which then takes the branch that reads the model's vitrin. A fetch
 * that yields no vitrin shows a network dialog that either retries or leaves through the back
 * stack.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.VitrinRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.MusicModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.LinkedList;
import java.util.List;

public class MusicFragment extends Fragment {

    static final int GET_COMMENT = 2;
    static final int SEND_COMMENT = 1;
    static final int GET_MUSIC = 0;
    static final int SET_RATING = 3;

    View layout;

    LinearLayout mainLinear;
    RecyclerView vitrinRecycler;
    ProgressBar progressBar;
    RecyclerView musicList;

    /**
     * Music ID from the arguments, read only when there is no recently played model; GetMusicData
     * overwrites it with the model's music ID before requesting.
     */
    String id;
    List<AlbumMusicModel>myMusicList;
    /**
     * Holds the "musicvideo" argument, or null when it is absent; the detail request sends an
     * empty value as "music" and any other value as it is.
     */
    String action="";


    private AlbumMusicModel musicModel;
    /**
     * Static, so it is shared by every instance of the fragment; each new fetch, including a
     * retry, replaces it.
     */
    static GetMusicData getMusicData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the kept layout when the fragment returns from the back stack avoids rebuilding
        // the list and starting a second fetch.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_music, container, false);
            action= getArguments().getString("musicvideo");
            musicModel = DataHolder.getRecentlyPlayed();

            // The video model replaces the music model even when it is null, which then forces a
            // fetch by id.
            if(action!=null && action.equals("musicvideo")){
                musicModel=DataHolder.videoRecentlyPlayed;
            }

            if (musicModel == null) {
                id = getArguments().getString("id");
            }
            initView();
            initializeVitrinList();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("\u0645\u0648\u0632\u06cc\u06a9");
    }

    public void validatePath(){
        List<AlbumMusicModel> newPaths = new LinkedList<>();
        // Entries whose local file exists are kept only if decideToBeAdded accepts them; entries
        // without a file get delete() called on them. Example: A (file, isPodcast "0"), B (file,
        // "1"), C (no file) leaves [A], with B skipped and C deleted.
        for (AlbumMusicModel model : myMusicList) {
            if (DownloadHelperAsync.getLocalFile(model).exists()) {
                if (decideToBeAdded(model))
                    newPaths.add(model);
            } else
                model.delete();
        }
        myMusicList = newPaths;

    }

    /**
     * Protected so a subclass can change the filter; here only entries whose isPodcast is "0"
     * pass.
     */
    protected boolean decideToBeAdded(AlbumMusicModel model) {
        return model.getIsPodcast().equals("0");
    }

    private void initializeVitrinList() {
        List<VitrinModel.VitrinResult> mList = null;
        if (Core.getInstance().getDataHolder().getIsInMyMusicSession()) {
            myMusicList = AlbumMusicModel.getAllFromDB();
            validatePath();
            // The whole filtered list becomes one vitrin section, so the adapter receives a
            // one-item list.
            VitrinModel.VitrinResult model = AlbumMusicModel.convertToVitrinResultList(myMusicList, 7, "music");
            mList = new LinkedList<>();
            mList.add(model);
        } else if (musicModel == null || musicModel.getVitrin()==null) {
                getMusicData = new GetMusicData();
                getMusicData.execute();
        } else {
            mList = musicModel.getVitrin();
        }


        if (mList != null) {
            vitrinRecycler.setAdapter(new VitrinRecyclerAdapter((CoreActivity) getActivity(), mList, getFragmentManager(),false));
            vitrinRecycler.setHasFixedSize(true);
            vitrinRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL,
                    false);

            vitrinRecycler.setLayoutManager(linearLayoutManager);
            vitrinRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }


    void initView() {
        // The progress bar belongs to the activity, not to this layout, so hiding or showing it
        // affects the whole screen.
        progressBar = ((CoreActivity) getActivity()).getCoreProgressBar();
        mainLinear = (LinearLayout) layout.findViewById(R.id.fragment_music_mainLayout);
        vitrinRecycler = (RecyclerView) layout.findViewById(R.id.fragment_album_vitrin);
        vitrinRecycler.setNestedScrollingEnabled(false);

    }


    class GetMusicData extends AsyncTask<Void, Void, Void> {

        Pair<MusicModel, Integer> musicModelIntegerPair;

        @Override
        protected void onPreExecute() {
            mainLinear.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With neither an id nor a model, no request is made and musicModel stays null, so
            // onPostExecute shows the retry dialog.
            if (id != null || musicModel != null) {
                String listID = Core.getInstance().getDataHolder().getCurrentPlayListID();
                AlbumMusicModel currentPlaying = DataHolder.getRecentlyPlayed();


                if (musicModel != null) {
                    id = musicModel.getMusicID();
                }
                // Sends the current playlist ID and the album ID of the entry now playing, or an
                // empty string when nothing is playing.
                musicModelIntegerPair = Core.getInstance().getAppService().getMusicDetail(id,
                        (currentPlaying != null ? currentPlaying.getAlbumID() : ""),
                        listID, action!=null && action.equals("")? "music":action);

                // Only a successful status replaces musicModel; otherwise an earlier model without
                // vitrin stays and leads to the dialog.
                if (musicModelIntegerPair.second == AppService.STATUS_CODE_OK) {
                    musicModel = AlbumMusicModel.getAlbumMusicModel(musicModelIntegerPair.first.getResult());
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can finish after the fragment is detached. The fragment manager and context
            // are only touched while it is added. A model still without vitrin, from a failed or
            // incomplete reply, gets the retry dialog rather than another fetch.
            if (isAdded()) {
                if (musicModel != null && musicModel.getVitrin() != null) {
                    initializeVitrinList();
                    mainLinear.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    View.OnClickListener retryAction = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomDialogs.dialog.dismiss();
                            // A new task is created because an AsyncTask instance can be executed
                            // only once.
                            getMusicData=new GetMusicData();
                            getMusicData.execute();
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores the hidden content before popping, since the progress bar
                            // is shared with the activity.
                            mainLinear.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };
                    ErrorDialogHelper.showNetworkDialog(getContext(),retryAction,cancelListener);

                }
            }
        }
    }


}
