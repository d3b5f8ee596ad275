/*
 * Shows a mini player bar inside a host activity's layout and keeps it in step with playback. The
 * constructor registers this helper with the shared media player observable. It inflates the bar
 * at once only if a player is already playing. Otherwise the played and paused callbacks create or
 * refresh it later. Every refresh goes through setview, which rebinds the click handlers, album
 * art, play/pause icon and track and artist text from DataHolder's static state. Next and previous
 * run MusicPlayerActivity.GetNextMusic and refresh the bar after success, and removeObserver
 * unregisters the helper from the observable.
 */
package com.brilalia.navayeavval.util.PlayerNotification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import spencerstudios.com.bungeelib.Bungee;

public class PlayerViewBarHelper implements MediaPlayerObservable.MediaPlayerObserver {
    //region Parameters
    private View view;
    private CoreActivity activity;
    /**
     * Id of the container, looked up under parent, that receives the inflated bar.
     */
    private int resPlace;
    private View parent;
    //endregion

    public PlayerViewBarHelper(CoreActivity activity, View parent, int resPlace) {
        this.activity = activity;
        Core.getInstance().getMediaPlayerObservable().addObserver(this);
        this.parent = parent;
        this.resPlace = resPlace;
        // When nothing is playing, no bar is inflated yet; the first played callback creates it.
        if (DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying())
            initialize();
    }

    private void initialize() {
        // Inflates only once and reuses the bar afterwards, so repeated played events do not add
        // more bars to the container.
        if (view == null) setview(injectView(R.layout.custom_player, parent, resPlace));
        else setview(view);
    }

    /**
     * Runs on every refresh; the click listeners set here replace the earlier ones rather than
     * adding to them.
     */
    private void setview(View view) {
        this.view = view;
        this.view.setVisibility(View.VISIBLE);
        // Tapping anywhere on the bar opens the full player screen with a slide-up transition.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
                Bungee.slideUp(activity);
            }
        });
        Glide.with(activity).load(DataHolder.getAlbumArtImage()).into(getImageView(R.id.status_bar_album_art));

        setOnClickListener(R.id.status_bar_play, playPauseClick());
        setOnClickListener(R.id.status_bar_next, NextMusicClick());
        setOnClickListener(R.id.status_bar_prev, PreviousMusicClick());
        setOnClickListener(R.id.status_bar_collapse, closeClick());

        // The collapse button always shows the close icon.
        setImageViewBitmap(R.id.status_bar_collapse, Utils.getBitmapFromVectorDrawable(activity, R.drawable.close));

        // Hidden with GONE, so the bar shows only the art, text, play/pause and close controls.
        hideView(R.id.status_bar_prev);
        hideView(R.id.status_bar_next);
        hideView(R.id.status_bar_next);

        // Shows the pause icon while playing and the play icon otherwise, so each refresh after a
        // toggle flips the icon.
        if (DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying()) {
            setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(activity, R.drawable.ic_pause_white));
        } else
            setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(activity, R.drawable.ic_play_white));

        // Title comes from the recently played item, and the artist comes from DataHolder's singer
        // title.
        setTextViewText(R.id.status_bar_track_name, DataHolder.getRecentlyPlayed().getTitle());
        setTextViewText(R.id.status_bar_artist_name, DataHolder.getSingerTitle());
    }

    private void hideView(int id) {
        view.findViewById(id).setVisibility(View.GONE);
    }

    private void setTextViewText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private void setOnClickListener(int id, View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(listener);
    }

    private ImageView getImageView(int id) {
        return view.findViewById(id);
    }

    private void setImageViewBitmap(int id, Bitmap bitmap) {
        getImageView(id).setImageBitmap(bitmap);
    }

    /**
     * Chooses pause or start from the player's current state, then refresh redraws the icon to
     * match.
     */
    private View.OnClickListener playPauseClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataHolder.getPlayer().isPlaying())
                    Core.getInstance().getMediaPlayerObservable().pause();
                else
                    Core.getInstance().getMediaPlayerObservable().start();
                refresh();
            }
        };
    }

    private View.OnClickListener NextMusicClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNext(DataHolder.getRecentlyPlayed());
            }
        };
    }

    private View.OnClickListener PreviousMusicClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrevious(DataHolder.getRecentlyPlayed());
            }
        };
    }

    /**
     * Only valid once view is non-null, because setview dereferences it directly.
     */
    private void refresh() {
        setview(view);
    }

    /**
     * The container with id containerId is looked up under root. Index 0 puts
     * the bar first among the container's children.
     */
    public View injectView(int res, View root, int containerId) {
        // Inflating with a null root ignores the layout's own root parameters, so explicit
        // MATCH_PARENT parameters are passed to addView instead.
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bar = inflater.inflate(res, null);
        ViewGroup container = root.findViewById(containerId);
        container.addView(bar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return bar;
    }

    public void gotoNext(AlbumMusicModel nowPlayingItem) {
        // Uses the current shuffle flag. get() waits for the task's result before returning, and
        // the success callback refreshes the bar with the new track.
        try {
            new MusicPlayerActivity.GetNextMusic(activity, nowPlayingItem).setShuffle(MusicPlayerActivity.shuffleToggle)
                    .setDoAfterSuccess(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    })
                    .execute()
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void gotoPrevious(AlbumMusicModel nowPlayingItem) {
        try {
            // Same flow as gotoNext, with setNext(false) to step backwards.
            new MusicPlayerActivity.GetNextMusic(activity, nowPlayingItem).setNext(false).setShuffle(MusicPlayerActivity.shuffleToggle)
                    .setDoAfterSuccess(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    })
                    .execute()
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void played(MediaPlayer mp) {
        // Inflates the bar on first play, or reshows and rebinds the existing one.
        initialize();
    }

    @Override
    public void paused(MediaPlayer mp) {
        // Refreshes only a bar that is already visible, so a pause does not bring back a bar the
        // user closed.
        if (view != null && view.getVisibility() == View.VISIBLE)
            initialize();
    }

    public View.OnClickListener closeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar, pauses playback and clears the recently played item's music id.
                view.setVisibility(View.GONE);
                Core.getInstance().getMediaPlayerObservable().pause();
                DataHolder.recentlyPlayed.setMusicID("");
            }
        };
    }

    /**
     * Unregisters this helper from the shared observable.
     */
    public void removeObserver() {
        Core.getInstance().getMediaPlayerObservable().removeObserver(this);
    }
}
