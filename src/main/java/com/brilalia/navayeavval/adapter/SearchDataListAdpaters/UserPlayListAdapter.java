/*
 * Shows the tracks of one user playlist, always numbered and always with the action icon visible.
 * A long press asks whether to remove the track. Yes runs a RemoveFromPlayList task in the
 * background. When the task answers, it closes the dialog and, if the fragment is still attached,
 * either refreshes the fragment's items or shows a network error dialog.
 */
package com.brilalia.navayeavval.adapter.SearchDataListAdpaters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MyMusic.UserPlayListFragment;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.Utils;

import java.util.List;

public class UserPlayListAdapter extends SearchDataListRecyclerAdapter {

    /**
     * Id of the playlist being shown; it is sent with every removal request.
     */
    private String playList;
    /**
     * Replaced on each long press, so onPostExecute closes the most recent dialog.
     */
    private AlertDialog removeAlertDialog;
    UserPlayListFragment userPlayListFragment;

    public UserPlayListAdapter(Activity context, String playList, List<ItemResultModel> data, FragmentManager fragmentManager, UserPlayListFragment playListFragment) {
        super(context, data, fragmentManager);
        this.userPlayListFragment = playListFragment;
        this.playList = playList;
    }

    @Override
    protected boolean getShowNumber() {
        return true;
    }

    @Override
    public void onBindViewHolder(GenreGridViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind so the icon is visible even if it was hidden earlier.
        holder.melodi_icon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void performLongClick(int position) {
        // The item id goes through String.valueOf before it is used as the music id.
        showRemoveInputDialog(activity, String.valueOf(getItem(position).getItemId()), playList);
    }

    private void showRemoveInputDialog(Context activity, final String musicID, final String playListID) {

        removeAlertDialog = Utils.showYessNoDialog(activity, activity.getString(R.string.remove_music_playlist_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One request per dialog; the dialog closes when it answers.
                v.setEnabled(false);
                new RemoveFromPlayList(musicID, playListID).execute();
            }
        });
    }

    class RemoveFromPlayList extends AsyncTask<Void, Void, Void> {

        private final String musicID;
        private String playListID;
        private Pair<StringResultModel, Integer> result;


        public RemoveFromPlayList(String musicID, String playListID) {
            this.musicID = musicID;
            this.playListID = playListID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Called with the music id first and then the playlist id.
            result = Core.getInstance().getAppService().removeFromPlayList(musicID, playListID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closed whatever the outcome, because the yes button was disabled when it was
            // pressed.
            removeAlertDialog.cancel();
            // The fragment is only touched while it is attached; otherwise the result is dropped.
            if (userPlayListFragment.isAdded()) {
                if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
                    userPlayListFragment.refreshItems();
                } else {
                    ErrorDialogHelper.showNetworkDialog(activity);
                }
            }
        }
    }
}
