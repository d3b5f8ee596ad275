package com.brilalia.navayeavval.core;

import android.content.Context;
import android.media.MediaPlayer;

import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.ArtistListModel;
import com.brilalia.navayeavval.model.ProfileModel;
import com.brilalia.navayeavval.model.SingerResultModel;
import com.brilalia.navayeavval.model.VitrinModel;

/**
 * Shared state of the running app. The player and the now-playing track are static, since the
 * player bar and the notification read them through the class; the rest is reached through
 * Core.getInstance().getDataHolder(). Only the user id is kept beyond the process, in
 * SaranSharedPreference, where the splash screen looks for it at the next start.
 */
public class DataHolder {
    private static MediaPlayer player;
    public static AlbumMusicModel recentlyPlayed;
    public static AlbumMusicModel videoRecentlyPlayed;
    private static String albumArtImage;
    private static String singerTitle;

    /**
     * The application context of the last activity (or the application) passed to setActivity; the
     * user id is stored through it.
     */
    private Context context;
    private String profileImageUrl;
    private ProfileModel profileModel;
    private VitrinModel vitrinModel;
    private SingerResultModel singerResultModel;
    private ArtistListModel artistListModel;
    private String currentPlayListID = "";
    private boolean isInMyMusicSession;

    public static MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        DataHolder.player = player;
    }

    public static AlbumMusicModel getRecentlyPlayed() {
        return recentlyPlayed;
    }

    public static String getAlbumArtImage() {
        return albumArtImage;
    }

    public static String getSingerTitle() {
        return singerTitle;
    }

    public void setCurrentPlaying(AlbumMusicModel music, String image, String singerTitle) {
        recentlyPlayed = music;
        albumArtImage = image;
        DataHolder.singerTitle = singerTitle;
    }

    public void setActivity(Context activity) {
        context = activity.getApplicationContext();
    }

    /**
     * "" when no user is logged in.
     */
    public String getUserId() {
        return new SaranSharedPreference(context).getUserId();
    }

    public void setUserId(String userId) {
        new SaranSharedPreference(context).setUserId(userId);
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setProfileModel(ProfileModel profileModel) {
        this.profileModel = profileModel;
    }

    public VitrinModel getVitrinModel() {
        return vitrinModel;
    }

    public void setVitrinModel(VitrinModel vitrinModel) {
        this.vitrinModel = vitrinModel;
    }

    public SingerResultModel getSingerResultModel() {
        return singerResultModel;
    }

    public void setSingerResultModel(SingerResultModel singerResultModel) {
        this.singerResultModel = singerResultModel;
    }

    public ArtistListModel getArtistListModel() {
        return artistListModel;
    }

    public void setArtistListModel(ArtistListModel artistListModel) {
        this.artistListModel = artistListModel;
    }

    public String getCurrentPlayListID() {
        return currentPlayListID;
    }

    public void setCurrentPlayListID(String currentPlayListID) {
        this.currentPlayListID = currentPlayListID;
    }

    public boolean getIsInMyMusicSession() {
        return isInMyMusicSession;
    }

    public void setIsInMyMusicSession(boolean isInMyMusicSession) {
        this.isInMyMusicSession = isInMyMusicSession;
    }
}
