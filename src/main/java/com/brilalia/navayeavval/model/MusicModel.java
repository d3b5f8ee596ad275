/*
 * Holds a single-track response: an int error code and a MusicResult. MusicResult carries the
 * track's file, lyric, like counts and flags, play count and podcast marker. It is the source that
 * AlbumMusicModel.getAlbumMusicModel copies into a stored row. Several inherited values are fixed:
 * preview file, price, discount price, detail and bio are empty, rate is 0 and purchased is true,
 * so a row built from it never gets a preview file.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class MusicModel {

    private int error;

    private MusicResult result;

    public int getError() {
        return error;
    }

    /**
     * May be null; unlike AlbumModel.getResult, there is no empty fallback.
     */
    public MusicResult getResult() {
        return result;
    }

    public class MusicResult extends ItemResultModel{
        String singer_title;
        String main_file;
        String lyric;
        String download;
        String share;
        private String like;
        private String dlike;
        /**
         * Kept as raw strings; AlbumMusicModel treats only "1" as set when it reads them back.
         */
        private String userlikestatus;
        private String userdlikestatus;
        private String play;
        /**
         * Read and written through getIsPodcast and setIsPodcast; AlbumMusicModel leaves a track
         * out of playback navigation unless this equals "0".
         */
        private String ispodcast;

        List<VitrinModel.VitrinResult> vitrin;

        public String getSinger_title() {
            return singer_title;
        }

        public String getLyric() {
            return lyric;
        }

        public String getMain_file() {
            return main_file;
        }

        public List<VitrinModel.VitrinResult> getVitrin() {
            return vitrin;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getShare() {
            return share;
        }

        public String getLike() {
            return like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public String getDlike() {
            return dlike;
        }

        public void setDlike(String dlike) {
            this.dlike = dlike;
        }

        public String getUserlikestatus() {
            return userlikestatus;
        }

        public void setUserlikestatus(String userlikestatus) {
            this.userlikestatus = userlikestatus;
        }

        public String getUserdlikestatus() {
            return userdlikestatus;
        }

        public void setUserdlikestatus(String userdlikestatus) {
            this.userdlikestatus = userdlikestatus;
        }

        public String getPlay() {
            return play;
        }

        @Override
        public String getDc_price() {
            return "";
        }

        @Override
        public String getDetail() {
            return "";
        }

        @Override
        public String getPreview_file() {
            return "";
        }

        @Override
        public int getRate() {
            return 0;
        }

        @Override
        public String getPrice() {
            return "";
        }

        @Override
        public String getSinger_bio() {
            return "";
        }


        public String getIsPodcast() {
            return ispodcast;
        }

        public void setIsPodcast(String isPodcast) {
            this.ispodcast = isPodcast;
        }

        @Override
        public boolean isPurchased() {
            return true;
        }
    }

}
