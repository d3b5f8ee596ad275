package com.brilalia.navayeavval.model;

/**
 * The generic list item of every list reply, and the base of MusicModel.MusicResult and
 * AlbumModel.AlbumResult. Its fields must not share a name with a field of those subclasses.
 * playListID and fromMyMusicIndex are set by the app, not sent by the server; fromMyMusicIndex is
 * -1 when the item does not come from my music.
 */
public class ItemResultModel {
    String itemId;
    String title;
    String image;
    String image2;
    String action;
    String singer;
    String singer_image;
    String singer_bio;
    String detail;
    String price;
    String dc_price;
    String preview_file;
    int rate;
    boolean purchased;
    String playListID;
    long fromMyMusicIndex = -1;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSinger_image() {
        return singer_image;
    }

    public String getSinger_bio() {
        return singer_bio;
    }

    public String getDetail() {
        return detail;
    }

    public String getPrice() {
        return price;
    }

    public String getDc_price() {
        return dc_price;
    }

    public String getPreview_file() {
        return preview_file;
    }

    public int getRate() {
        return rate;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getPlayListID() {
        return playListID;
    }

    public void setPlayListID(String playListID) {
        this.playListID = playListID;
    }

    public long getFromMyMusicIndex() {
        return fromMyMusicIndex;
    }

    public void setFromMyMusicIndex(long fromMyMusicIndex) {
        this.fromMyMusicIndex = fromMyMusicIndex;
    }
}
