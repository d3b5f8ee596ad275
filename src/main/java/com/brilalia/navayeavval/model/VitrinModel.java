/*
 * Holds a vitrin response: an int error code and a list of VitrinResult sections. Each section has
 * a type, title, action, id and a list of VitrinResultItem entries. Both nested classes are static
 * and have setters, so other code can build them outside a response, as
 * AlbumMusicModel.convertToVitrinResultList does from stored tracks.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class VitrinModel {

    private int error;

    public int getError() {
        return error;
    }

    private List<VitrinResult> result;

    public List<VitrinResult> getResult() {
        return result;
    }

    public static class VitrinResultItem {

        String title;
        String action;
        String id;
        String image;
        String singer_title;

        /**
         * Stays 0 until setBackgroundImageRes is called.
         */
        int backgroundImageRes;

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getSinger_title() {
            // Null maps to "", so a missing singer title reads as an empty string rather than
            // null.
            return singer_title!=null?singer_title:"";
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSinger_title(String singer_title) {
            this.singer_title = singer_title;
        }

        public int getBackgroundImageRes() {
            return backgroundImageRes;
        }

        public void setBackgroundImageRes(int backgroundImageRes) {
            this.backgroundImageRes = backgroundImageRes;
        }

    }




    public static class VitrinResult {

        /**
         * Boxed, so it is null until set; a caller that unboxes it needs a value to be present.
         */
        Integer type;
        String title;
        String action;
        String id;
        /**
         * May be null; convertToVitrinResultList always sets a list, which is empty when there are
         * no tracks.
         */
        List<VitrinResultItem> items;


        public Integer getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public String getId() {
            return id;
        }

        public List<VitrinResultItem> getItems() {
            return items;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setItems(List<VitrinResultItem> items) {
            this.items = items;
        }
    }
}
