/*
 * Binds an album's songs to numbered rows and opens the music player for a tapped song. Each
 * adapter registers itself with the shared media player observable when it is built and removes
 * itself when detached from its RecyclerView. Every play or pause event rebinds all rows. The
 * static download helpers first request write access to external storage. They then hand the song
 * to DownloadHelperAsync, with completion, failure and progress callbacks or with a button to hide
 * during the download. A tap also clears any active playlist state in the data holder before the
 * player starts.
 */
package com.brilalia.navayeavval.adapter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.fragment.AlbumFragment;
import com.brilalia.navayeavval.model.AlbumModel;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.PermisionUtils;
import com.brilalia.navayeavval.util.PlayerNotification.MediaPlayerObservable;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class AlbumSongsRecyclerAdapter extends RecyclerView.Adapter<AlbumSongsRecyclerAdapter.ViewHolder> implements MediaPlayerObservable.MediaPlayerObserver
{
    BroadcastReceiver broadcastReceiver;
    CoreActivity activity;
    List<AlbumModel.Music> items;
    FragmentManager fragmentManager;
    /**
     * File names from DownloadHelperAsync, read once in the constructor and not refreshed here.
     */
    List<String> filePaths;
    String albumArtImage, singerTitle;

    public AlbumSongsRecyclerAdapter(CoreActivity activity, List<AlbumModel.Music> items, FragmentManager fragmentManager, String albumArtImage, String singerTitle)
    {
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
        this.albumArtImage = albumArtImage;
        this.singerTitle=singerTitle;
        filePaths = DownloadHelperAsync.getFilePaths(activity);
        // The observer is removed only in onDetachedFromRecyclerView, so an adapter that is never
        // detached keeps receiving play and pause events.
        Core.getInstance().getMediaPlayerObservable().addObserver(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Core.getInstance().getMediaPlayerObservable().removeObserver(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_fragment_songs_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Row numbers are one-based and use localized digits: position 0 shows 1, and position
            // 9 shows 10.
            if (getShowNumber()) {

                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText(Utils.localeNumber(String.valueOf(position + 1)));
            }
            else {
                // The number view is null-checked here because findViewById yields null when the
                // row layout lacks that id.
                if (holder.number != null)
                holder.number.setVisibility(View.GONE);
            }
            if (items.get(position).getTitle() != null)
                holder.title.setText(items.get(position).getTitle());
            // The singer line is always hidden in this list, since the songs share one album.
            if (holder.singer != null)
                holder.singer.setVisibility(View.GONE);

            try {
                // A null or empty image address hides the image view, so a recycled row does not
                // keep showing the previous song's cover.
                if (items.get(position).getImage() != null && !items.get(position).getImage().equals("")) {
                    Glide.with(activity).load(items.get(position).getImage()).into(holder.image);
                    holder.image.setVisibility(View.VISIBLE);
                }
                else {
                    holder.image.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            // Binding errors are only logged; the click listener below is still attached because
            // it sits outside this try.
            ex.printStackTrace();
        }
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playing from an album leaves any playlist: a non-empty playlist id and the
                // recently played music id are both reset to empty.
                if (!Core.getInstance().getDataHolder().getCurrentPlayListID().equals("")) {
                    Core.getInstance().getDataHolder().setCurrentPlayListID("");
                    DataHolder.getRecentlyPlayed().setMusicID("");
                }
                VitrinCompetitionRecyclerAdapter.setIsInMyMusicSessionInDataHolder(-1L);
                Intent intent=new Intent(activity,MusicPlayerActivity.class);
                intent.putExtra("id",items.get(position).getId());
                // The album id is read from AlbumFragment's static field at tap time, not stored
                // in this adapter.
                intent.putExtra("album_id",AlbumFragment.album_id);
                activity.startActivity(intent);
                Bungee.slideUp(activity);
            }
        });
    }

    /**
     * Subclasses can override this and return false to hide the row numbers; here they are always
     * shown.
     */
    protected boolean getShowNumber() { return true; }

    /**
     * Runs the download only after write access to external storage is granted; a refusal shows a
     * long toast and nothing is downloaded.
     */
    public static void download(final CoreActivity activity, final AlbumMusicModel albumMusicModel, final Runnable doAfterFinish, final Runnable doAfterFail , final DownloadHelperAsync.ProgressListener progressListener) {
        activity.requestPermisions(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermisionUtils.PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {
                downloadMusic(activity,albumMusicModel,doAfterFinish,doAfterFail,progressListener);
            }

            @Override
            public void onPermisionDenied() {
                Toast.makeText(activity, "برای ذخیره آهنگ نیاز به دسترسی حافظه داده نشد ", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Same permission flow, but the given button is hidden for as long as the download runs.
     */
    public static void download(final CoreActivity activity, final AlbumMusicModel albumMusicModel, final ImageView button) {
        activity.requestPermisions(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermisionUtils.PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {
                downloadMusic(activity,albumMusicModel, button);
            }

            @Override
            public void onPermisionDenied() {
                Toast.makeText(activity, "برای ذخیره آهنگ نیاز به دسترسی حافظه داده نشد ", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isSameAs(AlbumMusicModel item) {
        // Matches by main file, comparing against the recently played entry held in DataHolder.
        return DataHolder.getRecentlyPlayed().getMain_file().equals(item.getMain_file());
    }

    private boolean isPlaying(AlbumMusicModel item) {
        // False when nothing is playing; otherwise true only when the current track has the same
        // main file.
        return Core.getInstance().getMediaPlayerObservable().getCurrentlyPlaying() != null
                && Core.getInstance().getMediaPlayerObservable().getCurrentlyPlaying().getMain_file().equals(item.getMain_file());
    }

    static void downloadMusic(final Context activity, final AlbumMusicModel albumMusicModel,final Runnable doAfterFinish, final Runnable doAfterFail , final DownloadHelperAsync.ProgressListener progressListener) {
        DownloadHelperAsync downloadHelperAsync = new DownloadHelperAsync(albumMusicModel,activity,doAfterFinish,doAfterFail);
        // The progress listener is attached before execute, so the task can report progress from
        // its start.
        downloadHelperAsync.setProgressListener(progressListener);
        downloadHelperAsync.execute();
    }
    static void downloadMusic(final Context activity, final AlbumMusicModel albumMusicModel,final Runnable doAfterFinish, final Runnable doAfterFail) {
        new DownloadHelperAsync(albumMusicModel,activity,doAfterFinish,doAfterFail).execute();
    }
    static void downloadMusic(final Context activity, final AlbumMusicModel albumMusicModel, final ImageView dlButton) {
        // Hidden before the task starts and shown again by whichever of the finish or fail
        // callbacks runs, so it cannot be tapped again meanwhile.
        dlButton.setVisibility(View.GONE);
        new DownloadHelperAsync(albumMusicModel, activity, new Runnable() {
            @Override
            public void run() {
                dlButton.setVisibility(View.VISIBLE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                dlButton.setVisibility(View.VISIBLE);
            }
        }).execute();
    }



    /**
     * Lists bare file names, not full paths, in the Awadio folder on external storage. The list is
     * empty when the folder does not exist. An exception while listing is logged, and the names
     * collected so far are returned.
     */
    List<String> getFilePathsNoPermission() {
        List<String> filePaths = new ArrayList<>();
        try {

            String targetPath = Environment.getExternalStorageDirectory().toString() + "/Awadio";
            File targetDirector = new File(targetPath);
            // do we have a directory
            if (targetDirector.exists()) {
                File[] files = targetDirector.listFiles();
                for (int i = 0; i < files.length; i++) {
                    filePaths.add(files[i].getName());
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filePaths;
    }

    @Override
    public int getItemCount() {

        // The items list must not be null, since its size is read without a check.
        return items.size();
    }

    /**
     * Looks up every view the row layout might hold; any id that album_fragment_songs_row lacks
     * leaves its field null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cartButton, downloadButton, playerButton, lyricButton ,image;
        public ImageView melodi_icon;
        ProgressBar progressBar;
        TextView songPrice, lyric, songTitle,number,title,singer;
        View mainLayout,titleBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            songPrice = (TextView) itemView.findViewById(R.id.album_fragment_row_songPrice);
            lyric = (TextView) itemView.findViewById(R.id.album_fragment_row_lyric);
            songTitle = (TextView) itemView.findViewById(R.id.album_fragment_row_songTitle);
            playerButton = (ImageView) itemView.findViewById(R.id.album_fragment_row_playButton);

            lyricButton = (ImageView) itemView.findViewById(R.id.album_fragment_row_songPlayList);

            cartButton = (ImageView) itemView.findViewById(R.id.album_fragment_row_songCart);

            downloadButton = (ImageView) itemView.findViewById(R.id.album_fragment_row_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.album_fragment_row_progress);

            number=(TextView) itemView.findViewById(R.id.list_number);
            titleBackground=itemView.findViewById(R.id.title_background);
            title=(TextView) itemView.findViewById(R.id.vitrin_competition_row_text);
            singer=(TextView) itemView.findViewById(R.id.list_row_Singer);
            image=(ImageView) itemView.findViewById(R.id.vitrin_image);

            mainLayout=itemView.findViewById(R.id.row_mainLayout);
            melodi_icon = (ImageView) itemView.findViewById(R.id.melodi_icon);
        }
    }

    @Override
    public void played(MediaPlayer mediaPlayer) {

        // Any play event rebinds every row, not just the affected one.
        notifyDataSetChanged();
    }

    @Override
    public void paused(MediaPlayer mediaPlayer) {
        // A pause is handled the same way as a play, with a full rebind.
        notifyDataSetChanged();
    }

}
