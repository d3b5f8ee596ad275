/*
 * Holds an album response: an int error code and an AlbumResult with the album's track list,
 * vitrin sections and singer title. The getters keep callers away from nulls: getResult and
 * getMusic hand back fresh empty objects instead of null. AlbumResult also fixes several inherited
 * values to constants, so an album always reads as purchased, unrated and without price, discount
 * price, detail or bio text.
 */
package com.brilalia.navayeavval.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlbumModel {

    private int error;

    public int getError() {
        return error;
    }

    private AlbumResult result;

    /**
     * When result is null, each call builds a new empty AlbumResult tied to this instance; it is
     * not stored, so changes made to it are lost on the next call.
     */
    public AlbumResult getResult() {
        if(result==null)
            return new AlbumResult();
        else
        return result;
    }

    public class AlbumResult extends ItemResultModel{
        String share;
        String singer_title;
        List<Music> music;
        List<VitrinModel.VitrinResult> vitrin;

        /**
         * Wraps the single image field in a one-element list, so the gallery always has exactly
         * one entry, even when image is null.
         */
        public List<GalleryModel> getGallery(){
            GalleryModel g=new GalleryModel();
            g.image=image;
            List<GalleryModel> l=new LinkedList<>();
            l.add(g);
            return l;
        }

        public List<VitrinModel.VitrinResult> getVitrin() {
            return vitrin;
        }

        public void setVitrin(List<VitrinModel.VitrinResult> vitrin) {
            this.vitrin = vitrin;
        }

        public String getSinger_title() {
            return singer_title;
        }

        /**
         * A null list yields a new empty ArrayList that is not kept, so items added to it never
         * reach this result.
         */
        public List<Music> getMusic() {
            if(music==null){
                return new ArrayList<>();
            }
            return music;
        }

        public void setSinger_title(String singer_title) {
            this.singer_title = singer_title;
        }

        public void setMusic(List<Music> music) {
            this.music = music;
        }

        public String getShare() {
            return share;
        }

        /**
         * These overrides return fixed values whatever the source data held: rate 0, empty price,
         * discount price, detail and bio strings, and purchased true.
         */
        @Override
        public int getRate() {
            return 0;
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
        public boolean isPurchased() {
            return true;
        }

        @Override
        public String getPrice() {
            return "";
        }

        @Override
        public String getSinger_bio() {
            return "";
        }
    }

    /**
     * Plain holder for one album track's id, title, main file, download and image strings, with a
     * getter and setter for each.
     */
    public class Music{
        private String id;
        private String title;
        private String main_file;
        private String download;
        private String image;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMain_file() {
            return main_file;
        }

        public void setMain_file(String main_file) {
            this.main_file = main_file;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
