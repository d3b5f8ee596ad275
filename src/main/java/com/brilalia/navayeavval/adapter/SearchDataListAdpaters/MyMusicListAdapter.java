/*
 * Lists downloaded music and lets a long press remove a track. After confirmation the track's
 * database record and stored file are deleted on the main thread, and the fragment's list is
 * refreshed. RemoveDownload tells the server in the background, and nothing waits for its answer.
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
import com.brilalia.navayeavval.fragment.MyMusic.MyMusicListFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.Utils;

import java.io.File;
import java.util.List;

public class MyMusicListAdapter extends SearchDataListRecyclerAdapter {
    MyMusicListFragment myMusicListFragment;
    private AlertDialog removeAlertDialog;

    public MyMusicListAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager, MyMusicListFragment myMusicListFragment) {
        super(activity, data, fragmentManager);
        this.myMusicListFragment = myMusicListFragment;
    }

    @Override
    public void onBindViewHolder(GenreGridViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Rows in this list always show the melody icon, set after the parent's bind.
        holder.melodi_icon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void performLongClick(int position) {
        showRemoveInputDialog(activity, String.valueOf(getItem(position).getItemId()));
    }

    private void showRemoveInputDialog(final Context context, final String musicID) {
        removeAlertDialog = Utils.showYessNoDialog(context, context.getString(R.string.remove_my_music_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is looked up by id and kept in memory, because getLocalFile resolves
                // the file path from this same object after its database row is deleted.
                AlbumMusicModel albumMusicModel = AlbumMusicModel.getAlbumMusicModelFromDB(musicID);
                albumMusicModel.delete();
                File toDel = DownloadHelperAsync.getLocalFile(albumMusicModel);
                toDel.delete();
                // The server call runs in parallel; the dialog closes and the list refreshes
                // straight away, so the row disappears whatever the request later returns.
                new RemoveDownload(musicID).execute();

                removeAlertDialog.cancel();
                myMusicListFragment.refreshItems();
            }
        });
    }


    /**
     * Static, so it holds no reference to the adapter and can be started with just a music id.
     */
    public static class RemoveDownload extends AsyncTask<Void, Void, Void> {
        private String musicID;
        private Pair<StringResultModel, Integer> result;

        public RemoveDownload(String musicID) {
            this.musicID = musicID;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = Core.getInstance().getAppService().removeDownload(musicID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (result.second == AppService.STATUS_CODE_OK) {
                if (result.first.getError().equals("0")) {
                }
            }

        }
    }

    @Override
    protected boolean getShowNumber() {
        // Turns off the parent's row numbering for this list.
        return false;
    }


}
