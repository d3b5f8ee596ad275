/*
 * Lists the user's playlists in one of two modes, chosen by the "add_to_play_list" argument.
 * showInContainer builds the management mode; getFragmentForSelect builds the selection mode,
 * which hands the "music_id" track to SelectPlayListToAddMusicAdapter. The list comes from the app
 * service in getSearchPairByCall and is tagged and adapted according to the mode. An add row opens
 * a name dialog whose confirm button starts AddPlayList. AddPlayList and RemovePlayList call the
 * service in the background; while the fragment is still attached, they refresh the list on
 * success or show a network error dialog.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.ListOfUserPlayListAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SelectPlayListToAddMusicAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.balysv.materialripple.MaterialRippleLayout;

public class ListOfUserPlayListsFragment extends SearchFragment {


    /**
     * Holds the most recently created name dialog. Each showAddInputDialog call replaces it, and
     * AddPlayList closes whichever dialog it holds when the request ends.
     */
    protected android.support.v7.app.AlertDialog addAlertDialog;
    private FloatingActionButton addFab;
    private String musicId;
    /**
     * Boxed Boolean read from the arguments. Bundle.getBoolean yields false when the key is
     * absent, as with showInContainer's empty bundle.
     */
    private Boolean addToPlayList;
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the arguments before delegating to the superclass. getArguments() must be non-null
        // here; both factory methods set a bundle.
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        addToPlayList = getArguments().getBoolean("add_to_play_list");
        musicId = getArguments().getString("music_id");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceSate) {
        super.onViewCreated(view, savedInstanceSate);

        MaterialRippleLayout add = (MaterialRippleLayout) view.findViewById(R.id.ripple_add);
        add.setVisibility(View.VISIBLE);

        // The floating add button is hidden; the ripple row opens the name dialog instead.
        addFab = (FloatingActionButton) layout.findViewById(R.id.addFab);
        addFab.setVisibility(View.GONE);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddInputDialog(getContext());
            }
        });

        txt_title.setText(getActivity().getResources().getString(R.string.play_list_fa));
    }

    /**
     * Deletes a playlist by id. The service call runs in doInBackground, off the main thread.
     * onPostExecute runs back on the main thread and acts only while the fragment is attached: it
     * refreshes the list when the status is OK and the error field is "0", and otherwise shows the
     * network error dialog.
     */
    class RemovePlayList extends AsyncTask<Void, Void, Void> {
        private String playListID;
        private Pair<StringResultModel, Integer> result;

        public RemovePlayList(String id) {
            this.playListID = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = Core.getInstance().getAppService().removePlayList(playListID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (isAdded()) {
                if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
                    refreshItems();
                } else {
                    ErrorDialogHelper.showNetworkDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the name dialog from input_dialog. Its confirm button checks the text before starting
     * AddPlayList, and its cancel button just closes it.
     */
    private void showAddInputDialog(final Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.input_dialog, null);
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);

        addAlertDialog = dialogBuilder.create();
        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint(getString(R.string.add_play_list_message));

        String message = getString(R.string.add_play_list_title);
        TextView title = (TextView) dialogView.findViewById(R.id.message);
        title.setText(message);
        final TextView okbuttion = (TextView) dialogView.findViewById(R.id.confirm);

        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAlertDialog.cancel();
            }
        });

        okbuttion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userInputText = userInput.getText().toString();
                // Only exactly empty text is rejected, with a toast, and the dialog stays open. A
                // name made of spaces, such as " ", passes and is sent.
                if (userInputText.equals("")) {
                    Toast.makeText(context, R.string.no_input, Toast.LENGTH_SHORT).show();
                } else {

                    addPlayList(userInputText);
                    // Both buttons are disabled and the dialog is made non-cancelable, so it can't
                    // be dismissed or submitted twice while the request runs. AddPlayList's
                    // onPostExecute closes it.
                    okbuttion.setEnabled(false);
                    cancelButton.setEnabled(false);
                    addAlertDialog.setCancelable(false);
                }
            }
        });
        dialogBuilder.setCancelable(true);
        addAlertDialog.show();
    }

    /**
     * Creates a playlist with the given name in the background. It then closes the dialog and
     * handles the result the same way RemovePlayList does.
     */
    class AddPlayList extends AsyncTask<Void, Void, Void> {
        private String playListname;
        private Pair<StringResultModel, Integer> result;

        public AddPlayList(String playListname) {
            this.playListname = playListname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = Core.getInstance().getAppService().addPlayList(playListname);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is closed before the isAdded check, so it goes away even if the fragment
            // was detached. An IllegalArgumentException here is printed, and the result is still
            // handled.
            try {
                addAlertDialog.cancel();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }


            if (isAdded()) {
                if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
                    refreshItems();
                } else {
                    ErrorDialogHelper.showNetworkDialog(getContext());
                }
            }
        }
    }

    private void addPlayList(String playListname) {
        new AddPlayList(playListname).execute();
    }


    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        Pair<MusicList, Integer> pair = Core.getInstance().getAppService().getUserPlayLists();
        // The tag follows the mode, so selection lists and management lists are converted
        // differently.
        String tag = addToPlayList ? "add_to_play_list" : "user_play_list_item";

        // With no playlists yet, the name dialog opens right away. It is posted with runOnUiThread
        // because dialogs must be shown on the main thread, and only while this screen is shown:
        // the user may have left it while the request ran. A failed request has no list.
        Activity activity = getActivity();
        if(activity != null && pair.first != null && pair.first.getResult().size() == 0){

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isAdded()) showAddInputDialog(getContext());

                }
            });
        }

        return convertToSearchModel(pair, tag);
    }

    @Override
    protected SearchDataListRecyclerAdapter getAdapter() {
        // Selection mode passes the music id to add; management mode passes this fragment as well.
        if (addToPlayList)
            return new SelectPlayListToAddMusicAdapter(getActivity(), data = searchPair.first.getResult(), musicId, getFragmentManager());

        return new ListOfUserPlayListAdapter(getActivity(), data = searchPair.first.getResult(), getFragmentManager(), this);
    }

    /**
     * Opens management mode: the empty bundle leaves add_to_play_list false and music_id null.
     */
    public static void showInContainer(FragmentManager fragmentManager) {

        ListOfUserPlayListsFragment fragment = new ListOfUserPlayListsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        Core.getInstance().getNavigator().beginTransaction(fragment, "search", fragmentManager);
    }

    /**
     * Builds a selection-mode fragment for one track without showing it; the caller must add it to
     * a container.
     */
    public static ListOfUserPlayListsFragment getFragmentForSelect(AlbumMusicModel musicModel) {

        ListOfUserPlayListsFragment fragment = new ListOfUserPlayListsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_to_play_list", true);
        bundle.putString("music_id", musicModel.getMusicID());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isInLazyLoadMode() {
        return false;
    }
}
