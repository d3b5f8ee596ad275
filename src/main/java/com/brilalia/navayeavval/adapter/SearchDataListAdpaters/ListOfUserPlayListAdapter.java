/*
 * Shows the user's playlists and lets a long press delete one. performLongClick opens a yes/no
 * dialog for the item's id. Confirming starts RemovePlayList, which calls the app service off the
 * main thread. It then closes the dialog and, if the fragment is still attached, either reloads
 * the list through refreshItems or shows the network error dialog.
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
import com.brilalia.navayeavval.fragment.MyMusic.ListOfUserPlayListsFragment;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.Utils;

import java.util.List;

public class ListOfUserPlayListAdapter extends SearchDataListRecyclerAdapter {

    /**
     * Kept so RemovePlayList can close the dialog once the request returns; each long press
     * overwrites it.
     */
    private AlertDialog removeAlertDialog;
    ListOfUserPlayListsFragment listOfUserPlayListsFragment;

    public ListOfUserPlayListAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager, ListOfUserPlayListsFragment listOfUserPlayListsFragment) {
        super(activity, data, fragmentManager);
        this.listOfUserPlayListsFragment = listOfUserPlayListsFragment;
    }

    @Override
    protected void performLongClick(int position) {
        // The numeric item id is passed on as a string, the form removePlayList takes.
        showRemoveInputDialog(activity, String.valueOf(getItem(position).getItemId()));
    }

    private void showRemoveInputDialog(final Context context, final String playListID) {
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_playlist_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemovePlayList(playListID).execute();
            }
        });


    }

    class RemovePlayList extends AsyncTask<Void, Void, Void> {
        private String playListID;
        private Pair<StringResultModel, Integer> result;

        public RemovePlayList(String playListID) {
            this.playListID = playListID;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the pair holds the parsed result and a status code, and
            // onPostExecute reads both.
            this.result = Core.getInstance().getAppService().removePlayList(playListID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            removeAlertDialog.cancel();
            // Skips all UI work if the fragment was detached while the request ran, so no refresh
            // or dialog is started from a detached fragment.
            if (listOfUserPlayListsFragment.isAdded()) {
                // Success needs both the OK status and an error field of "0"; any other
                // combination shows the network dialog.
                if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
                    listOfUserPlayListsFragment.refreshItems();
                }
                else
                    ErrorDialogHelper.showNetworkDialog(activity);

            }

        }
    }

}
